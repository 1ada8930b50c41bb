/*
 * Hosts the app's four main tabs in a ViewPager2 that is kept in step with a bottom navigation
 * bar, and acts as the view side of a module that MainConfigurator wires up by passing an
 * interactor and a router to configure. User input (tab touches, badge taps, local broadcasts,
 * fragment results and new intents) is forwarded to the interactor. The interactor answers through
 * the MainActivityInput methods to show tabs, the loader, badges and update alerts, or has the
 * router open other screens. Listeners are set up in configureView before configure runs, but they
 * only touch the interactor when they fire. The tab order journey, speak, words, watch (positions
 * 0 to 3) is repeated in the page callback, in displayNavigationState and in the adapter, so all
 * three must change together.
 */
package com.alralia.alralia.modules.main.activity

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.alralia.alralia.R
import com.alralia.alralia.components.BitmapShaderTextView
import com.alralia.alralia.components.InnerNotificationBanner
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.getCurrentView
import com.alralia.alralia.extensions.openGooglePlayAppDetails
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.achievementaward.model.StreaksReachedGoalType
import com.alralia.alralia.modules.dailywords.widget.DailyWordsWidget
import com.alralia.alralia.modules.journey.fragment.JourneyFragment
import com.alralia.alralia.modules.journey.fragment.JourneyFragmentInput
import com.alralia.alralia.modules.main.MainConfigurator
import com.alralia.alralia.modules.main.components.GiftBadge
import com.alralia.alralia.modules.main.components.PaywallBadge
import com.alralia.alralia.modules.main.interactor.MainInteractorInput
import com.alralia.alralia.modules.main.model.TabItemState
import com.alralia.alralia.modules.main.router.MainRouterInput
import com.alralia.alralia.modules.paywall.model.PaywallType
import com.alralia.alralia.modules.speak.fragment.SpeakFragment
import com.alralia.alralia.modules.watch.fragment.WatchFragment
import com.alralia.alralia.modules.watch.fragment.WatchFragmentInput
import com.alralia.alralia.modules.words.fragment.WordsFragment
import com.alralia.alralia.modules.words.fragment.WordsFragmentInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.analytics.mixpanel.model.WidgetAppOpenedSource

class MainActivity : LocalizedActivity(), MainActivityInput {

    companion object {
        /**
         * Boolean extra read in onNewIntent: when true it asks for the journey tab and tracks a
         * streak widget open, unless email-link data or the words extra was present.
         */
        const val OPEN_JOURNEY_TAB_EXTRA = "OPEN_JOURNEY_TAB_EXTRA"
        /**
         * Checked before the journey extra, so an intent with both set opens the words-to-learn
         * list.
         */
        const val OPEN_WORDS_TO_LEARN_EXTRA = "OPEN_WORDS_TO_LEARN_EXTRA"
        const val OPENED_FROM_ONBOARDING_LANGUAGES_EXTRA = "OPENED_FROM_ONBOARDING_LANGUAGES_EXTRA"
    }

