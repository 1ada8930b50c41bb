/*
 * Shows a subscription paywall in one of three modes (full price with or without a free trial,
 * special offer, or one-time best offer), then a success screen after purchase. The activity is a
 * passive view: onCreate binds the views, forwards every click and fragment result to the
 * interactor, and the interactor calls back through the PaywallActivityInput display methods.
 * Muted, looping ExoPlayer instances are kept in videoPlayersStates. Scrolling and later onStart
 * calls play the players whose surface is on screen and pause the rest, onStop pauses all of them,
 * and the success screen or onDestroy releases them. The plan options modal is built by the
 * offer-data callbacks, shown or dismissed on request, and its choices return through fragment
 * result listeners.
 */
package com.alralia.alralia.modules.paywall.activity

import android.content.DialogInterface
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.TypedValue
import android.view.Gravity
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.alralia.alralia.R
import com.alralia.alralia.components.AutoScrollingImageView
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.screenSize
import com.alralia.alralia.extensions.isVisibleOnScreen
import com.alralia.alralia.extensions.strikeThrough
import com.alralia.alralia.helpers.CountDownTimerHelper
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.paywall.PaywallConfigurator
import com.alralia.alralia.modules.paywall.components.PaywallOptionsModal
import com.alralia.alralia.modules.paywall.interactor.PaywallInteractorInput
import com.alralia.alralia.modules.paywall.model.OfferDuration
import com.alralia.alralia.modules.paywall.router.PaywallRouterInput

/**
 * Implements the callbacks the interactor uses to change the screen; all state the view needs is
 * set through those calls, not read back from the interactor.
 */
class PaywallActivity : LocalizedActivity(), PaywallActivityInput {
    /**
     * Intent keys and a local broadcast action; the action string is the one sent by
     * displayFirstPaywallClosedBroadcast.
     */
    companion object {
        const val ACTIVITY_SOURCE_EXTRA = "ACTIVITY_SOURCE_EXTRA"
        const val EPISODE_NAME_EXTRA = "EPISODE_NAME_EXTRA"
        const val FIRST_PAYWALL_CLOSED_ACTION = "FIRST_PAYWALL_CLOSED_ACTION"
    }

    /**
     * Assigned through configure; they must be set before interactor.initialize runs in onCreate,
     * or reading them throws UninitializedPropertyAccessException.
     */
    private lateinit var interactor: PaywallInteractorInput
    private lateinit var router: PaywallRouterInput

    /**
     * Bound once in configureView. Fields named Top are looked up inside paywallOfferScreen and
     * the matching Bottom ones inside paywallTrialGuideScreen, because both screens contain views
     * with the same ids.
     */
    private lateinit var backgroundVideoSurfaceView: SurfaceView
    private lateinit var backgroundVideoOverlay: View
    private lateinit var contentScrollView: ScrollView
    private lateinit var paywallOfferScreen: View
    private lateinit var paywallTrialGuideScreen: View
    private lateinit var fullPriceOfferScreen: View
    private lateinit var closeButton: ImageButton
    private lateinit var closeButtonTrialGuide: ImageButton
    private lateinit var fullPriceOfferTitle: TextView
    private lateinit var trialGuideTopContainer: View
    private lateinit var continueButtonTop: Button
    private lateinit var securedWithTopTextView: TextView
    private lateinit var priceTopTextView: TextView
    private lateinit var allPlansTopTextView: TextView
    private lateinit var termsTopTextView: TextView
    private lateinit var conditionsTopTextView: TextView
    private lateinit var bulletPointTopTextView: TextView
    private lateinit var learnMoreTextView: TextView

    private lateinit var paywallNextLevelScreen: View
    private lateinit var paywallVideoClipsScreen: View
    private lateinit var paywallPalmsAndStarsScreen: View

    /**
     * Feature preview surfaces; they get players only in the free-trial variant of
     * displayFullPriceOfferScreen.
     */
    private lateinit var interactiveVideoSurfaceView: SurfaceView
    private lateinit var pronunciationPracticeSurfaceView: SurfaceView
    private lateinit var speakingPracticeSurfaceView: SurfaceView

    private lateinit var continueButtonBottom: Button
    private lateinit var priceBottomTextView: TextView
    private lateinit var allPlansBottomTextView: TextView
    private lateinit var cancelAnytimeText: TextView

