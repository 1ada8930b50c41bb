/*
 * Shows the feedback form, made up of a list of complaint reasons, a free-text box and a continue
 * button, and forwards every user action to the interactor. In onCreate the configurator must run
 * before configureView and interactor.initialize, because the listeners and the initialize call
 * use the injected fields. Results come back through the presenter as the display methods below,
 * which update the list, the button and the result code.
 */
package com.alralia.alralia.modules.universalfeedback.activity

import android.app.Activity
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.hideKeyboard
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.universalfeedback.UniversalFeedbackConfigurator
import com.alralia.alralia.modules.universalfeedback.adapters.UserComplaintReasonAdapter
import com.alralia.alralia.modules.universalfeedback.interactor.UniversalFeedbackInteractorInput
import com.alralia.alralia.modules.universalfeedback.model.UserComplaintReasonItem
import com.alralia.alralia.modules.universalfeedback.router.UniversalFeedbackRouterInput
import com.r0adkll.slidr.Slidr

class UniversalFeedbackActivity : LocalizedActivity(), UniversalFeedbackActivityInput {

    private lateinit var backButton: ImageButton
    private lateinit var reasonsRecyclerView: RecyclerView
    private lateinit var reasonTextInput: EditText
    private lateinit var continueButton: Button

    private lateinit var interactor: UniversalFeedbackInteractorInput
    private lateinit var router: UniversalFeedbackRouterInput

    private lateinit var reasonAdapter: UserComplaintReasonAdapter

    /**
     * Intent extra keys read by UniversalFeedbackConfigurator; callers that launch this screen
     * must use these keys.
     */
    companion object {
        const val CONTAINER_ID_EXTRA = "CONTAINER_ID_EXTRA"
        const val FEEDBACK_SOURCE_EXTRA = "FEEDBACK_SOURCE_EXTRA"
        const val ITEM_ID_EXTRA = "ITEM_ID_EXTRA"
        const val RATE_EXTRA = "RATE_EXTRA"
        const val REASONS_EXTRA = "REASONS_EXTRA"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_universal_feedback)

        // Swipe-to-dismiss is attached only for left-to-right layouts.
        if (!resources.isRtl()) {
            Slidr.attach(this)
        }

        UniversalFeedbackConfigurator.configure(this)
        configureView()
        // Called after configureView so that reasonAdapter and the other view fields are set
        // before any display call arrives.
        interactor.initialize()
    }

    /**
     * Called by the configurator during onCreate; both fields are lateinit, so using them before
     * this call throws.
     */
    fun configure(
        interactor: UniversalFeedbackInteractorInput,
        router: UniversalFeedbackRouterInput
    ) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        backButton = findViewById(R.id.backButton)
        backButton.setOnClickListener {
            interactor.close()
        }

        reasonsRecyclerView = findViewById(R.id.reasonsRecyclerView)
        reasonsRecyclerView.layoutManager = LinearLayoutManager(this)
        // Each tap gives haptic feedback and hands the chosen reason to the interactor.
        reasonAdapter = UserComplaintReasonAdapter { reason ->
            reasonsRecyclerView.performHapticFeedback()
            interactor.reasonSelected(reason)
        }
        reasonsRecyclerView.adapter = reasonAdapter

        reasonTextInput = findViewById(R.id.reasonTextInput)
        reasonTextInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Reports the whole current text on every change; a null sequence is sent as an empty
            // string.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                interactor.reasonTextChanged((s ?: "").toString())
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        continueButton = findViewById(R.id.continueButton)
        continueButton.setOnClickListener {
            hideKeyboard(reasonTextInput)
            continueButton.performHapticFeedback()
            interactor.sendFeedback()
        }
    }

    override fun close() {
        router.close()
    }

    override fun displayUserComplaintReasons(reasons: List<UserComplaintReasonItem>) {
        reasonAdapter.submitList(reasons)
    }

    /**
     * With no reasons, the list is hidden and the text box grows to 340dp, converted to pixels for
     * this screen's density.
     */
    override fun displayNoComplaintReasons() {
        reasonsRecyclerView.visibility = View.GONE
        reasonTextInput.layoutParams.let {
            it.height = UIHelper.dip2px(this, 340F)
            // Reassigning the params makes the view apply the new height.
            reasonTextInput.layoutParams = it
        }
    }

    override fun displayContinueButtonState(enabled: Boolean) {
        continueButton.isEnabled = enabled
    }

    /**
     * Marks the result as OK without finishing; the screen stays open until close is called.
     */
    override fun displayActivityResult() {
        setResult(Activity.RESULT_OK)
    }
}
