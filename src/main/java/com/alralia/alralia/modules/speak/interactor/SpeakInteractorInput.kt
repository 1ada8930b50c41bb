/*
 * Declares what the speak interactor must support: a list request and a single-item request for
 * free speaking, reading chats, phrase packs and courses, plus profile, preview images and resume
 * handling.
 */
package com.alralia.alralia.modules.speak.interactor

import com.alralia.alralia.modules.speak.model.SpeakListItem

interface SpeakInteractorInput {
    fun requestPreviewImages()

    fun onResume()

    fun requestProfile()

    /**
     * Each single-item request takes the same SpeakListItem row type, whatever kind of practice it
     * represents.
     */
    fun requestFreeSpeaking(item: SpeakListItem)
    fun requestFreeSpeakingList()

    fun requestReadingChat(item: SpeakListItem)
    fun requestReadingChats()

    fun requestPhrasePack(item: SpeakListItem)
    fun requestPhrasePackList()

    fun requestCourse(item: SpeakListItem)
    fun requestCourseList()
}