    private lateinit var specialOfferScreenBg: ImageView
    private lateinit var specialOfferScreen: View
    private lateinit var specialOfferTitle: TextView
    private lateinit var specialOfferBasePrice: TextView
    private lateinit var specialOfferPrice: TextView
    private lateinit var offerEndsView: TextView
    private lateinit var offerDiscountAnimation: AutoScrollingImageView
    private lateinit var loader: LinearLayout
    private lateinit var successScreen: ViewGroup
    private lateinit var successVideoView: VideoView
    private lateinit var startButton: Button

    /**
     * Drives the countdown text in offerEndsView; stopped in onDestroy.
     */
    private val offerTimer = CountDownTimerHelper()
    /**
     * Stays null until displayFullPriceOfferData or displaySpecialOfferData builds it, so the show
     * and hide methods do nothing before then.
     */
    private var paywallOptionsModal: PaywallOptionsModal? = null
    /**
     * Holds players in the order addVideoPlayer created them. It is emptied by
     * releaseBackgroundVideoPlayer, after which the scroll, onStart and onStop loops have nothing
     * to act on.
     */
    private val videoPlayersStates = arrayListOf<VideoPlayerState>()

    /**
     * Makes the first onStart skip updateVideoPlayersState, so initial playback is decided only by
     * the display methods.
     */
    private var isFirstStart = true

    /**
     * isPlaying is tracked here rather than read from the player, so updateVideoPlayersState acts
     * only when visibility changes and does not restart a clip that is already running.
     */
    private data class VideoPlayerState(
        val player: ExoPlayer,
        val surfaceView: SurfaceView,
        var isPlaying: Boolean = false
    )

