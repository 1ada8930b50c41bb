/*
 * Runs the view side of the words home screen: it inflates the layout, binds every widget, and
 * sends each tap or returned result to the interactor. The interactor calls back through the
 * WordsFragmentInput display methods, which either update widgets here or pass navigation to the
 * router. The four activity-result launchers and the child fragment-result listeners are how other
 * screens and modals report back. The interactor and router are lateinit and are set only by
 * configure, which WordsConfigurator calls in onViewCreated. Any tap, result or display call that
 * arrives before then would throw. The countdown for the locked start button is stopped together
 * with the view.
 */
package com.alralia.alralia.modules.words.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.progressindicator.CircularProgressIndicator
import com.alralia.alralia.R
import com.alralia.alralia.components.InnerNotificationBanner
import com.alralia.alralia.components.ModalTextTooltip
import com.alralia.alralia.components.SemicircleProgress
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.helpers.CountDownTimerHelper
import com.alralia.alralia.modules.dailywords.widget.DailyWordsWidget
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.words.WordsConfigurator
import com.alralia.alralia.modules.words.adapters.WordsAchievementsAdapter
import com.alralia.alralia.modules.words.adapters.WordsCategoriesAdapter
import com.alralia.alralia.modules.words.components.WordsCountModal
import com.alralia.alralia.modules.words.interactor.WordsInteractorInput
import com.alralia.alralia.modules.words.model.WordsCategoryItem
import com.alralia.alralia.modules.words.model.WordsCategoryPackItem
import com.alralia.alralia.modules.words.model.WordsCountItem
import com.alralia.alralia.modules.words.model.WordsPracticeKind
import com.alralia.alralia.modules.words.router.WordsRouterInput
import com.alralia.alralia.modules.wordsdifficulty.model.WordsDifficultyItem
import com.alralia.alralia.networking.model.streak.StreakProgress
import com.skydoves.balloon.BalloonAlign

class WordsFragment : Fragment(), WordsFragmentInput {
    /**
     * Created once per fragment instance, so it outlives each view. Each locked call to
     * displayStartButton replaces its tick and finish listeners and starts it again.
     */
    private val wordsTimer: CountDownTimerHelper = CountDownTimerHelper()

    /**
     * Assigned only in configure; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var interactor: WordsInteractorInput
    private lateinit var router: WordsRouterInput

    private lateinit var loader: LinearLayout
    private lateinit var loaderProgress: CircularProgressIndicator

    private lateinit var headerContainer: View
    private lateinit var profileButton: ImageButton
    private lateinit var contentScrollView: NestedScrollView
    private lateinit var favoritesButton: View
    private lateinit var favoritesCountTextView: TextView
    private lateinit var achievementsRecyclerView: RecyclerView
    private lateinit var achievementsAdapter: WordsAchievementsAdapter

    private lateinit var learnedButton: View
    private lateinit var inProgressButton: View
    private lateinit var difficultyButton: View
    private lateinit var wordsCountButton: View
    private lateinit var startButton: View

    private lateinit var learnedTextView: TextView
    private lateinit var learnedTodayTextView: TextView
    private lateinit var inProgressTextView: TextView
    private lateinit var inProgressTodayTextView: TextView
    private lateinit var difficultyIndicator: SemicircleProgress
    private lateinit var wordsCountTextView: TextView

    private lateinit var startButtonLockIcon: View
    private lateinit var startButtonText: TextView
    private lateinit var wordsTimerTextView: TextView

    private lateinit var categoriesRecyclerView: RecyclerView
    private lateinit var categoriesAdapter: WordsCategoriesAdapter

    private lateinit var vocabularyTestInvitation: View
    private lateinit var startVocabularyTestButton: Button

    /**
     * Registered while the fragment is being constructed, because the Activity Result API requires
     * registration before the fragment is created. Only a RESULT_OK carrying an intent is
     * forwarded; a cancel is dropped. A missing extra becomes difficulty id 0.
     */
    private val wordsDifficultyResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
        val resultCode = result.resultCode
        val data: Intent? = result.data

