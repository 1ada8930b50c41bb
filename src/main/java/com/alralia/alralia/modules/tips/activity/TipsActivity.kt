/*
 * Plays a sequence of tip videos in an ExoPlayer drawn on a SurfaceView, with subtitles,
 * translations, speech-recognition feedback and an end-of-tips "next video" modal. Every tap,
 * touch and player event is forwarded to the interactor, which decides what happens and calls back
 * through the TipsActivityInput methods to update the screen. onCreate must set the layout, let
 * TipsConfigurator inject the interactor and router, bind the views and only then call
 * interactor.initialize(). While the player is playing, a main-looper handler polls the position
 * every 40 ms and reports it to the interactor. Lifecycle hooks pause playback and the next-video
 * countdown on pause, restart the countdown on resume, and release the player, text-to-speech and
 * sound on destroy.
 */
package com.alralia.alralia.modules.tips.activity

import android.Manifest
import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.graphics.Rect
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.tts.TextToSpeech
import android.text.Spannable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.cardview.widget.CardView
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.common.VideoSize
import androidx.media3.exoplayer.ExoPlayer

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.bumptech.glide.Glide
import com.alralia.alralia.R
import com.alralia.alralia.components.ArcProgress
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.ModalTextTooltip
import com.alralia.alralia.components.MultiProgressLine
import com.alralia.alralia.components.WordClickableTextView
import com.alralia.alralia.extensions.getLayoutDirectionSign
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.favoritesadd.model.FavoritesWordsAddedSource
import com.alralia.alralia.modules.feedback.fragment.FeedbackFragment
import com.alralia.alralia.modules.feedback.model.IssueReportSource
import com.alralia.alralia.modules.tips.TipsConfigurator
import com.alralia.alralia.modules.tips.interactor.TipsInteractorInput
import com.alralia.alralia.modules.tips.model.TipsPlaybackSpeed
import com.alralia.alralia.modules.tips.router.TipsRouterInput
import com.alralia.alralia.networking.DownloadImageTask
import com.alralia.alralia.networking.model.episodetips.TipsNextVideo
import com.permissionx.guolindev.PermissionX
import com.skydoves.balloon.BalloonAlign

import java.util.Date
import java.util.Locale
import java.util.UUID

/**
 * Screen for the tips module. As TipsActivityInput it is driven by the interactor, and as
 * FeedbackFragment.DismissListener it resumes playback when the feedback dialog closes.
 */
class TipsActivity: LocalizedActivity(), TipsActivityInput, FeedbackFragment.DismissListener {

    companion object {
        const val TAG = "TipsActivity"
        const val EPISODE_ID_EXTRA = "EPISODE_ID_EXTRA"
        const val UNIT_ID_EXTRA = "UNIT_ID_EXTRA"
        const val TIP_ID_EXTRA = "TIP_ID_EXTRA"
        const val TIPS_SOURCE_EXTRA = "TIPS_SOURCE_EXTRA"
        const val ACTIVITY_SOURCE_EXTRA = "ACTIVITY_SOURCE_EXTRA"
        const val TIPS_DATA_EXTRA = "TIPS_DATA_EXTRA"
        const val SHOW_SETTINGS_EXTRA = "SHOW_SETTINGS_EXTRA"
        const val SHOW_FAVORITES_EXTRA = "SHOW_FAVORITES_EXTRA"

        /**
         * Key under which setFinishedTipsCountResult puts the count into the result intent
         * returned to the caller.
         */
        const val FINISHED_TIPS_COUNT_EXTRA = "FINISHED_TIPS_COUNT_EXTRA"

        /**
         * Delay between progress polls in getCurrentPlayerPosition, so about 25 updates per
         * second.
         */
        private const val POLL_INTERVAL_MS = 40L
        /**
         * Longest gap in milliseconds between ACTION_DOWN and ACTION_UP that still counts as a
         * seeking tap. Longer presses only pause and then resume.
         */
        private const val TOUCH_DELAY= 500
    }

    /**
     * Both are assigned by configure(), which TipsConfigurator.configure calls during onCreate.
     * Touching them before that throws UninitializedPropertyAccessException.
     */
    private lateinit var interactor: TipsInteractorInput
    private lateinit var router: TipsRouterInput

    /**
     * Nullable so that after onDestroy sets it to null, every player?.let call becomes a no-op.
     */
    private var player: ExoPlayer? = null

