/*
 * Runs the pronunciation practice screen. It shows a non-swipeable pager of phrase cards, records
 * speech through the mic button and draws whatever state the interactor pushes back. The activity
 * only displays: taps, holds and page changes go to the interactor, which calls the
 * PronunciationActivityInput methods below to switch between the initial, recording, recognition
 * and stopped states and to show scores, tooltips and the congratulation effect; the router
 * handles navigation. onCreate injects the collaborators, binds the views and then requests
 * RECORD_AUDIO, and only a granted permission starts the interactor. Per-phrase work goes to
 * adapter view holders found through the pager's inner RecyclerView, so it reaches only pages that
 * are currently bound.
 */
package com.alralia.alralia.modules.pronunciation.activity

import android.Manifest
import android.animation.Animator
import android.animation.LayoutTransition
import android.animation.ValueAnimator
import android.content.Intent
import android.content.res.Resources
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.net.toUri
import androidx.core.view.get
import androidx.lifecycle.lifecycleScope
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2

import com.airbnb.lottie.LottieAnimationView
import com.google.android.material.tabs.TabLayout
import com.alralia.alralia.R
import com.alralia.alralia.components.AmplitudeVisualizerView
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.ModalTextTooltip
import com.alralia.alralia.components.SegmentedProgressBar
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.listeners.LongTapAndReleaseListener
import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource
import com.alralia.alralia.modules.pronunciation.PronunciationConfigurator
import com.alralia.alralia.modules.pronunciation.adapters.PronunciationPhrasesAdapter
import com.alralia.alralia.modules.pronunciation.interactor.PronunciationInteractorInput
import com.alralia.alralia.modules.pronunciation.model.PronunciationPhraseItem
import com.alralia.alralia.modules.pronunciation.router.PronunciationRouterInput
import com.alralia.alralia.networking.model.practice.WordIndex
import com.alralia.alralia.networking.model.pronunciation.TranscriptionElement
import com.alralia.alralia.services.pronunciation.model.ProcessedPronunciationResult
import com.skydoves.balloon.BalloonAlign

import java.util.Locale
import java.util.UUID

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import kotlin.math.abs
import kotlin.math.roundToInt

/**
 * Implements the view-side contract the interactor drives. It also owns one muted looping video
 * player shared by all cards, one text-to-speech engine and the main-thread handler used for the
 * congratulation sequence.
 */
class PronunciationActivity : LocalizedActivity(), PronunciationActivityInput {
    private lateinit var loader: View
    private lateinit var segmentedProgressBar: SegmentedProgressBar
    private lateinit var prevButton: View
    private lateinit var nextButton: View
    private lateinit var nextButtonText: TextView
    private lateinit var bottomButtonsContainer: ConstraintLayout
    private lateinit var bottomButtonsGuideLine: View
    private lateinit var recordButton: ImageButton
    private lateinit var recordButtonProgress: ProgressBar
    private lateinit var amplitudeVisualizerView: AmplitudeVisualizerView
    private lateinit var micAnimation: LottieAnimationView
    private lateinit var replayButtonPlay: ImageButton
    private lateinit var replayButtonStop: ImageButton
    private lateinit var congratulationAnimation: LottieAnimationView
    private lateinit var phrasePager: ViewPager2
    /**
     * Both collaborators are lateinit and assigned only in configure, so any listener or callback
     * that fires before configure runs throws UninitializedPropertyAccessException.
     */
    private lateinit var interactor: PronunciationInteractorInput
    private lateinit var router: PronunciationRouterInput
    private lateinit var difficultyTabLayout: TabLayout
    private lateinit var tooDifficultWizard: ConstraintLayout
    private lateinit var wizardClose: ImageButton
    private lateinit var wizardButton: Button
    private lateinit var pulseAnimation: Animation
    private lateinit var detailsButton: ImageButton

