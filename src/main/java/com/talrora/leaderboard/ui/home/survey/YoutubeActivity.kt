/*
 * Plays a YouTube video inside the app and, once it ends, lets the user go on to the survey it
 * belongs to. onCreate reads the survey id, reward points and video reference from the launching
 * intent, starts the player's asynchronous initialization and, half a second later, tries to load
 * the video. The player arrives through onInitializationSuccess at an unpredictable time, so the
 * two paths meet through mPlayer and isVideoPending, and whichever runs second does the load. The
 * submit view is revealed by the video-ended callback, and tapping it passes the survey id and
 * points on to SurveyActivity.
 */
package com.talrora.leaderboard.ui.home.survey

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.google.android.youtube.player.YouTubeBaseActivity
import com.google.android.youtube.player.YouTubeInitializationResult
import com.google.android.youtube.player.YouTubePlayer
import com.google.android.youtube.player.YouTubePlayerView
import com.talrora.leaderboard.R
import com.talrora.leaderboard.ui.survey.SurveyActivity
import com.talrora.leaderboard.utils.AppGlobal
import org.jetbrains.anko.startActivity


class YoutubeActivity : YouTubeBaseActivity(),
    View.OnClickListener,
    YouTubePlayer.OnInitializedListener {

    companion object {
        const val RECOVERY_DIALOG_REQUEST = 100
    }

    /**
     * Null until onInitializationSuccess delivers the player; the delayed load checks it to decide
     * whether it can load directly.
     */
    private var mPlayer: YouTubePlayer? = null
    /**
     * Set by the delayed load when the player was not ready yet, so that onInitializationSuccess
     * knows it must load the video itself.
     */
    private var isVideoPending = false
    private var surveyId: String = ""
    private var points: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_youtube)
        init()
        clickListeners()
    }

    // init function
    fun init() {
        // Each extra is copied only when present, so a missing key leaves the field as an empty
        // string, which is then forwarded unchanged to SurveyActivity.
        if (intent.hasExtra("KEY_SURVEY_ID")) {
            surveyId = intent.getStringExtra("KEY_SURVEY_ID")
        }
        if (intent.hasExtra("KEY_REWARD_POINTS")) {
            points = intent.getStringExtra("KEY_REWARD_POINTS")
        }
        // Initialization starts before the video reference is parsed, so the two proceed in
        // parallel; the raw extra goes through AppGlobal.getValidYoutubeVideoId before any load.
        initializePlayer()
        videoUrl = intent.getStringExtra("ARG_YOUTUBE_VIDEO_ID")
        videoId = AppGlobal.getValidYoutubeVideoId(videoUrl)
        loadVideo()
    }

    lateinit var videoUrl: String
    lateinit var videoId: String

    private fun loadVideo() {
        // load the correct video in youtube player
        if (videoId != "") {
            try {
                // The 500 ms delay gives initialization a chance to finish first; if it has not,
                // the flag hands the load over to onInitializationSuccess.
                Handler().postDelayed({
                    if (mPlayer != null) {
                        mPlayer?.loadVideo(videoId)
                    } else {
                        // the player is not ready yet: it loads the video once initialised
                        isVideoPending = true
                    }
                }, 500)
            } catch (e: Exception) {

            }
        } else {
            // When videoId is empty, nothing is loaded and only an alert dialog is shown, while
            // the activity stays open.
            val error = getString(R.string.error_loading_url)
            sneakerError(this, error)
        }
    }

    // initialise view for video
    private fun initializePlayer() {
        findViewById<YouTubePlayerView>(R.id.youtubePlayerView).initialize(resources.getString(R.string.youtube_key), this)
    }

    private fun clickListeners() {
        findViewById<ImageView>(R.id.ivBack).setOnClickListener(this)
        findViewById<TextView>(R.id.tvSubmit).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view!!.id) {
            R.id.ivBack -> {
                finish()
            }

            // Starts the survey with the same id and points this screen received, then finishes so
            // that back navigation skips the video.
            R.id.tvSubmit -> {
                // This will open new activity for answer some questions
                startActivity<SurveyActivity>(
                    "KEY_SURVEY_ID" to surveyId,
                    "KEY_REWARD_POINTS" to points
                )

                finish()
            }

        }
    }

    override fun onInitializationFailure(
        provider: YouTubePlayer.Provider,
        errorReason: YouTubeInitializationResult
    ) {
        // Recoverable errors show the library's dialog under RECOVERY_DIALOG_REQUEST, whose result
        // leads to a new initialize call in onActivityResult; other errors only show a toast.
        if (errorReason.isUserRecoverableError) {
            errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show()
        } else {
            val error = String.format(getString(R.string.player_error), errorReason.toString())
            Toast.makeText(this, error, Toast.LENGTH_LONG).show()
        }
    }

    override fun onInitializationSuccess(
        provider: YouTubePlayer.Provider,
        player: YouTubePlayer,
        wasRestored: Boolean
    ) {
        // show or manage video player
        mPlayer = player
        // Chromeless style hides the player's built-in controls.
        mPlayer?.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS)
        mPlayer?.setPlayerStateChangeListener(object :
            YouTubePlayer.PlayerStateChangeListener {
            override fun onLoading() {

            }

            override fun onLoaded(s: String) {

            }

            override fun onAdStarted() {

            }

            override fun onVideoStarted() {

            }

            // This callback is the only shown place that reveals the submit view leading to the
            // survey.
            override fun onVideoEnded() {

                // this will call when video is ended .. for navigation
                findViewById<TextView>(R.id.tvSubmit).visibility = View.VISIBLE
            }

            override fun onError(errorReason: YouTubePlayer.ErrorReason) {

            }


        })
        // If the delayed load found mPlayer null, the video is loaded here, unless the player was
        // restored with its own state.
        if (isVideoPending && !wasRestored) mPlayer?.loadVideo(videoId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result for the recovery request, whatever its resultCode, retries initialization
        // with the same key.
        if (requestCode == RECOVERY_DIALOG_REQUEST) {
            // Retry initialization if user performed a recovery action
            findViewById<YouTubePlayerView>(R.id.youtubePlayerView).initialize(resources.getString(R.string.youtube_key), this)
        }
    }

    override fun onDestroy() {
        // The player is released before the base class tears down the activity.
        mPlayer?.release()
        super.onDestroy()
    }

    private fun sneakerError(
        activity: Activity,
        message: String
    ) {
        AppGlobal.alertDialog(activity, message)
    }

}
