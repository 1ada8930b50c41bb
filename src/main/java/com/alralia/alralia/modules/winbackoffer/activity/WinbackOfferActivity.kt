/*
 * Runs the win-back offer flow as the view side of a module: it forwards taps and typing to the
 * interactor, and the interactor calls back through the WinbackOfferActivityInput methods to
 * change pages, fill text and show overlays. onCreate inflates the layout, hands the activity to
 * WinbackOfferConfigurator, binds every view and listener in configureView, and only then calls
 * interactor.initialize. The pager holds the start, feedback and subscription pages. A separate
 * success overlay plays an optional video. All navigation goes through the router, and the offer
 * countdown is stopped when the activity is destroyed.
 */
package com.alralia.alralia.modules.winbackoffer.activity

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.SpannableString
import android.text.Spanned
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.VideoView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.AutoScrollingImageView
import com.alralia.alralia.components.InnerNotificationBanner
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.PrivacyAndTermsComponent
import com.alralia.alralia.components.StaticViewPager
import com.alralia.alralia.extensions.hideKeyboard
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.helpers.CountDownTimerHelper
import com.alralia.alralia.modules.universalfeedback.adapters.UserComplaintReasonAdapter
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReasonItem
import com.alralia.alralia.modules.winbackoffer.WinbackOfferConfigurator
import com.alralia.alralia.modules.winbackoffer.interactor.WinbackOfferInteractorInput
import com.alralia.alralia.modules.winbackoffer.router.WinbackOfferRouterInput

class WinbackOfferActivity(): LocalizedActivity(), WinbackOfferActivityInput {

    // region == Constants ==
    companion object {
        const val ACTIVITY_SOURCE_EXTRA = "ACTIVITY_SOURCE_EXTRA"
        const val EPISODE_NAME_EXTRA = "EPISODE_NAME_EXTRA"
        const val IS_FIRST_OFFER_EXTRA = "IS_FIRST_OFFER_EXTRA"
    }
    // endregion

    // region == Private Properties ==
    private lateinit var interactor: WinbackOfferInteractorInput
    /**
     * Set only in configure; close, the privacy policy and the terms pages all go through it.
     */
    private lateinit var router: WinbackOfferRouterInput

    /**
     * The loader can be hidden from several places: displayLoaderState, a prepared video, a video
     * error, or an empty success video URL.
     */
    private lateinit var loader: View
    /**
     * displayFeedbackScreen selects child index 1 and displaySubscriptionScreen selects index 2,
     * so the pages must stay in start, feedback, subscription order.
     */
    private lateinit var viewPager: StaticViewPager
    private lateinit var winBackStartScreen: View
    private lateinit var winBackFeedbackScreen: View
    private lateinit var winBackSubscriptionScreen: View
    // feedback screen
    private lateinit var reasonsRecyclerView: RecyclerView
    /**
     * Filled only by displayCancellationReasons; its click callback passes the tapped item to the
     * interactor.
     */
    private lateinit var reasonAdapter: UserComplaintReasonAdapter
    /**
     * Whether this button is enabled is decided by the interactor through
     * displayFeedbackNextButtonState, not by this class.
     */
    private lateinit var feedbackNextButton: Button

    // subscription screen
    private lateinit var offerDiscountAnimation: AutoScrollingImageView
    private lateinit var fullPriceView: TextView
    private lateinit var pricePerWeekView: TextView
    private lateinit var offerEndsView: TextView
    private lateinit var subscribeButton: Button

    private lateinit var successScreen: ViewGroup
    private lateinit var videoView: VideoView
    private lateinit var startButton: Button

    /**
     * Created with the activity, started in displayOfferTimer and stopped in onDestroy so no tick
     * runs after the views are gone.
     */
    private val offerTimer = CountDownTimerHelper()
    // endregion

