/*
 * Acts as the view layer of a words practice screen. It passes user actions from its buttons, from
 * the item adapter's callbacks and from the hint fragment to an interactor, and it draws whatever
 * the interactor asks for through the WordsPracticeActivityInput methods. The interactor and
 * router are lateinit, so onCreate runs the configurator before configureView and
 * interactor.initialize touch them. Practice items sit in a ViewPager2 that the user cannot swipe,
 * so the interactor moves between pages. Work for a single item goes to the view holders that are
 * currently bound, found through the pager's inner RecyclerView. The activity owns the
 * text-to-speech engine and the congratulation MediaPlayer, and frees both in onDestroy.
 */
package com.alralia.alralia.modules.wordspractice.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.get
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.MarginPageTransformer
import androidx.viewpager2.widget.ViewPager2
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.PracticeCounterComponent
import com.alralia.alralia.components.SegmentedProgressBar
import com.alralia.alralia.extensions.gone
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.extensions.visible
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.wordspractice.WordsPracticeConfigurator
import com.alralia.alralia.modules.wordspractice.adapters.WordsPracticeItemsAdapter
import com.alralia.alralia.modules.wordspractice.adapters.viewholders.SpeakItemViewHolder
import com.alralia.alralia.modules.wordspractice.interactor.WordsPracticeInteractorInput
import com.alralia.alralia.modules.wordspractice.model.WordsPracticeItem
import com.alralia.alralia.modules.wordspractice.router.WordsPracticeRouterInput
import com.alralia.alralia.networking.model.practice.WordIndex
import com.permissionx.guolindev.PermissionX
import java.util.Locale
import kotlin.math.roundToInt

class WordsPracticeActivity : LocalizedActivity(), WordsPracticeActivityInput {

    /**
     * Keys for Intent extras. In this class only PACK_ID_EXTRA and WORDS_TO_LEARN_EXTRA are used,
     * as keys of the result intent built in displayActivityResult.
     */
    companion object {

        const val PRACTICE_KIND_EXTRA = "PRACTICE_KIND_EXTRA"
        const val PACK_ID_EXTRA = "PACK_ID_EXTRA"
        const val WORDS_COUNT_EXTRA = "WORDS_COUNT_EXTRA"
        const val JOURNEY_WORDS_TYPE_EXTRA = "JOURNEY_WORDS_TYPE_EXTRA"
        const val ACTIVITY_SOURCE_EXTRA = "ACTIVITY_SOURCE_EXTRA"
        const val DIFFICULTY_EXTRA = "DIFFICULTY_EXTRA"
        const val JOURNEY_ITEM_ID_EXTRA = "JOURNEY_ITEM_ID_EXTRA"
        const val WORDS_TO_LEARN_EXTRA = "WORDS_TO_LEARN_EXTRA"
    }

    /**
     * The launcher is registered in a field initializer so that registration happens before the
     * activity starts, as the Activity Result API requires. The completed ids are read only when
     * the result is RESULT_OK and carries data. A cancel, missing data or a missing extra all give
     * an empty list, and closeAfterReward is called in every case.
     */
    private val wordsRewardResultLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val completedIds = if (result.resultCode == Activity.RESULT_OK && result.data != null)
                result.data?.getIntArrayExtra("COMPLETED_IDS_EXTRA")?.toList() ?: emptyList()
            else
                emptyList()

