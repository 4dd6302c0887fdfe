package com.talrora.leaderboard.ui.login

import com.google.api.services.people.v1.People
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread

internal class LoginActivityHandleResult2(private val activity: LoginActivity, private val service: People) : Function1<AnkoAsyncContext<LoginActivity>, Unit> {

    override fun invoke(bgThread: AnkoAsyncContext<LoginActivity>) {
        val profile = service.people().get("people/me")
            .set("personFields", "birthdays,genders")
            .execute()
        val genders = profile.genders
        bgThread.uiThread(LoginActivityHandleResultUi(this, genders, profile))
    }
}
