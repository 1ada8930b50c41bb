/*
 * Renders the user's progress screen and passes every tap to an interactor, which answers by
 * calling this activity's display methods; navigation is handed to a router. onCreate inflates the
 * layout, runs the configurator, binds all views and only then calls interactor.initialize(), so
 * display calls made during initialization find their views already bound. Five achievement
 * categories each get a header container, a horizontal RecyclerView and an AchievementsAdapter,
 * wired by matching configure methods. After a category's items are submitted, and again on every
 * resume, its list is scrolled, after a short delay, to the adapter's in-progress item.
 */
package com.alralia.alralia.modules.myprogress.activity

import android.os.Bundle
import android.os.Parcelable
import android.util.DisplayMetrics
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.RecyclerViewSpacerItemDecoration
import com.alralia.alralia.components.UsersStreakComponent
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.myprogress.MyProgressConfigurator
import com.alralia.alralia.modules.myprogress.adapters.AchievementsAdapter
import com.alralia.alralia.modules.myprogress.components.MyProgressAchievementsContainer
import com.alralia.alralia.modules.myprogress.components.MyProgressPalmComponent
import com.alralia.alralia.modules.myprogress.components.UniqueWordsSpokenComponent
import com.alralia.alralia.modules.myprogress.interactor.MyProgressInteractorInput
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.myprogress.model.AchievementKind
import com.alralia.alralia.modules.myprogress.router.MyProgressRouterInput
import com.alralia.alralia.networking.model.progress.WordStatisticData
import com.alralia.alralia.networking.model.streak.StreakData
import com.alralia.alralia.networking.model.streak.StreakProgress

class MyProgressActivity : LocalizedActivity(), MyProgressActivityInput {

    /**
     * Shown or removed only by displayLoaderState.
     */
    private lateinit var loader: LinearLayout
    private lateinit var headerContainer: View
    private lateinit var closeButton: ImageButton
    private lateinit var settingsButton: ImageButton
    private lateinit var contentScrollView: NestedScrollView
    /**
     * Both login entries open settings and are visible only when displayLoginButtons reports an
     * anonymous user.
     */
    private lateinit var loginButtonTop: View
    private lateinit var loginButtonBottom: View
    private lateinit var favoritesButton: View

    private lateinit var favoritesCountTextView: TextView
    private lateinit var usersStreak: UsersStreakComponent
    private lateinit var activityTime: MyProgressPalmComponent
    private lateinit var uniqueWordsSpoken: UniqueWordsSpokenComponent
    private lateinit var wordsSpoken: MyProgressPalmComponent

    /**
     * Each achievement category keeps this same container, RecyclerView and adapter triple; the
     * adapter is filled by the category's display method and read again in onResume to find the
     * scroll target.
     */
    private lateinit var loscarAwardsContainer: MyProgressAchievementsContainer
    private lateinit var loscarAwardsRecyclerView: RecyclerView
    private lateinit var loscarAwardsAdapter: AchievementsAdapter

    private lateinit var lordOfTimeContainer: MyProgressAchievementsContainer
    private lateinit var lordOfTimeRecyclerView: RecyclerView
    private lateinit var lordOfTimeAdapter: AchievementsAdapter

    private lateinit var pronunciationGuruContainer: MyProgressAchievementsContainer
    private lateinit var pronunciationGuruRecyclerView: RecyclerView
    private lateinit var pronunciationGuruAdapter: AchievementsAdapter

    private lateinit var speakingMasterContainer: MyProgressAchievementsContainer
    private lateinit var speakingMasterRecyclerView: RecyclerView
    private lateinit var speakingMasterAdapter: AchievementsAdapter

    private lateinit var streakPowerContainer: MyProgressAchievementsContainer
    private lateinit var streakPowerRecyclerView: RecyclerView
    private lateinit var streakPowerAdapter: AchievementsAdapter

