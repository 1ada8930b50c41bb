/*
 * Compound view for a paywall badge that toggles which of its child views are visible according to
 * a PaywallType. setData picks one of three layouts: a discount or winback label with an optional
 * countdown, the best-offer gift layout, or a default free-trial or unlimited-access label. While
 * a countdown runs, a CountDownTimerHelper drives onTick to update the timer text. When it
 * finishes, it calls the listener stored by onTimeExpired; that field is read only when the timer
 * fires, so it can be registered any time before then. The timer is stopped in every other branch
 * and when the view leaves the window.
 */
package com.alralia.alralia.modules.main.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.alralia.alralia.R
import com.alralia.alralia.helpers.CountDownTimerHelper
import com.alralia.alralia.modules.paywall.model.PaywallType

class PaywallBadge @JvmOverloads
constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val badgeTextCenter: TextView
    private val giftForYouText: TextView
    private val badgeTextLeft: TextView
    private val iconView: View
    private val giftForYouImage: View
    private val timerTextView: TextView
    private var paywallType: PaywallType = PaywallType.NONE
    private var onTimeExpiredListener: (() -> Unit)? = null

    private val timer = CountDownTimerHelper()

    init {
        LayoutInflater.from(context).inflate(R.layout.paywall_badge, this)

        badgeTextCenter = findViewById(R.id.badgeTextCenter)
        giftForYouText = findViewById(R.id.giftForYouText)
        badgeTextLeft = findViewById(R.id.badgeTextLeft)
        iconView = findViewById(R.id.iconView)
        giftForYouImage = findViewById(R.id.giftForYouImage)
        timerTextView = findViewById(R.id.timerTextView)
    }

    @JvmOverloads
    fun setData(
        paywallType: PaywallType,
        trialAvailable: Boolean = false,
        expiresMillis: Long = 0L,
        discount: Int = 0
    ) {
        this.paywallType = paywallType

        if (paywallType == PaywallType.SPECIAL_OFFER || paywallType == PaywallType.WINBACK_OFFER) {
            giftForYouImage.visibility = View.GONE
            giftForYouText.visibility = View.GONE

            // Winback offers show a generic special-offer label, special offers show the discount
            val text = if (paywallType == PaywallType.WINBACK_OFFER)
                resources.getString(R.string.common_special_offer)
            else resources.getString(R.string.banner_paywall_discount_offer, discount)


            // A non-zero expiresMillis switches to the left-aligned label with a running
            // countdown. Zero shows the centred label with a crown and no timer.
            if (expiresMillis != 0L) {
                badgeTextLeft.visibility = View.VISIBLE
                timerTextView.visibility = View.VISIBLE
                iconView.visibility = View.GONE
                badgeTextCenter.visibility = View.GONE

                badgeTextLeft.text = text;

                timer.setOnFinishListener {
                    onTimeExpiredListener?.invoke()
                }
                timer.setOnTickListener { hours, minutes, seconds, isWarning ->
                    onTick(hours, minutes, seconds, isWarning)
                }
                // Remaining time comes from the wall clock. For example, expiresMillis set to now
                // plus 90000 gives a 90-second countdown.
                val timeLeft = expiresMillis - System.currentTimeMillis()
                timer.start(timeLeft, 0x1B7740)
            } else {
                // Stopping here matters when setData is called again on the same badge. Otherwise
                // a countdown started by an earlier call would keep ticking into a hidden view and
                // could still fire the expiry listener.
                timer.stop()
                timerTextView.visibility = View.GONE
                badgeTextLeft.visibility = View.GONE

                iconView.visibility = View.VISIBLE
                badgeTextCenter.visibility = View.VISIBLE

                iconView.setBackgroundResource(R.drawable.ic_crown)
                badgeTextCenter.text = text
            }
        } else if (paywallType == PaywallType.BEST_OFFER) {
            timer.stop()
            timerTextView.visibility = View.GONE

            badgeTextCenter.visibility = View.GONE
            badgeTextLeft.visibility = View.GONE
            iconView.visibility = View.GONE

            giftForYouImage.visibility = View.VISIBLE
            giftForYouText.visibility = View.VISIBLE
        } else {
            timer.stop()
            timerTextView.visibility = View.GONE
            giftForYouImage.visibility = View.GONE
            giftForYouText.visibility = View.GONE
            badgeTextLeft.visibility = View.GONE

            iconView.visibility = View.VISIBLE
            badgeTextCenter.visibility = View.VISIBLE

            // trialAvailable is used only in this default branch, and discount only in the
            // special-offer text.
            if (trialAvailable) {
                iconView.setBackgroundResource(R.drawable.ic_rocket)
                badgeTextCenter.setText(R.string.banner_paywall_free_trial)
            } else {
                iconView.setBackgroundResource(R.drawable.ic_crown)
                badgeTextCenter.setText(R.string.banner_paywall_unlimited_access)
            }
        }
    }

    private fun onTick(hours: String, minutes: String, seconds: String, isWarning: Boolean) {
        // Hours are dropped once they read "00". Hours "00", minutes "05" and seconds "09" show
        // "05 : 09", while hours "01" shows "01 : 05 : 09".
        timerTextView.text =
            if (hours == "00") "$minutes : $seconds" else "$hours : $minutes : $seconds"

        // Highlight the timer when the warning flag is set
        val color = context.getColor(
            if (isWarning) R.color.warnings_red else R.color.text_label02
        )
        timerTextView.setTextColor(color)
    }

    fun onTimeExpired(listener: () -> Unit) {
        onTimeExpiredListener = listener
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stops the countdown when the badge leaves the window, so ticks and the expiry callback
        // do not continue. Nothing restarts it on reattach; setData must be called again.
        timer.stop()
    }
}
