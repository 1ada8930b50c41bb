/*
 * Defines what the phrase pack list screen can ask of its interactor. PhrasePackListInteractor
 * implements it, loading data on resume and filtering the list again after each filter change.
 */
package com.alralia.alralia.modules.phrasepacklist.interactor

import com.alralia.alralia.modules.contentfilter.model.ContentFilter
import com.alralia.alralia.modules.contentfilter.model.ContentFilterKind
import com.alralia.alralia.modules.phrasepacklist.model.PhrasePackListItem

interface PhrasePackListInteractorInput {
    fun onResume()
    fun requestPhrasePack(pack: PhrasePackListItem)
    fun requestContentFilterPicker(contentFilterKind: ContentFilterKind)
    fun updateContentFilter(contentFilter: ContentFilter)
    fun removeContentFilters()
    fun close()
}