    /**
     * Both are lateinit and set only by configure, so any use before MainConfigurator.configure
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var interactor: MainInteractorInput
    private lateinit var router: MainRouterInput

    /**
     * Handles the in-process streak award continue broadcast: a VIDEOS goal switches to the watch
     * tab, and any other type, including a missing extra, requests the streak progress screen.
     */
    private val broadcastReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action == "STREAK_AWARD_CONTINUE_ACTION") {
                // getSerializableExtra gives null when the extra is absent, and the nullable cast
                // lets that null fall through to the else branch.
                val streaksGoalType = intent.getSerializableExtra("STREAK_AWARD_TYPE") as StreaksReachedGoalType?
                if (streaksGoalType == StreaksReachedGoalType.VIDEOS) {
                    openWatch()
                } else {
                    interactor.requestMyProgressStreak()
                }
            }
        }
    }

    /**
     * Full-screen loader overlay; besides its own role, its GONE state gates haptic feedback on
     * page changes.
     */
    private lateinit var loader: View
    private lateinit var loaderTitle: BitmapShaderTextView
    private lateinit var loaderMessage: TextView
    private lateinit var loaderProgress: View

    private lateinit var bottomNavigation: BottomNavigationView
    private lateinit var container: ViewPager2
    /**
     * Created in displayTabs; reading it before that throws.
     */
    private lateinit var pagerAdapter: FragmentStateAdapter

    private lateinit var paywallBadge: PaywallBadge
    private lateinit var giftBadge: GiftBadge

    /**
     * 150 ms fades used only when displayNavigationState jumps to a different tab.
     */
    private lateinit var fadeOut: Animation
    private lateinit var fadeIn: Animation

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Views and listeners must exist before the interactor starts, because initialize can call
        // back into display methods right away.
        configureView()
        MainConfigurator.configure(this)
        interactor.initialize()
        trackAppNotificationEvent(intent)
    }

    fun configure(interactor: MainInteractorInput, router: MainRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        fadeOut = AnimationUtils.loadAnimation(this, android.R.anim.fade_out)
        fadeOut.duration = 150
        fadeIn = AnimationUtils.loadAnimation(this, android.R.anim.fade_in)
        fadeIn.duration = 150

        paywallBadge = findViewById(R.id.paywallBadge)
        paywallBadge.setOnClickListener {
            paywallBadge.performHapticFeedback()
            interactor.requestPaywall(Source.PAYWALL_BADGE)
        }

        paywallBadge.onTimeExpired {
            interactor.paywallBadgeTimeExpired()
        }

        giftBadge = findViewById(R.id.giftBadge)
        giftBadge.setOnClickListener {
            giftBadge.performHapticFeedback()
            interactor.requestGiftPurchaseScreen()
        }

        loader = findViewById(R.id.loader)
        loaderTitle = findViewById(R.id.loaderTitle)
        loaderMessage = findViewById(R.id.loaderMessage)
        loaderProgress = findViewById(R.id.loaderProgress)

        bottomNavigation = findViewById(R.id.bottomNavigation)
        container = findViewById(R.id.container)
        // With four pages and a limit of four, the pager keeps every tab page it has created
        // alive, so openWatch and openWordsToLearn can find those tab fragments among
        // supportFragmentManager.fragments.
        container.offscreenPageLimit = 4
        container.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // No vibration while the loader is visible, so the page reset done during loading
                // is silent.
                if (loader.visibility == View.GONE) {
                    container.performHapticFeedback()
                }

                // Keeps the bottom bar selection in line with the page for swipes and programmatic
                // jumps alike, since the touch listeners never select items themselves.
                when (position) {
                    0 -> bottomNavigation.selectedItemId = R.id.nav_journey
                    1 -> bottomNavigation.selectedItemId = R.id.nav_speak
                    2 -> bottomNavigation.selectedItemId = R.id.nav_words
                    3 -> bottomNavigation.selectedItemId = R.id.nav_watch
                }

                // Each page change closes any inner notification banner and refreshes the paywall
                // badge.
                InnerNotificationBanner.close()
                interactor.requestPaywallUpdate()
            }
        })

        // Touch listeners are used instead of a selection listener so that each tab tap goes
        // through the interactor.
        setBottomNavigationTouchListener(R.id.nav_journey, TabItemState.JOURNEY)
        setBottomNavigationTouchListener(R.id.nav_speak, TabItemState.SPEAK)
        setBottomNavigationTouchListener(R.id.nav_words, TabItemState.WORDS)
        setBottomNavigationTouchListener(R.id.nav_watch, TabItemState.WATCH)

        val intentFilter = IntentFilter()
        intentFilter.addAction("STREAK_AWARD_CONTINUE_ACTION")
        // Registered through LocalBroadcastManager, so only broadcasts sent inside this process
        // arrive; it is removed in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, intentFilter)

        // A child screen asks to continue to the paywall with the source it was opened from
        supportFragmentManager.setFragmentResultListener("CONTINUE_RESULT_KEY", this) { _, bundle ->
            val source = bundle.getSerializable("ACTIVITY_SOURCE_PARAM") as? Source ?: Source.UNKNOWN
            // A missing or non-Source value becomes Source.UNKNOWN, so the paywall is still
            // requested.
            interactor.requestPaywall(source)
        }
    }

    /**
     * Branch priority: email-link data first, then the words extra, then the journey extra,
     * otherwise an onboarding check; for example, data plus OPEN_JOURNEY_TAB_EXTRA only
     * authorizes.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        trackAppNotificationEvent(intent)
        val authorization: Uri? = intent.data
        val showJourneyTabExtra = intent.getBooleanExtra(OPEN_JOURNEY_TAB_EXTRA, false)
        val showWordsToLearnExtra = intent.getBooleanExtra(OPEN_WORDS_TO_LEARN_EXTRA, false)
        if (authorization != null) {
            // Detaching the adapter drops the tab pages while the link is authorized; displayTabs
            // has to attach a new adapter afterwards.
            container.adapter = null
            loader.visibility = View.VISIBLE
            displayLoaderTitle("", true)
            // An empty message cancels any running fade and blanks the text at once.
            displayLoaderMessage("")
            interactor.authorizeByEmailLink(authorization)
        } else if (showWordsToLearnExtra) {
            interactor.requestWordsToLearn()
            interactor.trackWidgetAppOpenedEvent(WidgetAppOpenedSource.PRACTICE)
        } else if (showJourneyTabExtra) {
            interactor.requestNavigationState(TabItemState.JOURNEY)
            interactor.trackWidgetAppOpenedEvent(WidgetAppOpenedSource.STREAK)
        } else {
            interactor.checkOnboardingOnNewIntent()
        }
    }

    override fun onResume() {
        super.onResume()
        // Each return to the foreground refreshes the paywall badge state and the daily words
        // widget.
        interactor.requestPaywallUpdate()
        interactor.requestDailyWidgetUpdate()
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so no broadcast reaches an activity that is being
        // destroyed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver)
        super.onDestroy()
    }

    private fun trackAppNotificationEvent(intent: Intent?) {
        if (intent != null && intent.extras != null) {
            // A missing key yields the empty default, and an empty text skips tracking.
            val notificationText = intent.extras!!.getString("notification_text", "")
            if (!TextUtils.isEmpty(notificationText)) {
                interactor.trackApplicationOpenedFromNotificationEvent(notificationText!!)
            }
        }
    }

    /**
     * Switches to the watch tab through the interactor, then scrolls the first WatchFragmentInput
     * found to the top; if that fragment has not been created yet, only the tab request happens.
     */
    private fun openWatch() {
        interactor.requestNavigationState(TabItemState.WATCH)

        for (fragment in supportFragmentManager.fragments) {
            if (fragment is WatchFragmentInput) {
                fragment.scrollToTop()
                break
            }
        }
    }

    /**
     * Same pattern as openWatch: requests the words tab, then tells the first WordsFragmentInput
     * found to show the words-to-learn list.
     */
    private fun openWordsToLearn() {
        interactor.requestNavigationState(TabItemState.WORDS)

        for (fragment in supportFragmentManager.fragments) {
            if (fragment is WordsFragmentInput) {
                fragment.displayWordsToLearn(true)
                break
            }
        }
    }

    /**
     * The listener returns true for every event, which consumes the touch so the bar's own item
     * selection never runs; only ACTION_UP asks the interactor for the tab, and the bar is then
     * updated by the page callback.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun setBottomNavigationTouchListener(@IdRes id: Int, state: TabItemState) {
        bottomNavigation.setItemOnTouchListener(id) { _: View, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_UP) {
                interactor.requestNavigationState(state)
            }
            true
        }
    }

    /**
     * Posted to the pager's queue; each call builds a fresh adapter and jumps to page 0 without a
     * scroll animation.
     */
    override fun displayTabs() {
        container.post {
            pagerAdapter = ScreenSlidePagerAdapter(this)
            container.adapter = pagerAdapter
            container.setCurrentItem(0, false)
        }
    }

    /**
     * Maps the state to a position, for example WORDS to 2. A different position fades out the
     * view given by getCurrentView, jumps there and fades in. The same position does nothing
     * except on journey, where the journey fragment re-shows its current position, or the post
     * exits if that fragment is not present.
     */
    override fun displayNavigationState(state: TabItemState) {
        container.post {
            val position = when (state) {
                TabItemState.JOURNEY -> 0
                TabItemState.SPEAK -> 1
                TabItemState.WORDS -> 2
                TabItemState.WATCH -> 3
            }
            if (position != container.currentItem) {
                container.getCurrentView()?.startAnimation(fadeOut)
                container.setCurrentItem(position, false)
                container.getCurrentView()?.startAnimation(fadeIn)
            } else if (position == 0) {
                // Selecting the already open journey tab scrolls it back to the current position
                (supportFragmentManager.fragments.firstOrNull { it is JourneyFragmentInput }
                        ?: return@post).let { (it as JourneyFragmentInput) }
                    .displayCurrentPosition()
            }
        }
    }

    override fun displayAuthorizedWithLink(email: String) {
        val handler = Handler(Looper.getMainLooper())
        // The success toast shows after a 100 ms delay on the main looper, with a fixed string
        // resource as its text.
        handler.postDelayed({
            Toast.makeText(this, this.resources.getString(R.string.screen_setting_auth_success), Toast.LENGTH_LONG)
                .show()
        }, 100)
    }

    override fun displayLanguageActivity() {
        router.openLanguageActivity()
    }

    override fun displayOnboardingActivity() {
        val handler = Handler(Looper.getMainLooper())
        // The onboarding screen opens 100 ms later on the main looper rather than inside the
        // current call.
        handler.postDelayed({
            router.openOnboardingActivity()
        }, 100)
    }

    override fun showLoader() {
        loader.visibility = View.VISIBLE
    }

    override fun hideLoader() {
        loader.visibility = View.GONE
        // Hiding also tells the interactor to stop the loader animation, so callers need only this
        // one call.
        interactor.stopLoaderAnimation()
    }

    override fun displayPaywall(source: Source) {
        router.openPaywall(source)
    }

    override fun displayWinbackOffer(source: Source, isFirstOffer: Boolean) {
        router.openWinbackOffer(source, isFirstOffer)
    }

    override fun showMinimalVersionAlert() {
        // Not cancelable, and the positive button's listener is replaced after show, so a tap
        // calls requestUpdate but leaves the dialog open.
        val alert = AlertDialog.Builder(this, R.style.Dialog)
            .setTitle(R.string.screen_start_update_fixed_critical_title)
            .setMessage(R.string.screen_start_update_fixed_critical_message)
            .setCancelable(false)
            .setPositiveButton(R.string.screen_start_update_button_update) { _, _ -> }
            .create()
        alert.show()
        // getButton is called after show, because the dialog creates its buttons only once it is
        // shown.
        val button = alert.getButton(AlertDialog.BUTTON_POSITIVE)
        button.setOnClickListener { interactor.requestUpdate() }
    }

    override fun showNewestVersionAlert() {
        // Same layout as the critical alert and the same message text, plus a not-now button that
        // dismisses the dialog and reports the check as handled.
        val alert = AlertDialog.Builder(this, R.style.Dialog)
            .setTitle(R.string.screen_start_update_new_version_title)
            .setMessage(R.string.screen_start_update_fixed_critical_message)
            .setCancelable(false)
            .setPositiveButton(R.string.screen_start_update_button_update) { _, _ -> }
            .setNegativeButton(R.string.screen_start_update_button_not_now) { _, _ ->
                interactor.updateStatusChecked()
            }
            .create()
        alert.show()
        val button = alert.getButton(AlertDialog.BUTTON_POSITIVE)
        button.setOnClickListener { interactor.requestUpdate() }
    }

    override fun openGooglePlayUpdatePage() {
        openGooglePlayAppDetails()
    }

    override fun displayLoaderTitle(title: String, showProgress: Boolean) {
        loaderTitle.text = title
        // A false showProgress never hides the progress view; nothing here sets it back to hidden.
        if (showProgress) {
            loaderProgress.visibility = View.VISIBLE
        }
    }

    override fun displayLoaderMessage(message: String) {
        // An empty message is applied at once; any other text fades out over 200 ms, is swapped
        // in, then fades in over 200 ms, about 400 ms in total.
        if (message.isEmpty()) {
            loaderMessage.animate().cancel()
            loaderMessage.text = message
        } else {
            loaderMessage.animate()
                .alpha(0f)
                .setDuration(200)
                .withLayer()
                .withEndAction {
                    loaderMessage.text = message
                    loaderMessage.animate()
                        .alpha(1f)
                        .setDuration(200)
                        .withLayer()
                        .start()
                }
                .start()
        }
    }

    override fun hidePaywallBadge() {
        paywallBadge.visibility = View.GONE
        // Resetting the data to NONE along with hiding the badge leaves no stale offer in it.
        paywallBadge.setData(PaywallType.NONE)
    }

    override fun showPaywallBadge(
        currentPaywallType: PaywallType,
        trialAvailable: Boolean,
        expirationMillis: Long,
        discount: Int
    ) {
        paywallBadge.visibility = View.VISIBLE
        paywallBadge.setData(currentPaywallType, trialAvailable, expirationMillis, discount)
    }

    override fun hideGiftBadge() {
        giftBadge.visibility = View.GONE
    }

    override fun showGiftBadge(image: String, text: String) {
        giftBadge.visibility = View.VISIBLE
        giftBadge.setData(image, text)
    }

    override fun paywallRequestedFromChildFragment(source: Source) {
        interactor.requestPaywall(source)
    }

    override fun displayGiftForYouModal(source: Source) {
        // The modal opens only while the activity is resumed; a request made in another state is
        // dropped here, not queued.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            router.openGiftForYouModal(source)
        }
    }

    override fun firstLoadCompleted() {
        interactor.firstLoadCompleted()
    }

    override fun displayMyProgressStreak() {
        router.openMyProgressStreak()
    }

    override fun displayMainActivityRestart() {
        router.restartMainActivity()
    }

    override fun displayWordsToLearn() {
        openWordsToLearn()
    }

    override fun displayDailyWidgetUpdate() {
        // Redraws the home-screen daily words widgets from this activity's context.
        DailyWordsWidget.redrawWidgets(this)
    }

    override fun displayGiftPurchaseScreen() {
        router.openGiftPurchaseScreen()
    }

    /**
     * Four fixed pages in the same order as the position maps; any position from 3 up returns a
     * WatchFragment.
     */
    private class ScreenSlidePagerAdapter(fa: FragmentActivity) : FragmentStateAdapter(fa) {
        override fun getItemCount(): Int = 4

        override fun createFragment(position: Int): Fragment {
            return when (position) {
                0 -> JourneyFragment()
                1 -> SpeakFragment()
                2 -> WordsFragment()
                else -> WatchFragment()
            }
        }
    }
}
