/*
 * Drives the FAQ screen: it loads the FAQ list, tracks whether the question field has text, and
 * sends a typed question as an issue report. Work runs in a MainScope, with network calls moved to
 * Dispatchers.IO and presenter calls switched back to Main. initialize fetches the list, then
 * either shows it and hides the loader, or closes the screen when the fetch returns null.
 */
package com.alralia.alralia.modules.faqlist.interactor

import android.os.Build
import com.alralia.alralia.modules.faqlist.networking.FaqListNetworkingInput
import com.alralia.alralia.modules.faqlist.presenter.FaqListPresenterInput
import com.alralia.alralia.modules.feedback.model.IssueReportSource
import com.alralia.alralia.modules.feedback.networking.FeedbackNetworkingInput
import com.alralia.alralia.networking.model.faq.FaqItem
import com.alralia.alralia.networking.model.issues.IssueRequestData
import com.alralia.alralia.services.analytics.internal_v2.InternalAnalyticsV2Input
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FaqListInteractor(
    val presenter: FaqListPresenterInput,
    private val faqListNetworking: FaqListNetworkingInput,
    private val feedbackNetworking: FeedbackNetworkingInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val internalAnalyticsV2: InternalAnalyticsV2Input
) : FaqListInteractorInput, CoroutineScope by MainScope() {

    override fun initialize() {
        mixpanelAnalytics.FAQ_VIEW()
        launch(Dispatchers.IO) {
            val data = faqListNetworking.getFaq()
            if (data == null) {
                withContext(Dispatchers.Main) { close() }
            } else {
                withContext(Dispatchers.Main) {
                    presenter.presentFaqItems(data.data)
                    presenter.presentLoaderState(false)
                }
                // This runs on the IO thread after the Main block has returned, so the event is
                // sent only once the list is on screen.
                internalAnalyticsV2.faqListOpen()
            }
        }
    }

    override fun close() {
        presenter.close()
    }

    override fun requestFaqItem(item: FaqItem) {
        presenter.presentFaqItem(item)
    }

    override fun questionTextChanged(text: String) {
        // Whitespace-only input counts as empty, so "  " gives false and the send button is turned
        // off.
        val textEntered = text.trim().isNotEmpty()
        presenter.presentSendButtonState(textEntered)
    }

    override fun sendQuestion(text: String) {
        mixpanelAnalytics.FAQ_QUESTION()
        val requestData = IssueRequestData(
            kindOfIssue = IssueReportSource.FAQ.toString(),
            message = text,
            osVersion = Build.VERSION.RELEASE,
            appVersion = "10.5.0",
            appName = "Lola Speak",
            deviceModel = Build.MANUFACTURER + " " + Build.MODEL,
            // FAQ questions are not tied to a chat
            contentId = -1
        )
        // The send is not awaited: the banner is shown right after the launch, without waiting for
        // sendIssue to finish.
        launch(Dispatchers.IO) { feedbackNetworking.sendIssue(requestData) }
        presenter.presentGratitudeBanner()
    }
}
