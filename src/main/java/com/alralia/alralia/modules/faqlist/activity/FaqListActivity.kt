/*
 * Runs the FAQ list screen: it binds views, forwards user actions (item taps, question typing,
 * sending, closing) to the interactor, and exposes display methods that show loading, send-button,
 * list and banner state. Interactor and router are injected through configure, which must happen
 * before any listener or callback touches them. Navigation, both closing and opening a single FAQ
 * item, goes through the router.
 */
package com.alralia.alralia.modules.faqlist.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.InnerNotificationBanner
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.hideKeyboard
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.faqlist.FaqListConfigurator
import com.alralia.alralia.modules.faqlist.adapters.FaqListItemAdapter
import com.alralia.alralia.modules.faqlist.interactor.FaqListInteractorInput
import com.alralia.alralia.modules.faqlist.router.FaqListRouterInput
import com.alralia.alralia.networking.model.faq.FaqItem
import com.r0adkll.slidr.Slidr

class FaqListActivity: LocalizedActivity(), FaqListActivityInput {

    /**
     * Set only through configure; reading either before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interactor: FaqListInteractorInput
    private lateinit var router: FaqListRouterInput

    private lateinit var loader: LinearLayout
    private lateinit var contentScrollView: NestedScrollView
    private lateinit var faqRecyclerView: RecyclerView
    private lateinit var faqListItemAdapter: FaqListItemAdapter
    private lateinit var questionTextInput: EditText
    private lateinit var sendButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_faq_list)
        // Swipe-to-dismiss is attached only for left-to-right layouts.
        if (!resources.isRtl()) Slidr.attach(this)
        // Must run before configureView and initialize, because both reach the lateinit
        // interactor.
        FaqListConfigurator.configure(this)

        configureView()

        // Runs after configureView so display callbacks triggered here find their views already
        // assigned.
        interactor.initialize()
    }

    fun configure(interactor: FaqListInteractorInput, router: FaqListRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            interactor.close()
        }

        loader = findViewById(R.id.loader)

        contentScrollView = findViewById(R.id.contentScrollView)

        faqRecyclerView = findViewById(R.id.faqRecyclerView)
        faqRecyclerView.layoutManager = LinearLayoutManager(this)
        // A tap dismisses the keyboard, gives haptic feedback, then asks the interactor for that
        // item.
        faqListItemAdapter = FaqListItemAdapter { faqItem ->
            textInputClearFocus()
            faqRecyclerView.performHapticFeedback()

            interactor.requestFaqItem(faqItem)
        }
        faqRecyclerView.adapter = faqListItemAdapter

        val rootView = window.decorView
        // Each insets change is passed on unchanged; the listener only reacts to it.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, insets ->
            if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
                // Posted so the scroll runs after the layout has adjusted to the keyboard, keeping
                // the input at the bottom in view.
                contentScrollView.post { contentScrollView.fullScroll(View.FOCUS_DOWN) }
            }

            return@setOnApplyWindowInsetsListener insets
        }

        questionTextInput = findViewById(R.id.questionTextInput)
        questionTextInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) { }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
                // Every edit reports the full current text, with null turned into an empty string.
                interactor.questionTextChanged((text ?: "").toString())
            }

            override fun afterTextChanged(s: Editable?) { }
        })

        sendButton = findViewById(R.id.sendButton)
        sendButton.setOnClickListener {
            textInputClearFocus()
            sendButton.performHapticFeedback()

            // Text is read before clearing; the clear then fires onTextChanged, so the interactor
            // also gets questionTextChanged with an empty string after sendQuestion.
            interactor.sendQuestion((questionTextInput.text ?: "").toString())
            questionTextInput.text.clear()
        }

        // Always returns false so the scroll view still handles the gesture; a touch-down while
        // the input is focused only hides the keyboard first.
        contentScrollView.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                if (questionTextInput.isFocused) textInputClearFocus()
                else return@setOnTouchListener false
            }
            false
        }
    }

    /**
     * Hides the keyboard before dropping focus from the input.
     */
    private fun textInputClearFocus() {
        hideKeyboard(questionTextInput)

        questionTextInput.clearFocus()
    }

    override fun close() {
        router.close()
    }


    override fun displayLoaderState(visible: Boolean) {
        loader.isVisible = visible
    }

    override fun displaySendButtonState(enabled: Boolean) {
        sendButton.isEnabled = enabled
    }

    override fun displayFaqItems(items: List<FaqItem>) {
        faqListItemAdapter.submitList(items)
    }

    override fun displayFaqItem(item: FaqItem) {
        router.openFaqItem(item)
    }

    override fun displayGratitudeBanner() {
        // Shows a success banner with a duration of 6000, using the localized gratitude title and
        // subtitle.
        InnerNotificationBanner.show(
            this,
            InnerNotificationBanner.NotificationType.SUCCESS,
            duration = 6000,
            title = getString(R.string.banner_issue_gratitude_title),
            message = getString(R.string.banner_issue_gratitude_subtitle)
        )
    }

}
