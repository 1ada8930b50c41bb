/*
 * Shows a bottom sheet in which the user picks a short monthly offer or an annual offer, and
 * reports every choice to the host through fragment results rather than callbacks. newInstance
 * stores the prices, the trial length and two flags in the arguments bundle. configureView reads
 * them back, binds the views, wires the click listeners and draws the annual offer as the starting
 * state. Each tap on an offer cross-fades the tick and border views, refreshes the continue button
 * and the price line, and posts the matching OfferDuration. The lateinit view fields are shared by
 * every helper and are usable only after configureView has run inside onCreateView.
 */
package com.alralia.alralia.modules.paywall.components

import android.app.Dialog
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.setFragmentResult
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.alralia.alralia.R
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.paywall.activity.PaywallDurationOfferDetailsContainer
import com.alralia.alralia.modules.paywall.model.OfferDuration
import java.time.temporal.ChronoUnit

class PaywallOptionsModal : BottomSheetDialogFragment() {
    /**
     * The outer containers receive the taps, and the details containers inside them show the
     * duration and price text.
     */
    private lateinit var shortOfferContainer: ConstraintLayout
    private lateinit var longOfferContainer: ConstraintLayout
    private lateinit var shortOfferDetailsContainer: PaywallDurationOfferDetailsContainer
    private lateinit var longOfferDetailsContainer: PaywallDurationOfferDetailsContainer
    /**
     * Each offer has a selected and a deselected border view. displayShortOffer and
     * displayLongOffer always fade the two views of a pair in opposite directions.
     */
    private lateinit var shortOfferBorderSelected: View
    private lateinit var shortOfferBorderDeselected: View
    private lateinit var longOfferBorderSelected: View
    private lateinit var longOfferBorderDeselected: View
    private lateinit var shortOfferTick: ImageView
    private lateinit var longOfferTick: ImageView
    /**
     * setLongOfferOfferPrices hides both of these labels first and then shows at most one of them:
     * the best-offer label for a special offer, or the trial label when a trial exists.
     */
    private lateinit var bestOfferLabelContainer: View
    private lateinit var trialLabelContainer: View
    private lateinit var trialLabelText: TextView
    private lateinit var continueButton: Button
    private lateinit var freeTrialTextView: TextView

    companion object {
        /**
         * The keys up to LONG_SUBSCRIBE_BUTTON_TEXT name the arguments written by newInstance.
         * OFFER_DURATION_PARAM is the entry inside the duration result. The *_RESULT_KEY constants
         * are the request keys the host must listen on to receive this sheet's events.
         */
        const val IS_SPECIAL_OFFER_PARAM = "IS_SPECIAL_OFFER_PARAM"
        const val SHORT_OFFER_MONTHS_PARAM = "SHORT_OFFER_MONTHS_PARAM"
        const val SHORT_OFFER_PRICE_PARAM = "SHORT_OFFER_PRICE_PARAM"
        const val SHORT_OFFER_PRICE_PER_MONTH_PARAM = "SHORT_OFFER_PRICE_PER_MONTH_PARAM"
        const val LONG_OFFER_PRICE_PARAM = "LONG_OFFER_PRICE_PARAM"
        const val LONG_OFFER_BASE_PRICE_PARAM = "LONG_OFFER_BASE_PRICE_PARAM"
        const val LONG_OFFER_PRICE_PER_MONTH_PARAM = "LONG_OFFER_PRICE_PER_MONTH_PARAM"
        const val LONG_OFFER_TRIAL_PERIOD_PARAM = "LONG_OFFER_TRIAL_PERIOD_PARAM"
        const val LONG_SUBSCRIBE_BUTTON_TEXT = "LONG_SUBSCRIBE_BUTTON_TEXT"
        const val OFFER_DURATION_PARAM = "OFFER_DURATION_PARAM"
        const val OFFER_DURATION_RESULT_KEY = "OFFER_DURATION_RESULT_KEY"
        const val CONTINUE_RESULT_KEY = "CONTINUE_RESULT_KEY"
        const val PRIVACY_RESULT_KEY = "PRIVACY_RESULT_KEY"
        const val TERMS_RESULT_KEY = "TERMS_RESULT_KEY"
        const val TAG = "PaywallOptionsModal"

        /**
         * Putting every input into the arguments bundle lets the values survive when the system
         * recreates the fragment with its no-argument constructor. When there is a trial,
         * longSubscribeButtonText selects the long wording of the continue button.
         */
        fun newInstance(
            shortOfferMonths: Int,
            shortOfferPrice: String,
            shortOfferPricePerMonth: String,
            longOfferPrice: String,
            longOfferBasePrice: String,
            longOfferPricePerMonth: String,
            longOfferTrialPeriod: Int,
            isSpecialOffer: Boolean,
            longSubscribeButtonText: Boolean,
        ) = PaywallOptionsModal().apply {
            arguments =
                Bundle().apply {
                    putInt(SHORT_OFFER_MONTHS_PARAM, shortOfferMonths)
                    putString(SHORT_OFFER_PRICE_PARAM, shortOfferPrice)
                    putString(SHORT_OFFER_PRICE_PER_MONTH_PARAM, shortOfferPricePerMonth)
                    putString(LONG_OFFER_PRICE_PARAM, longOfferPrice)
                    putString(LONG_OFFER_BASE_PRICE_PARAM, longOfferBasePrice)
                    putString(LONG_OFFER_PRICE_PER_MONTH_PARAM, longOfferPricePerMonth)
                    putInt(LONG_OFFER_TRIAL_PERIOD_PARAM, longOfferTrialPeriod)
                    putBoolean(IS_SPECIAL_OFFER_PARAM, isSpecialOffer)
                    putBoolean(LONG_SUBSCRIBE_BUTTON_TEXT, longSubscribeButtonText)
                }
        }
    }

