/*
 * A self-inflating ConstraintLayout that shows one offer's duration, price, struck-through base
 * price and per-month price. It stores only its four label views, so callers fill it through the
 * setters in any order, and the last call to each setter wins.
 */
package com.alralia.alralia.modules.paywall.activity

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.alralia.alralia.R
import com.alralia.alralia.extensions.strikeThrough
import java.time.temporal.ChronoUnit

class PaywallDurationOfferDetailsContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    private val durationLabel: TextView
    private val priceLabel: TextView
    private val basePriceLabel: TextView
    private val pricePerMonthLabel: TextView

    init {
        // Inflating with this as root attaches the layout's children directly, so the findViewById
        // calls below can find them.
        LayoutInflater.from(context).inflate(R.layout.paywall_duration_offer_details_container, this)
        durationLabel = findViewById(R.id.durationLabel)
        priceLabel = findViewById(R.id.priceLabel)
        // The strike-through is applied once here, so any text set later through setBasePrice
        // appears crossed out.
        basePriceLabel = findViewById<TextView>(R.id.basePriceLabel).apply { strikeThrough() }
        pricePerMonthLabel = findViewById(R.id.pricePerMonthLabel)
    }

    /**
     * Only MONTHS and YEARS produce text; any other unit clears the label. For example, 3 with
     * MONTHS uses 3 both to pick the plural form and as its format argument.
     */
    fun setDuration(duration: Int, unit: ChronoUnit) {
        val text = when (unit) {
            ChronoUnit.MONTHS -> resources.getQuantityString(R.plurals.common_plural_months, duration, duration)
            ChronoUnit.YEARS -> resources.getQuantityString(R.plurals.common_plural_years, duration, duration)
            else -> ""
        }
        durationLabel.text = text
    }

    /**
     * Hiding uses GONE, so the label takes up no space; the text is still replaced. A call with no
     * arguments shows an empty, visible label.
     */
    fun setPrice(price: String = "", visible: Boolean = true) {
        priceLabel.visibility = if(visible) View.VISIBLE else View.GONE
        priceLabel.text = price
    }

    fun setBasePrice(price: String = "", visible: Boolean = true) {
        basePriceLabel.visibility = if(visible) View.VISIBLE else View.GONE
        basePriceLabel.text = price
    }

    fun setPricePerMonth(price: String) {
        // A quantity of 1 picks the singular form, so a price of "4.99" becomes "4.99/" followed
        // by the singular month word.
        val monthsLabel = resources.getQuantityString(R.plurals.common_plural_months_without_digits, 1)
        pricePerMonthLabel.text = "$price/$monthsLabel"
    }
}
