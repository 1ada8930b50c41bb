/*
 * Reports a failed email-link sign-in to the shared interactor by passing false.
 */
package com.alralia.alralia.modules.main.interactor

internal class AuthorizeByEmailLinkFailed(private val interactor: MainInteractor) {
    operator fun invoke() {
        interactor.emailLinkAuthorizationComplete(false)
    }
}