    /**
     * This runs before onCreateView, so BottomSheetDialogTheme is already set on the dialog's
     * context when the layout is inflated.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.context.setTheme(R.style.BottomSheetDialogTheme)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        // configureView must run here, before any helper, because it assigns every lateinit field.
        // Reading one earlier throws UninitializedPropertyAccessException.
        val view = inflater.inflate(R.layout.paywall_options_modal, container, false)
        configureView(view)
        return view
    }

    @Suppress("SameParameterValue")
    private fun updateFreeTrialTextView(
        isSpecialOffer: Boolean,
        trialPeriod: Int,
        price: String,
        pricePerMonth: String,
        duration: Int,
        unit: ChronoUnit,
    ) {
        // For MONTHS, duration serves as both the plural quantity and the format argument, so 3
        // gives the three-month form with its digit. For YEARS, duration is ignored and the
        // singular year word without digits is used; every caller passes 1 with YEARS.
        val durationPartString: String =
            if (unit == ChronoUnit.MONTHS) {
                val monthPluralString =
                    resources.getQuantityString(
                        R.plurals.common_plural_months,
                        duration,
                        duration,
                    )
                monthPluralString
            } else {
                val yearPluralString =
                    resources.getQuantityString(
                        R.plurals.common_plural_years_without_digits,
                        1,
                    )
                yearPluralString
            }
        // With a price of 9.99 and a duration text D, this gives "9.99 / D". All three branches
        // below reuse it in some form.
        val pricePartString = "$price / $durationPartString"
        // There are three cases. A special offer hides and clears the line. A positive trial shows
        // the trial text followed by the price, with both parts coloured. Otherwise the
        // full-period price is shown next to a per-month price.
        if (isSpecialOffer) {
            freeTrialTextView.visibility = View.GONE
            freeTrialTextView.text = ""
        } else if (trialPeriod > 0) {
            val trialPartString =
                resources.getString(
                    R.string.paywall_some_days_free,
                    resources.getQuantityString(R.plurals.common_plural_days, trialPeriod, trialPeriod),
                )
            // This local shadows the outer pricePartString. The outer value is the format
            // argument, and this one holds the wrapped "then" text.
            val pricePartString =
                resources.getString(
                    R.string.paywall_then_price_per_period,
                    pricePartString,
                )
            val spannableString = SpannableString("$trialPartString $pricePartString")
            // indexOf returns the first match in the combined text. If the price characters also
            // appear inside the trial part, the second span lands there instead of on the price.
            val trialPartStartIndex = spannableString.indexOf(trialPartString)
            val priceId = price
            val priceStartIndex = spannableString.indexOf(priceId)
            // The colour is read only while the fragment is attached; otherwise it falls back to
            // -1.
            val labelColor =
                if (context != null) {
                    ContextCompat.getColor(requireContext(), R.color.text_label01)
                } else {
                    -1
                }
            // SPAN_EXCLUSIVE_EXCLUSIVE limits the colour to exactly the matched range and keeps it
            // from spreading to text inserted at either edge.
            spannableString.setSpan(
                ForegroundColorSpan(labelColor),
                trialPartStartIndex,
                trialPartStartIndex + trialPartString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            spannableString.setSpan(
                ForegroundColorSpan(labelColor),
                priceStartIndex,
                priceStartIndex + priceId.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
            freeTrialTextView.text = spannableString
        } else {
            // The second argument is the per-month price against the singular month word. For
            // example, pricePerMonth 4.99 gives "4.99 / " plus that word.
            val displayText =
                resources.getString(
                    R.string.paywall_price_full,
                    pricePartString,
                    "$pricePerMonth / ${resources.getQuantityString(R.plurals.common_plural_months_without_digits, 1)}",
                )
            freeTrialTextView.text = displayText
        }
    }

    /**
     * The wording always follows the long offer's trial length, whichever offer is selected,
     * because every caller passes the same two values.
     */
    @Suppress("SameParameterValue")
    private fun updateContinueButton(
        longOfferTrialPeriod: Int,
        longSubscribeButtonText: Boolean,
    ) {
        // Any non-zero trial length takes the trial wording.
        if (longOfferTrialPeriod != 0) {
            displayFreeTrialContinueButton(longOfferTrialPeriod, longSubscribeButtonText)
        } else {
            displayNormalContinueButton()
        }
    }