    /**
     * Both are lateinit and are assigned only in configure(); reading either before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interactor: MyProgressInteractorInput
    private lateinit var router: MyProgressRouterInput

    /**
     * The order matters: setContentView must come before any findViewById, interactor must be set
     * before initialize() is called, and views must be bound before initialize() can trigger
     * display calls.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_progress)
        MyProgressConfigurator.configure(this)
        configureView()

        interactor.initialize()
    }

    /**
     * The listeners only capture the interactor property, which is read when a tap happens. The
     * settings button and both login buttons all lead to the same openSettings request.
     */
    private fun configureView() {
        loader = findViewById(R.id.loader)
        headerContainer = findViewById(R.id.headerContainer)
        closeButton = findViewById(R.id.closeButton)
        closeButton.setOnClickListener { interactor.requestClose() }
        settingsButton = findViewById(R.id.settingsButton)
        settingsButton.setOnClickListener { interactor.openSettings() }
        contentScrollView = findViewById(R.id.contentScrollView)
        loginButtonTop = findViewById(R.id.loginButtonTop)
        loginButtonTop.setOnClickListener { interactor.openSettings() }
        loginButtonBottom = findViewById(R.id.loginButtonBottom)
        loginButtonBottom.setOnClickListener { interactor.openSettings() }
        favoritesButton = findViewById(R.id.favoritesButton)
        favoritesButton.setOnClickListener { interactor.requestFavoritesList() }
        favoritesCountTextView = findViewById(R.id.favoritesCountTextView)
        usersStreak = findViewById(R.id.usersStreak)
        usersStreak.setOnShareClickListener { interactor.requestShareStreak() }
        usersStreak.setOnChangeIconClickListener { interactor.requestChangeIcon() }
        activityTime = findViewById(R.id.activityTime)
        uniqueWordsSpoken = findViewById(R.id.uniqueWordsSpoken)
        wordsSpoken = findViewById(R.id.wordsSpoken)

        configureLoscarAwards()
        configureLordOfTime()
        configurePronunciationGuru()
        configureSpeakingMaster()
        configureStreakPower()

        // Tied to this activity's lifecycle, so results are delivered only while it is started.
        // The result bundle is ignored; only the arrival of a result under this key asks the
        // interactor to refresh the current icon.
        supportFragmentManager.setFragmentResultListener(
            "APP_ICON_SELECTOR_REQUEST_KEY",
            this) { _, _ ->
            interactor.requestCurrentIconUpdate()
        }
    }

    /**
     * Uses 44 dp between items where the other four categories use 8 dp. Tapping the header and
     * tapping the adapter's see-more entry both open the full list for the same kind.
     */
    private fun configureLoscarAwards() {
        loscarAwardsContainer = findViewById(R.id.loscarAwardsContainer)
        loscarAwardsContainer.setOnHeaderClickListener { interactor.openAchievementList(AchievementKind.LOSCAR_AWARDS) }
        loscarAwardsRecyclerView = findViewById(R.id.loscarAwardsRecyclerView)
        loscarAwardsRecyclerView.addItemDecoration(getItemDecoration(horizontalSpacing = 44))
        loscarAwardsRecyclerView.layoutManager = getLinearLayoutManager()
        loscarAwardsAdapter = AchievementsAdapter(
            onSeeMoreClicked = { interactor.openAchievementList(AchievementKind.LOSCAR_AWARDS) },
            onItemClicked = { interactor.openAchievement(it) }
        )
        loscarAwardsRecyclerView.adapter = loscarAwardsAdapter
    }

    /**
     * Same wiring as the first category, with 8 dp spacing and the LORD_OF_TIME kind.
     */
    private fun configureLordOfTime() {
        lordOfTimeContainer = findViewById(R.id.lordOfTimeContainer)
        lordOfTimeContainer.setOnHeaderClickListener { interactor.openAchievementList(AchievementKind.LORD_OF_TIME) }
        lordOfTimeRecyclerView = findViewById(R.id.lordOfTimeRecyclerView)
        lordOfTimeRecyclerView.addItemDecoration(getItemDecoration(horizontalSpacing = 8))
        lordOfTimeRecyclerView.layoutManager = getLinearLayoutManager()
        lordOfTimeAdapter = AchievementsAdapter(
            onSeeMoreClicked = { interactor.openAchievementList(AchievementKind.LORD_OF_TIME) },
            onItemClicked = { interactor.openAchievement(it) }
        )
        lordOfTimeRecyclerView.adapter = lordOfTimeAdapter
    }

