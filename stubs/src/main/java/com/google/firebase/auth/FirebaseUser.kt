// Stand-in for Firebase Auth's FirebaseUser (sign-in service that can't be had here): a locally
// signed-in user whose id token is "standin.<uid>", the form the API stand-in accepts.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseUser internal constructor(
    private val auth: FirebaseAuth,
    val uid: String,
    email: String?,
    isAnonymous: Boolean,
    val metadata: FirebaseUserMetadata?,
) {
    var email: String? = email
        internal set

    var isAnonymous: Boolean = isAnonymous
        internal set

    /** The token does not expire here, so forceRefresh gives the same one. */
    fun getIdToken(forceRefresh: Boolean): Task<GetTokenResult> =
        if (auth.isLive(this)) Tasks.forResult(GetTokenResult("standin.$uid"))
        else Tasks.forException(IllegalStateException("The user has been deleted"))

    fun linkWithCredential(credential: AuthCredential): Task<AuthResult> = auth.link(this, credential)

    fun delete(): Task<Void> = auth.delete(this)
}

class FirebaseUserMetadata internal constructor(val creationTimestamp: Long)

class GetTokenResult internal constructor(val token: String?)
