// Stand-in for the People API client (com.google.api.services.people.v1), a Google service unreachable here: it answers
// people/me for the credential's account with what the sign-in stand-in learned when that account was picked, and
// fails like the real client when the device is offline.
package com.google.api.services.people.v1

import android.content.Context
import android.net.ConnectivityManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.http.HttpRequestInitializer
import com.google.api.client.http.HttpTransport
import com.google.api.client.json.JsonFactory
import com.google.api.services.people.v1.model.Birthday
import com.google.api.services.people.v1.model.Date
import com.google.api.services.people.v1.model.Gender
import com.google.api.services.people.v1.model.Person
import java.io.IOException
import java.net.UnknownHostException

class People private constructor(private val credential: HttpRequestInitializer) {
    /** [transport] and [jsonFactory] are taken as the real client takes them; the stand-in needs no HTTP. */
    class Builder(transport: HttpTransport, jsonFactory: JsonFactory, private val credential: HttpRequestInitializer) {
        fun setApplicationName(applicationName: String) = this

        fun build() = People(credential)
    }

    fun people() = PeopleOperations()

    inner class PeopleOperations {
        fun get(resourceName: String) = Get(resourceName)
    }

    inner class Get(private val resourceName: String) {
        private var personFields = ""

        fun setPersonFields(personFields: String) = apply { this.personFields = personFields }

        /**
         * Other parameters are dropped, while the real request keeps them all.
         */
        fun set(parameterName: String, value: Any) = apply { if (parameterName == "personFields") personFields = value.toString() }

        /**
         * Answers from the picker's extras without HTTP, so server-side errors other than these
         * never occur.
         */
        fun execute(): Person {
            val account = credential as? GoogleAccountCredential
            val network = (account?.context?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)?.activeNetworkInfo
            if (network?.isConnected != true) throw UnknownHostException("people.googleapis.com: no network")
            if (resourceName != "people/me") throw IOException("404 Not Found: $resourceName")
            val email = account?.selectedAccountName
            val picked = email?.let { GoogleSignIn.known[it] } ?: throw IOException("401 Unauthorized: account $email has not signed in")
            val fields = personFields.split(",").map { it.trim() }
            val gender = picked.getStringExtra("gender")?.takeIf { "genders" in fields }
            val birthday = picked.getStringExtra("birthday")?.takeIf { "birthdays" in fields }?.split("-")?.map { it.toInt() }
            return Person(gender?.let { listOf(Gender(it)) }, birthday?.let { (y, m, d) -> listOf(Birthday(Date(y, m, d))) })
        }
    }
}