    /**
     * Same wiring, with the PRONUNCIATION_GURU kind.
     */
    private fun configurePronunciationGuru() {
        pronunciationGuruContainer = findViewById(R.id.pronunciationGuruContainer)
        pronunciationGuruContainer.setOnHeaderClickListener { interactor.openAchievementList(AchievementKind.PRONUNCIATION_GURU) }
        pronunciationGuruRecyclerView = findViewById(R.id.pronunciationGuruRecyclerView)
        pronunciationGuruRecyclerView.addItemDecoration(getItemDecoration(horizontalSpacing = 8))
        pronunciationGuruRecyclerView.layoutManager = getLinearLayoutManager()
        pronunciationGuruAdapter = AchievementsAdapter(
            onSeeMoreClicked = { interactor.openAchievementList(AchievementKind.PRONUNCIATION_GURU) },
            onItemClicked = { interactor.openAchievement(it) }
        )
        pronunciationGuruRecyclerView.adapter = pronunciationGuruAdapter
    }

    /**
     * Same wiring, with the SPEAKING_MASTER kind.
     */
    private fun configureSpeakingMaster() {
        speakingMasterContainer = findViewById(R.id.speakingMasterContainer)
        speakingMasterContainer.setOnHeaderClickListener { interactor.openAchievementList(AchievementKind.SPEAKING_MASTER) }
        speakingMasterRecyclerView = findViewById(R.id.speakingMasterRecyclerView)
        speakingMasterRecyclerView.addItemDecoration(getItemDecoration(horizontalSpacing = 8))
        speakingMasterRecyclerView.layoutManager = getLinearLayoutManager()
        speakingMasterAdapter = AchievementsAdapter(
            onSeeMoreClicked = { interactor.openAchievementList(AchievementKind.SPEAKING_MASTER) },
            onItemClicked = { interactor.openAchievement(it) }
        )
        speakingMasterRecyclerView.adapter = speakingMasterAdapter
    }

    /**
     * Same wiring; note that the enum constant used here is STREAKS_POWER.
     */
    private fun configureStreakPower() {
        streakPowerContainer = findViewById(R.id.streakPowerContainer)
        streakPowerContainer.setOnHeaderClickListener { interactor.openAchievementList(AchievementKind.STREAKS_POWER) }
        streakPowerRecyclerView = findViewById(R.id.streakPowerRecyclerView)
        streakPowerRecyclerView.addItemDecoration(getItemDecoration(horizontalSpacing = 8))
        streakPowerRecyclerView.layoutManager = getLinearLayoutManager()
        streakPowerAdapter = AchievementsAdapter(
            onSeeMoreClicked = { interactor.openAchievementList(AchievementKind.STREAKS_POWER) },
            onItemClicked = { interactor.openAchievement(it) }
        )
        streakPowerRecyclerView.adapter = streakPowerAdapter
    }

