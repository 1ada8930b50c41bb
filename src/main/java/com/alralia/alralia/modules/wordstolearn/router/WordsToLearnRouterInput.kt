package com.alralia.alralia.modules.wordstolearn.router

/**
 * Navigation contract for the words-to-learn screen: leaving it, and opening the issue report for
 * one word.
 */
interface WordsToLearnRouterInput {
    fun close()
    fun openIssueReportModal(wordId: Int)
}
