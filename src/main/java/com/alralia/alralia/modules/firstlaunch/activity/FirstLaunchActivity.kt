/*
 * Hosts a multi-step onboarding flow as pages of a ViewPager2 and acts as the display side of an
 * interactor/router pair. Button taps, back presses, keyboard inset changes, page selections and
 * callbacks from the page adapter go to the interactor. The interactor answers through the display
 * methods, which move the pager, show or hide controls, and drive the view holder of a given page.
 * Tips and the vocabulary test open through the router with result launchers, whose outcomes come
 * back to the interactor. The interactor and router must be assigned through configure before any
 * of these paths run.
 */
package com.alralia.alralia.modules.firstlaunch.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.get
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.SegmentedProgressBar
import com.alralia.alralia.extensions.hideKeyboard
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.extensions.visible
import com.alralia.alralia.helpers.InAppReviewHelper
import com.alralia.alralia.modules.firstlaunch.FirstLaunchConfigurator
import com.alralia.alralia.modules.firstlaunch.adapter.FirstLaunchPageAdapter
import com.alralia.alralia.modules.firstlaunch.adapter.viewholders.FirstLaunchGoodCompanyViewHolder
import com.alralia.alralia.modules.firstlaunch.adapter.viewholders.FirstLaunchGoodHandsViewHolder
import com.alralia.alralia.modules.firstlaunch.adapter.viewholders.FirstLaunchNameViewHolder
import com.alralia.alralia.modules.firstlaunch.adapter.viewholders.FirstLaunchPersonalisationViewHolder
import com.alralia.alralia.modules.firstlaunch.adapter.viewholders.FirstLaunchSummaryViewHolder
import com.alralia.alralia.modules.firstlaunch.adapter.viewholders.FirstLaunchWelcomeAboardViewHolder
import com.alralia.alralia.modules.firstlaunch.interactor.FirstLaunchInteractorInput
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchPageItem
import com.alralia.alralia.modules.firstlaunch.model.PracticeGoal
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchSummaryListItem
import com.alralia.alralia.modules.firstlaunch.router.FirstLaunchRouterInput
import com.alralia.alralia.networking.DownloadImageTask
import com.alralia.alralia.networking.model.firstlaunch.Topic
import com.alralia.alralia.networking.model.tips.TipData
import com.alralia.alralia.notifications.NotificationHelper
import com.alralia.alralia.notifications.ScheduledNotificationHelper

/**
 * Implements FirstLaunchActivityInput, so every display method here is called by the interactor
 * rather than by the layout.
 */
class FirstLaunchActivity : LocalizedActivity(), FirstLaunchActivityInput {

    /**
     * Both are lateinit, so any listener or display call that runs before configure has assigned
     * them throws UninitializedPropertyAccessException.
     */
    private lateinit var interactor: FirstLaunchInteractorInput
    private lateinit var router: FirstLaunchRouterInput

    private lateinit var continueButton: Button
    private lateinit var skipTextView: TextView
    private lateinit var framesContainer: ViewPager2
    private lateinit var prevButton: ImageButton
    private lateinit var radialGradient: ImageView
    private lateinit var segmentedProgressBar: SegmentedProgressBar
    private lateinit var loader: View

