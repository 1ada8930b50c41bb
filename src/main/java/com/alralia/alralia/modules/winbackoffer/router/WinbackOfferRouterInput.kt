/*
 * Navigation contract for the win-back screen: closing it or opening legal pages.
 */
package com.alralia.alralia.modules.winbackoffer.router

interface WinbackOfferRouterInput {
    fun close()
    fun openTermsAndConditions()
    fun openPrivacyPolicy()
}
