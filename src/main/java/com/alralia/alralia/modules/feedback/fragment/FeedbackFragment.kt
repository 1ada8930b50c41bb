/*
 * Shows a bottom-sheet dialog that collects a reaction, a free-text message or an email address
 * and hands them to an interactor. The interactor decides which variant to show by calling back
 * through the FeedbackFragmentInput methods. Each display method restyles the same views and
 * rebinds the send button. The order is fixed: newInstance packs the arguments, onCreateView binds
 * the views, and onViewCreated wires the interactor and router before initialize runs. The chosen
 * reaction lives in one field that the send, skip and dismiss paths all read, and dismissing the
 * sheet sends what was typed unless the interactor has asked it not to.
 */
package com.alralia.alralia.modules.feedback.fragment

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible

import com.alralia.alralia.R
import com.alralia.alralia.components.InnerNotificationBanner
import com.alralia.alralia.components.KeyboardAwareBottomSheetDialogFragment
import com.alralia.alralia.extensions.hideKeyboard
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.helpers.InAppReviewHelper
import com.alralia.alralia.modules.feedback.FeedbackConfigurator
import com.alralia.alralia.modules.feedback.interactor.FeedbackInteractorInput
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.feedback.model.FeedbackEmoji
import com.alralia.alralia.modules.feedback.model.IssueReportSource
import com.alralia.alralia.modules.feedback.router.FeedbackRouterInput
import com.alralia.alralia.modules.journey.model.NewJourneyItemFeedback

/**
 * Implements FeedbackFragmentInput so the interactor can switch the UI variant, close the sheet or
 * show banners without holding view references.
 */
class FeedbackFragment : KeyboardAwareBottomSheetDialogFragment(), FeedbackFragmentInput {