    /**
     * The order matters: views are bound first, then the configurator wires this activity, and
     * only then is the interactor started, because initialize can call straight back into display
     * methods that use the bound views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_first_launch)

        configureView()
        FirstLaunchConfigurator.configure(this)

        interactor.initialize()
    }

    private fun configureView() {
        loader = findViewById(R.id.loader)

        framesContainer = findViewById(R.id.framesContainer)
        // Keeps one page on each side of the current one laid out, so getViewHolder can also reach
        // the neighbouring pages' holders.
        framesContainer.offscreenPageLimit = 1

        // disabled swiping between frames
        framesContainer.isUserInputEnabled = false

        // Page selection comes from the pager, including changes made by displayScreen, and the
        // interactor reacts to each one.
        framesContainer.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                interactor.onPageSelected(position)
            }
        })

        continueButton = findViewById(R.id.continueButton)
        // Continue and skip both close the keyboard first, so the name page does not keep it open
        // while the flow moves on.
        continueButton.setOnClickListener {
            hideKeyboard(continueButton)
            continueButton.performHapticFeedback()
            interactor.requestNextStep()
        }

        skipTextView = findViewById(R.id.skipTextView)
        skipTextView.setOnClickListener {
            hideKeyboard(skipTextView)
            skipTextView.performHapticFeedback()
            interactor.requestSkipToNextStep()
        }
        radialGradient = findViewById(R.id.radialGradient)

        segmentedProgressBar = findViewById(R.id.segmentedProgressBar)

        prevButton = findViewById(R.id.prevButton)
        prevButton.setOnClickListener {
            prevButton.performHapticFeedback()
            interactor.prevStep()
        }

        // The listener runs on each insets dispatch, not only on keyboard toggles, so the
        // interactor can receive the same visibility value several times in a row. The insets are
        // returned unchanged, so views below still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(window.decorView) { _, insets ->
            val isKeyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
            interactor.onKeyboardStateChanged(isKeyboardVisible)
            insets
        }
    }

    /**
     * Must be called before onCreate reaches interactor.initialize, since every listener above
     * uses the interactor.
     */
    fun configure(interactor: FirstLaunchInteractorInput, router: FirstLaunchRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    /**
     * Back moves to the previous step through the interactor; super is not called, so back does
     * not finish the activity from here.
     */
    override fun onBackPressed() {
        interactor.prevStep()
    }

    /* ------------------------------------------------------------------------ */
    /* FirstLaunchActivityInput                                                 */

    override fun displayPager(pages: List<FirstLaunchPageItem>) {
        // The adapter forwards list choices, time, name and next-step requests to the interactor.
        // Its last callback only ever shows the continue button, which displayPersonalizingStep
        // hides.
        framesContainer.adapter = FirstLaunchPageAdapter(
            pages,
            { pageType, selectedItems ->
                interactor.onListItemsSelected(pageType, selectedItems)
            },
            { hour, minute ->
                interactor.onChangeTime(hour, minute)
            },
            { name ->
                interactor.onNameChanged(name)
            },
            {
                interactor.requestNextStep()
            },
            {
                continueButton.visible()
            }
        )
        // With 10 pages the bar is initialised with 9, and updateTopProgress(0) then shows
        // progress 1.
        segmentedProgressBar.initialize(pages.size - 1)
        updateTopProgress(0)
        // The loader stays visible until the first set of pages is attached.
        loader.visibility = View.GONE
    }

    override fun displayScreen(step: Int) {
        // Setting currentItem still works while swiping is disabled, and it triggers
        // onPageSelected, which reports back to the interactor.
        framesContainer.currentItem = step
        updateTopProgress(step)
    }

    private fun updateTopProgress(step: Int) {
        // Progress is one-based: step 3 sets progress 4.
        segmentedProgressBar.setProgress(step + 1)
    }

    override fun requestNotification() {

        // The interactor is told the outcome whether or not permission is granted, so the flow
        // continues either way. The channel, the daily schedule and the boot receiver are set up
        // only on a grant.
        NotificationHelper.requestPermission(this, false) { isGranted ->

            if (isGranted) {
                NotificationHelper.createNotificationChannel(
                    this,
                    "lola.lola.local",
                    "Lola Speak"
                )

                // Schedule daily notifications
                ScheduledNotificationHelper.scheduleDailyNotifications(this)

                // Enable boot receiver
                ScheduledNotificationHelper.enableBootReceiver(this)

            }
            interactor.notificationPermissionCompleted(isGranted)
        }
    }

    override fun displayHowDidYouFindStep() {
        hideKeyboard(continueButton)
    }

    /**
     * Hides every navigation control, so the user cannot leave this page while it runs. Topic
     * cover images are preloaded before personalizing starts.
     */
    override fun displayPersonalizingStep(position: Int, topics: List<Topic>) {
        continueButton.visibility = View.GONE
        radialGradient.visibility = View.GONE
        segmentedProgressBar.visibility = View.GONE
        prevButton.visibility = View.GONE
        for (topic in topics) {
            DownloadImageTask.preload(this, topic.coverImage)
        }
        (getViewHolder(position) as? FirstLaunchPersonalisationViewHolder)?.startPersonalizing(topics)
        // The review flow starts one second later on the main thread. Any exception it throws is
        // caught and printed, so a failed review request does not stop onboarding.
        Handler(Looper.getMainLooper()).postDelayed({
            try {
                InAppReviewHelper.launchReviewFlow(this) {
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, 1000)
    }

    /**
     * Like the other page methods, this does nothing when the page at that position is not laid
     * out or holds a different view holder type, because of the safe cast.
     */
    override fun displayNameStep(position: Int) {
        (getViewHolder(position) as? FirstLaunchNameViewHolder)?.initialize()
    }

    override fun displayWelcomeAboardHeader(position: Int, name: String) {
        (getViewHolder(position) as? FirstLaunchWelcomeAboardViewHolder)?.updateWelcomeText(name)
    }

    override fun displayWelcomeVideoPlay(position: Int) {
        (getViewHolder(position) as? FirstLaunchWelcomeAboardViewHolder)?.playVideo()
    }

    override fun displayWelcomeVideoPause(position: Int) {
        (getViewHolder(position) as? FirstLaunchWelcomeAboardViewHolder)?.pauseVideo()
    }

    override fun displayGoodHandsStep(position: Int) {
        (getViewHolder(position) as? FirstLaunchGoodHandsViewHolder)?.playAnimation()
    }

    override fun displayGoodCompanyStep(position: Int) {
        (getViewHolder(position) as? FirstLaunchGoodCompanyViewHolder)?.playAnimation()
    }

    override fun displaySummaryStep(
        position: Int,
        username: String,
        englishLevel: EnglishLevel,
        practiceGoal: PracticeGoal,
        currentLanguage: String,
        currentLanguageName: String,
        struggleItems: List<FirstLaunchSummaryListItem>,
        whysItems: List<FirstLaunchSummaryListItem>,
        topicItems: List<FirstLaunchSummaryListItem>,
        howsItems: List<FirstLaunchSummaryListItem>,
    ) {
        (getViewHolder(position) as? FirstLaunchSummaryViewHolder)?.setSummaryData(
            username,
            englishLevel,
            practiceGoal,
            currentLanguage,
            currentLanguageName,
            struggleItems,
            whysItems,
            topicItems,
            howsItems
        )
    }

    /**
     * ViewPager2's first child is its internal RecyclerView; if it were not, the unchecked cast
     * would throw. The lookup returns null for positions that are not currently laid out.
     */
    private fun getViewHolder(position: Int): FirstLaunchPageAdapter.FirstLaunchPageViewHolder? {
        return (framesContainer[0] as RecyclerView).findViewHolderForAdapterPosition(position) as? FirstLaunchPageAdapter.FirstLaunchPageViewHolder
    }

    override fun displayContinueButtonEnabled(enabled: Boolean) {
        continueButton.isEnabled = enabled
    }

    override fun displaySkipButtonVisible(visible: Boolean) {
        skipTextView.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun displayBackButtonVisible(visible: Boolean) {
        prevButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * The launcher is passed to the router so that the tips screen's result comes back to
     * tipsResultLauncher.
     */
    override fun displayTips(tips: List<TipData>) {
        router.openTips(tipsResultLauncher, tips)
    }

    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the activity is started, as the Activity Result API requires.
     */
    private val tipsResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // A cancelled result or a missing extra both count as 0 finished tips, so the interactor
        // always gets a number.
        val finishedTipsCount = if (it.resultCode == Activity.RESULT_OK) {
            it.data?.getIntExtra("FINISHED_TIPS_COUNT_EXTRA", 0) ?: 0
        } else {
            0
        }
        interactor.struggleTipsCompleted(finishedTipsCount)
    }

    override fun displayVocabularyTest() {
        router.openVocabularyTest(vocabularyTestResultLauncher)
    }

    private val vocabularyTestResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        // Any result other than RESULT_OK, or an OK result with no extra, reports the test as not
        // completed.
        if (it.resultCode == Activity.RESULT_OK) {
            val testCompleted = it.data?.getBooleanExtra("TEST_COMPLETED_EXTRA", false) ?: false
            interactor.vocabularyTestCompleted(testCompleted)
        } else {
            interactor.vocabularyTestCompleted(false)
        }
    }

    override fun displayEstimatedResults(
        practiceGoal: PracticeGoal,
        engagementRate: Float,
        ageTitle: String?,
        howId: Int?,
        userLevel: String
    ) {
        // Unlike tips and the vocabulary test, no result launcher is passed here, so nothing from
        // this screen comes back to this activity.
        router.openEstimatedResults(practiceGoal, engagementRate, ageTitle, howId, userLevel)
    }

    /**
     * Only the name page reacts to keyboard changes; a position holding any other page is ignored.
     */
    override fun displayKeyboardStateChanged(position: Int, visible: Boolean) {
        (getViewHolder(position) as? FirstLaunchNameViewHolder)?.onKeyboardStateChanged(visible)
    }

    override fun displayEnglishLevelChangedBroadcast(englishLevel: EnglishLevel) {
        val intent = Intent("ACTION_SELECTED_ENGLISH_LEVEL_CHANGED")
        // The enum goes in as a Serializable extra, so receivers read it with getSerializableExtra.
        intent.putExtra("SELECTED_ENGLISH_LEVEL_EXTRA", englishLevel)
        // LocalBroadcastManager delivers only within this app's process, to receivers registered
        // for this action string.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }
}
