/*
 * Actions the screen forwards to the interactor: resume reloads, close dismisses, requestTopic
 * handles taps.
 */
package com.alralia.alralia.modules.freespeakingtopiclist.interactor

import com.alralia.alralia.modules.freespeakingtopiclist.model.FreeSpeakingTopicListItem

interface FreeSpeakingTopicListInteractorInput {
    fun onResume()
    fun close()
    fun requestTopic(item: FreeSpeakingTopicListItem)
}
