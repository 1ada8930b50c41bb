package com.alralia.alralia.networking.model.speak

import com.google.gson.annotations.SerializedName

/**
 * Both the packs and their categories arrive together in a single response.
 */
data class PhrasePacksResponse(
    // JSON key is "pronunciation", which holds the list of PhrasePack objects
    @SerializedName("pronunciation") val phrasePacks: List<PhrasePack>,
    @SerializedName("phrases_packs_categories") val phrasesPacksCategories: List<SpeakPhrasesPacksCategory>
)
