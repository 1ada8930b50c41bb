/*
 * Drives one speaking exercise: the user records speech with the record button, the adapter runs
 * recognition, and the results come back through the public callbacks. The holder moves through a
 * small state machine: INITIAL, then RECOGNITION while recording, then PROCESSING while waiting
 * for the result, then READY. All four states share recordedAudioPath, recognizedText and
 * recognizedIndices. The adapter is expected to call onRecognitionResult during recording and
 * onRecordingFinished after it, and possibly onExtraRecognitionComplete after that. Then check()
 * reads the stored indices to judge the answer. The holder also plays back the user's own
 * recording and swaps in the translation while the translate button is held.
 */
package com.alralia.alralia.modules.wordspractice.adapters.viewholders

import android.animation.Animator
import android.animation.ValueAnimator
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.view.MotionEvent
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.alralia.alralia.R
import com.alralia.alralia.components.AmplitudeVisualizerView
import com.alralia.alralia.components.NativeSpeakerPlayer
import com.alralia.alralia.extensions.clearFormatting
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.extensions.setText
import com.alralia.alralia.listeners.LongTapAndReleaseListener
import com.alralia.alralia.modules.wordspractice.adapters.WordsPracticeItemsAdapter
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItem
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItemKind
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItemResult
import com.alralia.alralia.networking.model.practice.WordIndex
import java.io.IOException

