/*
 * Shows a horizontal list of chat partners above a carousel pager of chat previews, plus a
 * start-chat button and a difficulty button. User actions go to the interactor, which answers
 * through the display methods here. Those methods either render the data or pass navigation on to
 * the router. Interactor and router are lateinit and are set only by configure, so every listener
 * below fails if it fires before that call. A single muted, looping ExoPlayer is shared by all
 * preview pages: stopVideo detaches it from every bound page and playVideo attaches it to one, on
 * page changes, pause, resume and partner switches.
 */
package com.alralia.alralia.modules.readingchats.activity

import android.content.res.Resources
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.doOnLayout
import androidx.core.view.get
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.Lifecycle
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.ModalTextTooltip
import com.alralia.alralia.extensions.getLayoutDirectionSign
import com.alralia.alralia.extensions.screenSize
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.listeners.TouchClickListener
import com.alralia.alralia.modules.feedback.model.FeedbackDialogKind
import com.alralia.alralia.modules.readingchats.ReadingChatsConfigurator
import com.alralia.alralia.modules.readingchats.adapters.ChatPartnersAdapter
import com.alralia.alralia.modules.readingchats.adapters.ChatPreviewAdapter
import com.alralia.alralia.modules.readingchats.interactor.ReadingChatsInteractorInput
import com.alralia.alralia.modules.readingchats.model.ChatDifficulty
import com.alralia.alralia.modules.readingchats.model.ChatPartnerItem
import com.alralia.alralia.modules.readingchats.model.ChatPreviewItem
import com.alralia.alralia.modules.readingchats.router.ReadingChatsRouterInput
import com.r0adkll.slidr.Slidr
import com.skydoves.balloon.BalloonAlign

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

class ReadingChatsActivity : LocalizedActivity(), ReadingChatsActivityInput {

