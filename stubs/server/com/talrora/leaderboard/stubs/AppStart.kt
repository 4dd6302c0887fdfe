// The start of the app under Robolectric (its host here): starts the API server stand-in, launches SplashActivity as
// the launcher would, lets the splash run and prints the screen the app reached and its texts. Run it with the
// README's start command; -Dseed=<file> chooses the server's seed data.
package com.talrora.leaderboard.stubs

import androidx.test.ext.junit.runners.AndroidJUnit4
import com.talrora.leaderboard.ui.splash.SplashActivity
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class AppStart {
    @Test
    fun start() {
        Host.boot()
        val splash = Host.start(SplashActivity::class.java).get()
        val screen = Host.follow(splash).get()
        // The run ends here, while a launched app would keep running.
        Host.idleUntil(1_000) { false }
        println("SCREEN ${screen.javaClass.simpleName}")
        Host.texts(screen.window.decorView).forEach { println("  $it") }
    }
}