class SpeakItemViewHolder(
  itemView: View,
  private val parentAdapter: WordsPracticeItemsAdapter,
) : WordsPracticeItemsAdapter.WordsPracticeItemsViewHolder(itemView) {
  private val nativeSpeakerPlayer = itemView.findViewById<NativeSpeakerPlayer>(R.id.nativeSpeakerPlayer)
  private val taskDescriptionTextView = itemView.findViewById<TextView>(R.id.taskDescriptionTextView)
  private val wordTextView = itemView.findViewById<TextView>(R.id.wordTextView)
  private val wordBottomLine = itemView.findViewById<View>(R.id.wordBottomLine)
  private val answerTextView = itemView.findViewById<TextView>(R.id.answerTextView)
  private val translationTextView = itemView.findViewById<TextView>(R.id.translationTextView)
  private val resultTextView = itemView.findViewById<TextView>(R.id.resultTextView)
  private val recordButton = itemView.findViewById<ImageButton>(R.id.recordButton)
  private val micAnimation = itemView.findViewById<LottieAnimationView>(R.id.micAnimation)
  private val recordButtonProgress = itemView.findViewById<View>(R.id.recordButtonProgress)
  private val userAudioButton = itemView.findViewById<ImageButton>(R.id.userAudioButton)
  private val translateButton = itemView.findViewById<ImageButton>(R.id.translateButton)
  private val tapToSpeakText = itemView.findViewById<TextView>(R.id.tapToSpeakText)
  private val amplitudeVisualizerView = itemView.findViewById<AmplitudeVisualizerView>(R.id.amplitudeVisualizerView)

  /**
   * Each apply*State method returns at once when already in its target state, so repeated calls
   * don't replay haptics or reset fields.
   */
  private var currentState: State = State.INITIAL
  /**
   * An empty path means nothing is recorded yet, and playUserAudio then does nothing.
   */
  private var recordedAudioPath: String = ""
  private var recognizedText: String = ""
  /**
   * Only the size of this list matters to isCorrect, not which words it names.
   */
  private var recognizedIndices: List<WordIndex> = emptyList()

  private var isUserAudioPlaying = false
  private var userMediaPlayer: MediaPlayer? = null
  /**
   * Tracks which animation file is loaded in micAnimation: true for Amplitude, false for
   * DancingDots.
   */
  private var micAnimationAmplitude = false
  /**
   * The latest value from onUserIsSpeaking, which onAnimationRepeat applies when the current loop
   * ends.
   */
  private var speechAnimationActive = false

  init {
    // A tap cycles the states: INITIAL starts recording, RECOGNITION stops it, and READY resets
    // it. Taps in PROCESSING are ignored while a result is pending.
    recordButton.setOnClickListener {
      when (currentState) {
        State.INITIAL -> {
          applyRecognitionState()
          parentAdapter.onRecognitionStart()
        }

        State.RECOGNITION -> {
          applyProcessingState()
          parentAdapter.onRecognitionStop()
        }
        State.READY -> {
          applyInitialState()
          parentAdapter.onRecognitionReset()
        }

        else -> {}
      }
    }

    // Press and hold starts recording, and release stops it. The state checks stop a hold from
    // restarting a recording that is already running, and make release act only while recording.
    recordButton.setOnTouchListener(object : LongTapAndReleaseListener() {
      override fun onActionStart() {
        if (currentState == State.INITIAL) {
          applyRecognitionState()
          parentAdapter.onRecognitionStart()
        }
      }

      override fun onActionEnd() {
        if (currentState == State.RECOGNITION) {
          applyProcessingState()
          parentAdapter.onRecognitionStop()
        }
      }
    })

    // The dots animation loops forever. The animation file is switched only at a loop boundary, in
    // onAnimationRepeat, or directly by onUserIsSpeaking.
    micAnimation.setAnimation("DancingDots_Black.json")
    micAnimation.repeatMode = ValueAnimator.RESTART
    micAnimation.repeatCount = LottieDrawable.INFINITE
    micAnimation.addAnimatorListener(object : Animator.AnimatorListener {

      override fun onAnimationStart(animation: Animator) = Unit
      override fun onAnimationEnd(animation: Animator) = Unit
      override fun onAnimationCancel(animation: Animator) = Unit

      // At the end of each loop, this loads the file that matches the latest speaking flag,
      // records which one is loaded, and restarts playback.
      override fun onAnimationRepeat(animation: Animator) {
        if (speechAnimationActive) {
          micAnimation.setAnimation("Amplitude_Black.json")
        } else {
          micAnimation.setAnimation("DancingDots_Black.json")
        }
        micAnimationAmplitude = speechAnimationActive
        micAnimation.playAnimation()
      }
    })

    userAudioButton.setOnClickListener {
      toggleUserAudio()
    }

    // The translation is visible only while a finger is down: ACTION_DOWN shows it, and ACTION_UP
    // or ACTION_CANCEL hides it. The event is then passed to the view's own onTouchEvent, whose
    // result is returned as the consumed flag.
    translateButton.setOnTouchListener { v, e ->
      if (e.action == MotionEvent.ACTION_DOWN) {
        translateButton.performHapticFeedback()
        showTranslation()
      } else if (e.action == MotionEvent.ACTION_UP || e.action == MotionEvent.ACTION_CANCEL) {
        translateButton.performHapticFeedback()
        hideTranslation()
      }
      v.onTouchEvent(e)
    }
  }

  // The answer counts as correct when every word of the expected text was recognized
  private fun isCorrect(): Boolean {
    val words = if (item?.kind == WordsPracticeItemKind.TRANSLATE_SPEAK) {
      (item?.data?.word ?: "").trim().split(" ")
    } else {
      (item?.data?.sentence ?: "").trim().split(" ")
    }
    return recognizedIndices.size == words.size
  }

  /**
   * The recognition fields are cleared here and not left to applyInitialState. That method returns
   * early when the holder is already INITIAL, so a reused holder would otherwise keep the previous
   * item's data.
   */
  override fun bind(item: WordsPracticeItem) {
    this.item = item

    recordedAudioPath = ""
    recognizedText = ""
    recognizedIndices = emptyList()

    // The verdict is hidden instantly, without the fade, so the previous item's result never
    // shows.
    resultTextView.alpha = 0.0f

    taskDescriptionTextView.setText(item.kind.descriptionRes)

    item.data.audio?.let {
      nativeSpeakerPlayer.setData(it)
    }
    // When the native speaker starts playing, the user's recording is stopped so both don't play
    // at once.
    nativeSpeakerPlayer.setOnPlayerStateChanged { state ->
      if (state == NativeSpeakerPlayer.PlayerState.PLAYING_NORMALLY || state == NativeSpeakerPlayer.PlayerState.PLAYING_SLOWLY) {
        stopUserAudio()
      }
    }

    // READ_SPEAK shows the sentence to read, with its translation kept behind the translate
    // button. The other kind shows the translation as the prompt and leaves answerTextView empty
    // until a result arrives.
    if (item.kind == WordsPracticeItemKind.READ_SPEAK) {
      nativeSpeakerPlayer.visibility = if (item.data.audio != null) View.VISIBLE else View.INVISIBLE
      answerTextView.visibility = View.VISIBLE
      wordTextView.visibility = View.GONE
      wordBottomLine.visibility = View.GONE
      answerTextView.text = item.data.sentence
      answerTextView.textAlignment = View.TEXT_ALIGNMENT_TEXT_START
      translationTextView.text = item.data.translation
    } else {
      nativeSpeakerPlayer.visibility = View.INVISIBLE
      answerTextView.visibility = View.GONE
      wordTextView.visibility = View.VISIBLE
      wordBottomLine.visibility = View.VISIBLE
      wordTextView.text = item.data.translation
      answerTextView.text = ""
      answerTextView.textAlignment = View.TEXT_ALIGNMENT_CENTER
      translationTextView.text = ""
    }

    if (item.translationsEnabled) {
      translateButton.visibility = View.VISIBLE
    }
    translationTextView.visibility = View.GONE

    applyInitialState()
  }

  /**
   * Returns to the starting layout and drops any recording and recognized data. The result text
   * fades out over 250 ms.
   */
  private fun applyInitialState() {
    if (currentState == State.INITIAL) return
    currentState = State.INITIAL
    recordedAudioPath = ""
    recognizedText = ""
    recognizedIndices = emptyList()

    recordButton.performHapticFeedback()
    amplitudeVisualizerView.stopAnimation()
    micAnimation.pauseAnimation()
    micAnimation.progress = 0.0f
    micAnimation.visibility = View.INVISIBLE
    recordButtonProgress.visibility = View.GONE
    recordButton.setImageResource(R.drawable.ic_mic)
    recordButton.setBackgroundResource(R.drawable.bg_pronunciation_button_yellow)
    tapToSpeakText.visibility = View.VISIBLE

    answerTextView.clearFormatting(R.color.text_label01)
    resultTextView.animate().alpha(0.0f).setDuration(250).withLayer().start()

    nativeSpeakerPlayer.isEnabled = true
    stopAudio()
    setUserAudioButtonState(visible = false, isPlaying = false)

    // For TRANSLATE_SPEAK this hides the answer and native player again, because
    // onRecordingFinished or onExtraRecognitionComplete may have revealed them.
    if (item?.kind == WordsPracticeItemKind.TRANSLATE_SPEAK) {
      nativeSpeakerPlayer.visibility = View.INVISIBLE
      answerTextView.visibility = View.GONE
    }
    if (item?.translationsEnabled == true) {
      translateButton.visibility = View.VISIBLE
    }
  }

  /**
   * Starts the visualizer and the mic animation. While recording it disables the native player,
   * hides the translate button, and stops any playing audio.
   */
  private fun applyRecognitionState() {
    if (currentState == State.RECOGNITION) return
    currentState = State.RECOGNITION

    recordButton.performHapticFeedback()
    amplitudeVisualizerView.startAnimation()
    micAnimation.playAnimation()
    micAnimation.visibility = View.VISIBLE
    recordButtonProgress.visibility = View.GONE
    recordButton.setImageResource(R.color.transparent)
    recordButton.setBackgroundResource(R.drawable.bg_pronunciation_button_blue)
    tapToSpeakText.visibility = View.GONE

    // The answer is repainted in text_label04, and onRecognitionResult then colours the recognized
    // words as they arrive.
    answerTextView.clearFormatting(R.color.text_label04)

    nativeSpeakerPlayer.isEnabled = false
    translateButton.visibility = View.GONE

    stopAudio()
    setUserAudioButtonState(visible = false, isPlaying = false)
  }

  /**
   * Waiting state: a progress view replaces the mic animation, and the native player, translate
   * button and playback button are unavailable.
   */
  private fun applyProcessingState() {
    if (currentState == State.PROCESSING) return
    currentState = State.PROCESSING

    recordButton.performHapticFeedback()
    amplitudeVisualizerView.stopAnimation()
    micAnimation.pauseAnimation()
    micAnimation.progress = 0.0f
    micAnimation.visibility = View.INVISIBLE
    recordButtonProgress.visibility = View.VISIBLE
    recordButton.setImageResource(R.color.transparent)
    recordButton.setBackgroundResource(R.drawable.bg_pronunciation_button_blue)
    tapToSpeakText.visibility = View.GONE

    nativeSpeakerPlayer.isEnabled = false
    translateButton.visibility = View.GONE
    setUserAudioButtonState(visible = false, isPlaying = false)
  }

  /**
   * Shows the undo icon, so the next tap resets the item, and reveals the button that replays the
   * user's recording.
   */
  private fun applyReadyState() {
    if (currentState == State.READY) return
    currentState = State.READY

    recordButton.performHapticFeedback()
    amplitudeVisualizerView.stopAnimation()
    micAnimation.pauseAnimation()
    micAnimation.progress = 0.0f
    micAnimation.visibility = View.INVISIBLE
    recordButtonProgress.visibility = View.GONE
    recordButton.setImageResource(R.drawable.ic_arrow_undo_black)
    recordButton.setBackgroundResource(R.drawable.bg_pronunciation_button_blue)
    tapToSpeakText.visibility = View.GONE

    nativeSpeakerPlayer.isEnabled = true
    setUserAudioButtonState(visible = true, isPlaying = false)

    // With translations enabled, READ_SPEAK always offers the translate button, but the other kind
    // offers it only after a wrong answer.
    if (item?.translationsEnabled == true &&
      (item?.kind == WordsPracticeItemKind.READ_SPEAK || !isCorrect())
    ) {
      translateButton.visibility = View.VISIBLE
    } else {
      translateButton.visibility = View.GONE
    }
  }

  /**
   * Partial results are always stored. For READ_SPEAK they are painted onto textSource only while
   * still recording, so a result arriving after stop changes no text.
   */
  fun onRecognitionResult(textSource: String, hypothesis: String, indices: List<WordIndex>) {
    recognizedText = hypothesis
    recognizedIndices = indices

    if (item?.kind == WordsPracticeItemKind.READ_SPEAK) {
      if (currentState == State.RECOGNITION) {
        answerTextView.setText(textSource, indices, R.color.text_label01)
      }
    }
  }

  /**
   * READ_SPEAK repaints the sentence with the recognized words in warnings_green and becomes
   * READY. For TRANSLATE_SPEAK, an empty recognizedText keeps the holder in PROCESSING and hands
   * the file to the adapter for another pass. That pass answers through
   * onExtraRecognitionComplete.
   */
  fun onRecordingFinished(filepath: String) {
    recordedAudioPath = filepath

    if (item?.kind == WordsPracticeItemKind.READ_SPEAK) {
      answerTextView.setText(item?.data?.sentence ?: "", recognizedIndices, R.color.warnings_green)
      applyReadyState()
      parentAdapter.onReadyToCheck(true)
    } else if (item?.kind == WordsPracticeItemKind.TRANSLATE_SPEAK) {
      if (recognizedText.isNotEmpty()) {
        nativeSpeakerPlayer.visibility = if (item?.data?.audio != null) View.VISIBLE else View.INVISIBLE
        answerTextView.visibility = View.VISIBLE
        answerTextView.setText(item?.data?.word ?: "", recognizedIndices, R.color.warnings_green)
        applyReadyState()
        parentAdapter.onReadyToCheck(true)
      } else {
        applyProcessingState()
        parentAdapter.onExtraRecognitionNeeded(filepath)
      }
    }
  }

  /**
   * Shows the extra pass's raw text in warnings_red with its formatting cleared. recognizedIndices
   * is left as it was, so isCorrect still judges by the earlier indices, not by this text.
   */
  fun onExtraRecognitionComplete(text: String) {
    recognizedText = text

    nativeSpeakerPlayer.visibility = if (item?.data?.audio != null) View.VISIBLE else View.INVISIBLE
    answerTextView.visibility = View.VISIBLE
    answerTextView.clearFormatting(R.color.warnings_red)
    answerTextView.text = recognizedText

    applyReadyState()
    parentAdapter.onReadyToCheck(true)
  }

  /**
   * A failure returns to INITIAL, which discards the recording path and any partial results.
   */
  fun onRecognitionError() {
    applyInitialState()
  }

  fun onUserIsSpeaking(value: Boolean) {
    speechAnimationActive = value

    // The amplitude animation starts as soon as speech begins. Going back to the dots waits for
    // the next loop boundary.
    if (value && !micAnimationAmplitude) {
      micAnimationAmplitude = true
      micAnimation.setAnimation("Amplitude_Black.json")
      micAnimation.playAnimation()
    }
  }

  fun onUserSpeechAmplitude(value: Int) {
    amplitudeVisualizerView.setAmplitude(value)
  }


  /**
   * If the context is null the verdict text is not updated, but the fade-in still runs. The result
   * uses correctId, or 0 when it is missing.
   */
  override fun check(): WordsPracticeItemResult {
    itemView.context?.apply {
      if (isCorrect()) {
        resultTextView.setTextColor(getColor(R.color.warnings_green))
        resultTextView.setText(R.string.screen_unspeakable_modes_answer_bravo)
        resultTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_green_tick_in_circle_2, 0, 0, 0)
      } else {
        resultTextView.setTextColor(getColor(R.color.warnings_red))
        resultTextView.setText(R.string.screen_unspeakable_modes_answer_incorrect)
        resultTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(R.drawable.ic_red_cross_in_circle_2, 0, 0, 0)
      }
    }
    resultTextView.animate().alpha(1.0f).setDuration(250).withLayer().start()

    return WordsPracticeItemResult(
      item?.data?.correctId ?: 0,
      isCorrect(),
    )
  }

  /**
   * READ_SPEAK swaps the sentence view for its translation, and the other kind replaces the prompt
   * with the expected word. hideTranslation reverses either change.
   */
  private fun showTranslation() {
    if (item?.kind == WordsPracticeItemKind.READ_SPEAK) {
      answerTextView.visibility = View.GONE
      translationTextView.visibility = View.VISIBLE
    } else {
      wordTextView.text = item?.data?.word
    }
  }

  private fun hideTranslation() {
    if (item?.kind == WordsPracticeItemKind.READ_SPEAK) {
      answerTextView.visibility = View.VISIBLE
      translationTextView.visibility = View.GONE
    } else {
      wordTextView.text = item?.data?.translation
    }
  }

  /**
   * Only the native player is released here. The user's MediaPlayer is freed by stopUserAudio,
   * which stopAudio calls.
   */
  override fun releaseResources() {
    nativeSpeakerPlayer.releaseResources()
  }

  override fun stopAudio() {
    stopNativeAudio()
    stopUserAudio()
  }

  private fun stopNativeAudio() {
    nativeSpeakerPlayer.stop()
  }

  /**
   * The native audio is stopped before playback so only one source plays at a time.
   */
  private fun toggleUserAudio() {
    if (isUserAudioPlaying) {
      stopUserAudio()
    } else {
      stopNativeAudio()
      playUserAudio()
    }
  }

  /**
   * Any earlier player is released before a new one is made. Playback starts in the prepared
   * callback after prepareAsync. An IOException from setDataSource goes through stopUserAudio,
   * which resets the button and frees the player.
   */
  private fun playUserAudio() {
    if (recordedAudioPath.isNotEmpty()) {
      isUserAudioPlaying = true
      setUserAudioButtonState(visible = true, isPlaying = true)

      userMediaPlayer?.release()
      userMediaPlayer = MediaPlayer()

      userMediaPlayer?.run {
        setOnCompletionListener {
          isUserAudioPlaying = false
          setUserAudioButtonState(visible = true, isPlaying = false)
        }

        // Returning false makes MediaPlayer also call the completion listener after an error.
        setOnErrorListener { _, _, _ ->
          isUserAudioPlaying = false
          setUserAudioButtonState(visible = true, isPlaying = false)
          false
        }
      }

      userMediaPlayer?.setAudioAttributes(
        AudioAttributes.Builder()
          .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
          .setUsage(AudioAttributes.USAGE_MEDIA)
          .build()
      )

      try {
        userMediaPlayer?.run {
          setDataSource(recordedAudioPath)

          setOnPreparedListener {
            start()
          }

          prepareAsync()
        }
      } catch (_: IOException) {
        stopUserAudio()
      }
    }
  }

  /**
   * The playback button stays visible only in READY. stop() is called only while playing. If stop
   * or reset throws, the player is still released and the reference cleared.
   */
  private fun stopUserAudio() {
    isUserAudioPlaying = false
    setUserAudioButtonState(visible = currentState == State.READY, isPlaying = false)

    userMediaPlayer?.run {
      try {
        if (isPlaying) {
          stop()
        }
        reset()
        release()
        userMediaPlayer = null
      } catch (_: Exception) {
        release()
        userMediaPlayer = null
      }
    }
  }

  /**
   * The icon shows ic_stop while playing and ic_record_voice_over otherwise.
   */
  private fun setUserAudioButtonState(visible: Boolean, isPlaying: Boolean) {
    userAudioButton.visibility = if (visible) View.VISIBLE else View.GONE
    userAudioButton.setImageResource(
      if (isPlaying) {
        R.drawable.ic_stop
      } else {
        R.drawable.ic_record_voice_over
      }
    )
  }

  /**
   * States in the order a normal attempt passes through them. READY goes back to INITIAL on reset,
   * and errors do too from any state.
   */
  private enum class State {
    INITIAL,
    RECOGNITION,
    PROCESSING,
    READY,
  }
}
