package com.alralia.alralia.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import com.alralia.alralia.R
import com.alralia.alralia.extensions.performHapticFeedback

/**
 * The privacy policy and terms and conditions links shown under a purchase offer. Each tap is only
 * reported; the host decides what to open.
 */
class PrivacyAndTermsComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private val privacyPolicyButton: TextView
    private val termsAndConditionsButton: TextView

    private var onPrivacyPolicyClicked: (() -> Unit)? = null
    private var onTermsAndConditionsClicked: (() -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.privacy_and_terms_component, this)
        privacyPolicyButton = findViewById(R.id.privacyPolicyButton)
        termsAndConditionsButton = findViewById(R.id.termsAndConditionsButton)

        // The listeners are read at tap time, so ones set later still take effect.
        privacyPolicyButton.setOnClickListener {
            privacyPolicyButton.performHapticFeedback()
            onPrivacyPolicyClicked?.invoke()
        }
        termsAndConditionsButton.setOnClickListener {
            termsAndConditionsButton.performHapticFeedback()
            onTermsAndConditionsClicked?.invoke()
        }
    }

    fun setPrivacyPolicyClickListener(listener: () -> Unit) {
        onPrivacyPolicyClicked = listener
    }

    fun setTermsAndConditionsClickListener(listener: () -> Unit) {
        onTermsAndConditionsClicked = listener
    }
}
