/*
 * Navigation actions that the paywall screen can ask its router to perform.
 */
package com.alralia.alralia.modules.paywall.router

interface PaywallRouterInput {
    fun closeActivity()
    fun openTermsAndConditions()
    fun openPrivacyPolicy()
}
