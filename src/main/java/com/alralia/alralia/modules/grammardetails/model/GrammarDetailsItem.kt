/*
 * Pairs a service grammar entry with a mutable flag for its expanded state.
 */
package com.alralia.alralia.modules.grammardetails.model

data class GrammarDetailsItem(
    val item: com.alralia.alralia.services.grammardetails.model.GrammarDetailsItem,
    var isExpanded: Boolean = false
)
