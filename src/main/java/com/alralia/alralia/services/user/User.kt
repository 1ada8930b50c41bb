/*
 * Uses Firebase Authentication as the app's user identity and keeps RevenueCat's customer identity
 * matched to it. An anonymous sign-in provides a user first. An emailed sign-in link then either
 * signs in to an existing email-link account or attaches the email to the current anonymous user.
 * After an anonymous sign-in, or when a session already exists, the Firebase uid is passed to
 * RevenueCat's logIn, and the caller suspends until it answers. The id and email properties read
 * FirebaseAuth on each access and give empty strings when nobody is signed in.
 */
package com.alralia.alralia.services.user

import android.net.Uri
import com.google.firebase.auth.ActionCodeSettings
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.alralia.alralia.services.user.UserInput.AuthorizationCallback
import com.alralia.alralia.services.user.UserInput.AuthorizationResult
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.interfaces.LogInCallback
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.tasks.await

class User: UserInput {
    override suspend fun userHasAuthorized(): Boolean {
        val hasAuthorized = FirebaseAuth.getInstance().currentUser != null
        // RevenueCat is told about the user only when a Firebase session already exists, and this
        // call returns only after that login has answered.
        if (hasAuthorized) revenueCatLogIn()
        return hasAuthorized
    }

    override suspend fun authorize(): Boolean {
        val authResult = try {
            FirebaseAuth.getInstance().signInAnonymously().await()
        } catch (e: Exception) {
            // Any sign-in failure is turned into a null result, so the caller just gets false and
            // never sees an exception.
            null
        }

        authResult?.user ?: return false
        revenueCatLogIn()
        return true
    }

    /**
     * Every path resumes exactly once with Unit, whether logIn succeeds or fails, so a RevenueCat
     * error never blocks authorization. Having no user or an unconfigured Purchases returns at
     * once.
     */
    private suspend fun revenueCatLogIn() = suspendCoroutine {
        val user = FirebaseAuth.getInstance().currentUser ?: return@suspendCoroutine it.resume(Unit)
        if (!Purchases.isConfigured) return@suspendCoroutine it.resume(Unit)

        Purchases.sharedInstance.logIn(user.uid, object : LogInCallback {
            override fun onError(error: PurchasesError) {
                it.resume(Unit)
            }

            override fun onReceived(customerInfo: CustomerInfo, created: Boolean) {
                it.resume(Unit)
            }
        })
    }

    override val id: String
        get() = FirebaseAuth.getInstance().currentUser?.uid ?: ""

    override fun sendSignInLink(email: String, packageName: String, callback: AuthorizationCallback) {
        val actionCodeSettings = ActionCodeSettings.newBuilder()
            .setUrl("https://links.example/NLtk")
            .setDynamicLinkDomain("links.example")
            .setHandleCodeInApp(true)
            .setAndroidPackageName(packageName, true, "1")
            .build()

        val authInstance = FirebaseAuth.getInstance()
        authInstance.sendSignInLinkToEmail(email, actionCodeSettings)
            .addOnSuccessListener {
                callback.success()
            }
            .addOnFailureListener {
                callback.failure(it)
            }
    }

    override suspend fun authorize(emailLink: Uri, email: String) =
        suspendCoroutine<AuthorizationResult>{

        val authInstance = FirebaseAuth.getInstance()
        val emailLinkString = emailLink.toString()
        // A current user is required, even an anonymous one, because the linking branch below
        // attaches the credential to it.
        if (!authInstance.isSignInWithEmailLink(emailLinkString) || authInstance.currentUser == null)
            return@suspendCoroutine it.resume(AuthorizationResult(false, null))

        val getUserMethodsTask = authInstance.fetchSignInMethodsForEmail(email)
        getUserMethodsTask.addOnSuccessListener { result ->
            val signInMethods = result.signInMethods
            // A null list of methods is treated the same as having no email-link account, so the
            // email gets linked.
            if (signInMethods?.contains(EmailAuthProvider.EMAIL_LINK_SIGN_IN_METHOD) == true) {
                // User already exists, just log in using the link
                authInstance.signInWithEmailLink(email, emailLinkString)
                    .addOnSuccessListener { authResult ->
                        it.resume(AuthorizationResult(true, null))
                    }
                    .addOnFailureListener { exception ->
                        it.resume(AuthorizationResult(false, exception))
                    }
            } else {
                // No email-link account yet; link the email credential to the current user
                val credential = EmailAuthProvider.getCredentialWithLink(email, emailLinkString)
                val currentUser = authInstance.currentUser!!
                currentUser.linkWithCredential(credential)
                    .addOnSuccessListener { authResult ->
                        it.resume(AuthorizationResult(true, null))
                    }
                    .addOnFailureListener { exception ->
                        it.resume(AuthorizationResult(false, exception))
                    }
            }
        }.addOnFailureListener { exception ->
            it.resume(AuthorizationResult(false, exception))
        }
    }

    override val email: String
        get() = FirebaseAuth.getInstance().currentUser?.email ?: ""

    override fun logout(callback: AuthorizationCallback) {
        FirebaseAuth.getInstance().signOut()
        // After signing out, a fresh anonymous user is created so id is non-empty again. The
        // callback reports this anonymous sign-in, not the sign-out.
        FirebaseAuth.getInstance().signInAnonymously()
            .addOnSuccessListener { callback.success() }
            .addOnFailureListener { callback.failure(it) }
    }

    override suspend fun delete(): Boolean {
        return try {
            // Having no signed-in user counts as a successful delete.
            val user = FirebaseAuth.getInstance().currentUser ?: return true
            user.delete()?.await()
            true
        } catch (e: Exception) {
            e.printStackTrace()
            // On failure the stack trace is printed and the user is left signed in.
            false
        }
    }
}