            interactor.closeAfterReward(completedIds)
        }

    /**
     * Set only through configure. Reading either field before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interactor: WordsPracticeInteractorInput
    private lateinit var router: WordsPracticeRouterInput

    /**
     * Posts work onto the UI thread: text-to-speech completion callbacks, and the delayed page and
     * audio steps in displayPracticeItem.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private lateinit var loader: View
    private lateinit var counter: PracticeCounterComponent
    private lateinit var bottomGradient: ImageView
    private lateinit var wordsTaskPager: ViewPager2
    private lateinit var segmentedProgressBar: SegmentedProgressBar
    private lateinit var checkButton: Button
    private lateinit var nextButton: Button
    private lateinit var spacedRepetitionModal: View
    private lateinit var cantSpeakButton: Button

    private lateinit var adapter: WordsPracticeItemsAdapter

    /**
     * Nullable so onDestroy can shut the engine down and drop it. Every use goes through a safe
     * call.
     */
    private var textToSpeech : TextToSpeech? = null
    private var congratulationAudioPlayer : MediaPlayer? = null

    /**
     * The order matters: the layout must exist before configureView looks up views, and the
     * interactor must be set before initialize is called on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_words_practice)

        WordsPracticeConfigurator.configure(this)

        configureView()

        interactor.initialize()
    }

    fun configure(
        interactor: WordsPracticeInteractorInput,
        router: WordsPracticeRouterInput
    ) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        // The engine connects asynchronously and asks for the Google TTS package. Once the status
        // is anything but ERROR, it switches to US English and uses the voice with that exact name
        // if the engine offers it, or keeps the engine's default voice otherwise.
        textToSpeech = TextToSpeech(this, { status ->
            if (status != TextToSpeech.ERROR) {
                textToSpeech?.language = Locale.US
                val voice = textToSpeech?.voices?.firstOrNull { it.name == "en-us-x-tpc-local" }
                if (voice != null)
                    textToSpeech?.voice = voice
            }
        }, "com.google.android.tts")

        // onDone can arrive on a background thread, so it is posted to the main handler before any
        // view holder is touched. Start and error events are ignored.
        textToSpeech?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) {

            }

            override fun onDone(utteranceId: String?) {
                mainHandler.post { onTextToSpeechDone(utteranceId) }
            }

            override fun onError(utteranceId: String?) {

            }
        })

        val closeButton = findViewById<ImageButton>(R.id.closeButton)
        closeButton.setOnClickListener {
            interactor.requestClose()
        }

        val issueButton = findViewById<ImageButton>(R.id.issueButton)
        issueButton.setOnClickListener {
            interactor.reportIssue()
        }

        loader = findViewById(R.id.loader)
        counter = findViewById(R.id.counter)
        bottomGradient = findViewById(R.id.bottomGradient)
        wordsTaskPager = findViewById(R.id.wordsTaskPager)

        // Keeping one page on each side bound lets getViewHolder reach the current page and its
        // neighbours. Pages further away give null, and the calls on them are skipped.
        wordsTaskPager.offscreenPageLimit = 1
        // Swiping is off, so the page changes only when displayPracticeItem sets currentItem.
        wordsTaskPager.isUserInputEnabled = false

        // Every adapter callback just forwards to the interactor, so view holders never hold a
        // reference to it.
        adapter = WordsPracticeItemsAdapter(
            onReadyToCheck = {
                interactor.readyToCheck(it)
            },
            onTextToSpeech = {text, utteranceId ->
                interactor.requestTextToSpeech(text, utteranceId)
            },
            onRecognitionStart = {
                interactor.startRecognition()
            },
            onRecognitionStop = {
                interactor.stopRecognition()
            },
            onRecognitionReset = {
                interactor.resetRecognition()
            },
            onExtraRecognitionNeeded = {
                interactor.performExtraRecognition(it)
            }
        )
        wordsTaskPager.adapter = adapter

        // Turns 24dp into pixels with the system density. For example, a density of 2.75 gives
        // 66.0, which rounds to 66 px between pages.
        val margin = 24 * Resources.getSystem().displayMetrics.density
        wordsTaskPager.setPageTransformer(MarginPageTransformer(margin.roundToInt()))

        segmentedProgressBar = findViewById(R.id.segmentedProgressBar)

        checkButton = findViewById(R.id.checkButton)
        checkButton.setOnClickListener {
            checkButton.performHapticFeedback()

            interactor.checkCurrentItem()
        }

        nextButton = findViewById(R.id.nextButton)
        nextButton.setOnClickListener {
            nextButton.performHapticFeedback()

            interactor.requestNextItem()
        }

        spacedRepetitionModal = findViewById(R.id.spacedRepetitionModal)

        cantSpeakButton = findViewById(R.id.cantSpeakButton)
        cantSpeakButton.setOnClickListener {
            interactor.requestCantSpeakHint()
        }

        // Any result sent under this key makes the interactor stop showing speak items. The result
        // bundle itself is ignored.
        supportFragmentManager.setFragmentResultListener("LOCKED_CONTENT_HINT_REQUEST_KEY", this) { _, _ ->
            interactor.doNotShowSpeakItems()
        }
    }

    /**
     * PermissionX asks for the single permission. If the user has already denied it, a rationale
     * dialog is shown first. onResult gets true only when everything requested is granted, and an
     * exception thrown by request is reported as false.
     */
    private fun checkPermission(permission: String, onResult: (result: Boolean) -> Unit) {
        val permissionX = PermissionX.init(this)
            .permissions(permission)
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList,
                    getString(R.string.screen_chats_enable_permissions),
                    getString(R.string.common_ok),
                    getString(R.string.common_cancel)
                )
            }

        try {
            permissionX.request { allGranted, _, _ ->
                onResult(allGranted)
            }
        } catch (exception: Exception) {
            onResult(false)
        }
    }

    /**
     * Sends the completion to every adapter position and passes the utteranceId along for each
     * holder to handle. Positions with no bound holder are skipped.
     */
    private fun onTextToSpeechDone(utteranceId: String?) {
        for (i in 0 until adapter.itemCount) {
            this.getViewHolder(i)?.onTextToSpeechDone(utteranceId)
        }
    }

    /**
     * The pager's first child is its inner RecyclerView. Only holders bound at this moment are
     * asked to free their resources.
     */
    override fun releaseResources() {
        val view = wordsTaskPager[0] as RecyclerView

        for (i in 0 until adapter.itemCount) {
            (view.findViewHolderForAdapterPosition(i) as? WordsPracticeItemsAdapter.WordsPracticeItemsViewHolder)?.releaseResources()
        }
    }

    /**
     * The engine is stopped and shut down and the player released before the interactor is told,
     * so both are gone by the time interactor.onDestroy runs.
     */
    override fun onDestroy() {
        super.onDestroy()

        textToSpeech?.stop()
        textToSpeech?.shutdown()
        textToSpeech = null

        congratulationAudioPlayer?.release()
        congratulationAudioPlayer = null

        interactor.onDestroy()
    }

    /**
     * Skip and natural completion both hide the counter and notify the interactor. Close asks the
     * interactor to close without marking the counter as closed. The start sound is loaded from a
     * raw resource through an android.resource URI.
     */
    override fun displayCounter() {
        counter.start(
            getString(R.string.common_practice_begins),
            "",
            "android.resource://" + packageName + "/" + R.raw.start_counter,
            object : PracticeCounterComponent.Callback {
                override fun onSkipClicked() {
                    counter.visibility = View.GONE
                    interactor.notifyCounterClosed()
                }

                override fun onCloseClicked() {
                    interactor.close()
                }

                override fun onCompleted() {
                    counter.visibility = View.GONE
                    interactor.notifyCounterClosed()
                }
            }
        )
    }

    override fun displayPermissionRequest() {
        checkPermission(Manifest.permission.RECORD_AUDIO) {
            interactor.onPermissionResult(it)
        }
    }

    override fun close() {
        router.close()
    }

    /**
     * One progress segment is made per item, so an empty list gives zero segments. The submitList
     * commit callback runs after the list is applied, which guarantees the adapter already holds
     * the items when notifyItemsReady is sent.
     */
    override fun displayWordsPracticeItems(items: List<WordsPracticeItem>) {
        segmentedProgressBar.initialize(items.size)

        adapter.submitList(items) {
            interactor.notifyItemsReady()
        }
    }

    override fun stopAudio() {
        for (i in 0 until adapter.itemCount) {
            this.getViewHolder(i)?.stopAudio()
        }
    }

    /**
     * Returns null when the position is not bound right now or its holder is not a
     * WordsPracticeItemsViewHolder.
     */
    private fun getViewHolder(position: Int): WordsPracticeItemsAdapter.WordsPracticeItemsViewHolder? {
        val view = wordsTaskPager[0] as RecyclerView

        return view.findViewHolderForAdapterPosition(position) as? WordsPracticeItemsAdapter.WordsPracticeItemsViewHolder
    }

    private fun getSpeakItemViewHolder(position: Int): SpeakItemViewHolder? {
        return this.getViewHolder(position) as? SpeakItemViewHolder
    }

    /**
     * The index is zero-based while progress counts segments, so index 0 fills 1 segment. The page
     * change is posted, and audio starts 300 ms after the switch so the new page's holder is
     * likely bound. If it still is not bound, no audio plays.
     */
    override fun displayPracticeItem(index: Int) {
        segmentedProgressBar.setProgress(index + 1)

        mainHandler.post {
            wordsTaskPager.currentItem = index

            mainHandler.postDelayed(
                {
                    this.getViewHolder(index)?.playAudio()
                },
                300
            )
        }
    }

    /**
     * When the holder is not bound, check is never called and the interactor receives nothing.
     */
    override fun displayPracticeItemCheck(index: Int) {
        val result = this.getViewHolder(index)?.check()

        if (result != null)
            interactor.processWordsPracticeResult(result)
    }

    override fun displayIssueReportModal(
        contentId: Int,
        extendedType: String,
        extendedContent: String
    ) {
        router.openIssueReportModal(contentId, extendedType, extendedContent)
    }

    override fun displayCheckButtonState(
        visible: Boolean,
        enabled: Boolean
    ) {
        checkButton.visibility = if (visible) View.VISIBLE else View.GONE
        checkButton.isEnabled = enabled
    }

    override fun displayNextButtonState(
        visible: Boolean,
        enabled: Boolean
    ) {
        nextButton.visibility = if (visible) View.VISIBLE else View.GONE
        nextButton.isEnabled = enabled
    }

    override fun displayCantSpeakButtonState(visible: Boolean) {
        cantSpeakButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Cancelling first freezes the current alpha, and the duration is scaled by the distance still
     * to go. Fading in from alpha 0.4 takes 250 × 0.6 = 150 ms. Fading out from 0.4 takes 250 ×
     * 0.4 = 100 ms, and from 0 it takes 0 ms.
     */
    override fun displayBottomGradient(visible: Boolean, correct: Boolean) {
        this.bottomGradient.animate().cancel()

        if (visible) {
            val resource = if (correct)
                R.drawable.words_correct_bottom_gradient
            else
                R.drawable.words_incorrect_bottom_gradient

            this.bottomGradient.setImageResource(resource)

            val alpha = 1f
            val durationFactor = alpha - this.bottomGradient.alpha

            this.bottomGradient.animate()
                .alpha(alpha)
                .setDuration((250f * durationFactor).toLong())
                .withLayer()
                .start()
        } else {
            val alpha = 0f
            val durationFactor = this.bottomGradient.alpha

            this.bottomGradient.animate()
                .alpha(alpha)
                .setDuration((250f * durationFactor).toLong())
                .withLayer()
                .start()
        }
    }

    /**
     * QUEUE_FLUSH cuts off any utterance already playing. The utteranceId comes back through
     * onDone to onTextToSpeechDone.
     */
    override fun textToSpeech(word: String, utteranceId: String) {
        this.textToSpeech?.speak(word, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
    }

    /**
     * Every animated child is first cancelled and reset to its start state: hidden, and either
     * shifted down 16dp or scaled to 0.9. This makes a repeated show restart cleanly. The children
     * then appear in turn at 300, 500, 700, 800 and 1000 ms.
     */
    override fun displaySpacedRepetitionModal(visible: Boolean) {
        if (visible) {
            val titleView = spacedRepetitionModal.findViewById<View>(R.id.titleView)
            titleView.animate().cancel()
            titleView.alpha = 0f
            titleView.translationY = UIHelper.dip2px(this, 16f).toFloat()

            val subtitleView = spacedRepetitionModal.findViewById<View>(R.id.subtitleView)
            subtitleView.animate().cancel()
            subtitleView.alpha = 0f
            subtitleView.translationY = UIHelper.dip2px(this, 16f).toFloat()

            val graphContainer = spacedRepetitionModal.findViewById<View>(R.id.graphContainer)
            graphContainer.animate().cancel()
            graphContainer.alpha = 0f
            graphContainer.scaleX = 0.9f
            graphContainer.scaleY = 0.9f

            val clarificationView = spacedRepetitionModal.findViewById<View>(R.id.clarificationView)
            clarificationView.animate().cancel()
            clarificationView.alpha = 0f
            clarificationView.scaleX = 0.9f
            clarificationView.scaleY = 0.9f

            val startButton = spacedRepetitionModal.findViewById<Button>(R.id.startButton)
            startButton.animate().cancel()
            // The listener is attached on each show and replaces any earlier one.
            startButton.setOnClickListener {
                interactor.requestSpacedRepetition()
            }
            startButton.alpha = 0f

            spacedRepetitionModal.visible()

            titleView.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(400L)
                .setStartDelay(300L)
                .withLayer()
                .start()

            subtitleView.animate()
                .alpha(1f)
                .translationY(0f)
                .setDuration(400L)
                .setStartDelay(500L)
                .withLayer()
                .start()

            graphContainer.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(400L)
                .setStartDelay(700L)
                .withLayer()
                .start()

            clarificationView.animate()
                .alpha(1f)
                .scaleX(1f)
                .scaleY(1f)
                .setDuration(300L)
                .setStartDelay(800L)
                .withLayer()
                .start()

            startButton.animate()
                .alpha(1f)
                .setDuration(400L)
                .setStartDelay(1000L)
                .withLayer()
                .start()
        } else {
            spacedRepetitionModal.gone()
        }
    }

    /**
     * While the modal is visible, back acts like its start button rather than leaving the screen.
     */
    override fun onBackPressed() {
        if (spacedRepetitionModal.isVisible) {
            interactor.requestSpacedRepetition()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * The reward screen is opened through the registered launcher, so its result comes back to the
     * callback that calls closeAfterReward.
     */
    override fun displayRewardScreen(
        words: List<Int>,
        correctAmount: Int,
        exercisesAmount: Int,
        wordsLearnedBeforePractice : Int,
        wordsInProgressBeforePractice: Int
    ) {
        router.openRewardScreen(
            wordsRewardResultLauncher,
            words,
            correctAmount,
            exercisesAmount,
            wordsLearnedBeforePractice,
            wordsInProgressBeforePractice
        )
    }

    /**
     * Only sets the result, without finishing. The caller receives the pack id and the word ids
     * once the activity finishes later.
     */
    override fun displayActivityResult(packId: Int, words: List<Int>) {
        val result = Intent()

        result.putExtra(PACK_ID_EXTRA, packId)
        result.putExtra(WORDS_TO_LEARN_EXTRA, words.toIntArray())

        setResult(Activity.RESULT_OK, result)
    }

    /**
     * This method and the display methods after it forward to the speak holder at index. The event
     * is dropped if that position is not bound or is not a SpeakItemViewHolder.
     */
    override fun displayRecognitionResult(
        index: Int,
        textSource: String,
        hypothesis: String,
        indices: List<WordIndex>
    ) {
        this.getSpeakItemViewHolder(index)?.onRecognitionResult(textSource, hypothesis, indices)
    }

    override fun displayRecordingFinished(index: Int, filepath: String) {
        this.getSpeakItemViewHolder(index)?.onRecordingFinished(filepath)
    }

    override fun displayRecognitionError(index: Int) {
        this.getSpeakItemViewHolder(index)?.onRecognitionError()
    }

    override fun displayUserIsSpeaking(index: Int, speaking: Boolean) {
        this.getSpeakItemViewHolder(index)?.onUserIsSpeaking(speaking)
    }

    override fun displayUserSpeechAmplitude(index: Int, amplitude: Int) {
        this.getSpeakItemViewHolder(index)?.onUserSpeechAmplitude(amplitude)
    }

    override fun displayExtraRecognitionText(index: Int, recognizedText: String) {
        this.getSpeakItemViewHolder(index)?.onExtraRecognitionComplete(recognizedText)
    }

    override fun displayCantSpeakHint() {
        router.openCantSpeakHint()
    }

    /**
     * Any earlier player is released before a new one is created, so only one congratulation
     * player exists at a time. It plays at 10% volume on both channels.
     */
    override fun playCongratulationAudio() {
        congratulationAudioPlayer?.release()
        congratulationAudioPlayer = MediaPlayer.create(this, R.raw.pronunciation_success)
        congratulationAudioPlayer!!.setVolume(0.1f, 0.1f)
        congratulationAudioPlayer!!.start()
    }

    /**
     * stop can throw when the player is in an invalid state. Any exception here is swallowed so
     * the caller is not interrupted.
     */
    override fun stopCongratulationAudio() {
        try {
            congratulationAudioPlayer?.stop()
            congratulationAudioPlayer?.release()
        } catch (tr: Exception) {

        }
    }

    /**
     * The loader is shown or hidden only by switching between VISIBLE and GONE.
     */
    override fun showLoader() {
        loader.visibility = View.VISIBLE
    }

    override fun hideLoader() {
        loader.visibility = View.GONE
    }

}