    /**
     * Created in configureView, then released and nulled in onDestroy; every later use goes
     * through ?. and does nothing once it is null.
     */
    private var player: ExoPlayer? = null
    private lateinit var interactor: ReadingChatsInteractorInput
    private lateinit var router: ReadingChatsRouterInput
    private lateinit var loader: LinearLayout
    private lateinit var partnersRecyclerViewContainer: View
    private lateinit var chatPartnersRecyclerView: RecyclerView
    private lateinit var chatPartnersAdapter: ChatPartnersAdapter
    private lateinit var startChatButtonLockIcon: ImageView
    private lateinit var startChatButtonText: TextView
    private lateinit var startChatButton: View
    /**
     * Stays null until the first displaySelectedPartnerPreviews; that method checks it to decide
     * between building a new adapter and updating the current one.
     */
    private var chatPreviewAdapter: ChatPreviewAdapter? = null
    internal lateinit var chatPreviewPager: ViewPager2
    private lateinit var chatPreviewPagerContainer: View
    private lateinit var chatDifficultyButtonBase: ImageView
    private lateinit var chatDifficultyButtonOverlay: ImageView
    private lateinit var chatDifficultyButtonContainer: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_reading_chats)
        // Slidr's slide-to-close gesture is attached only in left-to-right layouts.
        if (!resources.isRtl()) {
            Slidr.attach(this)
        }
        // Runs before configureView; the listeners installed there read interactor only when they
        // fire, so it must be assigned by then.
        ReadingChatsConfigurator.configure(this)
        configureView()
    }

    private fun configureView() {
        // Volume 0 with REPEAT_MODE_ONE makes each preview loop silently for as long as its page
        // stays selected.
        player = ExoPlayer.Builder(this).build().apply {
            repeatMode = Player.REPEAT_MODE_ONE
            volume = 0f
        }

        findViewById<ImageButton>(R.id.closeButton).setOnClickListener { interactor.close() }

        loader = findViewById(R.id.loader)
        partnersRecyclerViewContainer = findViewById(R.id.partnersRecyclerViewContainer)
        chatPartnersRecyclerView = findViewById<RecyclerView>(R.id.partnersRecyclerView).apply {
            layoutManager = LinearLayoutManager(this@ReadingChatsActivity, LinearLayoutManager.HORIZONTAL, false)
            // Partner taps go only to the interactor; the preview pager changes only when the
            // interactor calls back into displaySelectedPartnerPreviews.
            chatPartnersAdapter = ChatPartnersAdapter { interactor.selectChatPartner(it) }
            adapter = chatPartnersAdapter
        }

        startChatButton = findViewById<View>(R.id.startChatButton).apply {
            setOnClickListener {
                performHapticFeedback()
                interactor.startSelectedChat()
            }
        }
        startChatButtonLockIcon = findViewById(R.id.startChatButtonLockIcon)
        startChatButtonText = findViewById(R.id.startChatButtonText)
        chatDifficultyButtonBase = findViewById(R.id.chatDifficultyButtonBase)
        chatDifficultyButtonOverlay = findViewById(R.id.chatDifficultyButtonOverlay)
        chatDifficultyButtonContainer = findViewById<View>(R.id.chatDifficultyButtonContainer).apply {
            setOnClickListener {
                performHapticFeedback()
                interactor.requestChatDifficultySelector()
            }
        }
        // A missing or non-ChatDifficulty value under the difficulty key falls back to BEGINNER
        // rather than failing.
        supportFragmentManager.setFragmentResultListener("DIFFICULTY_REQUEST_KEY", this) { _, bundle ->
            val chatDifficulty = bundle.getSerializable("DIFFICULTY_PARAM") as? ChatDifficulty ?: ChatDifficulty.BEGINNER
            chatDifficultyButtonContainer.performHapticFeedback()
            interactor.setSelectedChatDifficulty(chatDifficulty, true)
        }

        chatPreviewPager = findViewById<ViewPager2>(R.id.chatPreviewPager).apply {
            // ViewPager2's first child is its internal RecyclerView; stopVideo and playVideo use
            // the same child to look up page view holders.
            val recyclerView = getChildAt(0) as RecyclerView
            recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        }
        val viewPagerSwipeViewLeft = findViewById<View>(R.id.viewPagerSwipeViewLeft)
        val viewPagerSwipeViewRight = findViewById<View>(R.id.viewPagerSwipeViewRight)
        // Touches on the side strips are passed to the pager so dragging still works there, and a
        // tap moves one page back. onPageSelected hides this strip on the first page.
        viewPagerSwipeViewLeft.setOnTouchListener(
            TouchClickListener(
                this,
                { motionEvent: MotionEvent -> chatPreviewPager.dispatchTouchEvent(motionEvent) },
                { chatPreviewPager.currentItem = chatPreviewPager.currentItem - 1 }
            )
        )
        // Mirror of the left strip: a tap moves one page forward, and the strip is hidden on the
        // last page.
        viewPagerSwipeViewRight.setOnTouchListener(
            TouchClickListener(
                this,
                { motionEvent: MotionEvent -> chatPreviewPager.dispatchTouchEvent(motionEvent) },
                { chatPreviewPager.currentItem = chatPreviewPager.currentItem + 1 }
            )
        )

        // Every selection, whether by swipe, strip tap or adapter change, reports the index to the
        // interactor as the chat id and moves the video to the new page.
        chatPreviewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                interactor.setSelectedChatId(position)
                chatPreviewPager.performHapticFeedback()

                viewPagerSwipeViewLeft.isInvisible = position == 0
                // With 4 previews the right strip hides at position 3. With no adapter the bound
                // is -1, so the strip is never hidden.
                viewPagerSwipeViewRight.isInvisible = position == (chatPreviewPager.adapter?.itemCount ?: 0) - 1

                // Stopping first detaches the single player from every bound page before it is
                // attached to the new one.
                stopVideo()
                playVideo(position)
            }
        })

        // Once the container is measured, size the pager and install the carousel page transformer
        chatPreviewPagerContainer = findViewById(R.id.chatPreviewPagerContainer)
        // If the container has not been measured yet, its height is 0, so sizing waits for its
        // next layout; otherwise the same work runs at once in the else branch.
        if (!chatPreviewPagerContainer.isLaidOut || chatPreviewPagerContainer.isLayoutRequested) {
            val chatPreviewPager = chatPreviewPager
            chatPreviewPagerContainer.doOnLayout {
                // The pager width is the smaller of 210dp and half the container height. For
                // example, at density 2, 210dp is 420px; with a 700px container the half-height
                // 350 wins.
                val layoutParamsWidth = UIHelper.dip2px(this, 210f)
                val layoutParamsHeight = chatPreviewPagerContainer.height / 2
                val smallestLayoutParam = min(layoutParamsWidth, layoutParamsHeight)

                chatPreviewPager.layoutParams = (chatPreviewPager.layoutParams as ConstraintLayout.LayoutParams).apply {
                    width = smallestLayoutParam
                }

                // The transformer reads chatPreviewPager.width, so it is installed only once the
                // pager has been laid out.
                if (!chatPreviewPager.isLaidOut || chatPreviewPager.isLayoutRequested) {
                    chatPreviewPager.doOnLayout {
                        val screenWidth = screenSize.width
                        // Each page is scaled around its centre. The pivot Y is set to half the
                        // width, which matches the pager height only for square pages. Scale runs
                        // from 1.0 at position 0 down to 0.3 at ±1, so 0.5 gives 0.65. Positions
                        // beyond ±1 are clamped, so farther pages get the same scale and shift as
                        // an adjacent one. With screen 1080 and pager 420, translation is (660/2)
                        // - 105 = 225. At position 1 a page shrinks by 294px, so the shift is 225
                        // - 147 = 78, flipped by the layout-direction sign. The progress overlay
                        // fades to alpha 0 at ±1.
                        chatPreviewPager.setPageTransformer { page, position ->
                            val translation = ((screenWidth - chatPreviewPager.width) / 2 - chatPreviewPager.width * 0.25f)
                            page.pivotX = page.width / 2f
                            page.pivotY = page.width / 2f

                            val clampedPos = position.coerceIn(-1f, 1f)
                            val scale = ((1 - abs(clampedPos)) * 0.7f) + 0.3f

                            page.scaleX = scale
                            page.scaleY = scale
                            val translationX = translation * clampedPos - (page.width * page.scaleX - page.width) / 2f * -clampedPos
                            page.translationX = translationX * resources.getLayoutDirectionSign()
                            page.findViewById<View>(R.id.chatPreviewProgressContainer).apply {
                                alpha = 1 - abs(clampedPos)
                            }
                        }
                    }
                } else {
                    val screenWidth = screenSize.width
                    // Same transformer as above, installed at once because the pager is already
                    // laid out.
                    chatPreviewPager.setPageTransformer { page, position ->
                        val translation = ((screenWidth - chatPreviewPager.width) / 2 - chatPreviewPager.width * 0.25f)
                        page.pivotX = page.width / 2f
                        page.pivotY = page.width / 2f

                        val clampedPos = position.coerceIn(-1f, 1f)
                        val scale = ((1 - abs(clampedPos)) * 0.7f) + 0.3f
                        page.scaleX = scale
                        page.scaleY = scale
                        val translationX = translation * clampedPos - (page.width * page.scaleX - page.width) / 2f * -clampedPos
                        page.translationX = translationX * resources.getLayoutDirectionSign()
                        page.findViewById<View>(R.id.chatPreviewProgressContainer).apply {
                            alpha = 1 - abs(clampedPos)
                        }
                    }
                }
            }
        } else {
            // The container is already measured, so sizing runs at once using the same rule as the
            // deferred branch.
            val layoutParamsWidth = UIHelper.dip2px(this, 210f)
            val layoutParamsHeight = chatPreviewPagerContainer.height / 2
            val smallestLayoutParam = min(layoutParamsWidth, layoutParamsHeight)

            chatPreviewPager.layoutParams = (chatPreviewPager.layoutParams as ConstraintLayout.LayoutParams).apply {
                width = smallestLayoutParam
            }

            // Same check as in the deferred branch: the transformer waits until the resized pager
            // has a width.
            if (!chatPreviewPager.isLaidOut || chatPreviewPager.isLayoutRequested) {
                chatPreviewPager.doOnLayout {
                    val screenWidth = screenSize.width
                    chatPreviewPager.setPageTransformer { page, position ->
                        val translation = ((screenWidth - chatPreviewPager.width) / 2 - chatPreviewPager.width * 0.25f)
                        page.pivotX = page.width / 2f
                        page.pivotY = page.width / 2f

                        val clampedPos = position.coerceIn(-1f, 1f)
                        val scale = (((1 - abs(clampedPos)) * 0.7f) + 0.3f)

                        page.scaleX = scale
                        page.scaleY = scale
                        val translationX = translation * clampedPos - (page.width * page.scaleX - page.width) / 2f * -clampedPos

                        page.translationX = translationX * resources.getLayoutDirectionSign()
                        page.findViewById<View>(R.id.chatPreviewProgressContainer).apply {
                            alpha = 1 - abs(clampedPos)
                        }
                    }
                }
            } else {
                val screenWidth = screenSize.width
                // Same carousel transformer, installed immediately when no layout is pending.
                chatPreviewPager.setPageTransformer { page, position ->
                    val translation = ((screenWidth - chatPreviewPager.width) / 2 - chatPreviewPager.width * 0.25f)
                    page.pivotX = page.width / 2f
                    page.pivotY = page.width / 2f

                    val clampedPos = position.coerceIn(-1f, 1f)
                    val scale = (((1 - abs(clampedPos)) * 0.7f) + 0.3f)

                    page.scaleX = scale
                    page.scaleY = scale
                    val translationX = translation * clampedPos - (page.width * page.scaleX - page.width) / 2f * -clampedPos

                    page.translationX = translationX * resources.getLayoutDirectionSign()
                    page.findViewById<View>(R.id.chatPreviewProgressContainer).apply {
                        alpha = 1 - abs(clampedPos)
                    }
                }
            }
        }
    }

    /**
     * Places the difficulty button below the pager, which is treated as a square of side pager
     * width, capped so it stays near the bottom. At density 2 the offsets are 64, 180 and 176px.
     * With a 1400px container and a 420px pager, centerPosition is (1400-420-180)/2 = 400. The
     * margin is then min(400+420+64, 1400-176) = 884. It needs both views measured, and uses
     * system density instead of the activity's resources.
     */
    private fun positionChatDifficultyButton() {
        val CHAT_DIFFICULTY_BUTTON_OFFSET = (32 * Resources.getSystem().displayMetrics.density).roundToInt()
        val CHAT_DIFFICULTY_BUTTON_HEIGHT = (90 * Resources.getSystem().displayMetrics.density).roundToInt()
        val CHAT_DIFFICULTY_BUTTON_BOTTOM_OFFSET = (88 * Resources.getSystem().displayMetrics.density).roundToInt()

        val centerPosition = (chatPreviewPagerContainer.height - chatPreviewPager.width - CHAT_DIFFICULTY_BUTTON_HEIGHT) / 2
        val newLayoutMarginTop = min(
            centerPosition + chatPreviewPager.width + CHAT_DIFFICULTY_BUTTON_OFFSET,
            chatPreviewPagerContainer.height - CHAT_DIFFICULTY_BUTTON_BOTTOM_OFFSET
        )
        chatDifficultyButtonContainer.layoutParams = (chatDifficultyButtonContainer.layoutParams as ConstraintLayout.LayoutParams)
            .apply {
                topMargin = newLayoutMarginTop
            }
    }

    /**
     * The only place interactor and router are assigned; it must run before any click, fragment
     * result, page callback or lifecycle method uses them.
     */
    fun configure(
        interactor: ReadingChatsInteractorInput,
        router: ReadingChatsRouterInput
    ) {
        this.interactor = interactor
        this.router = router
    }

    override fun close() {
        router.close()
    }

    override fun displayLoaderState(visible: Boolean) {
        loader.isVisible = visible
    }

    override fun displayChatPartners(chatPartners: List<ChatPartnerItem>) {
        chatPartnersAdapter.submitList(chatPartners)
    }

    /**
     * The animated path is used for partner switches. It hides the container off-screen, builds a
     * fresh adapter, slides the container in over 300ms, then fades in and re-enables the
     * difficulty button. The non-animated path builds an adapter only if none is attached;
     * otherwise it updates the existing one in place, keeping the current page.
     */
    override fun displaySelectedPartnerPreviews(
        chatPreviews: List<ChatPreviewItem>,
        animateChatPreviews: Boolean,
        difficulty: ChatDifficulty
    ) {
        if (animateChatPreviews) {
            hideChatPreviews()
            setupChatPreviewAdapter(chatPreviews, difficulty)
            positionChatDifficultyButton()

            // The container is made visible again but still sits one width off-screen until the
            // slide-in moves translationX to 0.
            chatPreviewPagerContainer.isVisible = true

            chatPreviewPagerContainer.animate()
                .translationX(0f)
                .setInterpolator(DecelerateInterpolator())
                .setDuration(300L)
                .withLayer()
                .withEndAction {
                    chatDifficultyButtonContainer.apply {
                        isEnabled = true
                        animate()
                            .alpha(1f)
                            .setInterpolator(DecelerateInterpolator())
                            .setDuration(300L)
                            .withLayer()
                            .start()
                    }
                }
                .start()
        } else {
            // Both checks matter: the field can be set while the pager still has no adapter, and
            // the reverse.
            if (chatPreviewAdapter == null || chatPreviewPager.adapter == null) {
                setupChatPreviewAdapter(chatPreviews, difficulty)
                positionChatDifficultyButton()
            } else {
                chatPreviewAdapter?.update(chatPreviews)
            }
        }
    }

    /**
     * A tap on a preview starts the chat only when that page is already the current one; taps on
     * the side pages do nothing here.
     */
    private fun setupChatPreviewAdapter(chatPreviews: List<ChatPreviewItem>, difficulty: ChatDifficulty) {
        chatPreviewAdapter = ChatPreviewAdapter(
            chatPreviews,
            difficulty
        ) { position ->
            if (chatPreviewPager.currentItem == position) {
                chatPreviewPager.performHapticFeedback()
                interactor.startSelectedChat()
            }
        }
        // With 6 previews the limit is 5 and with 2 it is 3. Keeping the other pages bound lets
        // stopVideo and playVideo find their holders, and keeps the transformer running on them.
        chatPreviewPager.offscreenPageLimit =  max(3, chatPreviews.size - 1)
        chatPreviewPager.adapter = chatPreviewAdapter
    }

    /**
     * The container is shifted by its own width in the layout direction, so it enters from the end
     * side. The difficulty button is disabled while faded out, so it cannot be tapped.
     */
    private fun hideChatPreviews() {
        chatPreviewPagerContainer.apply {
            translationX = width.toFloat() * this@ReadingChatsActivity.resources.getLayoutDirectionSign()
            isInvisible = true
        }
        chatDifficultyButtonContainer.apply {
            alpha = 0f
            isEnabled = false
        }
        stopVideo()
    }

    /**
     * The player is stopped and its surface cleared first. Then every bound holder hides its
     * texture view; positions that are not bound return null and are skipped.
     */
    private fun stopVideo() {
        player?.clearVideoSurface()
        player?.stop()
        val recyclerView = chatPreviewPager[0] as RecyclerView
        for (i in 0 until (chatPreviewAdapter?.itemCount ?: 0)) {
            (recyclerView.findViewHolderForAdapterPosition(i) as? ChatPreviewAdapter.ViewHolder)?.hideTextureView(player)
        }
    }

    /**
     * If the page at position is not bound yet, for example on resume before any adapter exists,
     * the holder is null and nothing plays.
     */
    private fun playVideo(position: Int) {
        val recyclerView = chatPreviewPager[0] as RecyclerView
        val holder = recyclerView.findViewHolderForAdapterPosition(position) as? ChatPreviewAdapter.ViewHolder
        holder?.playVideo(player)
    }

    override fun displayChatPractice(chatId: Int, chatDifficulty: String) {
        router.openChatPractice(chatId, chatDifficulty)
    }

    override fun displaySelectedChatDifficulty(chatDifficulty: ChatDifficulty) {
        // The when is exhaustive over the four difficulties, so adding a new one requires a
        // drawable here.
        val difficultyRes = when (chatDifficulty) {
            ChatDifficulty.BEGINNER -> R.drawable.chat_level_button_beginner
            ChatDifficulty.INTERMEDIATE -> R.drawable.chat_level_button_intermediate
            ChatDifficulty.ADVANCED -> R.drawable.chat_level_button_advanced
            ChatDifficulty.GUIDED_SPEAKING -> R.drawable.chat_level_button_guided
        }

        // Crossfade: the overlay fades in over 400ms with the new image. Then the base takes that
        // image and the overlay goes back to alpha 0, so the next change starts from a hidden
        // overlay.
        chatDifficultyButtonOverlay.apply {
            setImageResource(difficultyRes)
            animate()
                .alpha(1f)
                .setDuration(400L)
                .withLayer()
                .withEndAction {
                    chatDifficultyButtonOverlay.alpha = 0f
                    chatDifficultyButtonBase.apply {
                        alpha = 1f
                        setImageResource(difficultyRes)
                    }
                }
        }
        // Skipped while no previews have been shown yet.
        chatPreviewAdapter?.setCurrentDifficulty(chatDifficulty)
    }

    override fun displayChatDifficultySelector(difficulty: ChatDifficulty) {
        router.openChatDifficultySelector(difficulty)
    }

    override fun displayFeedbackModal(
        feedbackKind: FeedbackDialogKind,
        chatId: Int,
        chatDifficulty: String
    ) {
        // A request that arrives while not resumed is dropped, not queued.
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            router.openFeedbackModal(feedbackKind, chatId, chatDifficulty)
        }
    }

    override fun displayPaywall() {
        router.openPaywall()
    }

    override fun displayStartChatButton(buttonTextKey: Int, available: Boolean) {
        // Text and lock icon are updated together in a posted runnable, after any pending work on
        // the view's message queue.
        startChatButtonText.post {
            startChatButtonText.setText(buttonTextKey)
            startChatButtonLockIcon.isVisible = !available
        }
    }

    override fun displayChatDifficultyTooltip() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            // Uses the same resumed guard as the feedback modal; the balloon is anchored above the
            // difficulty button.
            ModalTextTooltip(
                this,
                this,
                chatDifficultyButtonContainer,
                BalloonAlign.TOP,
                -2,
                ModalTextTooltip.HighlightShape.OVAL,
                ModalTextTooltip.AnchorActionType.CLICK,
                R.string.chats_list_difficulty_hint
            ).show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reset on every resume so the partners list spans the current screen width.
        chatPartnersRecyclerView.updateLayoutParams { width = screenSize.width }
        // Paired with stopVideo in onPause, so the current preview restarts whenever the screen
        // returns.
        playVideo(chatPreviewPager.currentItem)
        interactor.onResume()
    }

    override fun onPause() {
        super.onPause()
        stopVideo()
    }

    /**
     * The player is released once and nulled, so any later stopVideo call only walks the holders.
     */
    override fun onDestroy() {
        super.onDestroy()
        player?.stop()
        player?.release()
        player = null
    }
}
