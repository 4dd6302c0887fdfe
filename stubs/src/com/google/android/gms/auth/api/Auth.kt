// Stand-in for Google Sign-In's Auth entry point (com.google.android.gms.auth.api, play-services-auth), which cannot
// sign in without Play Services: only what this app calls. GoogleApiClient, Api, Status are the real play-services-base.
package com.google.android.gms.auth.api

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInResult
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.Feature
import com.google.android.gms.common.api.Api
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.PendingResult
import com.google.android.gms.common.api.PendingResults
import com.google.android.gms.common.api.Scope
import com.google.android.gms.common.api.Status
import com.google.android.gms.common.internal.BaseGmsClient
import com.google.android.gms.common.internal.ClientSettings
import com.google.android.gms.common.internal.IAccountAccessor
import java.io.FileDescriptor
import java.io.PrintWriter

object Auth {
    @JvmField
    val GOOGLE_SIGN_IN_API = Api("Auth.GOOGLE_SIGN_IN_API", object : Api.AbstractClientBuilder<SignInClient, GoogleSignInOptions>() {
        override fun buildClient(
            context: Context, looper: Looper, settings: ClientSettings, options: GoogleSignInOptions?,
            callbacks: GoogleApiClient.ConnectionCallbacks, listener: GoogleApiClient.OnConnectionFailedListener
        ) = SignInClient(Handler(looper), callbacks)
    }, Api.ClientKey())

    object GoogleSignInApi {
        /** The intent of the stand-in account picker: nothing handles it, the run answers it (see GoogleSignIn.resultFor). */
        fun getSignInIntent(client: GoogleApiClient) = Intent(GoogleSignIn.ACTION_PICK_ACCOUNT)

        fun getSignInResultFromIntent(data: Intent?) = GoogleSignInResult(GoogleSignIn.read(data).second)

        // Unlike the real call, which signs out through Play Services, this resolves at once with
        // SUCCESS and only forgets the account remembered by GoogleSignIn, so a later
        // getLastSignedInAccount gives null.
        fun signOut(client: GoogleApiClient): PendingResult<Status> {
            GoogleSignIn.signOut()
            return PendingResults.immediatePendingResult(Status(CommonStatusCodes.SUCCESS))
        }
    }

    /** The sign-in stand-in needs no service: its client connects at once (on the client's looper) and binds nothing. */
    private class SignInClient(private val handler: Handler, private val callbacks: GoogleApiClient.ConnectionCallbacks) : Api.Client {
        private var connected = false
        override fun connect(progress: BaseGmsClient.ConnectionProgressReportCallbacks) {
            handler.post {
                connected = true
                progress.onReportServiceBinding(ConnectionResult.RESULT_SUCCESS)
                callbacks.onConnected(null)
            }
        }
        override fun disconnect() { connected = false }
        override fun isConnected() = connected
        override fun isConnecting() = false
        override fun getRemoteService(accessor: IAccountAccessor?, scopes: MutableSet<Scope>?) = Unit
        override fun requiresSignIn() = false
        override fun onUserSignOut(callbacks: BaseGmsClient.SignOutCallbacks) = callbacks.onSignOutComplete()
        override fun requiresAccount() = false
        /**
         * The real sign-in client needs Google Play Services; this one reports false, so a
         * connection goes ahead under Robolectric, where no Play Services exist.
         */
        override fun requiresGooglePlayServices() = false
        override fun providesSignIn() = false
        override fun getSignInIntent(): Intent = Intent(GoogleSignIn.ACTION_PICK_ACCOUNT)
        override fun dump(prefix: String, fd: FileDescriptor?, writer: PrintWriter, args: Array<String>?) = writer.println("$prefix connected=$connected")
        override fun getServiceBrokerBinder(): IBinder? = null
        override fun getRequiredFeatures(): Array<Feature> = emptyArray()
        override fun getEndpointPackageName() = "com.google.android.gms"
        override fun getMinApkVersion() = 0
        override fun getAvailableFeatures(): Array<Feature> = emptyArray()
    }
}