    private fun configureView(rootView: View) {
        // Bundle.getInt and getBoolean return 0 and false for a missing key, so the defaults after
        // ?: apply only when arguments itself is null. getString returns null for a missing key,
        // so the "" defaults cover both cases.
        val shortOfferMonths: Int = arguments?.getInt(SHORT_OFFER_MONTHS_PARAM) ?: 1
        val shortOfferPrice: String = arguments?.getString(SHORT_OFFER_PRICE_PARAM) ?: ""
        val shortOfferPricePerMonth: String = arguments?.getString(SHORT_OFFER_PRICE_PER_MONTH_PARAM) ?: ""
        val longOfferPrice: String = arguments?.getString(LONG_OFFER_PRICE_PARAM) ?: ""
        val longOfferBasePrice: String = arguments?.getString(LONG_OFFER_BASE_PRICE_PARAM) ?: ""
        val longOfferPricePerMonth: String = arguments?.getString(LONG_OFFER_PRICE_PER_MONTH_PARAM) ?: ""
        val longOfferTrialPeriod: Int = arguments?.getInt(LONG_OFFER_TRIAL_PERIOD_PARAM) ?: 0
        val isSpecialOffer: Boolean = arguments?.getBoolean(IS_SPECIAL_OFFER_PARAM) ?: false
        val longSubscribeButtonText: Boolean = arguments?.getBoolean(LONG_SUBSCRIBE_BUTTON_TEXT) ?: false

        // The terms and conditions links only post empty bundles, and the host decides what to
        // open. Note that conditionsTextView posts under PRIVACY_RESULT_KEY.
        rootView
            .findViewById<TextView>(R.id.termsTextView)
            .setOnClickListener {
                setFragmentResult(TERMS_RESULT_KEY, bundleOf())
            }

        rootView
            .findViewById<TextView>(R.id.conditionsTextView)
            .setOnClickListener {
                setFragmentResult(PRIVACY_RESULT_KEY, bundleOf())
            }

        continueButton =
            rootView.findViewById(R.id.continueButton)
        continueButton.setOnClickListener {
            setFragmentResult(CONTINUE_RESULT_KEY, bundleOf())
        }

        freeTrialTextView = rootView.findViewById(R.id.freeTrialTextView)

        shortOfferContainer =
            rootView.findViewById(R.id.shortOfferContainer)
        // This listener uses ticks and borders that are assigned further down. That works because
        // a tap can only arrive after configureView has returned.
        shortOfferContainer.setOnClickListener {
            displayShortOffer()
            updateContinueButton(longOfferTrialPeriod, longSubscribeButtonText)
            updateFreeTrialTextView(
                isSpecialOffer,
                longOfferTrialPeriod,
                shortOfferPrice,
                shortOfferPricePerMonth,
                shortOfferMonths,
                ChronoUnit.MONTHS,
            )
            // Only a count of exactly 3 maps to THREE_MONTH. Any other count, for example 1 or 6,
            // is reported as ONE_MONTH.
            val duration =
                if (shortOfferMonths == 3) {
                    OfferDuration.THREE_MONTH
                } else {
                    OfferDuration.ONE_MONTH
                }
            // Every tap posts a fresh result, even when the same offer is tapped again.
            setFragmentResult(
                OFFER_DURATION_RESULT_KEY,
                bundleOf(
                    OFFER_DURATION_PARAM to duration,
                ),
            )
        }

        longOfferContainer =
            rootView.findViewById(R.id.longOfferContainer)

        // The annual offer always reports ANNUAL, and it renders its price line with a fixed
        // duration of one year.
        longOfferContainer.setOnClickListener {
            displayLongOffer()
            updateContinueButton(longOfferTrialPeriod, longSubscribeButtonText)
            updateFreeTrialTextView(
                isSpecialOffer,
                longOfferTrialPeriod,
                longOfferPrice,
                longOfferPricePerMonth,
                1,
                ChronoUnit.YEARS,
            )
            setFragmentResult(
                OFFER_DURATION_RESULT_KEY,
                bundleOf(
                    OFFER_DURATION_PARAM to OfferDuration.ANNUAL,
                ),
            )
        }

        shortOfferDetailsContainer =
            rootView.findViewById(
                R.id.shortOfferDetailsContainer,
            )
        // The short offer calls setBasePrice and setPrice with no argument, so only its per-month
        // price comes from the arguments.
        shortOfferDetailsContainer.setDuration(shortOfferMonths, ChronoUnit.MONTHS)
        shortOfferDetailsContainer.setBasePrice()
        shortOfferDetailsContainer.setPrice()
        shortOfferDetailsContainer.setPricePerMonth(shortOfferPricePerMonth)

        longOfferDetailsContainer =
            rootView.findViewById(R.id.longOfferDetailsContainer)
        longOfferDetailsContainer.setDuration(1, ChronoUnit.YEARS)

        // Both ticks are looked up by the same id, each inside its own details container. Only the
        // short tick is zeroed here, so the annual offer's tick keeps the alpha it has in the
        // layout.
        shortOfferTick = shortOfferDetailsContainer.findViewById(R.id.offerTickSelected)
        shortOfferTick.alpha = 0f
        longOfferTick = longOfferDetailsContainer.findViewById(R.id.offerTickSelected)

        shortOfferBorderDeselected = rootView.findViewById(R.id.shortOfferBorderDeselected)
        shortOfferBorderSelected = rootView.findViewById(R.id.shortOfferBorderSelected)
        longOfferBorderDeselected = rootView.findViewById(R.id.longOfferBorderDeselected)
        longOfferBorderSelected = rootView.findViewById(R.id.longOfferBorderSelected)
        bestOfferLabelContainer = rootView.findViewById(R.id.bestOfferLabelContainer)
        trialLabelContainer = rootView.findViewById(R.id.trialLabelContainer)
        trialLabelText = rootView.findViewById(R.id.trialLabelText)

        // This initial render assumes the annual offer and must stay after every findViewById
        // above. It reads continueButton, freeTrialTextView, the label views and
        // longOfferContainer.
        updateContinueButton(longOfferTrialPeriod, longSubscribeButtonText)
        updateFreeTrialTextView(
            isSpecialOffer,
            longOfferTrialPeriod,
            longOfferPrice,
            longOfferPricePerMonth,
            1,
            ChronoUnit.YEARS,
        )
        setLongOfferOfferPrices(
            longOfferPrice,
            longOfferBasePrice,
            longOfferPricePerMonth,
            longOfferTrialPeriod,
            isSpecialOffer,
        )
    }

