/*
 * Receives Firebase Cloud Messaging events: it stores each new device token in the app preferences
 * and turns each incoming data message into a system notification. onMessageReceived reads
 * message, title, value, type and isSave fields from the data map using keys held in string
 * resources, posts a notification through createNotification, and when isSave is "1" puts the item
 * at the front of the saved notification list and raises the unread count. Tapping the
 * notification opens SplashActivity with those fields as extras. A companion counter supplies both
 * the notification id and the PendingIntent request code, advancing once per posted notification.
 */
package com.talrora.leaderboard.fcm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.view.View
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.talrora.leaderboard.R
import com.talrora.leaderboard.SurveyApp
import com.talrora.leaderboard.data.network.model.NotificationData
import com.talrora.leaderboard.data.prefs.AppPreferencesHelper
import com.talrora.leaderboard.ui.splash.SplashActivity
import com.talrora.leaderboard.utils.AppLogger
import org.json.JSONObject

class MyFirebaseMessagingService : FirebaseMessagingService() {
    /**
     * Resolved from the application singleton on first use, not when the service is created.
     */
    val pref: AppPreferencesHelper by lazy {
        SurveyApp.instance.appPreferencesHelper
    }
    var message: String = ""

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        // Stored under the device-token key, which isLogin(false) keeps across the logout wipe.
        pref.setDeviceToken(token)
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        AppLogger.e(
            "tag",
            String.format("Notification Data: %s", remoteMessage.data)
        )


        try {
            val `object` = JSONObject(remoteMessage.data)
            // getString throws JSONException when a key is absent, so a message missing any of
            // these five fields posts no notification and saves nothing.
            val message = `object`.getString(getString(R.string.notification_message))
            val title = `object`.getString(getString(R.string.ntitle))
            val id = `object`.getString(getString(R.string.notification_value))
            val type = `object`.getString(getString(R.string.notification_type))
            val isSave = `object`.getString(getString(R.string.notification_isSave))
            createNotification(message, title, id, type, isSave)

            // isSave was already read with getString above, so the key is present here; the item
            // is saved only when its value is exactly "1".
            if (`object`.optString(
                    getString(R.string.notification_isSave),
                    "1"
                ) == "1"
            ) {
                val data = SurveyApp.instance.appPreferencesHelper.getNotification()
                // Reverse, append, reverse puts the new item first: stored [B, A] becomes [A, B],
                // then [A, B, C], then [C, B, A], so the list stays newest first.
                data.reverse()
                data.add(
                    NotificationData(
                        `object`.getString(getString(R.string.ntitle)), `object`.getString(
                            getString(R.string.notification_message)
                        ), `object`.getString(getString(R.string.notification_type)),
                        `object`.getString(getString(R.string.notification_value))
                    )
                )
                data.reverse()
                SurveyApp.instance.appPreferencesHelper.setNotification(data)
                // Counts one more unread notification on top of the stored total.
                SurveyApp.instance.appPreferencesHelper.addNotificationCount(1)
            }

        } catch (e: Exception) {
            // Catches JSON errors and any other exception, so a bad message is logged and dropped
            // without crashing the service.
            AppLogger.e("JSONException", e)
        }
    }

    private fun createNotification(
        messageBody: String,
        title: String,
        mId: String, mType: String,
        isSave: String
    ) {
        val context = this
        // CLEAR_TOP with the four extras lets SplashActivity route the tap using the message's
        // type, text, value and save flag.
        val intent = Intent(context, SplashActivity::class.java).apply {
            flags =
                Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("extra_type", mType)
            putExtra("extra_msg", messageBody)
            putExtra("extra_value", mId)
            putExtra("extra_is_save", isSave)
        }
        val pendingIntent: PendingIntent =
            PendingIntent.getActivity(context, NOTIFICATION_ID, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

        // The builder's channel id comes from the same resource as the channel created below, so
        // both refer to one channel.
        val channelId = getString(R.string.channel_name)
        val notificationBuilder = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setLargeIcon(BitmapFactory.decodeResource(resources, R.mipmap.ic_launcher))
            .setContentTitle(title)
            .setStyle(NotificationCompat.BigTextStyle().bigText(messageBody))
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)

        val notificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not make a second one, so repeating
            // this on every message is harmless.
            val channel = NotificationChannel(
                getString(R.string.channel_name),
                getString(R.string.channel_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.enableLights(true)
            channel.lightColor = Color.RED
            channel.enableVibration(true)
            notificationManager.createNotificationChannel(channel)
        }
        val notification = notificationBuilder.build()
        // Sets auto-cancel on the built notification as well as through the builder.
        notification.flags = notification.flags or Notification.FLAG_AUTO_CANCEL
        // Hide the small icon shown on the right of the expanded layout
        val id = resources.getIdentifier(
            "right_icon",
            "id",
            android.R::class.java.getPackage()!!.name
        )
        if (id != 0) {
            // contentView can be null, in which case the safe call skips hiding the icon.
            val contentView: RemoteViews? = notification.contentView
            contentView?.setViewVisibility(id, View.INVISIBLE)
        }
        // Post-increment: the first message is posted as 111 and the counter moves to 112, so
        // later notifications do not replace earlier ones.
        notificationManager.notify(NOTIFICATION_ID++, notification)
    }


    companion object {
        private const val TAG = "MyAndroidFCMService"
        /**
         * Kept only in memory, so the counter restarts at 111 whenever the process restarts.
         */
        private var NOTIFICATION_ID = 111
    }
}
