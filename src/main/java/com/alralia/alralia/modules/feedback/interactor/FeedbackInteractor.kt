/*
 * Drives one feedback dialog, choosing per FeedbackDialogKind which UI to show, which inputs are
 * required and which networking request to build. The presenter calls initialize first, then
 * sendFeedback, skipFeedback or close as the user acts. Each send runs on Dispatchers.IO inside
 * the class's MainScope, while the follow-up UI steps (skip-on-dismiss flag, review prompt,
 * banners, closing) run right away on the calling thread without waiting for the request to
 * finish. The constructor's optional ids and texts are read only by the dialog kinds that need
 * them.
 */
package com.alralia.alralia.modules.feedback.interactor

import android.os.Build
import android.util.Patterns

import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.feedback.model.FeedbackEmoji
import com.alralia.alralia.modules.feedback.model.IssueReportSource
import com.alralia.alralia.modules.feedback.networking.FeedbackNetworkingInput
import com.alralia.alralia.modules.feedback.presenter.FeedbackPresenterInput
import com.alralia.alralia.modules.journey.model.NewJourneyItemFeedback
import com.alralia.alralia.modules.universalfeedback.model.FeedbackKind
import com.alralia.alralia.modules.universalfeedback.networking.UniversalFeedbackNetworkingInput
import com.alralia.alralia.networking.model.feedbacks.ChatFeedbackRequestData
import com.alralia.alralia.networking.model.feedbacks.CourseFeedbackRequestData
import com.alralia.alralia.networking.model.feedbacks.EpisodeFeedbackRequestData
import com.alralia.alralia.networking.model.feedbacks.NewJourneyItemFeedbackRequestData
import com.alralia.alralia.networking.model.feedbacks.UniversalFeedbackRequestData
import com.alralia.alralia.networking.model.issues.IssueRequestData
import com.alralia.alralia.networking.model.users.UsersEmailRequestData
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.user.User
import com.alralia.alralia.services.user.UserInput

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Most of the nullable constructor values serve only some dialog kinds: episodeId only
 * FEEDBACK_EPISODE, courseId only FEEDBACK_COURSE, chatId the chat and free-speaking kinds,
 * newJourneyItemFeedback only FEEDBACK_NEW_JOURNEY. contentId serves FEEDBACK_WORDS and REPORT,
 * and englishLevel serves FEEDBACK_CHAT and REPORT.
 */