    companion object {
        const val TAG = "FeedbackFragment"
        const val DIALOG_KIND_PARAM = "DIALOG_KIND_PARAM"
        const val EPISODE_ID_PARAM = "EPISODE_ID_PARAM"
        const val COURSE_ID_PARAM = "COURSE_ID_PARAM"
        const val CHAT_ID_PARAM = "CHAT_ID_PARAM"
        const val CONTENT_TYPE_PARAM = "CONTENT_TYPE_PARAM"
        const val CONTENT_ID_PARAM = "CONTENT_ID_PARAM"
        const val ENGLISH_LEVEL_PARAM = "ENGLISH_LEVEL_PARAM"
        const val EXTENDED_TYPE_PARAM = "EXTENDED_TYPE_PARAM"
        const val EXTENDED_CONTENT_PARAM = "EXTENDED_CONTENT_PARAM"
        const val NEW_JOURNEY_ITEM_FEEDBACK_PARAM = "NEW_JOURNEY_ITEM_FEEDBACK_PARAM"

        /**
         * Optional Int and String values are written only when non-null, so a missing key means
         * the caller passed null. For example, newInstance(kind, courseId = 5) stores only
         * DIALOG_KIND_PARAM, COURSE_ID_PARAM and CONTENT_TYPE_PARAM. contentType is always
         * written, even when it is null.
         */
        fun newInstance(
            dialogKind: FeedbackDialogKind,
            episodeId: Int? = null,
            courseId: Int? = null,
            chatId: Int? = null,
            contentType: IssueReportSource? = null,
            contentId: Int? = null,
            englishLevel: String? = null,
            extendedType: String? = null,
            extendedContent: String? = null,
            newJourneyItemFeedback: NewJourneyItemFeedback? = null,
        ): FeedbackFragment {
            val fragment = FeedbackFragment()
            val bundle = Bundle()
            bundle.putSerializable(DIALOG_KIND_PARAM, dialogKind)
            episodeId?.let { bundle.putInt(EPISODE_ID_PARAM, it) }
            courseId?.let { bundle.putInt(COURSE_ID_PARAM, it) }
            chatId?.let { bundle.putInt(CHAT_ID_PARAM, it) }
            bundle.putSerializable(CONTENT_TYPE_PARAM, contentType)
            contentId?.let { bundle.putInt(CONTENT_ID_PARAM, it) }
            englishLevel?.let { bundle.putString(ENGLISH_LEVEL_PARAM, it) }
            extendedType?.let { bundle.putString(EXTENDED_TYPE_PARAM, it) }
            extendedContent?.let { bundle.putString(EXTENDED_CONTENT_PARAM, it) }
            newJourneyItemFeedback?.let { bundle.putParcelable(NEW_JOURNEY_ITEM_FEEDBACK_PARAM, it) }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Both are lateinit and set only through configure. Any click or dismiss path that reaches
     * them before onViewCreated has run would throw UninitializedPropertyAccessException.
     */
    private lateinit var interactor: FeedbackInteractorInput
    private lateinit var router: FeedbackRouterInput

    private lateinit var dragHandle: View
    private lateinit var faceIcon: ImageView
    private lateinit var titleTextView: TextView
    private lateinit var reactionContainer: ConstraintLayout
    private lateinit var reactionMeh: LinearLayout
    private lateinit var reactionOkay: LinearLayout
    private lateinit var reactionSuper: LinearLayout
    private lateinit var messageInput: EditText
    private lateinit var emailUIContainer: ConstraintLayout
    private lateinit var emailInput: EditText
    private lateinit var sendButton: Button
    private lateinit var skipTextView: TextView

    /**
     * Stays null until a reaction is tapped, and every send path passes it as it stands. It is
     * never cleared when the UI switches, so a reaction picked in the feedback view is still sent
     * from the issue or email view.
     */
    private var selectedReaction: FeedbackEmoji? = null

    private var dismissListener: DismissListener? = null
    /**
     * Set only by the interactor through setSkipOnDismiss. While true, onDismiss skips the
     * automatic sendFeedback call but still notifies dismissListener.
     */
    private var skipOnDismiss: Boolean = false

    fun setOnDismissListener(listener: DismissListener) {
        dismissListener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // The theme is applied to the context of the dialog the superclass has already created, so
        // it affects views inflated from that context afterwards.
        dialog.context.setTheme(R.style.BottomSheetDialogTheme)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        val view = inflater.inflate(R.layout.fragment_feedback, container, false)
        configureView(view)
        return view
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        // The configurator must run first, because initialize is what triggers the display
        // callbacks, and those callbacks reach the interactor and router fields.
        FeedbackConfigurator.configure(this)
        interactor.initialize()
    }

    fun configure(
        interactor: FeedbackInteractorInput,
        router: FeedbackRouterInput,
    ) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView(rootView: View) {
        dragHandle = rootView.findViewById(R.id.dragHandle)

        faceIcon = rootView.findViewById(R.id.faceIcon)

        titleTextView = rootView.findViewById(R.id.titleTextView)

        reactionContainer = rootView.findViewById(R.id.reactionContainer)

        reactionMeh = rootView.findViewById(R.id.reactionMeh)
        reactionMeh.setOnClickListener { selectReaction(FeedbackEmoji.MEH, it) }

        reactionOkay = rootView.findViewById(R.id.reactionOkay)
        reactionOkay.setOnClickListener { selectReaction(FeedbackEmoji.OKAY, it) }

        reactionSuper = rootView.findViewById(R.id.reactionSuper)
        reactionSuper.setOnClickListener { selectReaction(FeedbackEmoji.SUPER, it) }

        messageInput = rootView.findViewById(R.id.messageInput)
        // Returning false lets the EditText still handle the touch itself. The disallow flag is
        // set on every event and released only on ACTION_UP, so the sheet cannot take over a drag
        // that starts inside the field.
        messageInput.setOnTouchListener { v, event ->
            // Keep the parent from intercepting touches while the input is being scrolled
            v.parent.requestDisallowInterceptTouchEvent(true)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }

        // Captured by the insets lambda below. It holds the last non-empty message hint seen while
        // the keyboard was up, and is written back when the keyboard goes away.
        var currentMessageViewHint = ""
        initializeHeightParams(rootView)

        // Installed on the activity's decor view, not on this fragment's view, so it outlives the
        // fragment unless onDestroyView removes it. Returning CONSUMED stops these insets from
        // being passed on to other views.
        ViewCompat.setOnApplyWindowInsetsListener(requireActivity().window.decorView) { _, insets ->
            val isKeyboardVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
            val keyboardHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val navigationBarHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            if (isKeyboardVisible) {
                // Without this guard, a second inset pass with the keyboard still open would read
                // the already-blanked hint and overwrite the stored one with an empty string.
                if (!messageInput.hint.isNullOrEmpty()) {
                    currentMessageViewHint = messageInput.hint.toString()
                }
                messageInput.hint = ""
                emailInput.hint = ""
            } else {
                messageInput.hint = currentMessageViewHint
                messageInput.clearFocus()
                // The email hint is restored from a fixed string resource, unlike the message
                // hint, which is restored from the remembered value.
                emailInput.setHint(R.string.screen_setting_auth_error_empty_email)
                emailInput.clearFocus()
            }

            // The third argument is the space below the top of the skip text. For example, a root
            // height of 800 px with skipTextView.top at 720 px passes 80.
            handleKeyboardHeightChange(
                rootView,
                dragHandle,
                rootView.height - skipTextView.top,
                keyboardHeight,
                navigationBarHeight,
            )
            WindowInsetsCompat.CONSUMED
        }

        // A press on the sheet background drops focus and the keyboard. Returning false keeps the
        // touch flowing to the normal handlers.
        rootView.setOnTouchListener { _, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    if (messageInput.isFocused || emailInput.isFocused) {
                        textInputsClearFocus()
                    }
                }
            }
            false
        }

        emailUIContainer = rootView.findViewById(R.id.emailUIContainer)

        emailInput = rootView.findViewById(R.id.emailInput)
        emailInput.setOnTouchListener { v, event ->
            // Keep the parent from intercepting touches while the input is being scrolled
            v.parent.requestDisallowInterceptTouchEvent(true)
            when (event.action and MotionEvent.ACTION_MASK) {
                MotionEvent.ACTION_UP -> v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }

        sendButton = rootView.findViewById(R.id.sendButton)

        skipTextView = rootView.findViewById(R.id.skipTextView)
        // Skip sends the current reaction and message through skipFeedback rather than
        // sendFeedback. Focus is cleared first so the keyboard closes before the interactor
        // reacts.
        skipTextView.setOnClickListener {
            textInputsClearFocus()
            interactor.skipFeedback(selectedReaction, messageInput.text.toString())
        }
    }

    private fun selectReaction(
        reaction: FeedbackEmoji,
        view: View,
    ) {
        selectedReaction = reaction
        // Selection is exclusive. Tapping Okay marks Meh false, Okay true and Super false, and
        // tapping Okay again leaves it selected.
        listOf(
            reactionMeh,
            reactionOkay,
            reactionSuper,
        ).forEach { it.isSelected = it == view }
    }

    /**
     * The keyboard is hidden only while the fragment has a context. Focus is cleared either way,
     * so this is harmless after detach.
     */
    private fun textInputsClearFocus() {
        context?.let {
            it.hideKeyboard(messageInput)
        }
        messageInput.clearFocus()

        context?.let {
            it.hideKeyboard(emailInput)
        }
        emailInput.clearFocus()
    }

    override fun close() {
        router.close()
    }

    override fun setSkipOnDismiss(skipOnDismiss: Boolean) {
        this.skipOnDismiss = skipOnDismiss
    }

    /**
     * Shows the reaction row and the feedback face. Every variant that uses this passes true as
     * the third argument to sendFeedback, while onDismiss passes false for the same call.
     */
    private fun displayFeedbackUI(
        titleRes: Int,
        placeholderRes: Int,
    ) {
        emailUIContainer.isVisible = false

        faceIcon.setImageResource(R.drawable.ic_face_feedback)

        titleTextView.setText(titleRes)

        reactionContainer.isVisible = true

        messageInput.setHint(placeholderRes)

        sendButton.setOnClickListener {
            textInputsClearFocus()
            interactor.sendFeedback(selectedReaction, messageInput.text.toString(), true)
        }
    }

    override fun displayFeedbackEpisodeUI() {
        displayFeedbackUI(
            R.string.screen_episodes_modal_episode_feedback_title,
            R.string.screen_episodes_modal_episode_feedback_placeholder,
        )
    }

    /**
     * Reuses the episode title and placeholder strings unchanged.
     */
    override fun displayFeedbackWordsUI() {
        displayFeedbackUI(
            R.string.screen_episodes_modal_episode_feedback_title,
            R.string.screen_episodes_modal_episode_feedback_placeholder,
        )
    }

    override fun displayFeedbackCourseUI() {
        displayFeedbackUI(
            R.string.screen_episodes_modal_course_feedback_title,
            R.string.screen_episodes_modal_episode_feedback_placeholder,
        )
    }

    override fun displayFeedbackChatUI() {
        displayFeedbackUI(
            R.string.feedback_first_chat_completed_title,
            R.string.feedback_first_chat_completed_placeholder,
        )
    }

    /**
     * Hides the reaction row, but the send button still passes selectedReaction, which is null
     * unless a reaction was picked earlier.
     */
    private fun displayIssueUI(
        titleRes: Int,
        placeholderRes: Int,
    ) {
        emailUIContainer.isVisible = false

        faceIcon.setImageResource(R.drawable.ic_face_issue)

        titleTextView.setText(titleRes)

        reactionContainer.isVisible = false

        messageInput.setHint(placeholderRes)

        sendButton.setOnClickListener {
            textInputsClearFocus()
            interactor.sendFeedback(selectedReaction, messageInput.text.toString(), true)
        }
    }

    override fun displayFeedbackNewJourneyUI() {
        displayIssueUI(R.string.bottom_modal_did_not_enjoy_it, R.string.bottom_modal_new_journey_placeholder)
    }

    override fun displayReportIssueUI() {
        displayIssueUI(R.string.bottom_modal_see_an_issue, R.string.bottom_modal_issue_placeholder)
    }

    /**
     * Hides the face, title, reactions and message box. The email text is sent in the message
     * position of sendFeedback, together with whatever reaction was chosen before.
     */
    override fun displayEmailUI() {
        emailUIContainer.isVisible = true

        faceIcon.isVisible = false

        titleTextView.isVisible = false

        reactionContainer.isVisible = false

        messageInput.isVisible = false

        sendButton.setOnClickListener {
            textInputsClearFocus()
            interactor.sendFeedback(selectedReaction, emailInput.text.toString(), true)
        }
    }

    override fun displayInAppReview() {
        // Any exception from starting the review flow is swallowed. The completion callback is
        // empty, so nothing happens afterwards either way.
        try {
            InAppReviewHelper.launchReviewFlow(requireActivity()) { }
        } catch (_: Exception) {
        }
    }

    /**
     * Does nothing once the fragment is detached from its activity. The success banner is shown
     * for 6000 ms with a haptic tap from the send button.
     */
    override fun displayGratitudeBanner() {
        activity?.let {
            sendButton.performHapticFeedback()
            InnerNotificationBanner.show(
                it,
                InnerNotificationBanner.NotificationType.SUCCESS,
                6000L,
                getString(R.string.banner_issue_gratitude_title),
                getString(R.string.banner_issue_gratitude_subtitle),
            )
        }
    }

    /**
     * The error banner stays for 3000 ms, has an empty subtitle and also receives this fragment's
     * root view, which is null once the view is destroyed.
     */
    override fun displayIncorrectEmailBanner() {
        activity?.let {
            sendButton.performHapticFeedback()
            InnerNotificationBanner.show(
                it,
                InnerNotificationBanner.NotificationType.ERROR,
                3000L,
                getString(R.string.screen_setting_auth_error_incorrect_email),
                "",
                getView(),
            )
        }
    }

    override fun displayEmailDialog() {
        router.openEmailDialog()
    }

    override fun onDestroyView() {
        // Removes the decor-view insets listener set in configureView, so the lambda stops
        // referencing this fragment's views. The safe calls cover the case where the activity is
        // already gone.
        activity?.window?.decorView?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it, null)
        }
        super.onDestroyView()
    }

    /**
     * The steps run in a set order: skip everything on a configuration change, then auto-send
     * unless skipOnDismiss is set, then notify the listener. Note that the listener is notified
     * even when sending was skipped.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // A dismissal caused by a configuration change sends nothing, since the dialog is recreated.
        if (activity?.isChangingConfigurations == true) return
        if (!skipOnDismiss) {
            interactor.sendFeedback(selectedReaction, messageInput.text.toString(), false)
        }
        dismissListener?.onFeedbackDialogDismissed()
    }

    /**
     * Registered through setOnDismissListener. It is invoked from onDismiss for every dismissal
     * that is not caused by a configuration change.
     */
    interface DismissListener {
        fun onFeedbackDialogDismissed()
    }
}
