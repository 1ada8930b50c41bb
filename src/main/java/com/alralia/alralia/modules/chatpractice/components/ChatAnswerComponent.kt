/*
 * Drives the answer control of the chat practice screen as a small state machine. Taps and long
 * presses on the action button move it through IDLE, WAITING_FOR_CAMERA, RECORDING,
 * PREPARING_RESULTS, RECORDED and SENT. Each set…State method rewrites the visibility of the child
 * views, starts or stops the optional amplitude visualizer, resets the arc progress and then fires
 * the matching listener. No user input enters RECORDING or RECORDED: the host must call
 * cameraIsReady and recordingIsReadyToSend to reach them. A separate select button toggles AUDIO
 * and VIDEO modes with fade-and-slide icon animations, while a Lottie view loops throughout and
 * can swap its animation file on each repeat.
 */
package com.alralia.alralia.modules.chatpractice.components

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.alralia.alralia.R
import com.alralia.alralia.components.AmplitudeVisualizerView
import com.alralia.alralia.components.ArcProgress
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.listeners.LongTapAndReleaseListener
import com.alralia.alralia.modules.chatpractice.model.ChatUserAnswerMode

class ChatAnswerComponent : ConstraintLayout {

    /**
     * Fixed upward offsets for the mode icons in VIDEO mode, converted once from dp with the
     * view's context. The select icons move 24dp and the action icons 30dp.
     */
    private val dp24ToPx = UIHelper.dip2px(context, 24f).toFloat()
    private val dp30ToPx = UIHelper.dip2px(context, 30f).toFloat()

    val actionButton: View
    private val actionIconCam: View
    private val actionIconMic: View
    private val actionIconProgress: View
    private val actionIconCancel: View
    private val triangle : View
    private val sendButton: View
    private val actionAnimation: LottieAnimationView
    /**
     * Tracks whether the Lottie view currently holds the amplitude file, so onUserIsSpeaking swaps
     * it only once instead of restarting it on every call.
     */
    private var actionAnimationAmplitude = false
    /**
     * Read on each animation repeat to choose the file for the next pass.
     */
    private var actionAnimationActive = false

    private val selectButton: View
    private val selectIconCam: View
    private val selectIconMic: View

    private val arcProgress: ArcProgress

    /**
     * Starts in IDLE and AUDIO. Only the set…State methods and cameraIsReady change currentState.
     */
    private var currentState: State = State.IDLE
    private var currentMode: ChatUserAnswerMode = ChatUserAnswerMode.AUDIO
    /**
     * Optional and supplied by the host. Every use is null-safe, so the component works without
     * it.
     */
    private var amplitudeVisualizerView : AmplitudeVisualizerView? = null
    private var onAnswerModeChangedListener: ((ChatUserAnswerMode) -> Unit)? = null
    private var onRecordingStartListener: (() -> Unit)? = null
    private var onRecordingEndListener: (() -> Unit)? = null
    private var onSendListener: (() -> Unit)? = null
    private var onCancelListener: (() -> Unit)? = null