    // Handler to manage progress updates
    private var progressUpdateHandler: Handler = Handler(Looper.getMainLooper())

    private lateinit var progressBar: MultiProgressLine
    private lateinit var progressBottom: ProgressBar
    private lateinit var titleLabel: TextView
    private lateinit var videoSurfaceView: SurfaceView
    private lateinit var speedButton: TextView
    private lateinit var closeButton: ImageButton
    private lateinit var settingButton: ImageButton
    private lateinit var rewindButton: ImageButton
    private lateinit var rewindForward: ImageButton
    private lateinit var mic: ImageButton
    private lateinit var subtitle: WordClickableTextView
    private lateinit var loader: LinearLayout

    private lateinit var recognitionProgressContainer: LinearLayout
    private lateinit var arcProgress: ArcProgress
    private lateinit var micAnimationContainer: CardView
    private lateinit var micAnimation: LottieAnimationView
    /**
     * Read on each repeat of micAnimation to choose the next clip. A change made by
     * displayRecognitionAnimation therefore takes effect only at the next loop boundary.
     */
    private var speakAnimate = false

    private lateinit var subtitleContainer: View
    private lateinit var subtitleTranslation: TextView
    private lateinit var favoritesButton: ImageView
    private lateinit var fire: ImageView
    /**
     * Created on the first congratulate call and reused for later ones. Released in onDestroy.
     */
    private var congratulateSound: MediaPlayer? = null
    /**
     * Kept so that displayIssueReportModal and onDestroy can dismiss the menu that is currently
     * open.
     */
    private var settingAlertDialog: AlertDialog? = null

    // text to speech stuff
    private var textToSpeech: TextToSpeech? = null

    private lateinit var nextVideoContainer: View
    private lateinit var playAgainButton: View
    private lateinit var nextVideoCoverImage: ImageView
    private lateinit var nextVideoPackTitle: TextView
    private lateinit var nextVideoName: TextView
    private lateinit var nextVideoPlayButton: View
    private lateinit var nextVideoButtonProgress: ProgressBar
    /**
     * The running next-video countdown, or null when no countdown is active.
     */
    private var nextVideoButtonAnimator: ObjectAnimator? = null

    /**
     * Time of the last ACTION_DOWN on the video. ACTION_UP compares against it to tell a tap from
     * a hold.
     */
    private var lastTouchMillis: Long = 0
    /**
     * Set by the interactor through setSeekByTouchingScreenSides. When false, releasing a touch
     * only resumes playback.
     */
    private var seekByTouchingScreenSides = false