    /**
     * Sets the annual offer's price texts, its labels and, outside a special offer, its height.
     */
    private fun setLongOfferOfferPrices(
        price: String,
        basePrice: String,
        pricePerMonth: String,
        trialPeriod: Int,
        isSpecialOffer: Boolean,
    ) {
        longOfferDetailsContainer.setPricePerMonth(pricePerMonth)

        trialLabelContainer.visibility = View.GONE
        bestOfferLabelContainer.visibility = View.GONE

        if (isSpecialOffer) {
            // When no base price was supplied, the no-argument overload is called instead of
            // passing an empty string.
            if (basePrice.isEmpty()) {
                longOfferDetailsContainer.setBasePrice()
            } else {
                longOfferDetailsContainer.setBasePrice(basePrice)
            }
            longOfferDetailsContainer.setPrice(price)
            bestOfferLabelContainer.visibility = View.VISIBLE
        } else {
            // Outside a special offer, the annual base price and price are set through the
            // no-argument calls. Only the per-month price set above comes from the arguments.
            longOfferDetailsContainer.setBasePrice()
            longOfferDetailsContainer.setPrice()
            if (trialPeriod > 0) {
                trialLabelText.text = "Free $trialPeriod day trial"
                trialLabelContainer.visibility = View.VISIBLE
            }
            // requireContext throws when the fragment is detached, so the resize is skipped then.
            // Otherwise the container becomes 60 dp tall, converted to pixels by UIHelper.dip2px.
            if (context != null) {
                val layoutParams = longOfferContainer.layoutParams
                layoutParams.height = UIHelper.dip2px(requireContext(), 60.0f)
                longOfferContainer.layoutParams = layoutParams
            }
        }
    }