        if (resultCode == Activity.RESULT_OK && data != null) {
            val selectedWordsDifficultyId = data.getIntExtra(
                "SELECTED_WORDS_DIFFICULTY_ID_EXTRA",
                0
            )

            interactor.requestDifficulty(selectedWordsDifficultyId)
        }
    }

    /**
     * The already-learned flag wins over the word list. If the flag is false and the array is, for
     * example, [5, 9], the interactor gets practice for [5, 9] together with the widget flag. A
     * missing or empty array with the flag false does nothing.
     */
    private val wordsToLearnResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
        val resultCode = result.resultCode
        val data: Intent? = result.data

        if (resultCode == Activity.RESULT_OK && data != null) {
            val practiceAlreadyLearnedWordsExtra = data.getBooleanExtra(
                "PRACTICE_ALREADY_LEARNED_WORDS_EXTRA",
                false
            )
            val wordsToLearnExtra = data.getIntArrayExtra("WORDS_TO_LEARN_EXTRA")
            val launchedFromWidgetExtra = data.getBooleanExtra("LAUNCHED_FROM_WIDGET_EXTRA", false)

            if (practiceAlreadyLearnedWordsExtra) {
                interactor.requestAlreadyLearnedWordsPractice()
            } else if (wordsToLearnExtra != null && wordsToLearnExtra.isNotEmpty()) {
                interactor.requestSelectedWordsPractice(wordsToLearnExtra.toList(), launchedFromWidgetExtra)
            }
        }
    }

    /**
     * The returned word ids may be absent, in which case null is forwarded to requestFeedback
     * instead of an empty list.
     */
    private val wordsPracticeResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
        val resultCode = result.resultCode
        val data: Intent? = result.data

        if (resultCode == Activity.RESULT_OK && data != null) {
            val wordsToLearnExtra = data.getIntArrayExtra("WORDS_TO_LEARN_EXTRA")?.toList()

            interactor.requestFeedback(wordsToLearnExtra)
        }
    }

    /**
     * Handles the result of the vocabulary test opened through the router.
     */
    private val vocabularyTestResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(StartActivityForResult()) { result: ActivityResult ->
        val resultCode = result.resultCode
        val data: Intent? = result.data

        if (resultCode == Activity.RESULT_OK && data != null) {
            if (data.getBooleanExtra("START_PRACTICE_AFTER_EXTRA", false)) {
                interactor.requestWordsToLearnAfterTest()
            }
        }

        // Runs for every result, cancelled ones included. When practice was requested, it runs
        // after that request.
        interactor.closeVocabularyTestInvitation()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Only inflates and binds views here. The interactor is not assigned yet, so the click lambdas
     * must read it only when they are invoked.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_words, container, false)

        configureView(view)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run after configureView, because the configurator supplies the interactor and
        // router that the bound listeners and display methods use.
        WordsConfigurator.configure(this)
    }

    private fun configureView(rootView: View) {
        loader = rootView.findViewById(R.id.loader)
        loaderProgress = rootView.findViewById(R.id.loaderProgress)

        headerContainer = rootView.findViewById(R.id.headerContainer)
        profileButton = rootView.findViewById(R.id.profileButton)
        // Unlike the other buttons, the profile button gives no haptic feedback before its
        // request.
        profileButton.setOnClickListener { interactor.requestProfile() }

        contentScrollView = rootView.findViewById(R.id.contentScrollView)

        favoritesButton = rootView.findViewById(R.id.favoritesButton)
        // Like the other action buttons, this plays haptic feedback before calling the interactor.
        favoritesButton.setOnClickListener {
            favoritesButton.performHapticFeedback()

            interactor.requestFavoritesList()
        }
        favoritesCountTextView = rootView.findViewById(R.id.favoritesCountTextView)

        achievementsRecyclerView = rootView.findViewById(R.id.achievementsRecyclerView)
        // Lays out the achievements as one horizontal row; displayAchievements scrolls it.
        achievementsRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The adapter passes the tapped achievement straight to the interactor.
        achievementsAdapter = WordsAchievementsAdapter { interactor.openAchievement(it) }
        achievementsRecyclerView.adapter = achievementsAdapter

        learnedButton = rootView.findViewById(R.id.learnedButton)
        learnedButton.setOnClickListener {
            learnedButton.performHapticFeedback()

            interactor.requestLearnedWordsList()
        }

        inProgressButton = rootView.findViewById(R.id.inProgressButton)
        inProgressButton.setOnClickListener {
            inProgressButton.performHapticFeedback()

            interactor.requestInProgressWordsList()
        }

        difficultyButton = rootView.findViewById(R.id.difficultyButton)
        difficultyButton.setOnClickListener {
            difficultyButton.performHapticFeedback()

            interactor.requestDifficultySelector()
        }

        wordsCountButton = rootView.findViewById(R.id.wordsCountButton)
        wordsCountButton.setOnClickListener {
            wordsCountButton.performHapticFeedback()

            interactor.requestWordsCountModal()
        }

        startButton = rootView.findViewById(R.id.startButton)
        startButton.setOnClickListener {
            startButton.performHapticFeedback()

            interactor.requestWordsToLearn()
        }

        learnedTextView = rootView.findViewById(R.id.learnedTextView)
        learnedTodayTextView = rootView.findViewById(R.id.learnedTodayTextView)
        inProgressTextView = rootView.findViewById(R.id.inProgressTextView)
        inProgressTodayTextView = rootView.findViewById(R.id.inProgressTodayTextView)
        difficultyIndicator = rootView.findViewById(R.id.difficultyIndicator)
        wordsCountTextView = rootView.findViewById(R.id.wordsCountTextView)
        startButtonLockIcon = rootView.findViewById(R.id.startButtonLockIcon)
        startButtonText = rootView.findViewById(R.id.startButtonText)
        wordsTimerTextView = rootView.findViewById(R.id.wordsTimerTextView)

        // Receives the choice from WordsCountModal, which displayWordsCountModal shows on this
        // childFragmentManager. If the bundle has no parcelable, a fixed fallback item is sent
        // instead. The listener is tied to this fragment's lifecycle.
        childFragmentManager.setFragmentResultListener("WORDS_COUNT_RESULT_KEY", this) { _: String, result: Bundle ->
            val selectedWordsCountItem: WordsCountItem = result.getParcelable<WordsCountItem>("SELECTED_WORDS_COUNT_ITEM_PARAM") ?: WordsCountItem(2, true, true)

            interactor.requestWordsCount(selectedWordsCountItem)
        }

        categoriesRecyclerView = rootView.findViewById(R.id.categoriesRecyclerView)
        categoriesRecyclerView.layoutManager = LinearLayoutManager(context)
        // The divider is added only when a context exists and the separator drawable resolves;
        // otherwise the list has no decoration.
        if (context != null) {
            val separator = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)

            ContextCompat.getDrawable(requireContext(), R.drawable.words_category_item_separator)?.let {
                separator.setDrawable(it)

                categoriesRecyclerView.addItemDecoration(separator)
            }
        }
        // Tapping a category hands its pack item to the interactor.
        categoriesAdapter = WordsCategoriesAdapter { interactor.requestWordsPack(it) }
        categoriesRecyclerView.adapter = categoriesAdapter

        // A missing rating is read as 1.
        childFragmentManager.setFragmentResultListener("FIVE_STAR_RATE_MODAL_RESULT_KEY", this) { _: String, result: Bundle ->
            val rate = result.getInt("RATE_RESULT_PARAM", 1)

            interactor.sendFiveStarRateResult(rate)
        }
        childFragmentManager.setFragmentResultListener("FIVE_STAR_RATE_MODAL_SKIP_KEY", this) { _: String, _: Bundle ->
            interactor.sendFiveStarRateSkip()
        }

        // The widget outcome is tracked first, then feedback is requested. Both calls run whether
        // or not a widget was created.
        childFragmentManager.setFragmentResultListener("DAILY_WORDS_WIDGET_MODAL_REQUEST_KEY", this) { _: String, result: Bundle ->
            val widgetCreated = result.getBoolean("DAILY_WORDS_WIDGET_MODAL_RESULT_PARAM", false)

            interactor.trackDailyWordsWidgetModalResult(widgetCreated)
            interactor.showFeedback()
        }

        vocabularyTestInvitation = rootView.findViewById(R.id.vocabularyTestInvitation)
        startVocabularyTestButton = rootView.findViewById(R.id.startVocabularyTestButton)
        startVocabularyTestButton.setOnClickListener {
            startVocabularyTestButton.performHapticFeedback()

            // Opened from the invitation card with false. The vocabulary test launcher then closes
            // the invitation whatever the result.
            interactor.requestVocabularyTest(false)
        }
    }

    /**
     * The only way interactor and router are set. It must be called before any user input or
     * display call reaches this fragment.
     */
    fun configure(interactor: WordsInteractorInput, router: WordsRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    /**
     * The indicator animates only while the loader is visible, so a hidden loader does not keep
     * spinning.
     */
    override fun displayLoaderState(visible: Boolean) {
        loader.visibility = if (visible) View.VISIBLE else View.GONE
        loaderProgress.isIndeterminate = visible
    }

    override fun displayProfile() {
        router.openProfile()
    }

    override fun displayAchievement(achievement: AchievementItem, isNew: Boolean) {
        router.openAchievement(achievement, isNew)
    }

    override fun displayStreakDayCompleted(streakProgress: StreakProgress) {
        router.openStreakDayCompleted(streakProgress)
    }

    /**
     * Always switches to the highlighted background and arrow icon, even for a count of 0. Nothing
     * here restores the plain look.
     */
    override fun displayFavoritesButton(favoritesCount: Int) {
        favoritesButton.setBackgroundResource(R.drawable.bg_my_progress_login_button_highlighted)
        favoritesButton.findViewById<ImageView>(R.id.arrowIcon).setImageResource(R.drawable.ic_next_episode_icon)

        favoritesCountTextView.text = favoritesCount.toString()
    }

    override fun displayFavoritesList() {
        router.openFavoritesList()
    }

    override fun displayAchievements(achievements: List<AchievementItem>) {
        achievementsAdapter.submitList(achievements)

        // Moves the row so the item in progress is visible after the list is replaced.
        smoothScrollToPosition(achievementsRecyclerView, achievementsAdapter.getInProgressItemPosition())
    }

    /**
     * Does nothing when detached. Otherwise it starts a smooth scroll 300 ms later. SNAP_TO_START
     * lines the target's left edge up with the row's start. Speed is 100/densityDpi milliseconds
     * per pixel, so at 400 dpi that is 0.25 ms per pixel and 1000 px takes about 250 ms. If the
     * layout manager is not a LinearLayoutManager, no scroll happens.
     */
    private fun smoothScrollToPosition(recyclerView: RecyclerView, position: Int) {
        if (context == null) {
            return
        }

        val smoothScroller = object : LinearSmoothScroller(context) {
            override fun getHorizontalSnapPreference(): Int {
                return SNAP_TO_START
            }

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                return 100f / displayMetrics.densityDpi
            }
        }

        recyclerView.postDelayed({
            smoothScroller.targetPosition = position

            (recyclerView.layoutManager as? LinearLayoutManager)?.startSmoothScroll(smoothScroller)
        }, 300L)
    }

    override fun onResume() {
        super.onResume()

        // Widget-picker availability is refreshed on every resume, before interactor.onResume, so
        // the interactor decides with the current value.
        context?.let {
            interactor.setCanShowWidgetPicker(DailyWordsWidget.canShowWidgetPicker(requireContext()))
        }
        interactor.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()

        // The timer is also stopped here, after the view is destroyed, and its tick listener
        // writes to wordsTimerTextView.
        wordsTimer.stop()
    }

    override fun onDestroyView() {
        // The tick listener writes to wordsTimerTextView, so the countdown ends with the view.
        wordsTimer.stop()

        super.onDestroyView()
    }

    /**
     * Today's count is prefixed with a plus sign even when zero, for example 0 shows as "+0".
     */
    override fun displayLearnedCount(totalCompleted: Int, totalTodayCompleted: Int) {
        learnedTextView.text = totalCompleted.toString()
        learnedTodayTextView.text = "+$totalTodayCompleted"
    }

    override fun displayInProgressCount(totalInProgress: Int, totalTodayInProgress: Int) {
        inProgressTextView.text = totalInProgress.toString()
        inProgressTodayTextView.text = "+$totalTodayInProgress"
    }

    /**
     * The indicator's range is the number of difficulty levels, with the current level as the
     * fill. For example, 2 with a count of 5 fills two of five steps.
     */
    override fun displayDifficulty(currentDifficulty: Int, count: Int) {
        difficultyIndicator.max = count
        difficultyIndicator.progress = currentDifficulty.toFloat()
    }

    /**
     * The count is passed twice: once to pick the plural form and once as the format argument.
     * Nothing is updated while detached.
     */
    override fun displayWordsCount(wordsCount: Int) {
        context?.let {
            wordsCountTextView.text = resources.getQuantityString(
                R.plurals.common_plural_words,
                wordsCount,
                wordsCount,
            )
        }
    }

    /**
     * When practice is available, the lock and timer are hidden and the countdown stops. When it
     * is locked, the timer is shown and restarted from expiresInMillis. When the countdown
     * finishes, the interactor is notified so it can refresh the button.
     */
    override fun displayStartButton(practiceAvailable: Boolean, expiresInMillis: Long) {
        if (practiceAvailable) {
            startButtonLockIcon.visibility = View.GONE
            startButtonText.setText(R.string.personalizing_button_start)

            wordsTimerTextView.visibility = View.GONE
            wordsTimer.stop()
        } else {
            startButtonLockIcon.visibility = View.VISIBLE
            startButtonText.setText(R.string.screen_journey_unlock)

            wordsTimerTextView.visibility = View.VISIBLE
            wordsTimer.setOnFinishListener { interactor.wordsTimerFinished() }
            // Hours, minutes and seconds are joined with colons exactly as the helper supplies
            // them, then placed into the label string.
            wordsTimer.setOnTickListener { hours, minutes, seconds, _ ->
                val timer = "$hours:$minutes:$seconds"
                // getString needs an attached context, so a tick that arrives while detached
                // writes empty text instead.
                val text = when (context) {
                    null -> ""
                    else -> getString(R.string.screen_words_widget_my_words_timer_label, timer)
                }

                wordsTimerTextView.text = text
            }
            wordsTimer.start(expiresInMillis, 0L)
        }
    }

    override fun displayWordsCountModal(wordsCountItems: List<WordsCountItem>) {
        // Shown on the child manager so that its result reaches the WORDS_COUNT_RESULT_KEY
        // listener registered in configureView.
        WordsCountModal.newInstance(wordsCountItems).show(childFragmentManager, "WordsCountModal")
    }

    override fun displayPaywall() {
        router.openPaywall()
    }


    override fun displayDifficultySelector(items: List<WordsDifficultyItem>) {
        // Passes the matching launcher so the selection comes back through
        // wordsDifficultyResultLauncher.
        router.openDifficultySelector(wordsDifficultyResultLauncher, items)
    }

    override fun displayWordsCategories(categories: List<WordsCategoryItem>) {
        categoriesAdapter.submitList(categories)
    }

    override fun displayWordsList(practiceKind: WordsPracticeKind, packId: Int, packTitle: String, packCover: String, difficulty: String, wordsCount: Int) {
        router.openWordsList(practiceKind, packId, packTitle, packCover, difficulty, wordsCount)
    }

    override fun displayWordsToLearn(useWordFromWidget: Boolean) {
        // Results come back through wordsToLearnResultLauncher, which can start practice.
        router.openWordsToLearn(wordsToLearnResultLauncher, useWordFromWidget)
    }

    override fun displayWordsPractice(practiceKind: WordsPracticeKind, selectedWords: List<Int>, difficulty: String, wordsCount: Int) {
        // Practice results return through wordsPracticeResultLauncher, which asks the interactor
        // for feedback.
        router.openWordsPractice(wordsPracticeResultLauncher, practiceKind, selectedWords, difficulty, wordsCount)
    }

    override fun displayFiveStarRateModal() {
        router.openFiveStarRateModal()
    }

    override fun displayFirstWordsFeedbackModal() {
        router.openFirstWordsFeedbackModal()
    }

    override fun displayVocabularyTestInvitation(visible: Boolean) {
        vocabularyTestInvitation.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun displayVocabularyTest(startPracticeAfter: Boolean, deletePrevious: Boolean) {
        // The test result returns to vocabularyTestResultLauncher, which always closes the
        // invitation afterwards.
        router.openVocabularyTest(vocabularyTestResultLauncher, startPracticeAfter, deletePrevious)
    }

    override fun displayDailyWordsWidgetModal() {
        router.openDailyWordsWidgetModal()
    }

    /**
     * Shows the banner 300 ms later on the main thread. It is skipped if the fragment has lost its
     * activity by then. The in-progress counter plays haptic feedback, and the success banner
     * stays for 5000 ms.
     */
    override fun displayWordsAddedNotification() {
        Handler(Looper.getMainLooper()).postDelayed({
            activity?.let {
                inProgressTextView.performHapticFeedback()

                InnerNotificationBanner.show(
                    it,
                    InnerNotificationBanner.NotificationType.SUCCESS,
                    5000L,
                    getString(R.string.banner_words_added_for_learning),
                )
            }
        }, 300L)
    }

    /**
     * Suspends until the tooltip is done. When detached, it returns at once without showing
     * anything.
     */
    override suspend fun displayStartButtonTooltip() {
        if (context != null) {
            ModalTextTooltip(
                requireContext(),
                this,
                startButton,
                BalloonAlign.TOP,
                -2,
                ModalTextTooltip.HighlightShape.ROUND_RECT,
                ModalTextTooltip.AnchorActionType.CLICK,
                R.string.words_tooltip_first_entrance,
            ).await()
        }
    }

    /**
     * Shows three tooltips in order, waiting on each before the next. Context is checked before
     * each one, so detaching partway skips the tooltips not yet shown.
     */
    override suspend fun displayInProgressTooltips() {
        if (context != null) {
            ModalTextTooltip(
                requireContext(),
                this,
                inProgressButton,
                BalloonAlign.TOP,
                -2,
                ModalTextTooltip.HighlightShape.ROUND_RECT,
                ModalTextTooltip.AnchorActionType.CLICK,
                R.string.words_tooltip_in_progress_see_what_to_learn,
            ).await()
        }
        if (context != null) {
            ModalTextTooltip(
                requireContext(),
                this,
                difficultyButton,
                BalloonAlign.TOP,
                -2,
                ModalTextTooltip.HighlightShape.ROUND_RECT,
                ModalTextTooltip.AnchorActionType.CLICK,
                R.string.words_tooltip_in_progress_difficulty,
            ).await()
        }
        if (context != null) {
            ModalTextTooltip(
                requireContext(),
                this,
                wordsCountButton,
                BalloonAlign.TOP,
                -2,
                ModalTextTooltip.HighlightShape.ROUND_RECT,
                ModalTextTooltip.AnchorActionType.CLICK,
                R.string.words_tooltip_in_progress_more_words,
            ).await()
        }
    }

    /**
     * Same pattern as the start-button tooltip, anchored to the learned counter button.
     */
    override suspend fun displayLearnedTooltip() {
        if (context != null) {
            ModalTextTooltip(
                requireContext(),
                this,
                learnedButton,
                BalloonAlign.TOP,
                -2,
                ModalTextTooltip.HighlightShape.ROUND_RECT,
                ModalTextTooltip.AnchorActionType.CLICK,
                R.string.words_tooltip_learned_check,
            ).await()
        }
    }
}
