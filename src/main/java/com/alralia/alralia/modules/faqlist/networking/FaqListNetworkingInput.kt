/*
 * Contract for loading the FAQ; the shown implementation returns null when the request fails.
 */
package com.alralia.alralia.modules.faqlist.networking

import com.alralia.alralia.networking.model.faq.FaqResponse

interface FaqListNetworkingInput {
    suspend fun getFaq(): FaqResponse?
}
