package com.alralia.alralia.modules.chatpractice.activity

import android.Manifest
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.PronunciationTranscriptionView
import com.alralia.alralia.extensions.setText
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.chatpractice.components.ChatAnswerComponent
import com.alralia.alralia.modules.chatpractice.components.RoundMediaPlayer
import com.alralia.alralia.modules.chatpractice.interactor.ChatPracticeInteractorInput
import com.alralia.alralia.modules.chatpractice.model.ChatUserAnswerMode
import com.alralia.alralia.networking.model.practice.WordIndex
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope
import com.permissionx.guolindev.request.PermissionBuilder

class ChatPracticeActivity : LocalizedActivity(),
    ChatPracticeActivityInput {

    lateinit var interactor: ChatPracticeInteractorInput

    lateinit var chatAnswerComponent: ChatAnswerComponent
    private lateinit var userInputControlsView: View

    private lateinit var userTextView: TextView
    private lateinit var userTranslationView: TextView
    private lateinit var guidedSpeakingTargetTextView: TextView
    internal lateinit var transcriptionView: PronunciationTranscriptionView

    private lateinit var partnerIsMessagingView: View
    private lateinit var partnerIsMessagingTextView: TextView

    private lateinit var bottomPanelView: View
    private lateinit var continueButton: Button
    private lateinit var continueView: View
    private lateinit var startOverButton: Button

    private lateinit var userVoiceAndCameraContainer: View
    private lateinit var userVoiceAndCameraResultPreview: RoundMediaPlayer
    private lateinit var replayUserAudioButton: ImageView


    /**
     * Clearing the text and switching auto-size off first makes the next auto-size pass start
     * again from 24 instead of the size a previous, longer text shrank it to. The 8 to 24 range
     * steps by 1, and the last argument 1 is TypedValue.COMPLEX_UNIT_DIP.
     */
    private fun bindUserInputTextView(textView: TextView, text: String) {
        textView.text = ""
        textView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE)
        textView.setTextSize(UIHelper.dip2px(this, 24f).toFloat())
        textView.setAutoSizeTextTypeUniformWithConfiguration(8, 24, 1, 1)
        textView.text = text
        textView.visibility = View.VISIBLE
        // The layout request is posted so it runs after the text and size changes are applied, so
        // the auto-size measurement sees the new text.
        textView.post {
            textView.requestLayout()
        }
    }

    private fun bindUserPronunciationView(text: String, targetSymbols: List<String>) {
        transcriptionView.text = ""
        transcriptionView.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_NONE)
        transcriptionView.setTextSize(UIHelper.dip2px(this, 24f).toFloat())
        transcriptionView.setAutoSizeTextTypeUniformWithConfiguration(8, 24, 1, 1)
        transcriptionView.text = text
        transcriptionView.visibility = View.VISIBLE
        // The listener is attached inside the post, so it observes the layout caused by this
        // requestLayout and not one already pending from the text change.
        transcriptionView.post {
            transcriptionView.addOnLayoutChangeListener(
                NextLayoutChangeListener(this, targetSymbols)
            )
            transcriptionView.requestLayout()
        }
    }

    override fun displayUserInputControlsView() {
        chatAnswerComponent.resetInitialState()
        userTranslationView.visibility = View.GONE
        guidedSpeakingTargetTextView.visibility = View.GONE
        updateBottomPanelViewVisibility(partnerIsMessagingView, false, true)
        updateBottomPanelViewVisibility(userInputControlsView, true, true)
        // The microphone permission prompt waits 300 ms so it does not appear over the panel
        // change that was just started.
        bottomPanelView.postDelayed(
            {
                this@ChatPracticeActivity.checkPermission(
                    Manifest.permission.RECORD_AUDIO,
                    RecordAudioPermissionHandler(this@ChatPracticeActivity)
                )
            },
            300L
        )
    }

    override fun displayBottomPanelsHidden(withAnimation: Boolean) {
        // A zero or negative height means the panel is not laid out or is already collapsed, so
        // there is nothing to hide.
        if (bottomPanelView.height <= 0) {
            return
        }
        updateBottomPanelViewVisibility(userInputControlsView, false, withAnimation)
        updateBottomPanelViewVisibility(continueView, false, withAnimation)
        updateBottomPanelViewVisibility(partnerIsMessagingView, false, withAnimation)
    }

    private fun checkPermission(permission: String, result: (Boolean) -> Unit) {
        // PermissionX shows the explain dialog when the permission can still be asked again, and
        // the settings dialog once the user has permanently denied it.
        val builder: PermissionBuilder = PermissionX.init(this)
            .permissions(permission)
            .onExplainRequestReason { scope: ExplainScope, deniedList: MutableList<String> ->
                val explainReason = getString(R.string.screen_chats_enable_permissions)
                val understand = getString(R.string.common_ok)
                val cancel = getString(R.string.common_cancel)
                scope.showRequestReasonDialog(deniedList, explainReason, understand, cancel)
            }
            .onForwardToSettings { scope: ForwardScope, deniedList: MutableList<String> ->
                val message = getString(R.string.screen_chats_enable_permissions_in_settings)
                val settingsText = getString(R.string.common_settings)
                val cancel = getString(R.string.common_cancel)
                scope.showForwardToSettingsDialog(deniedList, message, settingsText, cancel)
            }
        try {
            // With a single permission, allGranted is simply whether that permission was granted.
            builder.request { allGranted: Boolean, _: MutableList<String>, _: MutableList<String> ->
                result(allGranted)
            }
        } catch (_: Exception) {
            // A failed request counts as denied
            result(false)
        }
    }

    override fun displayCurrentAnswerMode(mode: ChatUserAnswerMode) {
        chatAnswerComponent.setCurrentMode(mode)
    }

    override fun displayUserIsSpeaking(isSpeaking: Boolean) {
        chatAnswerComponent.onUserIsSpeaking(isSpeaking)
    }

    override fun displayUserSpeechAmplitude(amplitude: Int) {
        chatAnswerComponent.updateUserSpeechAmplitude(amplitude)
    }

    override fun displayRecordingFinished() {
        chatAnswerComponent.setRecordingFinished()
    }

    override fun displayRecognitionError() {
        chatAnswerComponent.resetInitialState()
        // After an error there is no recording to replay.
        replayUserAudioButton.visibility = View.GONE
    }

    /**
     * Words at the given indices are shown in green.
     */
    override fun displayRecognitionPhrase(textSource: String, indices: List<WordIndex>) {
        userTextView.setText(
            textSource,
            indices,
            R.color.warnings_green
        )
    }

    override fun showUserVoiceAndCameraContainer() {
        userVoiceAndCameraContainer.visibility = View.VISIBLE
    }

    override fun hideUserVoiceAndCameraContainer() {
        userVoiceAndCameraContainer.visibility = View.GONE
        userVoiceAndCameraResultPreview.visibility = View.GONE
        replayUserAudioButton.visibility = View.GONE
        // Both the preview player and the interactor's audio are stopped, then the phrase buttons
        // are enabled again.
        userVoiceAndCameraResultPreview.stop()
        interactor.stopUserAudio()
        interactor.requestPhraseButtonsState(true)
    }

    override fun displayPartnerIsTyping(withName: Boolean) {
        if (withName) {
            partnerIsMessagingTextView.visibility = View.VISIBLE
        } else {
            partnerIsMessagingTextView.visibility = View.GONE
        }
        // The panel is shown without animation, unlike the input controls.
        updateBottomPanelViewVisibility(partnerIsMessagingView, true, false)
    }

    override fun displayFinishView() {
        startOverButton.visibility = View.GONE
        // The continue button is reused as the close button, and its click handler is replaced so
        // that it opens the reward screen.
        continueButton.setText(R.string.screen_practice_modal_exit_button_close)
        continueButton.setOnClickListener {
            interactor.requireRewardScreen()
        }
        updateBottomPanelViewVisibility(partnerIsMessagingView, false, false)
        updateBottomPanelViewVisibility(continueView, true, true)
    }

    override fun displayUserAudioPreview(filepath: String, showAudioButton: Boolean) {
        chatAnswerComponent.recordingIsReadyToSend()
        replayUserAudioButton.setImageResource(R.drawable.ic_record_voice_over_round_bg)
        replayUserAudioButton.visibility = if (showAudioButton) View.VISIBLE else View.GONE
    }
}