    // Set when returning from the Favorites Screen, reported to the interactor on resume
    private var favoritesJustClosed = false
    /**
     * Registered as a field initializer because registerForActivityResult must run before the
     * activity starts. The callback ignores the result code and data and only raises the flag,
     * which onResume then reports.
     */
    private val favoritesResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {
        favoritesJustClosed = true
    }
    /**
     * Last plain subtitle text. displayRecognitionPhrases replaces the view's text without
     * touching this field.
     */
    private var subtitleText = ""
    /**
     * The order matters here. The layout must exist before configureView's findViewById calls, and
     * the interactor must be injected before initialize() runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tips)
        TipsConfigurator.configure(this)
        configureView()
        interactor.initialize()
    }

    /**
     * Injection point used by TipsConfigurator. It must run before any listener or lifecycle hook
     * touches interactor or router.
     */
    fun configure(interactor: TipsInteractorInput, router: TipsRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    /**
     * Binds every view, wires each control to an interactor request, builds the player with its
     * listener and starts the looping mic animation.
     */
    private fun configureView() {
        // The engine initializes asynchronously. The language is set to US English only when the
        // init status is not ERROR.
        textToSpeech = TextToSpeech(this) {
            if (it != TextToSpeech.ERROR) {
                textToSpeech?.language = Locale.US
            }
        }
        progressBar = findViewById(R.id.progress)
        progressBottom = findViewById(R.id.progressBottom)
        rewindButton = findViewById(R.id.rewind)
        rewindForward = findViewById(R.id.rewindForward)
        videoSurfaceView = findViewById(R.id.videoSurfaceView)
        speedButton = findViewById(R.id.speed)
        titleLabel = findViewById(R.id.titleLabel)
        loader = findViewById(R.id.loader)

        recognitionProgressContainer = findViewById(R.id.recognitionProgressContainer)
        arcProgress = findViewById(R.id.arcProgress)
        micAnimationContainer = findViewById(R.id.micAnimationContainer)
        micAnimation = findViewById(R.id.micAnimation)
        mic = findViewById(R.id.mic)

        subtitleTranslation = findViewById(R.id.subtitleTranslation)
        subtitleContainer = findViewById(R.id.subtitleContainer)
        favoritesButton = findViewById(R.id.favoritesButton)
        favoritesButton.setOnClickListener {
            interactor.requestAddToFavorites()
        }
        subtitle = findViewById(R.id.subtitle)
        // Tapped words go to the interactor. The second callback argument is ignored.
        subtitle.setWordClickListener { word, _ -> interactor.onWordClicked(word) }
        closeButton = findViewById(R.id.closeButton)
        settingButton = findViewById(R.id.settingButton)
        fire = findViewById(R.id.fire)
        // The fire GIF is loaded once here, but it stays hidden until congratulate makes it
        // visible.
        Glide.with(this).asGif().load(R.drawable.fire_animation).into(fire)

        speedButton.setOnClickListener {
            interactor.requestUpdateSpeed()
        }

        closeButton.setOnClickListener {
            interactor.closeButtonClicked()
        }

        settingButton.setOnClickListener {
            interactor.requestSettingsMenu()
        }

        mic.setOnClickListener {
            interactor.requestRecognition()
        }

        rewindButton.setOnClickListener {
            interactor.requestRewindBackward()
        }

        rewindForward.setOnClickListener {
            interactor.requestRewindForward()
        }

        // Hold-to-pause: a press pauses playback, and a release or cancel resumes it. While the
        // loader is visible, every touch is swallowed without any action.
        videoSurfaceView.setOnTouchListener{ view, motionEvent ->
            if (loader.visibility == View.VISIBLE) {
                return@setOnTouchListener true
            }
            when(motionEvent.action){
                MotionEvent.ACTION_DOWN -> {//возникает при нажатии на экран, срабатывает один раз
                    lastTouchMillis =  Date().time
                    interactor.requestPause()
                }
                MotionEvent.ACTION_CANCEL -> {
                    interactor.requestPlay()
                }
                MotionEvent.ACTION_UP -> { //возникает при отпускании с экрана, срабатывает 1 раз
                    interactor.requestPlay()

                    // handle seek by touching screen sides
                    if (seekByTouchingScreenSides) {
                        // Only quick taps seek. For example, a down at 1000 ms and an up at 1300
                        // ms gives 300 < 500, so it seeks. An up at 1600 ms only resumes playback.
                        if (Date().time - lastTouchMillis < TOUCH_DELAY) {
                            // x is positive when the tap lands left of centre. For example, on a
                            // 1080 px wide view the centre is 540, and a tap at 200 gives x = 340.
                            // The product with the layout-direction sign then chooses between the
                            // previous and the next video.
                            val centerX = view.width / 2
                            val x: Float = centerX - motionEvent.x
                            if (x * resources.getLayoutDirectionSign() > 0) {
                                //previous video
                                interactor.requestPrevVideo()
                            } else {
                                //next video
                                interactor.requestNextVideo()
                            }
                        }
                    }
                }
            }
            // Returning true consumes every event, including ACTION_MOVE, which is otherwise
            // ignored.
            return@setOnTouchListener true
        }
        // The player is built once per activity and renders straight onto the SurfaceView.
        player = ExoPlayer.Builder(this).build().apply {
            setVideoSurfaceView(videoSurfaceView)
            addListener(object : Player.Listener {
                // Playback start begins the polling chain. Playback stop removes every pending
                // post on the handler, which ends the chain.
                override fun onIsPlayingChanged(isPlaying: Boolean) {
                    if (isPlaying) {
                        getCurrentPlayerPosition()
                    } else {
                        progressUpdateHandler.removeCallbacksAndMessages(null)
                    }
                }

                // STATE_READY makes the surface visible again (showNextVideoModal may have set its
                // alpha to 0), hides the loader and asks the interactor to play. This is needed
                // because displayVideo prepares with playWhenReady false. Other states are
                // ignored.
                override fun onPlaybackStateChanged(playbackState: Int) {
                    when (playbackState) {
                        Player.STATE_ENDED -> {
                            interactor.requestNextVideo()
                        }

                        Player.STATE_READY -> {
                            videoSurfaceView.alpha = 1f
                            loader.visibility = View.GONE
                            interactor.requestPlay()
                        }
                    }
                }
                override fun onVideoSizeChanged(videoSize: VideoSize) {
                    super.onVideoSizeChanged(videoSize)
                    // Fill-and-crop scaling. For example, a 1920x1080 video with pixel ratio 1
                    // gives 1.778, and a 1080x2340 view gives 0.4615. The scale is about 3.85, so
                    // scaleX = 3.85: the frame, stretched to the view, regains its aspect ratio
                    // and its sides overflow.
                    val videoRatio = videoSize.width * videoSize.pixelWidthHeightRatio / videoSize.height
                    val screenRatio = videoSurfaceView.width.toFloat() / (videoSurfaceView.height.toFloat())
                    val scale = videoRatio / screenRatio
                    try {
                        if (scale >= 1f) {
                            videoSurfaceView.scaleY = 1f
                            videoSurfaceView.scaleX = scale
                        } else {
                            // The video is relatively taller than the view, so the height is
                            // enlarged instead by 1/scale.
                            videoSurfaceView.scaleX = 1f
                            videoSurfaceView.scaleY = 1f / scale
                        }
                    } catch (ex: Exception) {}
                }
            })
        }
        // The animation loops forever. On each repeat the listener loads the clip chosen by
        // speakAnimate and restarts playback.
        micAnimation.setAnimation("DancingDots.json")
        micAnimation.repeatMode = LottieDrawable.RESTART
        micAnimation.repeatCount = LottieDrawable.INFINITE
        micAnimation.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animator: Animator) {
            }

            override fun onAnimationEnd(animator: Animator) {
            }

            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
                if (speakAnimate) {
                    micAnimation.setAnimation("Amplitude.json")
                } else {
                    micAnimation.setAnimation("DancingDots.json")
                }
                micAnimation.playAnimation()
            }
        })
        micAnimation.playAnimation()

        // Views of the modal shown after the last tip: replay, the cover and titles of the
        // recommended video, and a play button with a countdown bar.
        nextVideoContainer = findViewById(R.id.nextVideoContainer)
        playAgainButton = findViewById(R.id.playAgainButton)
        playAgainButton.setOnClickListener {
            interactor.playAgain()
        }
        nextVideoCoverImage = findViewById(R.id.nextVideoCoverImage)
        nextVideoPackTitle = findViewById(R.id.nextVideoPackTitle)
        nextVideoName = findViewById(R.id.nextVideoName)
        nextVideoPlayButton = findViewById(R.id.nextVideoPlayButton)
        nextVideoPlayButton.setOnClickListener {
            interactor.requestNextRecommendedVideo()
        }
        nextVideoButtonProgress = findViewById(R.id.nextVideButtonProgress)
    }

    /**
     * Reports the position and duration in milliseconds as Int, then reschedules itself. The chain
     * stops as soon as the player is not playing or the duration is not yet known (ExoPlayer
     * reports an unknown duration as a negative value). It restarts only on the next
     * onIsPlayingChanged(true).
     */
    private fun getCurrentPlayerPosition() {
        player?.let { player ->
            if (player.isPlaying) {
                if (player.duration > 0) {
                    val position = player.currentPosition.toInt()
                    interactor.setProgress(position, player.duration.toInt())
                    // Schedule the next update
                    progressUpdateHandler.postDelayed(::getCurrentPlayerPosition, POLL_INTERVAL_MS)
                }
            }
        }
    }

    /**
     * Makes the segmented top bar visible and passes the count to it.
     */
    override fun displayTipsCount(count: Int) {
        progressBar.visibility = View.VISIBLE
        progressBar.configure(count)
    }

    /**
     * Loads the media without starting it. The actual start happens when STATE_READY calls
     * interactor.requestPlay().
     */
    override fun displayVideo(src: String) {
        val mediaItem = MediaItem.fromUri(Uri.parse(src))

        player?.let {
            it.playWhenReady = false
            it.setMediaItem(mediaItem)
            it.prepare()
        }
    }

    /**
     * The same progress value goes to segment idx of the top bar and to the bottom bar.
     */
    override fun displayProgress(idx: Int, progress: Int) {
        progressBar.setProgress(idx, progress)
        progressBottom.progress = progress
    }

    override fun displayTitle(title: String) {
        titleLabel.text = title
    }

    override fun setSeekByTouchingScreenSides(enabled: Boolean) {
        seekByTouchingScreenSides = enabled
    }

    /**
     * The isPlaying guard makes repeated play requests harmless. pause() uses the same pattern.
     */
    override fun play() {
        player?.let {
            if (!it.isPlaying) {
                it.play()
            }
        }
    }

    override fun pause() {
        player?.let {
            if (it.isPlaying) {
                it.pause()
            }
        }
    }

    override fun closeModule() {
        router.closeModule()
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE directly.
     */
    override fun displayMicButtonState(visibility: Int) {
        mic.visibility = visibility
    }

    /**
     * The progress arc container and the mic animation card always share one visibility.
     */
    override fun displayRecognitionProgressState(visibility: Int) {
        recognitionProgressContainer.visibility = visibility
        micAnimationContainer.visibility = visibility
    }

    override fun displaySubtitleText(text: String) {
        subtitleText = text
        subtitle.setText(text)
    }

    override fun displaySubtitleState(visibility: Int) {
        subtitleContainer.visibility = visibility
    }

    override fun displayTranslationText(text: String) {
        subtitleTranslation.text = text
    }

    override fun displayTranslationState(visibility: Int) {
        subtitleTranslation.visibility = visibility
    }

    override fun displaySubtitleStyles(
        @ColorInt color: Int,
        @DrawableRes background: Int,
        @DrawableRes favoritesButtonRes: Int
    ) {
        subtitleContainer.setBackgroundResource(background)
        subtitle.setTextColor(color)
        favoritesButton.setImageResource(favoritesButtonRes)
    }

    /**
     * Disabling forces the gray icon. Enabling does not restore the styled icon; that only comes
     * back when displaySubtitleStyles runs again.
     */
    override fun displayFavoritesButtonState(enabled: Boolean) {
        favoritesButton.isEnabled = enabled
        if (!enabled) {
            favoritesButton.setImageResource(R.drawable.ic_favorites_add_practice_gray_24)
        }
    }

    override fun displayRecognitionProgress(progress: Float) {
        arcProgress.progress = progress
    }

    /**
     * Only stores the flag. The mic animation switches clips at its next repeat.
     */
    override fun displayRecognitionAnimation(isHear: Boolean) {
        speakAnimate = isHear
    }

    /**
     * Replaces the subtitle with styled recognition text. subtitleText keeps the last plain text.
     */
    override fun displayRecognitionPhrases(spannable: Spannable) {
        subtitle.setText(spannable, TextView.BufferType.SPANNABLE)
    }

    override fun seekVideoTo(millis: Int) {
        player?.seekTo(millis.toLong())
    }

    /**
     * Applies the label, the trailing icon and the actual player speed from a single
     * TipsPlaybackSpeed value.
     */
    override fun displayRateState(playbackSpeed: TipsPlaybackSpeed) {
        speedButton.setText(playbackSpeed.textRes)
        speedButton.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, playbackSpeed.iconRes, 0)
        player?.setPlaybackSpeed(playbackSpeed.value)
    }

    /**
     * Builds a full-width dialog pinned to the bottom. Its minimum width comes from the window's
     * visible display frame. Each switch reports its change to the interactor immediately.
     */
    override fun displaySettingsMenu(subtitles: Boolean, translations: Boolean, translationIsNeeded: Boolean) {
        val displayRectangle = Rect()

        // Get the display rectangle of the window
        window.decorView.getWindowVisibleDisplayFrame(displayRectangle)

        val builder = AlertDialog.Builder(this, R.style.SettingAlertDialog)
        val container = findViewById<ViewGroup>(android.R.id.content)
        val viewToShow = LayoutInflater.from(this).inflate(R.layout.menu_episode_setting, container, false)
        viewToShow.minimumWidth = displayRectangle.width()
        viewToShow.minimumHeight = 175
        val switchParentPhrases = viewToShow.findViewById<SwitchCompat>(R.id.switchParentPhrases)
        val switchTranslations = viewToShow.findViewById<SwitchCompat>(R.id.switchTranslations)
        switchParentPhrases.isChecked = subtitles
        switchTranslations.isChecked = translations
        switchParentPhrases.setOnCheckedChangeListener { _, isChecked ->
            interactor.requestChangeSubtitlesState(isChecked)
        }
        switchTranslations.setOnCheckedChangeListener { _, isChecked ->
            interactor.requestChangeTranslationsState(isChecked)
        }
        // The translations row is removed when no translation applies.
        if (!translationIsNeeded) {
            viewToShow.findViewById<View>(R.id.translationContainer).visibility = View.GONE
        }
        viewToShow.findViewById<LinearLayout>(R.id.issueContainer).setOnClickListener {
            interactor.reportIssue()
        }

        builder.setView(viewToShow)
        settingAlertDialog = builder.create()
        // show() throws BadTokenException when the activity window is no longer valid. The
        // exception is caught, and the dialog then neither appears nor gets its cancel listener.
        try {
            settingAlertDialog?.show()
            settingAlertDialog?.window?.setGravity(Gravity.BOTTOM)
            settingAlertDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Cancelling the menu resumes playback and the next-video countdown.
            settingAlertDialog?.setOnCancelListener {
                interactor.requestPlay()
                interactor.requestStartNextVideoTimer()
            }
        } catch (ex: WindowManager.BadTokenException) {

        }
    }

    /**
     * Shows the fire GIF, triggers haptic feedback and plays the sound. The completion listener
     * hides the fire again when the sound ends.
     */
    override fun congratulate() {
        fire.visibility = View.VISIBLE
        fire.performHapticFeedback()
        if (congratulateSound == null) {
            congratulateSound = MediaPlayer.create(this, R.raw.fire_sound)
        }
        congratulateSound!!.start()
        congratulateSound!!.setOnCompletionListener {
            fire.visibility = View.GONE
        }
    }

    /**
     * QUEUE_FLUSH drops any speech still queued, so rapid word taps speak only the latest word.
     * Each request gets a fresh utterance id.
     */
    override fun textToSpeech(word: String) {
        textToSpeech?.speak(word, TextToSpeech.QUEUE_FLUSH, null, UUID.randomUUID().toString())
    }

    /**
     * Toggles the enabled state of the subtitle view, which hosts the clickable words.
     */
    override fun setTextToSpeechEnabled(value: Boolean) {
        subtitle.isEnabled = value
    }

    /**
     * Closes the settings menu first, so the report modal opens without it behind.
     */
    override fun displayIssueReportModal(tipId: Int, contentType: IssueReportSource) {
        settingAlertDialog?.dismiss()
        settingAlertDialog = null
        router.openIssueReportModal(tipId, contentType)
    }

    /**
     * Asks for the microphone. A grant continues recognition, while a denial closes the whole
     * module.
     */
    override fun displayPermissionsRequest() {
        checkPermission(Manifest.permission.RECORD_AUDIO) { microphonePermission ->
            if (microphonePermission) {
                interactor.onPermissionsGranted()
            } else {
                interactor.closeModule()
            }
        }
    }

    override fun displaySettingsButton(visible: Boolean) {
        settingButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun displayFavoritesButton(visible: Boolean) {
        favoritesButton.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /**
     * May be called repeatedly. The last call before finishing decides the count the caller
     * receives.
     */
    override fun setFinishedTipsCountResult(count: Int) {
        val returnIntent = Intent()
        returnIntent.putExtra(FINISHED_TIPS_COUNT_EXTRA, count)
        setResult(Activity.RESULT_OK, returnIntent)
    }

    /**
     * The video is hidden with alpha 0; STATE_READY sets it back to 1.
     */
    override fun showNextVideoModal() {
        videoSurfaceView.alpha = 0f
        nextVideoContainer.visibility = View.VISIBLE
    }

    override fun hideNextVideoModal() {
        nextVideoContainer.visibility = View.GONE
    }

    /**
     * Preloads the cover, then loads it into the modal's image view.
     */
    override fun bindNextVideoModalData(nextVideo: TipsNextVideo) {
        DownloadImageTask.preload(this, nextVideo.coverImage)
        DownloadImageTask(nextVideoCoverImage).execute(nextVideo.coverImage, false)
        nextVideoPackTitle.text = nextVideo.packTitle
        nextVideoName.text = nextVideo.name
    }

    /**
     * Restarts the countdown from zero. It animates the bar from 0 to 1000 over 3000 ms, then asks
     * for the next recommended video.
     */
    override fun startNextVideoTimer() {
        stopNextVideoTimer()
        nextVideoButtonAnimator = ObjectAnimator.ofInt(nextVideoButtonProgress, "progress", 0, 1000)
        nextVideoButtonAnimator?.apply {
            duration = 3000
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    interactor.requestNextRecommendedVideo()
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }

    /**
     * Listeners are removed before cancel() because cancelling an Animator also fires
     * onAnimationEnd. Without this, stopping the timer would still jump to the next video.
     */
    override fun stopNextVideoTimer() {
        nextVideoButtonAnimator?.removeAllListeners()
        nextVideoButtonAnimator?.cancel()
        nextVideoButtonAnimator = null
        nextVideoButtonProgress.progress = 0
    }

    /**
     * The launcher is passed on so that closing the favorites screen sets favoritesJustClosed.
     */
    override fun displayFavoritesScreen(
        phraseId: Int,
        phraseText: String,
        phraseTranslation: String,
        wordsAddedSource: FavoritesWordsAddedSource,
        tipId: Int,
        episodeId: Int
    ) {
        router.openFavoritesScreen(
            favoritesResultLauncher,
            phraseId,
            phraseText,
            phraseTranslation,
            wordsAddedSource,
            tipId,
            episodeId
        )
    }

    /**
     * Points a tooltip at the speed button. Dismissing it resumes playback.
     */
    override fun displaySlowDownTooltip() {
        ModalTextTooltip(
            this,
            this,
            speedButton,
            BalloonAlign.TOP,
            -2,
            ModalTextTooltip.HighlightShape.ROUND_RECT,
            ModalTextTooltip.AnchorActionType.CLICK,
            R.string.video_hint_slow_down
        )
            .setOnDismissListener { interactor.requestPlay() }
            .show()
    }

    /**
     * Runs a PermissionX request with a reason dialog and a go-to-settings dialog. The callback
     * receives only whether everything was granted, and any exception thrown while requesting is
     * reported as false.
     */
    private fun checkPermission(permission: String, result: (Boolean) -> Unit) {

        val permissionInit = PermissionX
            .init(this)
            .permissions(permission)
            .onExplainRequestReason { scope, deniedList ->
                scope.showRequestReasonDialog(
                    deniedList,
                    getString(R.string.screen_chats_enable_permissions),
                    getString(R.string.common_ok),
                    getString(R.string.common_cancel)
                )
            }
            .onForwardToSettings { scope, deniedList ->
                scope.showForwardToSettingsDialog(
                    deniedList,
                    getString(R.string.screen_chats_enable_permissions_in_settings),
                    getString(R.string.common_settings),
                    getString(R.string.common_cancel)
                )
            }

        try {
            permissionInit.request { allGranted, _, _ ->
                result(allGranted)
            }
        } catch (e: Exception) {
            result(false)
        }
    }

    /**
     * While the loader is visible, the video touch listener ignores all input.
     */
    override fun displayLoaderState(showLoader: Boolean) {
        if (showLoader) {
            loader.visibility = View.VISIBLE
        } else {
            loader.visibility = View.GONE
        }
    }

    /**
     * Stops the countdown and pauses the video whenever the screen leaves the foreground.
     */
    override fun onPause() {
        super.onPause()
        interactor.requestStopNextVideoTimer()
        interactor.requestPause()
    }

    /**
     * Restarts the countdown on every resume. The favorites flag is consumed once, so the
     * interactor hears about each return only once.
     */
    override fun onResume() {
        super.onResume()
        interactor.requestStartNextVideoTimer()
        if (favoritesJustClosed) {
            favoritesJustClosed = false
            interactor.favoritesClosed()
        }
    }

    /**
     * The interactor is asked to pause while the player still exists, and the player is released
     * only afterwards. The menu is dismissed so that no dialog outlives the window.
     */
    override fun onDestroy() {
        super.onDestroy()
        textToSpeech?.stop()
        textToSpeech?.shutdown()
        textToSpeech = null
        interactor.requestPause()
        settingAlertDialog?.dismiss()
        settingAlertDialog = null
        player?.stop()
        player?.release()
        player = null
        congratulateSound?.release()
        congratulateSound = null
    }

    /**
     * Mirrors cancelling the settings menu: playback and the countdown resume.
     */
    override fun onFeedbackDialogDismissed() {
        interactor.requestPlay()
        interactor.requestStartNextVideoTimer()
    }

}
