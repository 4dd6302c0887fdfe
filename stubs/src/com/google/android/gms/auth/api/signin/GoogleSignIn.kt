// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin, play-services-auth), which cannot sign in
// without Play Services: only what this app calls, plus the way a run plays the account picker.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The sign-in intent (action [ACTION_PICK_ACCOUNT]) is answered by the run, as the account picker would:
 * `shadowOf(activity).receiveResult(signInIntent, RESULT_OK, GoogleSignIn.resultFor(email, name, id, photo, gender, "1990-05-17"))`,
 * a failure `receiveResult(signInIntent, RESULT_OK, GoogleSignIn.failureResult(12500))`,
 * a cancel `receiveResult(signInIntent, RESULT_CANCELED, null)` (status 12501).
 * The picked account is remembered, so the People stand-in answers for it (gender/birthday only if given here).
 */
object GoogleSignIn {
    const val ACTION_PICK_ACCOUNT = "com.google.android.gms.auth.GOOGLE_SIGN_IN"
    private const val SIGN_IN_CANCELLED = 12501

    /** Accounts that signed in, by e-mail: what the account picker's result told about them. */
    internal val known = ConcurrentHashMap<String, Intent>()

    @Volatile
    private var lastSignedIn: GoogleSignInAccount? = null

    @JvmStatic
    @JvmOverloads
    fun resultFor(email: String, name: String?, id: String, photoUrl: String? = null, gender: String? = null, birthday: String? = null): Intent =
        Intent().putExtra("email", email).putExtra("displayName", name).putExtra("id", id).putExtra("photoUrl", photoUrl)
            .putExtra("gender", gender).putExtra("birthday", birthday)

    @JvmStatic
    fun failureResult(statusCode: Int): Intent = Intent().putExtra("statusCode", statusCode)

    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val (account, status) = read(data)
        return if (account != null) Tasks.forResult(account) else Tasks.forException(ApiException(status))
    }

    /**
     * Ignores context and keeps the account in memory only, while the real call reads it from the
     * app's stored sign-in.
     */
    @JvmStatic
    fun getLastSignedInAccount(context: Context): GoogleSignInAccount? = lastSignedIn

    internal fun signOut() {
        lastSignedIn = null
    }

    /** The picked account (signed in from now on) and the status of a picker result. */
    internal fun read(data: Intent?): Pair<GoogleSignInAccount?, Status> {
        val email = data?.getStringExtra("email") ?: return null to Status(data?.getIntExtra("statusCode", SIGN_IN_CANCELLED) ?: SIGN_IN_CANCELLED)
        val id = data.getStringExtra("id")
        val json = JSONObject().put("email", email).put("id", id).put("obfuscatedIdentifier", id)
            .put("displayName", data.getStringExtra("displayName")).put("photoUrl", data.getStringExtra("photoUrl"))
            .put("expirationTime", (System.currentTimeMillis() / 1000 + 3600).toString()).put("grantedScopes", JSONArray(listOf("email", "profile")))
        val account = GoogleSignInAccount.zaa(json.toString()) // the real class's JSON factory (play-services-base 17.0.0)
        known[email] = data
        lastSignedIn = account
        return account to Status.RESULT_SUCCESS
    }
}