    // region == Lifecycle ==
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_winback_offer)
        WinbackOfferConfigurator.configure(this)
        // Views must be bound before interactor.initialize, so that any display method it calls
        // finds its lateinit fields set; reading one unset throws
        // UninitializedPropertyAccessException.
        configureView()
        interactor.initialize()
    }
    /**
     * Left empty so that Back does nothing here; the screen can only be left by the close button,
     * the start button or the end of the success video.
     */
    @Deprecated("Deprecated in Java")
    override fun onBackPressed() { }
    // endregion

    // region == Public Methods ==
    fun configure(interactor: WinbackOfferInteractorInput, router: WinbackOfferRouterInput) {
        this.interactor = interactor
        this.router = router
    }
    // endregion

    // region == Private Methods ==
    private fun configureView() {
        loader = findViewById(R.id.loader)
        viewPager = findViewById(R.id.viewPager)
        winBackStartScreen = findViewById(R.id.winBackStartScreen)
        winBackFeedbackScreen = findViewById(R.id.winBackFeedbackScreen)
        winBackSubscriptionScreen = findViewById(R.id.winBackSubscriptionScreen)

        winBackSubscriptionScreen.findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            // Tracking is called before close, so the close event is recorded before the router
            // leaves the screen.
            interactor.trackCloseEvent()
            interactor.close()
        }

        // start screen
        winBackStartScreen.findViewById<Button>(R.id.nextButton).setOnClickListener { button ->
            button.performHapticFeedback()
            // Only asks the interactor; the page changes when it calls displayFeedbackScreen back.
            interactor.requestFeedbackScreen()
        }

        // feedback screen
        reasonsRecyclerView = winBackFeedbackScreen.findViewById(R.id.reasonsRecyclerView)
        reasonsRecyclerView.layoutManager = LinearLayoutManager(this)
        reasonAdapter = UserComplaintReasonAdapter { item -> 
            reasonsRecyclerView.performHapticFeedback()
            // Haptic feedback is played on the list itself, because the callback gets the item and
            // not the row view.
            interactor.reasonSelected(item)
        }
        reasonsRecyclerView.adapter = reasonAdapter

        var reasonTextInput = winBackFeedbackScreen.findViewById<EditText>(R.id.reasonTextInput)
        reasonTextInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // The listener fires on every edit, and null text is sent as an empty string, so
                // the interactor always gets a non-null value.
                interactor.reasonTextChanged(text?.toString() ?: "")
            }

            override fun afterTextChanged(s: Editable?) { }
        })

        feedbackNextButton = winBackFeedbackScreen.findViewById(R.id.nextButton)
        feedbackNextButton.setOnClickListener { button ->
            button.performHapticFeedback()
            // The keyboard is hidden before asking for the next page, so it is not left open over
            // the subscription page.
            hideKeyboard(reasonTextInput)
            interactor.requestSubscriptionScreen()
        }

        // subscription screen
        val termsConditionsView = findViewById<PrivacyAndTermsComponent>(R.id.termsConditionsView)
        termsConditionsView.setPrivacyPolicyClickListener {
          interactor.requestPrivacyPolicy()
        }

        termsConditionsView.setTermsAndConditionsClickListener {
          interactor.requestTermsAndConditions()
        }

        offerDiscountAnimation = winBackSubscriptionScreen.findViewById(R.id.offerDiscountAnimation)
        fullPriceView = winBackSubscriptionScreen.findViewById(R.id.fullPriceView)
        pricePerWeekView = winBackSubscriptionScreen.findViewById(R.id.pricePerWeekView)
        offerEndsView = winBackSubscriptionScreen.findViewById(R.id.offerEndsView)
        subscribeButton = winBackSubscriptionScreen.findViewById(R.id.nextButton)
        subscribeButton.setOnClickListener {
            // Passes this activity instance to the interactor along with the request.
            interactor.requestPayment(this@WinbackOfferActivity)
        }

        // success screen
        successScreen = findViewById(R.id.successScreen)
        startButton = successScreen.findViewById(R.id.startButton)
        startButton.setOnClickListener {
            // Closes without calling trackCloseEvent, unlike the close button on the subscription
            // page.
            interactor.close()
        }

        videoView = successScreen.findViewById(R.id.successVideoView)
        // Hides the video and the loader, then returns false, which leaves the error unhandled so
        // VideoView goes on to report it itself.
        videoView.setOnErrorListener { _, _, _ ->
            videoView.visibility = View.GONE
            loader.visibility = View.GONE
            false
        }
        videoView.setOnCompletionListener {
            // When playback ends the video is paused and the screen closed, so an error-free
            // success video closes the flow by itself.
            videoView.pause()
            interactor.close()
        }
        videoView.setOnPreparedListener { mediaPlayer: MediaPlayer -> onVideoPrepared(mediaPlayer) }
    }

    /**
     * Scales the view along one axis so that the video fills it. For a 1920x1080 video (ratio
     * 1.778) in a 1080x1920 view (ratio 0.5625), the scale is 3.16, which is at least 1, so scaleX
     * becomes 3.16. For a 720x1280 video (0.5625) in a 1080x1800 view (0.6), the scale is 0.9375;
     * it is inverted to 1.067 and set on scaleY. A zero width or height gives Infinity or NaN in
     * this float division, not an exception.
     */
    private fun onVideoPrepared(mediaPlayer: MediaPlayer) {
        val videoRatio = mediaPlayer.videoWidth.toFloat() / mediaPlayer.videoHeight.toFloat()
        val screenRatio = videoView.width.toFloat() / videoView.height.toFloat()
        var scaleExact = videoRatio / screenRatio
        if (scaleExact >= 1F) {
            videoView.scaleX = scaleExact
        } else {
            scaleExact = 1F / scaleExact
            videoView.scaleY = scaleExact
        }
        // Checked so that a video that is already playing is not started again.
        if (!videoView.isPlaying) {
            videoView.start()
        }
        // The loader stays until the video is sized and started.
        loader.visibility = View.GONE
    }
    // endregion

    // region == WinbackOfferActivityInput ==
    override fun close() {
        router.close()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stopping the timer after super.onDestroy keeps the tick listener from writing to
        // offerEndsView once the activity is gone.
        offerTimer.stop()
    }

    override fun displayFeedbackScreen() {
        viewPager.setCurrentItem(1)
    }

    override fun displayCancellationReasons(reasons: List<UserComplaintReasonItem>) {
        reasonAdapter.submitList(reasons)
    }

    override fun displayFeedbackNextButtonState(enabled: Boolean) {
        feedbackNextButton.isEnabled = enabled
    }

    override fun displaySubscriptionScreen()  {
        viewPager.setCurrentItem(2)
    }

    override fun displayOnlyOffer() {
        // Children shift down after each removal, so the first call removes the start page and the
        // second removes the feedback page, which leaves the subscription page at index 0.
        viewPager.removeViewAt(0)
        viewPager.removeViewAt(0)
    }

    override fun displayLoaderState(visible: Boolean) {
        loader.visibility = if(visible){ View.VISIBLE } else { View.GONE }
    }

    override fun displayPrivacyPolicy() {
        router.openPrivacyPolicy()
    }

    override fun displayTermsAndConditions() {
        router.openTermsAndConditions()
    }

    override fun displayDiscountImage(discount: Int) {
        // Picks the image for the largest threshold not above the discount. For example, 33 gives
        // the 30 percent image, 69 gives 65, and anything under 7, including 0 or a negative
        // value, gives 5.
        val imageRes = when {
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
            discount >= 7  -> R.drawable.special_offer_7_percent_off
            else           -> R.drawable.special_offer_5_percent_off
        }
        val drawable = AppCompatResources.getDrawable(this, imageRes)
        // If the drawable can't be loaded, the image already set on offerDiscountAnimation is
        // kept.
        if (drawable != null) {
            offerDiscountAnimation.setDrawable(drawable)
        }
    }

    override fun displayDiscountImageAnimation() {
        offerDiscountAnimation.play()
    }

    override fun displayFullPrice(price: String) {
        // The quantity is fixed at 3, so the plural form for three months is chosen and 3 is
        // filled into it; only the price comes from the caller.
        val pluralText = resources.getQuantityString(R.plurals.common_plural_months, 3, 3)
        fullPriceView.text = resources.getString(R.string.screen_winback_paywall_cost_label,
            pluralText, price)
    }

    override fun displayPricePerWeek(pricePerWeek: String) {
        val text = resources.getString(R.string.screen_winback_paywall_per_week_label, pricePerWeek)
        val spannableStringBuilder = SpannableString(text)

        // The blue span covers the first match of the price in the formatted label, so its range
        // follows wherever the translation places the price.
        val startPosition = spannableStringBuilder.indexOf(pricePerWeek)
        val endPosition = startPosition + pricePerWeek.length
        val color = ForegroundColorSpan(ContextCompat.getColor(this,
            R.color.blue_diamond))
        spannableStringBuilder.setSpan(color, startPosition, endPosition,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

        pricePerWeekView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
    }

    override fun displayOfferTimer(expiresMillis: Long) {
        // Each tick rebuilds the label from the formatted parts and colours just the time red
        // while the helper reports underTenMinutes.
        offerTimer.setOnTickListener { hours: String, minutes: String, seconds: String, underTenMinutes: Boolean ->
            val timerText = "${hours}:${minutes}:${seconds}"
            val text = getString(R.string.screen_winback_paywall_timer_label, timerText)
            val spannableStringBuilder = SpannableString(text)
            if (underTenMinutes) {
                val startPosition = spannableStringBuilder.indexOf(timerText)
                val endPosition = startPosition + timerText.length
                val foregroundColor =
                    ForegroundColorSpan(ContextCompat.getColor(this, R.color.warnings_red))
                spannableStringBuilder.setSpan(foregroundColor, startPosition, endPosition,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            offerEndsView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE)
        }
        // Turns the absolute expiry timestamp into the time left from now; an expiry in the past
        // gives a negative value.
        val millisInFuture = expiresMillis - System.currentTimeMillis()
        // 1_000 * 60 * 30 is 1,800,000 ms, or 30 minutes, passed as the warning window.
        offerTimer.start(warnUntilExpiredMillis = 1_000 * 60 * 30, expiresInMillis = millisInFuture)
    }

    override fun displayGratitudeBanner() {
        val title = getString(R.string.screen_winback_gratitude_title)
        val message = getString(R.string.screen_winback_gratitude_subtitle)
        // Shows a success banner for 6000 ms with the localized gratitude title and subtitle.
        InnerNotificationBanner.show(
            this@WinbackOfferActivity,
            InnerNotificationBanner.NotificationType.SUCCESS,
            6000L,
            title,
            message)
    }

    override fun displaySuccessScreen(successVideoUrl: String) {
        // The overlay is shown first; with a URL, setVideoURI starts preparation, which leads to
        // onVideoPrepared. With an empty URL, the video and loader are hidden and the start button
        // is the only way out.
        successScreen.visibility = View.VISIBLE
        if (successVideoUrl.isNotEmpty()) {
            videoView.setVideoURI(Uri.parse(successVideoUrl))
        } else {
            videoView.visibility = View.GONE
            loader.visibility = View.GONE
        }
    }
    // endregion

}