    /**
     * All six views are animated each time, so the final state does not depend on which offer was
     * selected before. withLayer keeps each view on a hardware layer for the 300 ms fade.
     */
    private fun displayShortOffer() {
        shortOfferTick.animate().alpha(1f).setDuration(300L).withLayer().start()
        longOfferTick.animate().alpha(0f).setDuration(300L).withLayer().start()
        shortOfferBorderSelected.animate().alpha(1f).setDuration(300L).withLayer().start()
        longOfferBorderSelected.animate().alpha(0f).setDuration(300L).withLayer().start()
        shortOfferBorderDeselected.animate().alpha(0f).setDuration(300L).withLayer().start()
        longOfferBorderDeselected.animate().alpha(1f).setDuration(300L).withLayer().start()
    }

    /**
     * This mirrors displayShortOffer with every target alpha swapped, so repeated taps on either
     * offer converge to the same pair of states.
     */
    private fun displayLongOffer() {
        longOfferTick.animate().alpha(1f).setDuration(300L).withLayer().start()
        shortOfferTick.animate().alpha(0f).setDuration(300L).withLayer().start()
        shortOfferBorderSelected.animate().alpha(0f).setDuration(300L).withLayer().start()
        longOfferBorderSelected.animate().alpha(1f).setDuration(300L).withLayer().start()
        shortOfferBorderDeselected.animate().alpha(1f).setDuration(300L).withLayer().start()
        longOfferBorderDeselected.animate().alpha(0f).setDuration(300L).withLayer().start()
    }

    private fun displayFreeTrialContinueButton(
        trialPeriod: Int,
        longText: Boolean,
    ) {
        // The day count is used as both the plural quantity and the format argument. For example,
        // 7 yields the seven-day form, which both button templates then embed.
        val freeTrialPeriod =
            resources.getQuantityString(
                R.plurals.common_plural_days,
                trialPeriod,
                trialPeriod,
            )
        if (longText) {
            continueButton.text =
                resources.getString(
                    R.string.paywall_free_trial_purchase_button_long,
                    freeTrialPeriod,
                )
        } else {
            continueButton.text =
                resources.getString(
                    R.string.paywall_free_trial_purchase_button,
                    freeTrialPeriod,
                )
        }
    }

    /**
     * Used when the long offer has no trial. It replaces any trial wording set earlier with the
     * plain continue text.
     */
    private fun displayNormalContinueButton() {
        continueButton.setText(R.string.common_continue)
    }
}
