/*
 * Runs a two-page gift purchase screen. On the first page the user picks a twelve-month or
 * three-month offer and pays; the second page shows the generated activation code with copy and
 * share actions. The activity forwards every tap to the interactor and redraws itself only when
 * the interactor calls back through GiftPurchaseActivityInput, and the router handles navigation.
 * GiftPurchaseConfigurator.configure must inject both before interactor.initialize runs, because
 * they are lateinit and reading them earlier throws.
 */
package com.alralia.alralia.modules.giftpurchase.activity

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.ClipData
import android.content.ClipboardManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider

import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.StaticViewPager
import com.alralia.alralia.extensions.copyRawFileToFile
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.giftpurchase.GiftPurchaseConfigurator
import com.alralia.alralia.modules.giftpurchase.interactor.GiftPurchaseInteractorInput
import com.alralia.alralia.modules.giftpurchase.router.GiftPurchaseRouterInput
import com.alralia.alralia.modules.paywall.model.OfferDuration

import java.io.File

class GiftPurchaseActivity: LocalizedActivity(),
                            GiftPurchaseActivityInput {

    // MARK: Constants
    companion object {
        /**
         * Key for an intent extra, kept as a compile-time constant so other classes can refer to
         * it.
         */
        const val ACTIVITY_SOURCE_EXTRA = "ACTIVITY_SOURCE_EXTRA"
    }

    // MARK: Properties
    private lateinit var interactor: GiftPurchaseInteractorInput
    private lateinit var router: GiftPurchaseRouterInput

    /**
     * Moved to item 1 by displayPurchaseCompleted once a purchase finishes.
     */
    private lateinit var viewPager: StaticViewPager

    /**
     * Views for the twelve-month option. animateOption picks between this set and the three-month
     * set by OfferDuration. It fades the background, borders and icon, scales the logo and
     * animates the height of the box.
     */
    private lateinit var twelveMonthsOption: View
    private lateinit var twelveMonthsOptionBox: View
    private lateinit var twelveMonthsBgSelected: View
    private lateinit var twelveMonthsBorderDeselected: View
    private lateinit var twelveMonthsBorderSelected: View
    private lateinit var twelveMonthsLogo: View
    private lateinit var twelveMonthsPeriodText: TextView
    private lateinit var twelveMonthsPriceText: TextView
    private lateinit var twelveMonthsSelectedIcon: View

    private lateinit var threeMonthsOption: View
    private lateinit var threeMonthsOptionBox: View
    private lateinit var threeMonthsBgSelected: View
    private lateinit var threeMonthsBorderDeselected: View
    private lateinit var threeMonthsBorderSelected: View
    private lateinit var threeMonthsLogo: View
    private lateinit var threeMonthsPeriodText: TextView
    private lateinit var threeMonthsPriceText: TextView
    private lateinit var threeMonthsSelectedIcon: View

    /**
     * Toggled together by displayContinueButtonState, so the spinner shows only while the button
     * text is cleared.
     */
    private lateinit var continueButtonProgress: View
    private lateinit var continueButton: TextView

    private lateinit var starImage: View
    /**
     * Kept so that onDestroy can cancel the endless rotation started in displayPurchaseCompleted.
     * It stays null until a purchase completes.
     */
    private var starImageAnimator: ObjectAnimator? = null
    private lateinit var purchasedPeriodText: TextView
    private lateinit var activationCodeText: TextView
    private lateinit var copyCodeButton: View
    private lateinit var shareButton: View
    private lateinit var giftLogo: ImageView

    // MARK: Lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_gift_purchase)

        // Calls back into configure to fill interactor and router. It has to come before
        // interactor.initialize, which needs the interactor to exist.
        GiftPurchaseConfigurator.configure(this)

        configureView()
        interactor.initialize()
    }

    /**
     * Called by the configurator. Calling it again simply replaces both references.
     */
    fun configure(interactor: GiftPurchaseInteractorInput,
                  router: GiftPurchaseRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        viewPager = findViewById(R.id.viewPager)
        val closeButton = findViewById<ImageButton>(R.id.purchaseCloseButton)
        // The close button on the purchase page goes through requestToClose, which leaves the
        // decision to the interactor. The close button on the code page calls interactor.close
        // directly.
        closeButton.setOnClickListener {
            interactor.requestToClose()
        }

        twelveMonthsOption = findViewById(R.id.twelveMonthsOption)
        twelveMonthsOption.setOnClickListener {
            twelveMonthsOption.performHapticFeedback()
            interactor.requestOfferByDuration(OfferDuration.ANNUAL)
        }

        twelveMonthsOptionBox = findViewById(R.id.twelveMonthsOptionBox)
        twelveMonthsBgSelected = findViewById(R.id.twelveMonthsBgSelected)
        twelveMonthsBorderDeselected = findViewById(R.id.twelveMonthsBorderDeselected)
        twelveMonthsBorderSelected = findViewById(R.id.twelveMonthsBorderSelected)
        twelveMonthsLogo = findViewById(R.id.twelveMonthsLogo)
        twelveMonthsPeriodText = findViewById(R.id.twelveMonthsPeriodText)
        twelveMonthsPriceText = findViewById(R.id.twelveMonthsPriceText)
        twelveMonthsSelectedIcon = findViewById(R.id.twelveMonthsSelectedIcon)

        threeMonthsOption = findViewById(R.id.threeMonthsOption)
        threeMonthsOption.setOnClickListener {
            threeMonthsOption.performHapticFeedback()
            interactor.requestOfferByDuration(OfferDuration.THREE_MONTH)
        }

        threeMonthsOptionBox = findViewById(R.id.threeMonthsOptionBox)
        threeMonthsBgSelected = findViewById(R.id.threeMonthsBgSelected)
        threeMonthsBorderDeselected = findViewById(R.id.threeMonthsBorderDeselected)
        threeMonthsBorderSelected = findViewById(R.id.threeMonthsBorderSelected)
        threeMonthsLogo = findViewById(R.id.threeMonthsLogo)
        threeMonthsPeriodText = findViewById(R.id.threeMonthsPeriodText)
        threeMonthsPriceText = findViewById(R.id.threeMonthsPriceText)
        threeMonthsSelectedIcon = findViewById(R.id.threeMonthsSelectedIcon)

        continueButtonProgress = findViewById(R.id.continueButtonProgress)

        continueButton = findViewById(R.id.continueButton)
        continueButton.setOnClickListener {
            continueButton.performHapticFeedback()
            // Passes this activity to requestPayment. displayRepeatTap issues the same request
            // again, without the haptic feedback.
            interactor.requestPayment(this)
        }

        val closeShareButton = findViewById<ImageButton>(R.id.shareCloseButton)
        closeShareButton.setOnClickListener {
            interactor.close()
        }

        starImage = findViewById(R.id.starImage)
        purchasedPeriodText = findViewById(R.id.purchasedPeriodText)
        giftLogo = findViewById(R.id.giftLogo)
        copyCodeButton = findViewById(R.id.copyCodeButton)
        copyCodeButton.setOnClickListener {
            interactor.requestActivationCodeCopy()
        }
        activationCodeText = findViewById(R.id.activationCodeText)
        shareButton = findViewById(R.id.shareButton)
        shareButton.setOnClickListener {
            interactor.requestActivationCodeShare()
        }
    }

    // MARK: Methods
    override fun close() {
        router.close()
    }

    /**
     * Repeats the payment request as if Continue had been tapped again.
     */
    override fun displayRepeatTap() {
        interactor.requestPayment(this)
    }

    override fun displayPriceData(annualPrice: String, threeMonthPrice: String) {
        // The count is passed both as the plural quantity and as the format argument, so the word
        // form matches the number shown.
        twelveMonthsPeriodText.text = resources.getQuantityString(R.plurals.common_plural_months, 12, 12)
        threeMonthsPeriodText.text = resources.getQuantityString(R.plurals.common_plural_months, 3, 3)
        twelveMonthsPriceText.text = annualPrice
        threeMonthsPriceText.text = threeMonthPrice
    }

    /**
     * Expands the chosen option and shrinks the other. Any duration other than ANNUAL or
     * THREE_MONTH leaves both options as they are.
     */
    override fun displayOptionsAnimation(currentOfferDuration: OfferDuration) {
        when (currentOfferDuration) {
            OfferDuration.ANNUAL -> {
                animateOption(OfferDuration.ANNUAL, true)
                animateOption(OfferDuration.THREE_MONTH, false)
            }
            OfferDuration.THREE_MONTH -> {
                animateOption(OfferDuration.THREE_MONTH, true)
                animateOption(OfferDuration.ANNUAL, false)
            }
            else -> {}
        }
    }

    /**
     * The dialog cannot be cancelled, so the screen closes only when the user taps the positive
     * button, which calls interactor.close.
     */
    override fun displayCloseAlert() {
        AlertDialog.Builder(this, R.style.Dialog)
            .setMessage(R.string.screen_gift_purchase_available_in_profile)
            .setCancelable(false)
            .setPositiveButton(R.string.common_got_it) { _, _ ->
                interactor.close()
            }
            .create()
            .show()
    }

    /**
     * A duration of 3 shows the box image and 12 shows the heart. Any other value keeps whatever
     * image giftLogo already has. The same number picks the plural form of the period text.
     */
    override fun displayPurchaseCompleted(purchasedDuration: Int, generatedGiftCode: String) {
        when (purchasedDuration) {
            3 -> giftLogo.setImageResource(R.drawable.gift_purchase_completed_box)
            12 -> giftLogo.setImageResource(R.drawable.gift_purchase_completed_heart)
        }

        purchasedPeriodText.text =
                resources.getQuantityString(R.plurals.common_plural_months_of_premium, purchasedDuration, purchasedDuration)

        // Turns the star once every 30000 ms. A linear interpolator with infinite repeats gives a
        // constant, seamless spin.
        val rotationAnimator = ObjectAnimator.ofFloat(starImage, View.ROTATION, 0f, 360f)
        rotationAnimator.duration = 30000
        rotationAnimator.repeatCount = ObjectAnimator.INFINITE
        rotationAnimator.interpolator = LinearInterpolator()
        rotationAnimator.start()
        starImageAnimator = rotationAnimator

        activationCodeText.text = generatedGiftCode
        // The code text is set before the page switch, so the second page appears already filled
        // in.
        viewPager.setCurrentItem(1)
    }

    /**
     * Puts the code on the primary clip as plain text, labelled for the clipboard UI.
     */
    override fun displayActivationCodeCopy(generatedGiftCode: String) {
        val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText("Generated Gift Code", generatedGiftCode)
        clipboard.setPrimaryClip(clipData)

        // Shows a toast only up to API 32. From Android 13 the system shows its own confirmation
        // when something is copied.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.S_V2) {
            Toast.makeText(this, R.string.common_copied_to_clipboard, Toast.LENGTH_SHORT).show()
        }
    }

    override fun displayActivationCodeShare(purchasedDuration: Int, generatedGiftCode: String) {
        // Uses one fixed file name in filesDir, so each share overwrites the previous image.
        // deleteOnExit only marks the file for removal when the JVM exits.
        val imageFile = File(filesDir, "gift_image.jpg")
        imageFile.deleteOnExit()

        // Only durations 3 and 12 have a bundled image. Any other duration gives false, and
        // nothing is shared, without any message.
        val imageSaved = when (purchasedDuration) {
            3 -> copyRawFileToFile(R.raw.gift_3_months_image, imageFile.absolutePath)
            12 -> copyRawFileToFile(R.raw.gift_12_months_image, imageFile.absolutePath)
            else -> false
        }

        if (imageSaved) {
            // The FileProvider authority is the package name, so the manifest provider must
            // declare that authority and a path that covers filesDir.
            val contentUri = FileProvider.getUriForFile(this, packageName, imageFile)
            val durationText = resources.getQuantityString(R.plurals.common_plural_months, purchasedDuration, purchasedDuration)
            // The share text is built from the plural period, for example "12 months" for 12,
            // followed by the code.
            val shareText = getString(R.string.screen_gift_purchase_share_text_content, durationText, generatedGiftCode)
            router.openActivationCodeShare(contentUri, shareText)
        }
    }

    /**
     * true shows the spinner and blanks the label; false hides the spinner and puts back the
     * Continue text.
     */
    override fun displayContinueButtonState(loading: Boolean) {
        if (loading) {
            continueButtonProgress.visibility = View.VISIBLE
            continueButton.text = ""
        }
        else {
            continueButtonProgress.visibility = View.GONE
            continueButton.text = resources.getString(R.string.common_continue)
        }
    }

    /**
     * ANNUAL selects the twelve-month views. Every other value selects the three-month views.
     */
    private fun animateOption(offerDuration: OfferDuration, selected: Boolean) {
        val optionBox = if (offerDuration == OfferDuration.ANNUAL) twelveMonthsOptionBox else threeMonthsOptionBox
        val bgSelected = if (offerDuration == OfferDuration.ANNUAL) twelveMonthsBgSelected else threeMonthsBgSelected
        val borderSelected = if (offerDuration == OfferDuration.ANNUAL) twelveMonthsBorderSelected else threeMonthsBorderSelected
        val borderDeselected = if (offerDuration == OfferDuration.ANNUAL) twelveMonthsBorderDeselected else threeMonthsBorderDeselected
        val selectedIcon = if (offerDuration == OfferDuration.ANNUAL) twelveMonthsSelectedIcon else threeMonthsSelectedIcon
        val logo = if (offerDuration == OfferDuration.ANNUAL) twelveMonthsLogo else threeMonthsLogo

        // Starts from the box's current height, so an animation cut off halfway continues smoothly
        // from wherever it stopped.
        val currentHeight = optionBox.height
        // Heights are given in dp and converted by UIHelper.dip2px: 240 for the selected option,
        // 216 for the other. Selecting an option that is currently 216 dp animates it up to 240 dp
        // in 250 ms.
        val targetHeight = if (selected) {
            UIHelper.dip2px(this, 240f)
        }
        else {
            UIHelper.dip2px(this, 216f)
        }

        val valueAnimator = ValueAnimator.ofInt(currentHeight, targetHeight)
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.duration = 250
        // Each frame writes the new value into layoutParams.height and assigns the params back,
        // which makes the box lay out again at that height.
        valueAnimator.addUpdateListener { animation ->
            val value = animation.animatedValue as Int
            val layoutParams = optionBox.layoutParams
            layoutParams.height = value
            optionBox.layoutParams = layoutParams
        }
        valueAnimator.start()

        // The selected background, border and icon fade in while the plain border fades out.
        // Deselecting does the reverse, so one border is visible at the end of each run. withLayer
        // draws these fades on a hardware layer.
        bgSelected.animate().apply {
            alpha(if (selected) 1f else 0f)
            duration = 250
            withLayer()
            start()
        }

        borderSelected.animate().apply {
            alpha(if (selected) 1f else 0f)
            duration = 250
            withLayer()
            start()
        }

        borderDeselected.animate().apply {
            alpha(if (selected) 0f else 1f)
            duration = 250
            withLayer()
            start()
        }

        selectedIcon.animate().apply {
            alpha(if (selected) 1f else 0f)
            duration = 250
            withLayer()
            start()
        }

        // A deselected logo shrinks to 80 % and a selected one returns to full size, in step with
        // the 250 ms fades.
        logo.animate().apply {
            if (selected) {
                scaleX(1f)
                scaleY(1f)
            }
            else {
                scaleX(0.8f)
                scaleY(0.8f)
            }
            duration = 250
            withLayer()
            start()
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // Cancels the infinite rotation, which would otherwise keep running for a view that is
        // being destroyed.
        starImageAnimator?.cancel()
    }
}
