// Stand-in for the YouTube Android Player API (com.google.android.youtube.player), a jar no registry serves:
// the base activity that hosts a YouTubePlayerView (nothing more is needed by the stand-in view).
package com.google.android.youtube.player

import android.app.Activity

open class YouTubeBaseActivity : Activity()