    /**
     * Read only when entering WAITING_FOR_CAMERA, so it must be set before a take starts for the
     * arc to show during that take.
     */
    var showProgress = false

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.answer_mode_selector, this)
        // Lets child views draw outside this layout's bounds and padding.
        setClipChildren(false)
        setClipToPadding(false)

        actionButton = findViewById(R.id.actionButton)
        actionIconCam = findViewById(R.id.actionIconCam)
        actionIconMic = findViewById(R.id.actionIconMic)
        actionIconProgress = findViewById(R.id.actionIconProgress)
        actionIconCancel = findViewById(R.id.actionIconCancel)
        triangle = findViewById(R.id.triangle)
        // A plain tap walks the state machine through actionButtonClicked, and the touch listener
        // below handles press-and-hold. Both check currentState, so a tap that follows a hold
        // finds the state already moved and is ignored in WAITING_FOR_CAMERA or PREPARING_RESULTS.
        actionButton.setOnClickListener { actionButtonClicked() }

        sendButton = findViewById(R.id.sendButton)
        // Sending goes straight to SENT, which looks like IDLE but leaves the action button inert
        // until resetInitialState.
        sendButton.setOnClickListener { setSentState() }

        actionButton.setOnTouchListener(object : LongTapAndReleaseListener() {
            override fun onActionStart() {
                // A hold starts a take only from IDLE; a press in any other state is ignored.
                if (currentState != State.IDLE) {
                    return
                }
                setWaitingForCameraState()
            }

            override fun onActionEnd() {
                // Release stops a take only after the host has confirmed it with cameraIsReady.
                // Releasing while still in WAITING_FOR_CAMERA leaves the state unchanged.
                if (currentState != State.RECORDING) {
                    return
                }
                setPreparingResultsState()
            }
        })
        actionAnimation = findViewById(R.id.actionAnimation)
        // The animation loops forever, so onAnimationRepeat fires after every pass and is where
        // the file is chosen during looping.
        actionAnimation.setAnimation("DancingDots_Black.json")
        actionAnimation.repeatMode = LottieDrawable.RESTART
        actionAnimation.repeatCount = LottieDrawable.INFINITE
        actionAnimation.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Do nothing
            }

            override fun onAnimationEnd(animation: Animator) {
                // Do nothing
            }

            override fun onAnimationCancel(animation: Animator) {
                // Do nothing
            }

            // Picks the file for the next pass from actionAnimationActive and syncs
            // actionAnimationAmplitude to it, then starts playback of the newly loaded file.
            override fun onAnimationRepeat(animation: Animator) {
                if (actionAnimationActive) {
                    actionAnimation.setAnimation("Amplitude_Black.json")
                } else {
                    actionAnimation.setAnimation("DancingDots_Black.json")
                }
                actionAnimationAmplitude = actionAnimationActive

                actionAnimation.playAnimation()
            }
        })
        // Playback begins at construction and no state stops it; states only toggle the view's
        // visibility.
        actionAnimation.playAnimation()

        selectButton = findViewById(R.id.selectButton)
        selectIconCam = findViewById(R.id.selectIconCam)
        selectIconMic = findViewById(R.id.selectIconMic)
        selectButton.setOnClickListener { toggleCurrentAnswerMode() }

        arcProgress = findViewById(R.id.arcProgress)
    }

    fun setAmplitudeVisualizerView(view: AmplitudeVisualizerView) {
        this.amplitudeVisualizerView = view
    }

    /**
     * IDLE starts a take, RECORDING stops it, and RECORDED discards it and returns to IDLE while
     * firing the cancel listener. Taps in WAITING_FOR_CAMERA, PREPARING_RESULTS and SENT fall
     * through and do nothing.
     */
    private fun actionButtonClicked() {
        when (currentState) {
            State.IDLE -> setWaitingForCameraState()
            State.RECORDING -> setPreparingResultsState()
            State.RECORDED -> setIdleState(onCancelListener)
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Entered from IDLE by a tap or a hold. It shows only the blue button with the looping
     * animation, starts the visualizer, and zeroes the arc and shows it if showProgress is set. It
     * then asks the host to start recording, and stays here until the host calls cameraIsReady.
     */
    private fun setWaitingForCameraState() {
        actionButton.performHapticFeedback()

        currentState = State.WAITING_FOR_CAMERA

        actionButton.setBackgroundResource(R.drawable.bg_pronunciation_button_blue)
        triangle.visibility = GONE
        selectButton.visibility = GONE
        actionIconMic.visibility = GONE
        actionIconCam.visibility = GONE
        actionIconProgress.visibility = GONE
        actionIconCancel.visibility = GONE
        actionAnimation.visibility = VISIBLE
        sendButton.visibility = GONE
        amplitudeVisualizerView?.startAnimation()
        arcProgress.progress = 0f
        arcProgress.visibility = if (showProgress) VISIBLE else GONE

        onRecordingStartListener?.invoke()
    }

    /**
     * Reached only through recordingIsReadyToSend. It replaces the mode icons with the cancel icon
     * and reveals the send button, so the next tap on the action button cancels.
     */
    private fun setRecordedState() {
        actionButton.performHapticFeedback()

        currentState = State.RECORDED

        actionButton.setBackgroundResource(R.drawable.bg_pronunciation_button_blue)
        triangle.visibility = GONE
        selectButton.visibility = GONE
        actionIconMic.visibility = GONE
        actionIconCam.visibility = GONE
        actionIconProgress.visibility = GONE
        actionIconCancel.visibility = VISIBLE
        actionAnimation.visibility = INVISIBLE
        sendButton.visibility = VISIBLE
        amplitudeVisualizerView?.stopAnimation()
        arcProgress.progress = 0f
        arcProgress.visibility = GONE

        // The end listener also fires on entering PREPARING_RESULTS, so a take that passes through
        // both states notifies the host twice.
        onRecordingEndListener?.invoke()
    }

    /**
     * Grey button with the progress icon while the host processes the take. Taps are ignored here
     * until recordingIsReadyToSend.
     */
    private fun setPreparingResultsState() {
        actionButton.performHapticFeedback()

        currentState = State.PREPARING_RESULTS

        actionButton.setBackgroundResource(R.drawable.bg_pronunciation_button_grey)
        triangle.visibility = GONE
        selectButton.visibility = GONE
        actionIconMic.visibility = GONE
        actionIconCam.visibility = GONE
        actionIconProgress.visibility = VISIBLE
        actionIconCancel.visibility = GONE
        actionAnimation.visibility = INVISIBLE
        sendButton.visibility = GONE
        amplitudeVisualizerView?.stopAnimation()
        arcProgress.progress = 0f
        arcProgress.visibility = GONE

        onRecordingEndListener?.invoke()
    }

    /**
     * Haptic feedback and the callback run only when a callback is given. resetInitialState passes
     * null and resets silently, while a cancel from RECORDED gives feedback and notifies the host.
     */
    private fun setIdleState(onTransitionEnd: (() -> Unit)?) {
        onTransitionEnd?.let { actionButton.performHapticFeedback() }

        currentState = State.IDLE

        actionButton.setBackgroundResource(R.drawable.bg_pronunciation_button_yellow)
        triangle.visibility = VISIBLE
        selectButton.visibility = VISIBLE
        actionIconMic.visibility = VISIBLE
        actionIconCam.visibility = VISIBLE
        actionIconProgress.visibility = GONE
        actionIconCancel.visibility = GONE
        actionAnimation.visibility = INVISIBLE
        sendButton.visibility = GONE
        amplitudeVisualizerView?.stopAnimation()
        arcProgress.progress = 0f
        arcProgress.visibility = GONE

        onTransitionEnd?.invoke()
    }

    /**
     * Same visuals as IDLE but a distinct state, so neither taps nor holds start a new take until
     * resetInitialState.
     */
    private fun setSentState() {
        actionButton.performHapticFeedback()

        currentState = State.SENT

        actionButton.setBackgroundResource(R.drawable.bg_pronunciation_button_yellow)
        triangle.visibility = VISIBLE
        selectButton.visibility = VISIBLE
        actionIconMic.visibility = VISIBLE
        actionIconCam.visibility = VISIBLE
        actionIconProgress.visibility = GONE
        actionIconCancel.visibility = GONE
        actionAnimation.visibility = INVISIBLE
        sendButton.visibility = GONE
        amplitudeVisualizerView?.stopAnimation()
        arcProgress.progress = 0f
        arcProgress.visibility = GONE

        onSendListener?.invoke()
    }

    /**
     * Changes only the state, not any view or listener, so the waiting visuals stay on screen. It
     * does not check the current state: from any state, the next tap or release will stop a take.
     */
    fun cameraIsReady() {
        currentState = State.RECORDING
    }

    /**
     * Also unchecked, so it moves to RECORDED from whatever state is current.
     */
    fun recordingIsReadyToSend() {
        setRecordedState()
    }

    private fun toggleCurrentAnswerMode() {
        selectButton.performHapticFeedback()
        // Flips the mode, e.g. AUDIO becomes VIDEO, then animates and notifies the host.
        currentMode = if (currentMode == ChatUserAnswerMode.AUDIO) ChatUserAnswerMode.VIDEO else ChatUserAnswerMode.AUDIO

        animateAnswerModeSelection()

        onAnswerModeChangedListener?.invoke(currentMode)
    }

    /**
     * AUDIO shows the select cam icon and the action mic icon at their resting position. VIDEO
     * fades in the other pair instead, shifting the select icons up 24dp and the action icons up
     * 30dp.
     */
    private fun animateAnswerModeSelection() {
        if (currentMode == ChatUserAnswerMode.AUDIO) {
            animateIcon(selectIconCam, 1f, 0f)
            animateIcon(selectIconMic, 0f, 0f)

            animateIcon(actionIconCam, 0f, 0f)
            animateIcon(actionIconMic, 1f, 0f)
        } else {
            animateIcon(selectIconCam, 0f, -dp24ToPx)
            animateIcon(selectIconMic, 1f, -dp24ToPx)

            animateIcon(actionIconCam, 1f, -dp30ToPx)
            animateIcon(actionIconMic, 0f, -dp30ToPx)
        }
    }

    /**
     * Alpha and translation are set through two animate() calls with the same duration, so they
     * run side by side. withLayer draws the view in a hardware layer while animating.
     */
    private fun animateIcon(iconView: View, toAlpha: Float, toY: Float) {
        iconView.animate()
            .alpha(toAlpha)
            .setDuration(ANIMATION_DURATION)
            .withLayer()
            .start()

        iconView.animate()
            .translationY(toY)
            .setDuration(ANIMATION_DURATION)
            .withLayer()
            .start()
    }

    fun onAnswerModeChanged(listener: (ChatUserAnswerMode) -> Unit) {
        onAnswerModeChangedListener = listener
    }

    fun onStart(listener: () -> Unit) {
        onRecordingStartListener = listener
    }

    fun onEnd(listener: () -> Unit) {
        onRecordingEndListener = listener
    }

    fun onSend(listener: () -> Unit) {
        onSendListener = listener
    }

    fun onCancel(listener: () -> Unit) {
        onCancelListener = listener
    }

    /**
     * Unlike the select button, this changes the mode silently: no haptic feedback and no mode
     * listener. It also skips the animation when the mode is already current.
     */
    fun setCurrentMode(mode: ChatUserAnswerMode) {
        if (currentMode != mode) {
            currentMode = mode
            animateAnswerModeSelection()
        }
    }

    /**
     * Lets the host stop a take; it acts only in RECORDING and is ignored in any other state.
     */
    fun setRecordingFinished() {
        if (currentState == State.RECORDING) {
            setPreparingResultsState()
        }
    }

    fun resetInitialState() {
        this@ChatAnswerComponent.setIdleState(null)
    }

    /**
     * Switches the loop to the amplitude file the first time speech is reported; false is ignored
     * here. The next repeat chooses the file again from actionAnimationActive.
     */
    fun onUserIsSpeaking(isSpeaking: Boolean) {
        if (isSpeaking && !actionAnimationAmplitude) {
            actionAnimationAmplitude = true
            actionAnimation.setAnimation("Amplitude_Black.json")
            actionAnimation.playAnimation()
        }
    }

    /**
     * Forwarded to the visualizer when one is set, otherwise dropped.
     */
    fun updateUserSpeechAmplitude(value: Int) {
        amplitudeVisualizerView?.setAmplitude(value)
    }

    /**
     * Applied even while the arc is hidden; every state change resets it to 0.
     */
    fun updateArcProgress(value: Float) {
        arcProgress.progress = value
    }

    private enum class State {
        IDLE,
        WAITING_FOR_CAMERA,
        RECORDING,
        PREPARING_RESULTS,
        RECORDED,
        SENT
    }

    companion object {
        /**
         * Milliseconds for each icon fade and slide.
         */
        private const val ANIMATION_DURATION = 300L
    }
}