    /**
     * Holds an empty placeholder until displayPhrases replaces it, so the per-holder loops do
     * nothing before then.
     */
    private var adapter = PronunciationPhrasesAdapter(listOf(), true)
    /**
     * Latest speaking flag from displayUserIsSpeaking, read by the mic animation's repeat listener
     * to pick the next loop's file.
     */
    private var speechAnimationActive = false
    /**
     * True while the amplitude Lottie file is the one loaded. displayUserIsSpeaking uses it to
     * avoid reloading that file on every speaking update.
     */
    private var micAnimationAmplitude = false
    /**
     * Nullable because onDestroy releases it and sets it to null, so later ?. calls do nothing.
     */
    private var player: ExoPlayer? = null
    private var textToSpeech: TextToSpeech? = null

    /**
     * The collaborators are injected first, the views are bound next, and the permission request
     * comes last, so the grant callback's interactor.initialize finds the views already bound.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pronunciation)
        PronunciationConfigurator.configure(this)
        configureView()
        checkPermission()
    }

    /**
     * Entry point for the configurator to inject the interactor and router; it must run before any
     * view callback uses them.
     */
    fun configure(interactor: PronunciationInteractorInput, router: PronunciationRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    /**
     * Runs on every onCreate; the outcome is handled in requestPermissionLauncher, which
     * initializes the interactor or closes the screen.
     */
    private fun checkPermission() {
        requestPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
    }

    private fun configureView() {
        // REPEAT_MODE_ALL with volume 0 makes a cover video loop silently; playVideo attaches this
        // single player to whichever card is current.
        player = ExoPlayer.Builder(this).build().apply {
            repeatMode = Player.REPEAT_MODE_ALL
            volume = 0f
        }

        // The init listener reads the field instead of the constructor result; on any status other
        // than ERROR it switches the engine to US English, and on ERROR it leaves the default
        // language in place.
        textToSpeech = TextToSpeech(this) {
            if(it != TextToSpeech.ERROR) textToSpeech?.language = Locale.US
        }

        findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            interactor.requestClose()
        }

        findViewById<ImageButton>(R.id.issueButton).setOnClickListener {
            interactor.reportIssue()
        }

        detailsButton = findViewById(R.id.detailsButton)
        detailsButton.setOnClickListener {
            // Stops the pulse started by displayDetailsButton(active = true), so the hint ends
            // once the user opens the details.
            detailsButton.clearAnimation()
            interactor.requestPronunciationDetails()
        }

        phrasePager = findViewById(R.id.phrasePager)
        // Keeps the neighbouring pages bound so getViewHolder can reach them. Swiping is disabled,
        // so pages change only through displayNextPhrase and displayPrevPhrase.
        phrasePager.offscreenPageLimit = 1
        phrasePager.isUserInputEnabled = false
        // 16 dp gap between pages, converted with the system density; for example, a density of
        // 2.75 gives (16 × 2.75).toInt() = 44 px.
        phrasePager.setPageTransformer(MarginPageTransformer((16 * Resources.getSystem().displayMetrics.density).toInt()))
        phrasePager.registerOnPageChangeCallback(object: ViewPager2.OnPageChangeCallback() {
            // Reports each newly selected page, including pages changed programmatically, so the
            // interactor's current phrase index follows the pager.
            override fun onPageSelected(position: Int) {
                interactor.setCurrentPhraseIndex(position)
            }
        })

        segmentedProgressBar = findViewById(R.id.segmentedProgressBar)

        bottomButtonsContainer = findViewById(R.id.bottomButtonsContainer)
        // layoutTransition is dereferenced without a null check, so the container must already
        // have one. Enabling CHANGING animates the constraint and margin changes made in
        // displayBottomButtons.
        bottomButtonsContainer.layoutTransition.enableTransitionType(LayoutTransition.CHANGING)
        bottomButtonsGuideLine = findViewById(R.id.bottomButtonsGuideLine)

        nextButton = findViewById(R.id.nextButton)
        nextButton.setOnClickListener {
            interactor.requestNextPhrase()
        }

        nextButtonText = findViewById(R.id.nextButtonText)

        prevButton = findViewById(R.id.prevButton)
        prevButton.setOnClickListener {
            interactor.requestPrevPhrase()
        }

        recordButton = findViewById(R.id.recordButton)
        // A plain tap toggles recording, while the touch listener below starts recording on a long
        // press and stops it on release.
        recordButton.setOnClickListener {
            interactor.toggleRecording()
        }

        recordButton.setOnTouchListener(object : LongTapAndReleaseListener() {
            override fun onActionStart() {
                interactor.startRecording()
            }
            override fun onActionEnd() {
                interactor.stopCurrentRecording()
            }
        })

        recordButtonProgress = findViewById(R.id.recordButtonProgress)
        amplitudeVisualizerView = findViewById(R.id.amplitudeVisualizerView)

        replayButtonPlay = findViewById(R.id.replayButtonPlay)
        replayButtonPlay.setOnClickListener {
            // Gives haptic feedback before asking the interactor to play back the user's
            // recording.
            it.performHapticFeedback()
            interactor.playRecordedAudio()
        }
        replayButtonStop = findViewById(R.id.replayButtonStop)
        replayButtonStop.setOnClickListener {
            it.performHapticFeedback()
            interactor.stopRecordedAudio()
        }

        loader = findViewById(R.id.loader)

        micAnimation = findViewById(R.id.micAnimation)
        // The dots loop runs until the user speaks. Each repeat reloads the file chosen by
        // speechAnimationActive and restarts it, because setAnimation replaces the composition and
        // playback must be started again.
        micAnimation.setAnimation("DancingDots_Black.json")
        micAnimation.repeatMode = ValueAnimator.RESTART
        micAnimation.repeatCount = ValueAnimator.INFINITE
        micAnimation.addAnimatorListener(object: Animator.AnimatorListener{
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {}
            override fun onAnimationCancel(animation: Animator) {}

            override fun onAnimationRepeat(animation: Animator) {
                if(speechAnimationActive) {
                    micAnimation.setAnimation("Amplitude_Black.json")
                } else {
                    micAnimation.setAnimation("DancingDots_Black.json")
                }

                micAnimationAmplitude = speechAnimationActive
                micAnimation.playAnimation()
            }
        })
        micAnimation.playAnimation()


        congratulationAnimation = findViewById(R.id.congratulationAnimation)
        congratulationAnimation.setAnimation("Pronunciation_Congratulations.json")
        // Sets topMargin = measuredHeight × -0.58 + 118 dp. For example, with a height of 1000 px
        // and a density of 3 it gives -580 + 354 = -226 px. If the view has not been laid out yet,
        // a listener applies the margin after the first layout.
        if(congratulationAnimation.isLaidOut && !congratulationAnimation.isLayoutRequested) {
            val layoutParams = congratulationAnimation.layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topMargin = (congratulationAnimation.measuredHeight * -0.58 + UIHelper.dip2px(this, 118f)).roundToInt()
            congratulationAnimation.layoutParams = layoutParams
        } else congratulationAnimation.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            override fun onLayoutChange(
                v: View,
                left: Int, top: Int, right: Int, bottom: Int,
                oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
            ) {
                // The listener removes itself first, because assigning layoutParams requests
                // another layout and would otherwise call it again without end.
                v.removeOnLayoutChangeListener(this)
                val layoutParams = v.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topMargin = (v.measuredHeight * -0.58 + UIHelper.dip2px(this@PronunciationActivity, 118f)).roundToInt()
                v.layoutParams = layoutParams
            }
        })

        difficultyTabLayout = findViewById(R.id.difficultyTabLayout)
        difficultyTabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            // Tab 0 means the beginner model, so requestDifficulty gets true exactly when the
            // first tab becomes selected.
            override fun onTabSelected(tab: TabLayout.Tab?) =
                interactor.requestDifficulty(tab == difficultyTabLayout.getTabAt(0))
            override fun onTabUnselected(tab: TabLayout.Tab?) {}
            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })

        tooDifficultWizard = findViewById(R.id.tooDifficultWizard)
        wizardClose = findViewById(R.id.wizardClose)
        wizardClose.setOnClickListener { interactor.requestDifficultyWizardClose() }
        wizardButton = findViewById(R.id.wizardButton)
        wizardButton.setOnClickListener { interactor.requestNormalDifficulty() }

        // Loaded once here and reused each time displayDetailsButton starts the pulse.
        pulseAnimation = AnimationUtils.loadAnimation(this, R.anim.pulse_animation)
    }

    override fun displayTooDifficultWizard(visible: Boolean) {
        tooDifficultWizard.visibility = if(visible) View.VISIBLE else View.GONE
    }

    /**
     * Visibility and the pulse are set independently, so active = true also starts the pulse on a
     * hidden button.
     */
    override fun displayDetailsButton(visible: Boolean, active: Boolean) {
        detailsButton.visibility = if(visible) View.VISIBLE else View.GONE
        if(active) {
            detailsButton.startAnimation(pulseAnimation)
        } else {
            detailsButton.clearAnimation()
        }
    }

    override fun displayPronunciationDetails(
        phraseText: String,
        phraseId: Int,
        phraseTranscription: String,
        pronunciationResults: List<Float>,
        sensitivity: Int,
        transcriptionElements: ArrayList<TranscriptionElement>
    ) {
        router.openPronunciationDetails(
            phraseText = phraseText,
            phraseId = phraseId,
            phraseTranscription = phraseTranscription,
            pronunciationResults = pronunciationResults,
            sensitivity = sensitivity,
            transcriptionElements = transcriptionElements
        )
    }

    private var congratulationAudioPlayer: MediaPlayer? = null
    private val congratulationHandler = Handler(Looper.getMainLooper())

    /**
     * Removes all pending delayed posts, both the sound and the animation from
     * displayCongratulation, before posting the hide step to the main looper.
     */
    override fun stopCongratulation() {
        congratulationHandler.removeCallbacksAndMessages(null)
        congratulationHandler.post {
            congratulationAnimation.visibility = View.INVISIBLE
            congratulationAnimation.cancelAnimation()
        }
        // stop and release can throw when the player is already stopped or released, for example
        // on a second call, so those exceptions are swallowed; the field keeps its reference.
        try {
            congratulationAudioPlayer?.stop()
            congratulationAudioPlayer?.release()
        } catch (ignored: Exception) {}
    }

    /**
     * Child 0 of a ViewPager2 is its internal RecyclerView. The lookup returns null for pages that
     * are not bound, so every caller uses ?. and skips those pages without error.
     */
    private fun getViewHolder(position: Int): PronunciationPhrasesAdapter.ViewHolder? {
        return (phrasePager[0] as RecyclerView).findViewHolderForAdapterPosition(position) as? PronunciationPhrasesAdapter.ViewHolder
    }

    override fun displayRecognitionPhrase(phrase: String, indices: List<WordIndex>) {
        // Only the current page gets the recognized phrase and word indices.
        getViewHolder(phrasePager.currentItem)?.setRecognitionPhrase(phrase, indices)
    }

    override fun displayFavoritesAdd(
        phraseId: Int,
        phraseText: String,
        translation: String,
        wordsAddedSource: FavoritesWordsAddedSource,
        packId: Int,
        episodeId: Int
    ) {
        router.openFavoritesAdd(phraseId, phraseText, translation, wordsAddedSource, packId, episodeId)
    }

    override fun stopVideo() {
        // The texture is detached before stopping, so the next playVideo can attach the player to
        // another card's view.
        player?.clearVideoSurface()
        player?.stop()
    }

    /**
     * Does nothing when the current card is not bound. Otherwise it shows that card's texture and
     * plays the cover video in a muted loop.
     */
    override fun playVideo(coverVideo: String) {
        val playerView = getViewHolder(phrasePager.currentItem)?.getVideoTexture()
        if(playerView != null) {
            playerView.visibility = View.VISIBLE
            player?.setVideoTextureView(playerView)
            player?.setMediaItem(MediaItem.fromUri(coverVideo.toUri()))
            player?.prepare()
            player?.play()
        }
    }

    override fun displayTapAndSpeakTooltip() {
        ModalTextTooltip(
            context = this,
            lifecycleOwner = this,
            anchor = recordButton,
            align = BalloonAlign.TOP,
            width = -2,
            anchorHighlightShape = ModalTextTooltip.HighlightShape.OVAL,
            anchorActionType = ModalTextTooltip.AnchorActionType.CLICK,
            textResId = R.string.screen_pronunciation_tooltips_mic_tooltip
        ).show()
    }

    override fun displayFirstResultTooltips() {
        // Runs in lifecycleScope, so the chain stops when the activity is destroyed. await
        // suspends until each tooltip is dismissed, so the details tooltip appears only after the
        // transcription one; if the transcription view is missing, it goes straight to the details
        // tooltip.
        lifecycleScope.launch {
            getViewHolder(phrasePager.currentItem)?.getTranscriptionView()?.let {
                ModalTextTooltip(
                    context = this@PronunciationActivity,
                    lifecycleOwner = this@PronunciationActivity,
                    anchor = it,
                    align = BalloonAlign.TOP,
                    width = -2,
                    anchorHighlightShape = ModalTextTooltip.HighlightShape.ROUND_RECT,
                    anchorActionType = ModalTextTooltip.AnchorActionType.CLICK,
                    textResId = R.string.screen_pronunciation_tooltips_pronunciation_tooltip
                ).await()
            }

            ModalTextTooltip(
                context = this@PronunciationActivity,
                lifecycleOwner = this@PronunciationActivity,
                anchor = detailsButton,
                align = BalloonAlign.START,
                width = 200,
                anchorHighlightShape = ModalTextTooltip.HighlightShape.OVAL,
                anchorActionType = ModalTextTooltip.AnchorActionType.CLICK,
                textResId = R.string.screen_pronunciation_tooltips_details_tooltip
            ).await()
        }
    }

    override fun displaySecondPhraseTooltips(translationsEnabled: Boolean) {
        lifecycleScope.launch {
            // The current card is looked up only after the 300 ms delay, so the tooltips anchor to
            // whatever page is current at that moment.
            delay(300)

            getViewHolder(phrasePager.currentItem)?.getFavoritesButton()?.let {
                ModalTextTooltip(
                    context = this@PronunciationActivity,
                    lifecycleOwner = this@PronunciationActivity,
                    anchor = it,
                    align = BalloonAlign.END,
                    width = 200,
                    anchorHighlightShape = ModalTextTooltip.HighlightShape.OVAL,
                    anchorActionType = ModalTextTooltip.AnchorActionType.CLICK,
                    textResId = R.string.screen_pronunciation_tooltips_favorites_tooltip
                ).await()
            }

            // The translation tooltip appears only when translations are enabled and the card
            // exposes a translate button, and it uses the TOUCH action type instead of CLICK.
            if(translationsEnabled) {
                getViewHolder(phrasePager.currentItem)?.getTranslateButton()?.let {
                    ModalTextTooltip(
                        context = this@PronunciationActivity,
                        lifecycleOwner = this@PronunciationActivity,
                        anchor = it,
                        align = BalloonAlign.START,
                        width = 200,
                        anchorHighlightShape = ModalTextTooltip.HighlightShape.OVAL,
                        anchorActionType = ModalTextTooltip.AnchorActionType.TOUCH,
                        textResId = R.string.screen_pronunciation_tooltips_translation_tooltip
                    ).await()
                }
            }
        }
    }

    override fun displayReplayButtonTooltip() {
        ModalTextTooltip(
            context = this,
            lifecycleOwner = this,
            anchor = replayButtonPlay,
            align = BalloonAlign.END,
            width = 200,
            anchorHighlightShape = ModalTextTooltip.HighlightShape.OVAL,
            anchorActionType = ModalTextTooltip.AnchorActionType.CLICK,
            textResId = R.string.screen_pronunciation_tooltips_listen_record_tooltip
        ).show()
    }

    /**
     * Frees resources only in bound holders; unbound pages return null and are skipped.
     */
    override fun releaseResources() {
        for(index in 0 until adapter.itemCount) {
            getViewHolder(index)?.releaseResources()
        }
    }

    /**
     * Shuts down text-to-speech and releases the video player, nulling both so later interactor
     * calls become no-ops. It then cancels any pending congratulation posts and stops the sound.
     */
    override fun onDestroy() {
        super.onDestroy()
        textToSpeech?.stop()
        textToSpeech?.shutdown()
        textToSpeech = null
        player?.stop()
        player?.release()
        player = null
        stopCongratulation()
    }

    override fun close() = router.close()

    override fun displayPhrases(phrases: List<PronunciationPhraseItem>, translationsEnabled: Boolean) {
        // Replacing the adapter redefines itemCount for all the per-holder loops. The card
        // callbacks carry no position, so the interactor acts on the index it received from
        // setCurrentPhraseIndex.
        adapter = PronunciationPhrasesAdapter(phrases, translationsEnabled).apply {
            setOnFavoritesClicked { interactor.requestFavoritesAdd() }
            setOnNativeSpeakerNormal { interactor.onNativeSpeakerNormal() }
            setOnNativeSpeakerSlow { interactor.onNativeSpeakerSlow() }
            setOnTranslationViewed { interactor.onTranslationViewed() }
            setOnWordClicked { interactor.onWordClicked(it) }
        }
        phrasePager.adapter = adapter
        // One progress segment per phrase.
        segmentedProgressBar.initialize(phrases.size)
    }

    override fun stopNativeSpeakerPlayer() {
        for(index in 0 until adapter.itemCount) {
            getViewHolder(index)?.stopAudioPlayer()
        }
    }

    override fun displayRecognitionResult(recognitionResult: ProcessedPronunciationResult) {
        getViewHolder(phrasePager.currentItem)?.setTranscriptionResult(recognitionResult)
    }

    /**
     * In the idle state the mic is yellow, Next is disabled until a result exists, Back stays
     * enabled, and card sounds are allowed again.
     */
    override fun displayInitialState() {
        recordButton.performHapticFeedback()
        amplitudeVisualizerView.stopAnimation()
        micAnimation.visibility = View.INVISIBLE
        recordButton.setImageResource(R.drawable.ic_mic)
        recordButton.setBackgroundResource(R.drawable.bg_pronunciation_button_yellow)
        recordButtonProgress.visibility = View.INVISIBLE
        setPronunciationCardSoundsEnabled(true)
        nextButton.isEnabled = false
        prevButton.isEnabled = true
    }

    /**
     * After a result the mic turns into a blue undo button and both navigation buttons are
     * enabled.
     */
    override fun displayStoppedState() {
        recordButton.performHapticFeedback()
        amplitudeVisualizerView.stopAnimation()
        micAnimation.visibility = View.INVISIBLE
        recordButton.setImageResource(R.drawable.ic_arrow_undo_black)
        recordButton.setBackgroundResource(R.drawable.bg_pronunciation_button_blue)
        recordButtonProgress.visibility = View.INVISIBLE
        setPronunciationCardSoundsEnabled(true)
        nextButton.isEnabled = true
        prevButton.isEnabled = true
    }

    /**
     * Applies to every bound card. Disabling also cuts off any text-to-speech in progress, while
     * enabling does not resume it.
     */
    override fun setPronunciationCardSoundsEnabled(value: Boolean) {
        for(index in 0 until adapter.itemCount) {
            getViewHolder(index)?.setPronunciationCardSoundsEnabled(value)
        }

        if(!value) {
            textToSpeech?.stop()
        }
    }

    /**
     * RESULT_OK is set on each call, so the caller receives the score and count from the last call
     * before finish.
     */
    override fun setActivityResult(pronunciationScore: Int, completedCount: Int) {
        val intent = Intent()
        intent.putExtra(PRONUNCIATION_SCORE_EXTRA, pronunciationScore)
        intent.putExtra(COMPLETED_PHRASES_COUNT_EXTRA, completedCount)
        setResult(RESULT_OK, intent)
    }

    override fun displayScrollProgress(progress: Int) {
        segmentedProgressBar.setProgress(progress)
    }

    /**
     * ViewPager2 clamps the target index to the adapter range, so calling this on the last page
     * leaves the page unchanged.
     */
    override fun displayNextPhrase() {
        phrasePager.setCurrentItem(phrasePager.currentItem + 1, true)
    }

    override fun displayPrevPhrase() {
        phrasePager.setCurrentItem(phrasePager.currentItem - 1, true)
    }

    override fun displayNextButtonText(isLast: Boolean) {
        nextButtonText.setText(if(isLast) R.string.screen_practice_modal_exit_button_close else R.string.screen_practice_guide_control_next)
    }

    /**
     * On the first phrase, Next spans from the container's start and Back is pinned to the
     * container's end with no margins. Otherwise the two meet at the guideline with 10 dp on each
     * side, which is 30 px at density 3. The container's CHANGING transition animates the switch.
     */
    override fun displayBottomButtons(isFirst: Boolean) {
        val smallMargin = UIHelper.dip2px(this, 10f)
        if(isFirst) {
            val nextButtonParams = nextButton.layoutParams as ConstraintLayout.LayoutParams
            nextButtonParams.startToStart = bottomButtonsContainer.id
            nextButtonParams.marginStart = 0
            nextButton.layoutParams = nextButtonParams

            val prevButtonParams = prevButton.layoutParams as ConstraintLayout.LayoutParams
            prevButtonParams.endToEnd = bottomButtonsContainer.id
            prevButtonParams.marginEnd = 0
            prevButton.layoutParams = prevButtonParams
        } else {
            val nextButtonParams = nextButton.layoutParams as ConstraintLayout.LayoutParams
            nextButtonParams.startToStart = bottomButtonsGuideLine.id
            nextButtonParams.marginStart = smallMargin
            nextButton.layoutParams = nextButtonParams

            val prevButtonParams = prevButton.layoutParams as ConstraintLayout.LayoutParams
            prevButtonParams.endToEnd = bottomButtonsGuideLine.id
            prevButtonParams.marginEnd = smallMargin
            prevButton.layoutParams = prevButtonParams
        }
    }

    override fun textToSpeech(word: String) {
        // QUEUE_FLUSH drops any pending utterance, so only the latest tapped word is spoken; a
        // random UUID serves as the utterance id.
        textToSpeech?.speak(word, TextToSpeech.QUEUE_FLUSH, null, UUID.randomUUID().toString())
    }

    override fun displayCongratulation(progressDelta: Int) {
        // PROGRESS_ANIMATION_DURATION covers 100 points, so the sound waits for the progress
        // animation to finish. Integer math: a delta of 40 gives 40 × 1500 / 100 = 600 ms, and the
        // animation follows 200 ms later, at 800 ms.
        val delayMs = (progressDelta * PROGRESS_ANIMATION_DURATION / 100).toLong()
        congratulationHandler.postDelayed({
            congratulationAudioPlayer = MediaPlayer.create(this, R.raw.pronunciation_success)
            // Each call creates a new player at 10% volume on both channels and overwrites the
            // field, which stopCongratulation then stops and releases.
            congratulationAudioPlayer!!.setVolume(0.1f, 0.1f)
            congratulationAudioPlayer!!.start()
        }, delayMs)

        congratulationHandler.postDelayed({
            congratulationAnimation.visibility = View.VISIBLE
            congratulationAnimation.playAnimation()
        }, delayMs + 200)
    }

    override fun displayIssueReportModal(phraseId: Int) {
        router.openIssueReportModal(phraseId)
    }

    override fun displayDifficulty(isBeginnerModel: Boolean) {
        // select() on a tab that is not yet selected fires onTabSelected, which sends the same
        // difficulty back through requestDifficulty. Reselecting the current tab hits the ignored
        // onTabReselected.
        if(isBeginnerModel)
            difficultyTabLayout.getTabAt(0)?.select()
        else
            difficultyTabLayout.getTabAt(1)?.select()
    }

    /**
     * The icon is set to a transparent colour so only the blue background and the mic animation
     * show. Card sounds, old results and navigation are all disabled while recording.
     */
    override fun displayRecordingState() {
        recordButton.performHapticFeedback()
        amplitudeVisualizerView.startAnimation()
        micAnimation.visibility = View.VISIBLE
        recordButton.setImageResource(R.color.transparent)
        recordButton.setBackgroundResource(R.drawable.bg_pronunciation_button_blue)
        recordButtonProgress.visibility = View.INVISIBLE
        setPronunciationCardSoundsEnabled(false)
        hideResults()
        nextButton.isEnabled = false
        prevButton.isEnabled = false
    }

    private fun hideResults() {
        hideReplayButtonPlay()
        hideReplayButtonStop()
        getViewHolder(phrasePager.currentItem)?.clearTranscriptionFormatting()
    }

    /**
     * Shows the spinner while the recording is scored. It clears phrase formatting on every bound
     * card, not only the current one.
     */
    override fun displayRecognitionState() {
        recordButton.performHapticFeedback()
        amplitudeVisualizerView.stopAnimation()
        micAnimation.visibility = View.INVISIBLE
        recordButton.setImageResource(R.color.transparent)
        recordButton.setBackgroundResource(R.drawable.bg_pronunciation_button_blue)
        recordButtonProgress.visibility = View.VISIBLE
        clearRecognitionPhraseFormatting()
        nextButton.isEnabled = false
        prevButton.isEnabled = false
    }

    private fun clearRecognitionPhraseFormatting() {
        for(index in 0 until adapter.itemCount) {
            getViewHolder(index)?.clearRecognitionPhraseFormatting()
        }
    }

    override fun displayScoreResult(score: Int, previousScore: Int) {
        // The bar animates at the same rate as the congratulation delay; for example, scores of 72
        // and 50 give 22 × 1500 / 100 = 330 ms.
        val animationDuration = ((abs(score - previousScore)) * PROGRESS_ANIMATION_DURATION / 100)
        getViewHolder(phrasePager.currentItem)?.showPronunciationProgress(score, animationDuration)
    }

    override fun displayUserIsSpeaking(value: Boolean) {
        speechAnimationActive = value
        // The switch to the amplitude animation happens at once when speech starts. Going back to
        // the dots waits for the next onAnimationRepeat, which reads speechAnimationActive.
        if(speechAnimationActive && !micAnimationAmplitude) {
            micAnimationAmplitude = true
            micAnimation.setAnimation("Amplitude_Black.json")
            micAnimation.playAnimation()
        }
    }

    override fun displayUserSpeechAmplitude(value: Int) {
        amplitudeVisualizerView.setAmplitude(value)
    }

    override fun displayReplayButtonPlay() {
        replayButtonPlay.visibility = View.VISIBLE
    }

    override fun hideReplayButtonPlay() {
        replayButtonPlay.visibility = View.GONE
    }

    override fun displayReplayButtonStop() {
        replayButtonStop.visibility = View.VISIBLE
    }

    override fun hideReplayButtonStop() {
        replayButtonStop.visibility = View.GONE
    }

    override fun showLoader() {
        loader.visibility = View.VISIBLE
    }

    override fun hideLoader() {
        loader.visibility = View.GONE
    }

    companion object {
        /**
         * Result extra keys written by setActivityResult.
         */
        const val COMPLETED_PHRASES_COUNT_EXTRA = "COMPLETED_PHRASES_COUNT_EXTRA"
        const val PRONUNCIATION_SCORE_EXTRA = "PRONUNCIATION_SCORE_EXTRA"

        const val ACTIVITY_SOURCE_EXTRA = "ACTIVITY_SOURCE_EXTRA"
        const val PACK_ID_EXTRA = "PACK_ID_EXTRA"
        const val UNIT_ID_EXTRA = "UNIT_ID_EXTRA"
        const val EPISODE_ID_EXTRA = "EPISODE_ID_EXTRA"

        /**
         * Milliseconds for a full 100-point change, shared by displayScoreResult and
         * displayCongratulation so the sound lines up with the end of the progress animation.
         */
        private const val PROGRESS_ANIMATION_DURATION = 1500
    }


    /**
     * Registered in a property initializer, during construction and before the activity starts, as
     * registerForActivityResult requires. A grant initializes the interactor, and a denial asks it
     * to close the screen.
     */
    private val requestPermissionLauncher =
        registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                interactor.initialize()
            } else interactor.close()
        }

}
