/*
 * Declares the commands the pronunciation screen's interactor accepts: recording and replay
 * control, phrase navigation, native-speaker playback at normal or slow speed, difficulty choice,
 * issue reports, details and favorites. The interface itself imposes no call order.
 */
package com.alralia.alralia.modules.pronunciation.interactor

interface PronunciationInteractorInput {
    fun initialize()
    fun startRecording()
    fun stopRecordedAudio()
    fun playRecordedAudio()
    fun stopCurrentRecording()
    fun toggleRecording()
    fun close()
    fun requestClose()
    fun setCurrentPhraseIndex(index: Int)
    fun requestPrevPhrase()
    fun requestNextPhrase()
    fun onNativeSpeakerNormal()
    fun onNativeSpeakerSlow()
    fun onTranslationViewed()
    fun onWordClicked(word: String)
    fun reportIssue()
    fun requestDifficulty(isBeginnerModel: Boolean)
    fun requestNormalDifficulty()
    fun requestDifficultyWizardClose()
    fun requestPronunciationDetails()
    fun requestFavoritesAdd()
}
