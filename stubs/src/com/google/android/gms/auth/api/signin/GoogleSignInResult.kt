// Stand-in for Google Sign-In (com.google.android.gms.auth.api.signin, play-services-auth): only what this app calls.
package com.google.android.gms.auth.api.signin

import com.google.android.gms.common.api.Status

/**
 * Carries no account, unlike the real result's getSignInAccount.
 */
class GoogleSignInResult(val status: Status) {
    val isSuccess: Boolean get() = status.isSuccess
}
