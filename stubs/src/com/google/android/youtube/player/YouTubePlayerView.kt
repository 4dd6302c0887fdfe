// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), a jar no registry serves:
// the view shows the player's state as text; a loaded video "plays" for PLAY_MS and then ends.
package com.google.android.youtube.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

/**
 * The real view throws IllegalStateException unless its context is a YouTubeBaseActivity; this
 * stub accepts any context, and initialize succeeds for any key that is not blank.
 */
class YouTubePlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs), YouTubePlayer.Provider {
    private val screen = TextView(context).apply { gravity = Gravity.CENTER }.also { addView(it) }

    fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) =
        if (developerKey.isBlank()) listener.onInitializationFailure(this, YouTubeInitializationResult.DEVELOPER_KEY_INVALID)
        else listener.onInitializationSuccess(this, Player(), false)

    private inner class Player : YouTubePlayer {
        private val handler = Handler(Looper.getMainLooper())
        private var listener: YouTubePlayer.PlayerStateChangeListener? = null

        override fun loadVideo(videoId: String) {
            handler.removeCallbacksAndMessages(null)
            step("Loading $videoId") { onLoading() }
            if (videoId.isBlank()) return step("Not playable") { onError(YouTubePlayer.ErrorReason.NOT_PLAYABLE) }
            step("Loaded $videoId") { onLoaded(videoId) }
            step("Playing $videoId") { onVideoStarted() }
            step("Ended $videoId", PLAY_MS) { onVideoEnded() }
        }

        private fun step(state: String, delayMs: Long = 0, event: YouTubePlayer.PlayerStateChangeListener.() -> Unit) {
            handler.postDelayed({ screen.text = state; listener?.event() }, delayMs)
        }

        /** Styles only change the controls, which this renderer does not draw. */
        override fun setPlayerStyle(style: YouTubePlayer.PlayerStyle) = Unit

        override fun setPlayerStateChangeListener(listener: YouTubePlayer.PlayerStateChangeListener) {
            this.listener = listener
        }

        override fun release() {
            handler.removeCallbacksAndMessages(null)
            listener = null
        }
    }

    companion object {
        const val PLAY_MS = 1000L
    }
}