    /**
     * Builds a new instance on each call because a LayoutManager can be attached to only one
     * RecyclerView.
     */
    private fun getLinearLayoutManager(): LinearLayoutManager =
        LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)

    /**
     * The spacing is given in dp and converted to pixels against this activity's display metrics,
     * so the gaps look the same across screen densities.
     */
    private fun getItemDecoration(horizontalSpacing: Int): RecyclerViewSpacerItemDecoration =
        RecyclerViewSpacerItemDecoration(
            horizontalSpacing = UIHelper.dip2px(this, horizontalSpacing.toFloat())
        )

    /**
     * The only place where the interactor and router are assigned.
     */
    fun configure(interactor: MyProgressInteractorInput, router: MyProgressRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    override fun displayLoaderState(visible: Boolean) {
        // GONE also frees the loader's space in the layout, unlike INVISIBLE.
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun displaySettings(){
        router.openSettings()
    }

    /**
     * Besides toggling the two login buttons, it restyles the favorites button. Anonymous users
     * get the plain background and a chevron, and signed-in users get the highlighted background
     * and a different arrow. The favorites layout must contain a view with id arrowIcon, or the
     * chained call fails on null.
     */
    override fun displayLoginButtons(isAnonymousUser: Boolean) {
        if (isAnonymousUser) {
            loginButtonTop.visibility = View.VISIBLE
            loginButtonBottom.visibility = View.VISIBLE
            favoritesButton.setBackgroundResource(R.drawable.bg_my_progress_login_button)
            favoritesButton.findViewById<ImageView>(R.id.arrowIcon)
                .setImageResource(R.drawable.ic_chevron_right)
        } else {
            loginButtonTop.visibility = View.GONE
            loginButtonBottom.visibility = View.GONE
            favoritesButton.setBackgroundResource(R.drawable.bg_my_progress_login_button_highlighted)
            favoritesButton.findViewById<ImageView>(R.id.arrowIcon)
                .setImageResource(R.drawable.ic_next_episode_icon)
        }
    }

    override fun displayUserStreak(streaksCount: Int,
                                   freezeCount: Int,
                                   streaks: List<StreakData>,
                                   challengeStreaksDays: List<Int>,
                                   challengeStreaksProgress: Int) {
        // Passed through unchanged; the streak component does all the rendering.
        usersStreak.setData(streaksCount,
            freezeCount,
            streaks,
            challengeStreaksDays,
            challengeStreaksProgress
        )
    }

    override fun displayActivityTime(time: Int) {
        // Shown as a bare number with no unit formatting, so 125 appears as "125".
        activityTime.setData(time.toString())
    }

    override fun displayUniqueWordsSpoken(wordStatisticData: WordStatisticData) {
        uniqueWordsSpoken.setData(wordStatisticData)
    }

    override fun displayWordsSpoken(wordsCount: Int) {
        wordsSpoken.setData(wordsCount.toString())
    }

    /**
     * Submits first and then schedules the delayed scroll to the in-progress item.
     */
    override fun displayLoscarAwards(loscarAwardsItems: List<AchievementItem>) {
        loscarAwardsAdapter.submitList(loscarAwardsItems)
        smoothScrollToPosition(loscarAwardsRecyclerView, loscarAwardsAdapter.getInProgressItemPosition())
    }

    /**
     * The caller evaluates the position before the 300 ms delay, so the scroll goes to the index
     * that was valid at call time. If the layout manager is not a LinearLayoutManager, the safe
     * cast yields null and nothing scrolls.
     */
    private fun smoothScrollToPosition(recyclerView: RecyclerView, position: Int) {
        val smoothScroller = object : LinearSmoothScroller(this) {
            // SNAP_TO_START lines up the target item's start edge with the list's start edge,
            // rather than stopping as soon as the item is visible.
            override fun getHorizontalSnapPreference(): Int = SNAP_TO_START

            override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
                // This is four times slower than LinearSmoothScroller's default of 25 ms per inch.
                // At 480 dpi it gives about 0.21 ms per pixel, so a 1000 px scroll takes about 208
                // ms.
                return 100f / displayMetrics.densityDpi
            }
        }
        // A new scroller is built on each call. Starting one cancels any smooth scroll already
        // running on that RecyclerView, so the latest call wins.
        recyclerView.postDelayed({
            smoothScroller.targetPosition = position
            (recyclerView.layoutManager as? LinearLayoutManager)?.startSmoothScroll(smoothScroller)
        }, 300L)
    }

    /**
     * Like the other display methods that only delegate, this one hands navigation to the router
     * without touching any views.
     */
    override fun displayCourse(courseId: Int) {
        router.openCourse(courseId)
    }

    /**
     * The items are typed only as Parcelable here and are passed to the router as they are.
     */
    override fun displayAchievementsList(achievements: List<Parcelable>) {
        router.openAchievementsList(achievements)
    }

    override fun displayLordOfTime(lordOfTimeItems: List<AchievementItem>) {
        lordOfTimeAdapter.submitList(lordOfTimeItems)
        smoothScrollToPosition(lordOfTimeRecyclerView, lordOfTimeAdapter.getInProgressItemPosition())
    }

    override fun displayPronunciationGuru(pronunciationGuruItems: List<AchievementItem>) {
        pronunciationGuruAdapter.submitList(pronunciationGuruItems)
        smoothScrollToPosition(pronunciationGuruRecyclerView, pronunciationGuruAdapter.getInProgressItemPosition())
    }

    override fun displaySpeakingMaster(speakingMasterItems: List<AchievementItem>) {
        speakingMasterAdapter.submitList(speakingMasterItems)
        smoothScrollToPosition(speakingMasterRecyclerView, speakingMasterAdapter.getInProgressItemPosition())
    }

    override fun displayStreakPower(streakPowerItems: List<AchievementItem>) {
        streakPowerAdapter.submitList(streakPowerItems)
        smoothScrollToPosition(streakPowerRecyclerView, streakPowerAdapter.getInProgressItemPosition())
    }

    /**
     * The isNew flag comes from the interactor and is forwarded along with the item.
     */
    override fun displayAchievement(item: AchievementItem, isNew: Boolean) {
        router.openAchievement(item, isNew)
    }

    companion object {
        /**
         * Public so other code can refer to the same extra name this screen uses.
         */
        const val SCROLL_TO_STREAK_EXTRA = "SCROLL_TO_STREAK_EXTRA"
    }

    /**
     * Measuring is possible only after layout. If the scroll view is laid out and has no pending
     * layout request, the streak's offset is read right away; otherwise the measurement waits for
     * the next layout change. The target stops 16 dp above the streak component: if the streak
     * sits 900 px down and 16 dp converts to 48 px, the view scrolls to y 852.
     */
    override fun displayScrollToStreak() {
        if (contentScrollView.isLaidOut && !contentScrollView.isLayoutRequested) {
            val relativeTop = UIHelper.getRelativeTop(usersStreak, contentScrollView)
            contentScrollView.smoothScrollTo(0, relativeTop - UIHelper.dip2px(this, 16f))
        } else {
            // Wait for the first layout pass before measuring the streak position
            contentScrollView.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, left: Int, top: Int, right: Int, bottom: Int,
                    oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
                ) {
                    // Removed first, so later layout passes do not scroll the view again; the
                    // listener runs only once.
                    v.removeOnLayoutChangeListener(this)
                    val relativeTop = UIHelper.getRelativeTop(usersStreak, contentScrollView)
                    // The qualified this is needed because a plain this inside the anonymous
                    // object refers to the listener, not the Context.
                    contentScrollView.smoothScrollTo(0, relativeTop - UIHelper.dip2px(this@MyProgressActivity, 16f))
                }
            })
        }
    }

    override fun displayShareStreak(currentStreakCount: Int) {
        // The count is forwarded as given, with no rendering here.
        router.openShareStreak(currentStreakCount)
    }

    override fun displayStreakDayCompleted(streakProgress: StreakProgress) {
        router.openStreakDayCompleted(streakProgress)
    }

    override fun displayUserStreakIconButtonShow(iconResId: Int) {
        // The icon resource comes from the interactor; the component only shows it on its button.
        usersStreak.showIconButton(iconResId)
    }

    override fun displayUserStreakIconButtonHide() {
        usersStreak.hideIconButton()
    }

    /**
     * Only the highest available icon number is passed; choosing the icon happens in the modal,
     * which reports back through the fragment result listener set up in configureView.
     */
    override fun displayIconChangeModal(lastAvailableIconNumber: Int) {
        router.openIconChangeModal(lastAvailableIconNumber)
    }

    override fun displayFavoritesButton(favoritesCount: Int) {
        // Shown as a plain number, so zero appears as "0".
        favoritesCountTextView.text = favoritesCount.toString()
    }

    override fun displayFavoritesList() {
        router.openFavoritesList()
    }

    override fun displayClose() {
        router.close()
    }

    /**
     * The interactor is notified first, then all five lists are scrolled again to their
     * in-progress items. Positions are read from the adapters as they are at this moment, so on
     * the first resume they reflect whatever has been submitted so far.
     */
    override fun onResume() {
        super.onResume()

        interactor.onResume()
        smoothScrollToPosition(loscarAwardsRecyclerView, loscarAwardsAdapter.getInProgressItemPosition())
        smoothScrollToPosition(lordOfTimeRecyclerView, lordOfTimeAdapter.getInProgressItemPosition())
        smoothScrollToPosition(pronunciationGuruRecyclerView, pronunciationGuruAdapter.getInProgressItemPosition())
        smoothScrollToPosition(speakingMasterRecyclerView, speakingMasterAdapter.getInProgressItemPosition())
        smoothScrollToPosition(streakPowerRecyclerView, streakPowerAdapter.getInProgressItemPosition())
    }
}
