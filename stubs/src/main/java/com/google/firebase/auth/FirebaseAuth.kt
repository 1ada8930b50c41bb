// Stand-in for Firebase Auth's FirebaseAuth (sign-in service that can't be had here): signs in
// locally. Accounts live in this process only; anonymous and email-link sign-in, linking, sign-out
// and delete work on them. Results come as real play-services Tasks, so Tasks.await and await() work.
package com.google.firebase.auth

import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class FirebaseAuth private constructor() {
    private val accounts = mutableMapOf<String, FirebaseUser>()
    // oobCode of each sign-in link sent, with the email it was sent to.
    private val sentLinkCodes = mutableMapOf<String, String>()
    private val lastLinkByEmail = mutableMapOf<String, String>()

    var currentUser: FirebaseUser? = null
        private set

    val uid: String?
        get() = currentUser?.uid

    @Synchronized
    fun signInAnonymously(): Task<AuthResult> {
        // An anonymous user already signed in is handed back instead of a new one.
        val user = currentUser?.takeIf { it.isAnonymous } ?: newUser(null)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    @Synchronized
    fun signOut() {
        currentUser = null
    }

    @Synchronized
    fun sendSignInLinkToEmail(email: String, actionCodeSettings: ActionCodeSettings): Task<Void> {
        val code = UUID.randomUUID().toString()
        val link = Uri.parse(actionCodeSettings.url).buildUpon()
            .appendQueryParameter("mode", "signIn")
            .appendQueryParameter("oobCode", code)
            .build().toString()
        sentLinkCodes[code] = email
        lastLinkByEmail[email] = link
        return Tasks.forResult(null)
    }

    fun isSignInWithEmailLink(link: String): Boolean {
        val uri = Uri.parse(link)
        return uri.isHierarchical && uri.getQueryParameter("mode") == "signIn" &&
            !uri.getQueryParameter("oobCode").isNullOrEmpty()
    }

    @Synchronized
    fun fetchSignInMethodsForEmail(email: String): Task<SignInMethodQueryResult> {
        val methods = if (accounts.values.any { it.email == email })
            listOf(EmailAuthProvider.EMAIL_LINK_SIGN_IN_METHOD) else emptyList()
        return Tasks.forResult(SignInMethodQueryResult(methods))
    }

    @Synchronized
    fun signInWithEmailLink(email: String, emailLink: String): Task<AuthResult> {
        useLink(email, emailLink)?.let { return Tasks.forException(it) }
        val user = accounts.values.firstOrNull { it.email == email } ?: newUser(email)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    @Synchronized
    internal fun link(user: FirebaseUser, credential: AuthCredential): Task<AuthResult> {
        if (accounts[user.uid] !== user) return Tasks.forException(IllegalStateException("The user has been deleted"))
        useLink(credential.email, credential.emailLink)?.let { return Tasks.forException(it) }
        if (accounts.values.any { it !== user && it.email == credential.email })
            return Tasks.forException(IllegalStateException("The email address is already in use by another account"))
        user.email = credential.email
        user.isAnonymous = false
        return Tasks.forResult(AuthResult(user))
    }

    @Synchronized
    internal fun delete(user: FirebaseUser): Task<Void> {
        if (accounts.remove(user.uid) == null) return Tasks.forException(IllegalStateException("The user has been deleted"))
        if (currentUser === user) currentUser = null
        return Tasks.forResult(null)
    }

    @Synchronized
    internal fun isLive(user: FirebaseUser) = accounts[user.uid] === user

    // Null when the link is one this service sent to that email and not used yet; it is used up here.
    private fun useLink(email: String, link: String): Exception? {
        val code = Uri.parse(link).takeIf { it.isHierarchical }?.getQueryParameter("oobCode")
        if (code == null || sentLinkCodes[code] != email)
            return IllegalArgumentException("The action code is invalid or was sent to another email")
        sentLinkCodes.remove(code)
        return null
    }

    private fun newUser(email: String?): FirebaseUser {
        val user = FirebaseUser(this, UUID.randomUUID().toString().replace("-", ""), email,
            email == null, FirebaseUserMetadata(System.currentTimeMillis()))
        accounts[user.uid] = user
        return user
    }

    companion object {
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance

        /** For tests: the last sign-in link "emailed" to this address, as the mail would carry it. */
        fun testLastSignInLink(email: String): String? = synchronized(instance) { instance.lastLinkByEmail[email] }
    }
}

class AuthResult internal constructor(val user: FirebaseUser?)

class SignInMethodQueryResult internal constructor(val signInMethods: List<String>?)
