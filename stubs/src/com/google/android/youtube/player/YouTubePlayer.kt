// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), a jar no registry serves:
// only the members this app calls; the player "plays" a video for a short while and reports its start and end.
package com.google.android.youtube.player

interface YouTubePlayer {
    fun loadVideo(videoId: String)
    fun setPlayerStyle(style: PlayerStyle)
    fun setPlayerStateChangeListener(listener: PlayerStateChangeListener)
    fun release()

    enum class PlayerStyle { CHROMELESS }

    enum class ErrorReason { NOT_PLAYABLE }

    /**
     * Declares no initialize, unlike the real Provider.
     */
    interface Provider

    interface OnInitializedListener {
        fun onInitializationSuccess(provider: Provider, player: YouTubePlayer, wasRestored: Boolean)
        fun onInitializationFailure(provider: Provider, errorReason: YouTubeInitializationResult)
    }

    interface PlayerStateChangeListener {
        fun onLoading()
        fun onLoaded(videoId: String)
        fun onAdStarted()
        fun onVideoStarted()
        fun onVideoEnded()
        fun onError(errorReason: ErrorReason)
    }
}
