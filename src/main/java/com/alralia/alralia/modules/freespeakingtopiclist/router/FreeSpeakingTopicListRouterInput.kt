/*
 * Navigation actions for the topic list: leaving it, or opening a topic, feedback, paywall or
 * winback.
 */
package com.alralia.alralia.modules.freespeakingtopiclist.router

interface FreeSpeakingTopicListRouterInput {
    fun close()
    fun openTopic(topicId: Int, difficulty: String)
    fun openFeedbackModal(topicId: Int)
    fun openPaywall()
    fun openWinbackOffer()
}
