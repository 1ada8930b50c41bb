// Stand-in for Firebase Auth's EmailAuthProvider and AuthCredential (sign-in service that can't be
// had here): an email-link credential that the local FirebaseAuth checks against the links it sent.
package com.google.firebase.auth

object EmailAuthProvider {
    const val EMAIL_LINK_SIGN_IN_METHOD = "emailLink"

    @JvmStatic
    fun getCredentialWithLink(email: String, emailLink: String) = AuthCredential(email, emailLink)
}

class AuthCredential internal constructor(internal val email: String, internal val emailLink: String)
