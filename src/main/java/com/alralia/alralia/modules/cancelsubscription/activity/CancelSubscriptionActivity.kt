/*
 * Runs a screen that collects a reason for cancelling a subscription and then shows instructions
 * for cancelling in Google Play. The activity forwards each user action to the interactor:
 * closing, picking a reason, typing text, pressing continue, confirming the alert and opening
 * Google Play. The interactor answers through the display methods, which update the reason list,
 * the continue button, the alert and the visible panel. The interactor and router are lateinit and
 * are set only in configure, so onCreate runs the configurator before configureView and before
 * interactor.initialize.
 */
package com.alralia.alralia.modules.cancelsubscription.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.hideKeyboard
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.extensions.openGooglePlayStartScreen
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.cancelsubscription.CancelSubscriptionConfigurator
import com.alralia.alralia.modules.cancelsubscription.interactor.CancelSubscriptionInteractorInput
import com.alralia.alralia.modules.cancelsubscription.router.CancelSubscriptionRouterInput
import com.alralia.alralia.modules.universalfeedback.adapters.UserComplaintReasonAdapter
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReasonItem
import com.r0adkll.slidr.Slidr

class CancelSubscriptionActivity : LocalizedActivity(), CancelSubscriptionActivityInput {

    /**
     * Set only by configure; reading it earlier throws UninitializedPropertyAccessException, and
     * every listener below relies on it.
     */
    private lateinit var interactor: CancelSubscriptionInteractorInput
    private lateinit var router: CancelSubscriptionRouterInput

    private lateinit var closeButton: ImageButton
    private lateinit var backButton: ImageButton
    private lateinit var reasonsRecyclerView: RecyclerView
    private lateinit var reasonTextInput: EditText
    private lateinit var continueButton: Button
    private lateinit var instructionsContainer: View
    private lateinit var reasonsContainer: View

    private lateinit var reasonAdapter: UserComplaintReasonAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_cancel_subscription)

        // Swipe-to-dismiss is attached only for left-to-right layouts.
        if (!resources.isRtl()) {
            Slidr.attach(this)
        }

        // Must come before interactor.initialize below, because that call needs the interactor
        // assigned by configure.
        CancelSubscriptionConfigurator.configure(this)
        configureView()

        interactor.initialize()
    }

    /**
     * Injects the collaborators; it must be called before onCreate reaches interactor.initialize.
     */
    fun configure(interactor: CancelSubscriptionInteractorInput,
                  router: CancelSubscriptionRouterInput) {

        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {

        closeButton = findViewById(R.id.closeButton)
        // Close and back both end the screen through the interactor; displayInstructions hides
        // back and shows close.
        closeButton.setOnClickListener {

            interactor.close()
        }

        backButton = findViewById(R.id.backButton)
        backButton.setOnClickListener {

            interactor.close()
        }

        reasonsRecyclerView = findViewById(R.id.reasonsRecyclerView)
        reasonsRecyclerView.layoutManager = LinearLayoutManager(this)

        // Each tapped reason gives haptic feedback on the list and is passed to the interactor.
        reasonAdapter = UserComplaintReasonAdapter {

            reasonsRecyclerView.performHapticFeedback()
            interactor.reasonSelected(it)
        }
        reasonsRecyclerView.adapter = reasonAdapter

        reasonTextInput = findViewById<EditText>(R.id.reasonTextInput).also { reasonTextInput ->

            reasonTextInput.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {}
                override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {}

                override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                    // Fires on every change; null text is sent as an empty string, so the
                    // interactor always receives a non-null value.
                    interactor.reasonTextChanged((text ?: "").toString())
                }
            })
        }

        continueButton = findViewById(R.id.continueButton)
        continueButton.setOnClickListener {

            // Hides the keyboard opened for the free-text reason before the interactor handles
            // continue.
            hideKeyboard(reasonTextInput)
            continueButton.performHapticFeedback()
            interactor.requestContinue()
        }

        reasonsContainer = findViewById(R.id.reasonsContainer)

        instructionsContainer = findViewById(R.id.instructionsContainer)
    }

    override fun close() {

        router.close()
    }

    override fun displayCancellationReasons(reasons: List<UserComplaintReasonItem>) {

        reasonAdapter.submitList(reasons)
    }

    override fun displayContinueButtonState(enabled: Boolean) {

        continueButton.isEnabled = enabled
    }

    override fun displayConfirmationAlert() {

        // Not cancelable, so the user must choose: OK continues the cancellation through the
        // interactor, while Cancel only dismisses and leaves the screen as it was.
        AlertDialog.Builder(this, R.style.Dialog)
                .setTitle(R.string.screen_settings_cancel_subscription_alert_title)
                .setMessage(R.string.screen_settings_cancel_subscription_alert_message)
                .setCancelable(false)
                .setPositiveButton(R.string.common_ok) { _, _ -> interactor.continueCancellation() }
                .setNegativeButton(R.string.common_cancel) { _, _ -> /* no op */ }
                .create()
                .show()
    }

    override fun displayInstructions() {

        continueButton.performHapticFeedback()
        continueButton.setText(R.string.screen_settings_cancel_subscription_open_google_play)
        // Replaces the original continue listener, so later taps open Google Play instead of
        // requesting continue again.
        continueButton.setOnClickListener {

            interactor.requestGooglePlayStartScreen()
        }
        // Swaps the panels and exchanges the back button for the close button, because the reason
        // step is finished.
        reasonsContainer.visibility = View.GONE
        instructionsContainer.visibility = View.VISIBLE

        backButton.visibility = View.GONE
        closeButton.visibility = View.VISIBLE
    }

    override fun displayGooglePlayStartScreen() {

        openGooglePlayStartScreen()
    }
}