    /**
     * The order matters: the layout must be inflated before findViewById, and
     * interactor.initialize comes last because its callbacks touch the bound views.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_paywall)

        /**
         * Expected to supply interactor and router through configure.
         */
        PaywallConfigurator.configure(this)
        configureView()
        interactor.initialize()
    }

    fun configure(interactor: PaywallInteractorInput, router: PaywallRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    /**
     * Binds every view and wires its listener to the interactor. Listeners read interactor only
     * when they fire, but onCreate still expects configure to have run first.
     */
    private fun configureView() {
        contentScrollView = findViewById(R.id.contentScrollView)
        // Each scroll step re-checks which video surfaces are visible, so off-screen clips pause
        // and newly visible ones restart from the beginning.
        contentScrollView.setOnScrollChangeListener { _, _, _, _, _ ->
            updateVideoPlayersState()
            interactor.onScroll()
        }

        paywallOfferScreen = findViewById(R.id.paywallOfferScreen)
        // The first page is forced to exactly one screen height, so learnMoreTextView's scroll by
        // screenSize.height lands on the start of the next section.
        val paywallOfferScreenLayoutParams = paywallOfferScreen.layoutParams
        paywallOfferScreenLayoutParams.height = screenSize.height
        paywallOfferScreen.layoutParams = paywallOfferScreenLayoutParams

        paywallNextLevelScreen = findViewById(R.id.paywallNextLevelScreen)

        paywallVideoClipsScreen = findViewById(R.id.paywallVideoClipsScreen)

        paywallPalmsAndStarsScreen = findViewById(R.id.paywallPalmsAndStarsScreen)

        paywallTrialGuideScreen = findViewById(R.id.paywallTrialGuideScreen)
        val paywallTrialGuideScreenLayoutParams = paywallTrialGuideScreen.layoutParams
        paywallTrialGuideScreenLayoutParams.height = screenSize.height
        paywallTrialGuideScreen.layoutParams = paywallTrialGuideScreenLayoutParams

        fullPriceOfferScreen = findViewById(R.id.fullPriceOfferScreen)
        // The title view inside the offer screen carries the trial-guide id, but it is used here
        // as the full-price title.
        fullPriceOfferTitle = paywallOfferScreen.findViewById(R.id.paywallTrialGuideTitle)
        priceTopTextView = paywallOfferScreen.findViewById(R.id.priceTextView)
        trialGuideTopContainer = paywallOfferScreen.findViewById(R.id.trialGuideContainer)
        securedWithTopTextView = paywallOfferScreen.findViewById(R.id.securedWithTextView)

        backgroundVideoSurfaceView = findViewById(R.id.backgroundVideoSurfaceView)
        backgroundVideoOverlay = findViewById(R.id.backgroundVideoOverlay)

        specialOfferScreenBg = findViewById(R.id.specialOfferScreenBg)
        specialOfferScreen = findViewById(R.id.specialOfferScreen)
        specialOfferTitle = findViewById(R.id.specialOfferTitle)
        specialOfferBasePrice = findViewById(R.id.specialOfferBasePrice)
        // The pre-discount price is always shown struck through.
        specialOfferBasePrice.strikeThrough()
        specialOfferPrice = findViewById(R.id.specialOfferPrice)
        offerEndsView = findViewById(R.id.offerEndsView)
        offerDiscountAnimation = findViewById(R.id.offerDiscountAnimation)

        closeButton = findViewById(R.id.closeButton)
        // Both close buttons go to closeButtonClick; the interactor decides whether to close,
        // confirm or show another offer.
        closeButton.setOnClickListener {
            interactor.closeButtonClick()
        }

        closeButtonTrialGuide = findViewById(R.id.closeButtonTrialGuide)
        closeButtonTrialGuide.setOnClickListener {
            interactor.closeButtonClick()
        }

        continueButtonTop = paywallOfferScreen.findViewById(R.id.continueButton)
        // Resets the offer duration before paying. The modal's CONTINUE_RESULT_KEY listener below
        // skips this step and pays with whatever duration the interactor currently holds.
        continueButtonTop.setOnClickListener {
            interactor.resetOfferDuration()
            interactor.requestPayment(this)
        }

        allPlansTopTextView = paywallOfferScreen.findViewById(R.id.allPlansTextView)
        allPlansTopTextView.setOnClickListener {
            interactor.requestPaywallOptionsModal()
        }

        termsTopTextView = paywallOfferScreen.findViewById(R.id.termsTextView)
        termsTopTextView.setOnClickListener {
            interactor.requestTermsAndConditions()
        }

        conditionsTopTextView = paywallOfferScreen.findViewById(R.id.conditionsTextView)
        conditionsTopTextView.setOnClickListener {
            interactor.requestPrivacyPolicy()
        }

        bulletPointTopTextView = paywallOfferScreen.findViewById(R.id.bulletPointTextView)

        learnMoreTextView = paywallOfferScreen.findViewById(R.id.learnMoreTextView)
        learnMoreTextView.setOnClickListener {
            // Scrolls down by exactly one screen height, the fixed height given to
            // paywallOfferScreen above.
            contentScrollView.smoothScrollTo(0, screenSize.height)
        }

        interactiveVideoSurfaceView = findViewById(R.id.interactiveVideoSurfaceView)
        pronunciationPracticeSurfaceView = findViewById(R.id.pronunciationPracticeSurfaceView)
        speakingPracticeSurfaceView = findViewById(R.id.speakingPracticeSurfaceView)

        // Uses the same ids as the top controls, but searched inside the trial guide screen, so
        // these are its own copies.
        continueButtonBottom = paywallTrialGuideScreen.findViewById(R.id.continueButton)
        continueButtonBottom.setOnClickListener {
            interactor.resetOfferDuration()
            interactor.requestPayment(this)
        }

        priceBottomTextView = paywallTrialGuideScreen.findViewById(R.id.priceTextView)

        allPlansBottomTextView = paywallTrialGuideScreen.findViewById(R.id.allPlansTextView)
        allPlansBottomTextView.setOnClickListener {
            interactor.requestPaywallOptionsModal()
        }

        cancelAnytimeText = paywallTrialGuideScreen.findViewById(R.id.cancelAnytimeText)

        // These listeners are attached without keeping the views in fields, because nothing else
        // changes them later.
        paywallTrialGuideScreen.findViewById<TextView>(R.id.termsTextView).setOnClickListener {
            interactor.requestTermsAndConditions()
        }

        paywallTrialGuideScreen.findViewById<TextView>(R.id.conditionsTextView).setOnClickListener {
            interactor.requestPrivacyPolicy()
        }

        loader = findViewById(R.id.loader)

        // The start button and the end of the success video both lead to interactor.close.
        successScreen = findViewById<ViewGroup>(R.id.successScreen)
        startButton = successScreen.findViewById(R.id.startButton)
        startButton.setOnClickListener {
            interactor.close()
        }

        successVideoView = successScreen.findViewById(R.id.successVideoView)
        // On a playback error the video and loader are hidden, leaving the start button to close
        // the screen. Returning false lets VideoView go on with its default error handling.
        successVideoView.setOnErrorListener { _, _, _ ->
            successVideoView.visibility = View.GONE
            loader.visibility = View.GONE
            false
        }
        // Pauses on the last frame before closing.
        successVideoView.setOnCompletionListener {
            successVideoView.pause()
            interactor.close()
        }
        successVideoView.setOnPreparedListener(this::onSuccessVideoPrepared)

        // Results posted under these keys by the options modal come back here. A missing or
        // wrongly typed duration falls back to OfferDuration.ANNUAL.
        supportFragmentManager.setFragmentResultListener(
            "OFFER_DURATION_RESULT_KEY",
            this
        ) { _, bundle ->
            val offerDuration =
                (bundle.getSerializable("OFFER_DURATION_PARAM") as? OfferDuration)
                    ?: OfferDuration.ANNUAL
            interactor.requestOfferByDuration(offerDuration)
        }
        supportFragmentManager.setFragmentResultListener(
            "TERMS_RESULT_KEY",
            this
        ) { _, _ ->
            interactor.requestTermsAndConditions()
        }
        supportFragmentManager.setFragmentResultListener(
            "PRIVACY_RESULT_KEY",
            this
        ) { _, _ ->
            interactor.requestPrivacyPolicy()
        }
        // Pays without resetOfferDuration, so a duration chosen in the modal through
        // OFFER_DURATION_RESULT_KEY stays in effect.
        supportFragmentManager.setFragmentResultListener(
            "CONTINUE_RESULT_KEY",
            this
        ) { _, _ ->
            interactor.requestPayment(this)
        }
    }

    /**
     * Scales the view so the video fills it in both directions and crops the overflow. The ratio
     * is the video's aspect divided by the view's. For example, a 1080x1920 clip (0.5625) in a
     * 1080x2340 view (0.4615) gives about 1.22, so scaleX becomes 1.22. A ratio below 1 stretches
     * Y by its inverse instead.
     */
    private fun onSuccessVideoPrepared(mp: MediaPlayer) {
        val videoWidth = mp.videoWidth
        val videoHeight = mp.videoHeight
        var videoProportion = videoWidth.toFloat() / videoHeight.toFloat()
        val screenWidth = successVideoView.width.toFloat()
        val screenHeight = successVideoView.height.toFloat()
        val screenProportion = screenWidth / screenHeight

        videoProportion /= screenProportion
        if (videoProportion >= 1f) {
            successVideoView.scaleX = videoProportion
        } else {
            successVideoView.scaleY = 1 / videoProportion
        }

        // The guard prevents calling start again on a video that is already playing; the loader is
        // hidden only once playback can begin.
        if (!successVideoView.isPlaying) {
            successVideoView.start()
        }
        loader.visibility = View.GONE
    }

    override fun displayLoaderState(visible: Boolean) {
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * Hides the special-offer layers first, since the offer screens share one layout. With a
     * trial, the three feature players are prepared but paused, and they start only when
     * updateVideoPlayersState sees their surfaces on screen. Without a trial, the background clip
     * plays at once and the layout collapses to a single page.
     */
    override fun displayFullPriceOfferScreen(isFreeTrialAvailable: Boolean) {
        specialOfferScreenBg.visibility = View.GONE
        specialOfferScreen.visibility = View.GONE

        if (isFreeTrialAvailable) {
            termsTopTextView.visibility = View.GONE
            conditionsTopTextView.visibility = View.GONE
            bulletPointTopTextView.visibility = View.GONE
            fullPriceOfferTitle.setText(R.string.paywall_free_trial_guide)

            addVideoPlayer(interactiveVideoSurfaceView, R.raw.paywall_episodes_video)
            addVideoPlayer(pronunciationPracticeSurfaceView, R.raw.paywall_pronunciation_video)
            addVideoPlayer(speakingPracticeSurfaceView, R.raw.paywall_chats_video)
        } else {
            trialGuideTopContainer.visibility = View.GONE
            securedWithTopTextView.visibility = View.GONE
            fullPriceOfferTitle.setText(R.string.common_subscribe)
            closeButton.setImageResource(R.drawable.ic_close)

            addVideoPlayer(backgroundVideoSurfaceView, R.raw.paywall_background_video)
            // In this branch this is the background player, provided no players were added
            // earlier; it is started directly because no scroll event will trigger it.
            videoPlayersStates.firstOrNull()?.let {
                it.player.play()
                it.isPlaying = true
            }

            val fullPriceOfferScreenLayoutParams =
                fullPriceOfferScreen.layoutParams as ConstraintLayout.LayoutParams
            // Drops the top constraint so the offer block is placed only by its remaining
            // constraints instead of being pinned to the top.
            fullPriceOfferScreenLayoutParams.topToTop = ConstraintLayout.LayoutParams.UNSET
            fullPriceOfferScreen.layoutParams = fullPriceOfferScreenLayoutParams

            val fullPriceOfferTitleLayoutParams =
                fullPriceOfferTitle.layoutParams as ViewGroup.MarginLayoutParams
            // Margins are given in dp and converted to pixels for the current density.
            fullPriceOfferTitleLayoutParams.bottomMargin = UIHelper.dip2px(this, 32f)
            fullPriceOfferTitle.layoutParams = fullPriceOfferTitleLayoutParams

            val priceTopTextViewtLayoutParams =
                priceTopTextView.layoutParams as ViewGroup.MarginLayoutParams
            priceTopTextViewtLayoutParams.bottomMargin = UIHelper.dip2px(this, 40f)
            priceTopTextView.layoutParams = priceTopTextViewtLayoutParams

            hideLongPaywallScreens()
        }
    }

    /**
     * Collapses the long scrolling paywall into a single screen. The learn-more link is hidden
     * too, since the section it scrolls to is gone.
     */
    private fun hideLongPaywallScreens() {
        learnMoreTextView.visibility = View.GONE
        paywallNextLevelScreen.visibility = View.GONE
        paywallVideoClipsScreen.visibility = View.GONE
        paywallPalmsAndStarsScreen.visibility = View.GONE
        paywallTrialGuideScreen.visibility = View.GONE

        val contentScrollViewParams = contentScrollView.layoutParams
        contentScrollViewParams.height = screenSize.height
        contentScrollView.layoutParams = contentScrollViewParams
    }

    /**
     * Builds an android.resource URI whose path is the numeric raw resource id, with no package
     * authority. Each player loops a single muted item and is prepared with playWhenReady off, so
     * nothing plays until play is called. Every player created here must later be released through
     * releaseBackgroundVideoPlayer.
     */
    private fun addVideoPlayer(surfaceView: SurfaceView, videoResId: Int) {
        val mediaItem =
            MediaItem.fromUri(
                Uri.Builder().scheme("android.resource")
                    .path("$videoResId")
                    .build()
            )
        val exoPlayer = ExoPlayer.Builder(this).build()
        exoPlayer.setVideoSurfaceView(surfaceView)
        exoPlayer.repeatMode = Player.REPEAT_MODE_ONE
        exoPlayer.playWhenReady = false
        exoPlayer.volume = 0f
        exoPlayer.setMediaItem(mediaItem)
        exoPlayer.prepare()
        videoPlayersStates.add(VideoPlayerState(exoPlayer, surfaceView))
    }

    /**
     * Differs from displayBestOfferScreen only in title, background image and the all-plans link,
     * which stays visible here.
     */
    override fun displaySpecialOfferScreen() {
        showSpecialAndBestOffersCommonUI()
        specialOfferTitle.setText(R.string.paywall_special_offer_for_you)
        specialOfferScreenBg.setImageResource(R.drawable.paywall_special_offer_bg)
        allPlansTopTextView.visibility = View.VISIBLE
    }

    /**
     * The one-time offer hides the all-plans link, so the user cannot switch plans from this
     * screen.
     */
    override fun displayBestOfferScreen() {
        showSpecialAndBestOffersCommonUI()
        specialOfferTitle.setText(R.string.paywall_one_time_offer)
        specialOfferScreenBg.setImageResource(R.drawable.paywall_best_offer_bg)
        allPlansTopTextView.visibility = View.GONE
    }

    /**
     * offerEndsView starts hidden and appears only once displayOfferTimer is called.
     */
    private fun showSpecialAndBestOffersCommonUI() {
        hideLongPaywallScreens()
        backgroundVideoSurfaceView.visibility = View.GONE
        backgroundVideoOverlay.visibility = View.GONE
        fullPriceOfferScreen.visibility = View.GONE

        offerEndsView.visibility = View.GONE
        specialOfferScreenBg.visibility = View.VISIBLE
        specialOfferScreen.visibility = View.VISIBLE
        continueButtonTop.setText(R.string.common_continue)
    }

    /**
     * Each tick rebuilds the label from the hours, minutes and seconds the helper passes, joined
     * with colons. When warningColor is set, the first occurrence of that time text inside the
     * localized label is colored red. The remaining time is measured against the wall clock at the
     * moment of the call.
     */
    override fun displayOfferTimer(expiresMillis: Long) {
        offerEndsView.visibility = View.VISIBLE
        offerTimer.setOnTickListener { hours, minutes, seconds, warningColor ->
            val timerValue = "$hours:$minutes:$seconds"
            val formattedValue = getString(
                R.string.screen_winback_paywall_timer_label,
                timerValue
            )
            val formattedText = SpannableString(formattedValue)

            if (warningColor) {
                val timerValueStartIndex = formattedText.indexOf(timerValue)
                formattedText.setSpan(
                    ForegroundColorSpan(
                        ContextCompat.getColor(this, R.color.warnings_red)
                    ),
                    timerValueStartIndex,
                    timerValueStartIndex + timerValue.length,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
            offerEndsView.setText(formattedText, TextView.BufferType.SPANNABLE)
        }
        val millisUntilFinished = expiresMillis - System.currentTimeMillis()
        offerTimer.start(millisUntilFinished, 1800000L)
    }

    /**
     * Builds the plan modal with an empty base price and the special flag off, then fills both
     * price labels with the same text. With a trial, for example 7 days, the text becomes the
     * localized "7 days free" part followed by "then <price> / <year word>", and both the first
     * part and the first occurrence of the annual price are recolored. Without a trial, the
     * per-year and per-month prices go into paywall_price_full.
     */
    override fun displayFullPriceOfferData(
        shortOfferMonths: Int,
        shortOfferPrice: String,
        shortOfferPricePerMonth: String,
        longOfferPrice: String,
        longOfferPricePerMonth: String,
        longOfferTrialPeriod: Int,
        longSubscribeButtonText: Boolean
    ) {
        paywallOptionsModal = PaywallOptionsModal.newInstance(
            shortOfferMonths,
            shortOfferPrice,
            shortOfferPricePerMonth,
            longOfferPrice,
            "",
            longOfferPricePerMonth,
            longOfferTrialPeriod,
            false,
            longSubscribeButtonText
        )

        // Quantity 1 selects the singular unit word, so the suffix reads per one month or per one
        // year.
        val longOfferPricePerMonthFull =
            "$longOfferPricePerMonth / ${
                resources.getQuantityString(
                    R.plurals.common_plural_months_without_digits,
                    1
                )
            }"
        val longOfferPriceFull =
            "$longOfferPrice / ${
                resources.getQuantityString(
                    R.plurals.common_plural_years_without_digits,
                    1
                )
            }"

        if (longOfferTrialPeriod > 0) {
            val daysTrialLabel = resources.getQuantityString(
                R.plurals.common_plural_days,
                longOfferTrialPeriod,
                longOfferTrialPeriod
            )
            val firstPart = resources.getString(
                R.string.paywall_some_days_free, daysTrialLabel
            )
            val secondPart = resources.getString(
                R.string.paywall_then_price_per_period,
                longOfferPriceFull
            )
            val formattedValue = "$firstPart $secondPart"

            val formattedText = SpannableString(formattedValue)
            val firstPartStartIndex = formattedText.indexOf(firstPart)
            formattedText.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(this, R.color.text_label01)
                ),
                firstPartStartIndex,
                firstPartStartIndex + firstPart.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )

            // Searches the whole combined text for the annual price and recolors its first
            // occurrence.
            val secondPartStartIndex = formattedText.indexOf(longOfferPrice)
            formattedText.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(this, R.color.text_label01)),
                secondPartStartIndex,
                secondPartStartIndex + longOfferPrice.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            priceTopTextView.text = formattedText
            priceBottomTextView.text = formattedText
        } else {
            val priceAnnuallyFullText = resources.getString(
                R.string.paywall_price_full,
                longOfferPriceFull,
                longOfferPricePerMonthFull
            )
            priceTopTextView.text = priceAnnuallyFullText
            priceBottomTextView.text = priceAnnuallyFullText
        }
    }

    /**
     * The plural is chosen and formatted with trialPeriod. longText picks the longer button
     * template, and the same text goes on both continue buttons.
     */
    override fun displayFreeTrialContinueButton(trialPeriod: Int, longText: Boolean) {
        val trialDaysStr = resources.getQuantityString(
            R.plurals.common_plural_days,
            trialPeriod,
            trialPeriod
        )
        val text =
            if (longText) resources.getString(
                R.string.paywall_free_trial_purchase_button_long,
                trialDaysStr
            ) else resources.getString(
                R.string.paywall_free_trial_purchase_button,
                trialDaysStr
            )
        continueButtonTop.setText(text)
        continueButtonBottom.setText(text)
    }

    override fun displayNormalContinueButton() {
        // Only the top button's text size changes; the bottom button keeps its layout size.
        continueButtonTop.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
        continueButtonTop.setText(R.string.common_subscribe)
        continueButtonBottom.setText(R.string.common_subscribe)
    }

    override fun displayNormalCloseButtons() {
        closeButton.setImageResource(R.drawable.ic_close)
        closeButtonTrialGuide.visibility = View.VISIBLE
    }

    /**
     * The modal gets one short month priced at shortOfferPrice, used both as total and per-month
     * price, with no trial and the special flag on.
     */
    override fun displaySpecialOfferData(
        shortOfferPrice: String,
        longOfferPrice: String,
        longOfferBasePrice: String,
        longOfferPricePerMonth: String
    ) {
        paywallOptionsModal = PaywallOptionsModal.newInstance(
            1,
            shortOfferPrice,
            shortOfferPrice,
            longOfferPrice,
            longOfferBasePrice,
            longOfferPricePerMonth,
            0,
            true,
            false
        )
        setSpecialAndBestOffersPrices(longOfferPrice, longOfferBasePrice)
    }

    override fun displayBestOfferData(longOfferPrice: String, longOfferBasePrice: String) {
        setSpecialAndBestOffersPrices(longOfferPrice, longOfferBasePrice)
    }

    /**
     * Joins the price and year word with "/" and no spaces, unlike the " / " used on the
     * full-price screen.
     */
    private fun setSpecialAndBestOffersPrices(longOfferPrice: String, longOfferBasePrice: String) {
        val longOfferPriceText =
            "$longOfferPrice/${
                resources.getQuantityString(
                    R.plurals.common_plural_years_without_digits,
                    1
                )
            }"
        specialOfferPrice.setText(longOfferPriceText)
        specialOfferBasePrice.setText(longOfferBasePrice)
    }

    /**
     * Picks the largest threshold not above discount. For example, 33 gives the 30% image, 68
     * gives 65%, anything from 70 up gives 70%, and anything below 7, including zero or a negative
     * value, gives 5%. The animation plays only if the drawable loads.
     */
    override fun displayDiscountAnimation(discount: Int) {
        val drawableRes = when {
            discount >= 70 -> R.drawable.special_offer_70_percent_off
            discount >= 65 -> R.drawable.special_offer_65_percent_off
            discount >= 60 -> R.drawable.special_offer_60_percent_off
            discount >= 55 -> R.drawable.special_offer_55_percent_off
            discount >= 50 -> R.drawable.special_offer_50_percent_off
            discount >= 45 -> R.drawable.special_offer_45_percent_off
            discount >= 40 -> R.drawable.special_offer_40_percent_off
            discount >= 35 -> R.drawable.special_offer_35_percent_off
            discount >= 30 -> R.drawable.special_offer_30_percent_off
            discount >= 27 -> R.drawable.special_offer_27_percent_off
            discount >= 25 -> R.drawable.special_offer_25_percent_off
            discount >= 22 -> R.drawable.special_offer_22_percent_off
            discount >= 20 -> R.drawable.special_offer_20_percent_off
            discount >= 17 -> R.drawable.special_offer_17_percent_off
            discount >= 15 -> R.drawable.special_offer_15_percent_off
            discount >= 12 -> R.drawable.special_offer_12_percent_off
            discount >= 10 -> R.drawable.special_offer_10_percent_off
            discount >= 7 -> R.drawable.special_offer_7_percent_off
            else -> R.drawable.special_offer_5_percent_off
        }

        val drawable = AppCompatResources.getDrawable(this, drawableRes)
        if (drawable != null) {
            offerDiscountAnimation.setDrawable(drawable)
            offerDiscountAnimation.play()
        }
    }

    /**
     * Issues the payment request again in the same way the continue buttons do, without resetting
     * the duration.
     */
    override fun displayRepeatTap() {
        interactor.requestPayment(this)
    }

    /**
     * The isAdded check keeps the same fragment from being shown twice, which the FragmentManager
     * rejects. The offer duration is reset each time the modal opens.
     */
    override fun displayPaywallOptionsModal() {
        if (paywallOptionsModal?.isAdded != true) {
            interactor.resetOfferDuration()
            paywallOptionsModal?.show(supportFragmentManager, "PaywallOptionsModal")
        }
    }

    override fun hidePaywallOptions() {
        if (paywallOptionsModal?.isAdded == true) {
            paywallOptionsModal?.dismiss()
        }
    }

    override fun displayTermsAndConditions() {
        router.openTermsAndConditions()
    }

    override fun displayPrivacyPolicy() {
        router.openPrivacyPolicy()
    }

    /**
     * The dialog is not cancelable, so the user must tap a button. Only the positive button closes
     * the paywall; the negative one just dismisses the dialog.
     */
    override fun displayConfirmationAlert() {
        val alertDialog = AlertDialog.Builder(this, R.style.Dialog)
            .setMessage(R.string.paywall_one_time_offer_close_confirmation)
            .setCancelable(false)
            .setPositiveButton(
                R.string.paywall_close_the_discount
            ) { _, _ -> interactor.close() }
            .setNegativeButton(
                R.string.paywall_go_back
            ) { _, _ -> }
            .create()

        alertDialog.show()

        // AlertDialog buttons exist only after show, so the colors and centering are applied after
        // that call.
        alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE).apply {
            setTextColor(getColor(R.color.maya_blue))
            val layoutParams = layoutParams as LinearLayout.LayoutParams
            layoutParams.gravity = Gravity.CENTER
            this.layoutParams = layoutParams
        }
        alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).apply {
            setTextColor(getColor(R.color.bittersweet))
            val layoutParams = layoutParams as LinearLayout.LayoutParams
            layoutParams.gravity = Gravity.CENTER
            this.layoutParams = layoutParams
        }
    }

    /**
     * Releases every preview player before the success screen appears. With a URL, setVideoURI
     * starts preparing and onSuccessVideoPrepared starts playback. Without one, the start button
     * is the only way forward.
     */
    override fun displaySuccessScreen(successVideoUrl: String) {
        releaseBackgroundVideoPlayer()
        successScreen.visibility = View.VISIBLE

        if (successVideoUrl.isNotEmpty()) {
            successVideoView.setVideoURI(Uri.parse(successVideoUrl))
        } else {
            successVideoView.visibility = View.GONE
            loader.visibility = View.GONE
        }
    }

    override fun setActivityResult(result: Int) {
        setResult(result)
    }

    /**
     * The router performs the actual finish; any result must be set beforehand through
     * setActivityResult.
     */
    override fun closeActivity() {
        router.closeActivity()
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers inside this app process get it.
     */
    override fun displayFirstPaywallClosedBroadcast() {
        val intent = Intent(FIRST_PAYWALL_CLOSED_ACTION)
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    /**
     * Clearing isPlaying makes the next updateVideoPlayersState restart the visible clips from the
     * beginning.
     */
    override fun onStop() {
        super.onStop()
        videoPlayersStates.forEach { playerState ->
            playerState.player.pause()
            playerState.isPlaying = false
        }
    }

    /**
     * After the first start, returning to the screen re-evaluates which clips should play.
     */
    override fun onStart() {
        super.onStart()
        if (isFirstStart) isFirstStart = false
        else updateVideoPlayersState()
    }

    /**
     * Acts only on transitions. A clip that becomes visible is rewound to 0 and played, and one
     * that leaves the screen is paused.
     */
    private fun updateVideoPlayersState() {
        videoPlayersStates.forEach { playerState ->
            if (playerState.surfaceView.isVisibleOnScreen()) {
                if (!playerState.isPlaying) {
                    playerState.isPlaying = true
                    playerState.player.seekTo(0)
                    playerState.player.play()
                }
            } else if (playerState.isPlaying) {
                playerState.isPlaying = false
                playerState.player.pause()
            }
        }
    }

    /**
     * Stops the countdown so its tick listener no longer updates views after destruction, then
     * frees the players.
     */
    override fun onDestroy() {
        super.onDestroy()
        offerTimer.stop()
        releaseBackgroundVideoPlayer()
    }

    /**
     * Releases every player in the list, not only the background one, and clears the list so later
     * loops find nothing to touch.
     */
    private fun releaseBackgroundVideoPlayer() {
        videoPlayersStates.forEach { playerState ->
            playerState.player.stop()
            playerState.player.release()
            playerState.isPlaying = false
        }
        videoPlayersStates.clear()
    }

    // Back navigation is disabled on the paywall.
    override fun onBackPressed() {}
}