class FeedbackInteractor(
    private val presenter: FeedbackPresenterInput,
    private val feedbackNetworking: FeedbackNetworkingInput,
    private val universalFeedbackNetworking: UniversalFeedbackNetworkingInput,
    private val mixpanelAnalytics: MixpanelAnalyticsInput,
    private val dialogKind: FeedbackDialogKind,

    private val episodeId: Int?,
    private val courseId: Int?,
    private val chatId: Int?,

    private val contentType: IssueReportSource?,
    private val contentId: Int?,

    private val englishLevel: String?,
    private val extendedType: String?,
    private val extendedContent: String?,

    private val newJourneyItemFeedback: NewJourneyItemFeedback?,
) : CoroutineScope by MainScope(), FeedbackInteractorInput {
    /**
     * Created here instead of being passed in; only sendIssueReportModel reads it, to check
     * whether an email is already known.
     */
    private val user: UserInput = User()

    /**
     * Must run before any send, since it chooses which UI the presenter shows for the fixed
     * dialogKind.
     */
    override fun initialize() {
        when (dialogKind) {
            FeedbackDialogKind.FEEDBACK_EPISODE -> presenter.presentFeedbackEpisodeUI()
            FeedbackDialogKind.FEEDBACK_WORDS -> presenter.presentFeedbackWordsUI()
            FeedbackDialogKind.FEEDBACK_COURSE -> presenter.presentFeedbackCourseUI()
            FeedbackDialogKind.FEEDBACK_CHAT -> presenter.presentFeedbackChatUI()
            // Free speaking reuses the chat UI, but sendFeedback sends its result through the
            // universal feedback endpoint, not the chat one.
            FeedbackDialogKind.FEEDBACK_FREE_SPEAKING -> presenter.presentFeedbackChatUI()
            FeedbackDialogKind.FEEDBACK_NEW_JOURNEY -> presenter.presentFeedbackNewJourneyUI()
            FeedbackDialogKind.REPORT -> {
                // REPORT and EMAIL set the skip-on-dismiss flag as soon as they open, while the
                // feedback kinds set it only once something is sent or skipped.
                presenter.setSkipOnDismiss(true)
                presenter.presentReportIssueUI()
            }
            FeedbackDialogKind.EMAIL -> {
                presenter.setSkipOnDismiss(true)
                presenter.presentEmailUI()
            }
        }
    }

    /**
     * Each branch returns silently when its required inputs are missing, and then nothing is sent
     * and the dialog stays open. When a branch does send, the request is launched and
     * onFeedbackSent runs at once, so closing or the review prompt never waits for the network.
     */
    override fun sendFeedback(selectedReaction: FeedbackEmoji?, message: String, closeOnComplete: Boolean) {
        when (dialogKind) {
            FeedbackDialogKind.FEEDBACK_EPISODE -> {
                // A send needs an episode id plus at least one of a reaction or a non-empty
                // message; a reaction with an empty message is enough.
                if (episodeId == null || (selectedReaction == null && message.isEmpty())) return
                launch(Dispatchers.IO) {
                    feedbackNetworking.sendEpisodeFeedback(EpisodeFeedbackRequestData(episodeId, message, selectedReaction?.value))
                }
                onFeedbackSent(selectedReaction, closeOnComplete)
            }
            FeedbackDialogKind.FEEDBACK_WORDS -> {
                if (selectedReaction == null && message.isEmpty()) return
                // With no contentId the item id is sent as 0 rather than blocking the send.
                launch(Dispatchers.IO) {
                    val systemVersion = Build.VERSION.RELEASE
                    val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
                    val kind = FeedbackKind.UNSPEAKABLE.toString()
                    // The reaction value is mapped onto the universal rate scale, for example a
                    // value of 2 gives 2 * 2 + 1 = 5; with no reaction the rate is 0.
                    val feedbackRate = if (selectedReaction != null) { selectedReaction.value * 2 + 1 } else 0
                    universalFeedbackNetworking.sendFeedback(
                        UniversalFeedbackRequestData(
                            reasons = listOf(),
                            text = message,
                            rate = feedbackRate,
                            itemId = contentId ?: 0,
                            containerId = null,
                            osVersion = systemVersion,
                            appVersion = "10.5.0",
                            deviceModel = deviceModel,
                            kind = kind
                        )
                    )
                }
                onFeedbackSent(selectedReaction, closeOnComplete)
            }
            FeedbackDialogKind.FEEDBACK_COURSE -> {
                if (courseId == null || (selectedReaction == null && message.isEmpty())) return
                launch(Dispatchers.IO) {
                    feedbackNetworking.sendCourseFeedback(CourseFeedbackRequestData(courseId, message, selectedReaction?.value))
                }
                onFeedbackSent(selectedReaction, closeOnComplete)
            }
            FeedbackDialogKind.FEEDBACK_CHAT -> {
                // Chat feedback also needs englishLevel, which is sent along with the chat id and
                // the reaction.
                if (chatId == null || englishLevel == null) return
                if (selectedReaction == null && message.isEmpty()) return
                launch(Dispatchers.IO) {
                    feedbackNetworking.sendChatFeedback(
                        ChatFeedbackRequestData(
                            chatId,
                            message,
                            selectedReaction?.value,
                            englishLevel,
                            "10.5.0",
                            "Lola Speak",
                        )
                    )
                }
                onFeedbackSent(selectedReaction, closeOnComplete)
            }
            FeedbackDialogKind.FEEDBACK_FREE_SPEAKING -> {
                if (chatId == null || (selectedReaction == null && message.isEmpty())) return
                launch(Dispatchers.IO) {
                    val systemVersion = Build.VERSION.RELEASE
                    val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
                    val kind = FeedbackKind.FREE_SPEAKING.toString()
                    // Same rate mapping as the words branch, so a value of 0 gives rate 1 and no
                    // reaction gives 0.
                    val feedbackRate = if (selectedReaction != null) { selectedReaction.value * 2 + 1 } else 0
                    universalFeedbackNetworking.sendFeedback(
                        UniversalFeedbackRequestData(
                            reasons = listOf(),
                            text = message,
                            rate = feedbackRate,
                            itemId = chatId,
                            containerId = null,
                            osVersion = systemVersion,
                            appVersion = "10.5.0",
                            deviceModel = deviceModel,
                            kind = kind
                        )
                    )
                }
                onFeedbackSent(selectedReaction, closeOnComplete)
            }
            FeedbackDialogKind.FEEDBACK_NEW_JOURNEY -> {
                // An empty message blocks the send only when closeOnComplete is true. Otherwise
                // the request still goes out with text null. The reaction is never checked
                // here.
                if (closeOnComplete && message.isEmpty()) return
                // Without item data nothing is sent and the presenter is not notified.
                if (newJourneyItemFeedback == null) return
                launch(Dispatchers.IO) {
                    feedbackNetworking.sendNewJourneyItemFeedback(
                        NewJourneyItemFeedbackRequestData(
                            unit = newJourneyItemFeedback.unitId,
                            item = newJourneyItemFeedback.itemId,
                            text = if (message.isEmpty()) null else message,
                            rate = newJourneyItemFeedback.rate,
                            currentGlobalPosition = newJourneyItemFeedback.currentGlobalPosition,
                            episodeTips = newJourneyItemFeedback.episodeTips,
                            skipped = false,
                            appVersion = "10.5.0",
                            appName = "Lola Speak",
                        ))
                }
                onFeedbackSent(selectedReaction, closeOnComplete)
            }
            // An empty report message is ignored with no banner and no close.
            FeedbackDialogKind.REPORT -> {
                if (message.isNotEmpty()) {
                    val requestData = getIssueRequestData(message)
                    sendIssueReportModel(requestData)
                }
            }
            // Here the message field holds the email address typed by the user.
            FeedbackDialogKind.EMAIL -> updateUserEmail(message)
        }
    }

    /**
     * Sets skip-on-dismiss, launches the issue upload, shows the gratitude banner, and asks for an
     * email only when the current user has none; close still runs after that request.
     */
    private fun sendIssueReportModel(issueRequestData: IssueRequestData) {
        presenter.setSkipOnDismiss(true)

        launch(Dispatchers.IO) {
            feedbackNetworking.sendIssue(issueRequestData)
        }
        presenter.presentGratitudeBanner()
        if (user.email.isEmpty()) {
            presenter.presentEmailDialog()
        }
        close()
    }

    private fun updateUserEmail(email: String) {
        // Only an address matching the Android email pattern is sent and the dialog closed;
        // anything else shows a banner and leaves the dialog open for another try.
        if (email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            launch(Dispatchers.IO) {
                feedbackNetworking.sendEmail(
                    UsersEmailRequestData(
                        email,
                    )
                )
            }
            close()
        } else {
            presenter.presentIncorrectEmailBanner()
        }
    }

    /**
     * Gathers device and OS details from Build together with the constructor context; a null
     * contentType becomes an empty kindOfIssue string, and the other nullable fields are passed as
     * they are.
     */
    private fun getIssueRequestData(message: String): IssueRequestData {
        val deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}"
        val systemVersion = Build.VERSION.RELEASE
        val reportSourceType = contentType?.toString() ?: ""
        return IssueRequestData(
            kindOfIssue = reportSourceType,
            message = message,
            osVersion = systemVersion,
            appVersion = "10.5.0",
            appName = "Lola Speak",
            deviceModel = deviceModel,
            contentId = contentId,
            englishLevel = englishLevel,
            extendedType = extendedType,
            extendedContent = extendedContent
        )
    }

    /**
     * Called only after a feedback request has been launched, not after its result is known.
     */
    private fun onFeedbackSent(selectedReaction: FeedbackEmoji?, closeOnComplete: Boolean) {
        presenter.setSkipOnDismiss(true)
        // Only the SUPER reaction leads to the in-app review request.
        if (selectedReaction == FeedbackEmoji.SUPER) {
            presenter.presentInAppReview()
        }

        // When closeOnComplete is false the dialog stays open after the send, so the same dialog
        // can be sent again later.
        if (closeOnComplete) {
            close()
        }
    }

    /**
     * The reaction and message are not read here; skipping sends nothing.
     */
    override fun skipFeedback(selectedReaction: FeedbackEmoji?, message: String) {
        when (dialogKind) {
            // For the new journey kind the flag is left as it was before close.
            FeedbackDialogKind.FEEDBACK_NEW_JOURNEY -> null
            else -> {
                presenter.setSkipOnDismiss(true)
            }
        }
        close()
    }


    /**
     * Delegates to the presenter and does not cancel the coroutine scope, so launched sends can
     * keep running after the dialog closes.
     */
    override fun close() = presenter.close()
}
