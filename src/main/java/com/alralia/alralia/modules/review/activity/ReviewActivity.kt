/*
 * Plays a review video with subtitles, a seek bar, two speaker tabs and a settings dialog, and
 * forwards every user action to an interactor, which calls back through the ReviewActivityInput
 * methods to play, pause, seek and update the screen. onCreate binds the views, runs
 * ReviewConfiguration.configure(this), and then gives the interactor a path for review_output.mp4
 * in filesDir; interactor and router are lateinit fields set only by configure. The MediaPlayer is
 * never created here: it is captured in VideoView's onPrepared callback and dropped whenever a new
 * URI is shown, so the handlers that need it check for null. While the video plays, a main-looper
 * Runnable reports position and duration to the interactor every 40 ms.
 */
package com.alralia.alralia.modules.review.activity

import android.graphics.Rect
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat

import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.google.android.material.tabs.TabLayout
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.modules.practice.services.SubtitlesService
import com.alralia.alralia.modules.review.ReviewConfiguration
import com.alralia.alralia.modules.review.interactor.ReviewInteractorInput
import com.alralia.alralia.modules.review.router.ReviewRouterInput

import java.io.File

/**
 * Implements the player, tab and seek bar listeners itself, so configureView registers this
 * activity directly as each of those listeners.
 */
class ReviewActivity : LocalizedActivity(),
        ReviewActivityInput,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener,
        MediaPlayer.OnSeekCompleteListener,
        TabLayout.OnTabSelectedListener,
        SeekBar.OnSeekBarChangeListener {

    private lateinit var videoView: VideoView
    private lateinit var progressBar: ProgressBar
    private lateinit var progressBarLabel: TextView
    private lateinit var progressBarDescription: TextView
    private lateinit var progressLoaderContainer: RelativeLayout
    private lateinit var progressLoaderAnimation: LottieAnimationView
    private lateinit var loader: LinearLayout
    private lateinit var tabLayout: TabLayout
    private lateinit var seekBar: SeekBar
    private lateinit var forward: ImageButton
    private lateinit var backward: ImageButton
    private lateinit var closeButton: ImageButton
    private lateinit var playButton: ImageButton
    private lateinit var playAgainButton: ImageButton
    private lateinit var settingButton: ImageButton
    private lateinit var playAgainContainer: LinearLayout
    private lateinit var subtitle: TextView
    private lateinit var subtitleTranslation : TextView

    private lateinit var interactor: ReviewInteractorInput
    private lateinit var router: ReviewRouterInput
    private lateinit var reviewOutputFile : File
    /**
     * Null until onPrepared runs, and reset to null by displayVideo and onDestroy.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * Built in configureView; play posts it, and pause removes it, or it removes itself once
     * playback stops.
     */
    private var progressUpdateRunnable: Runnable? = null
    /**
     * Replaced in configureView with a main-looper handler before anything is posted.
     */
    private var progressUpdateHandler: Handler = Handler()
    /**
     * Non-null only while a dialog made by showSettingDialog is showing; cleared when
     * displaySettingMenu(false) or onDestroy dismisses it.
     */
    private var settingAlertDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // View configuration

        setContentView(R.layout.activity_review)
        // Must follow setContentView, because every findViewById inside it needs the inflated
        // layout.
        configureView()

        // Modular configuration

        ReviewConfiguration.configure(this)

        // Prepare output file for video

        reviewOutputFile = File(filesDir.absolutePath + "/" + "review_output.mp4")

        // Review initialization

        interactor.initialize(reviewOutputFile.absolutePath)
    }

    /**
     * Must run before onCreate reaches interactor.initialize; any earlier use of either field
     * throws because both are lateinit.
     */
    fun configure(interactor: ReviewInteractorInput, router: ReviewRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    /**
     * The first call swaps the looping logo animation for the progress container; later calls find
     * the container visible and only update the bar and its two texts.
     */
    override fun displayLoadingProgress(progress: Int, label: String, description: String) {
        if(progressLoaderContainer.visibility == View.GONE) {
            progressLoaderContainer.visibility = View.VISIBLE
            progressLoaderAnimation.pauseAnimation()
            progressLoaderAnimation.visibility = View.GONE
        }
        progressBar.progress = progress
        progressBarLabel.text = label
        progressBarDescription.text = description
    }

    /**
     * Stops and forgets the previous player, so null-checking handlers do nothing until the new
     * video's onPrepared; a failing setVideoURI is swallowed, and tab labels are not
     * reinitialised.
     */
    override fun displayVideo(uri: Uri, isNative: Boolean) {
        this.mediaPlayer?.stop()
        this.mediaPlayer = null
        loader.visibility = View.GONE
        try {
            videoView.setVideoURI(uri)
        }
        catch(e:Exception) { /* empty */}
        setActiveTabItem(isNative, false)
    }

    /**
     * The runnable is posted before start, so it runs later rather than at once; if the player is
     * still not playing when it runs, it removes itself and no progress is reported.
     */
    override fun play() {
        if(progressUpdateRunnable != null)
            progressUpdateHandler.post(progressUpdateRunnable!!)
        videoView.start()
        playButton.visibility = View.GONE
        if(playAgainContainer.visibility == View.VISIBLE)
            playAgainContainer.visibility = View.GONE
    }

    /**
     * Removing the pending poll stops progress reports while paused.
     */
    override fun pause() {
        progressUpdateRunnable?.let { progressUpdateHandler.removeCallbacks(it) }
        videoView.pause()
        playButton.visibility = View.VISIBLE
        if(playAgainContainer.visibility == View.VISIBLE)
            playAgainContainer.visibility = View.GONE
    }

    override fun close() {
        router.close()
    }

    /**
     * Pauses first; completion then arrives in onSeekComplete, which requests play, so each seek
     * ends with playback resumed. Nothing happens when no player is prepared.
     */
    override fun seekTo(millis: Int) {
        interactor.requestPause()
        mediaPlayer?.seekTo(millis)
    }

    override fun displayProgress(progress: Int) {
        seekBar.progress = progress
    }

    /**
     * true opens a new dialog with the given switch states; false dismisses the current one, if
     * any.
     */
    override fun displaySettingMenu(active: Boolean, translation: Boolean, parentPhrases: Boolean, translationIsNeeded: Boolean) {
        if(active) {
            showSettingDialog(translation, parentPhrases, translationIsNeeded)
        } else {
            if(settingAlertDialog != null) {
                settingAlertDialog!!.dismiss()
                settingAlertDialog = null
            }
        }
    }

    /**
     * An empty string hides its line: original "" with translation "Hola" shows only the
     * translation view.
     */
    override fun displaySubtitles(subtitles: SubtitlesService.Subtitles) {
        subtitle.text = subtitles.original
        subtitleTranslation.text = subtitles.translation
        if(subtitles.original.length == 0) subtitle.visibility = View.GONE
        else subtitle.visibility = View.VISIBLE
        if(subtitles.translation.length == 0) subtitleTranslation.visibility = View.GONE
        else subtitleTranslation.visibility = View.VISIBLE
    }

    /**
     * Replaces the original line with styled text but leaves visibility alone, so a line hidden by
     * empty subtitles stays hidden.
     */
    override fun displayRecognitionPhrase(spannable: Spannable) {
        subtitle.setText(spannable, TextView.BufferType.SPANNABLE)
    }

    /**
     * The seek listener is registered on the captured player because seekTo works through that
     * player rather than through VideoView.
     */
    override fun onPrepared(mp: MediaPlayer?) {
        if(mp == null) {
            return
        }
        mediaPlayer = mp
        mediaPlayer!!.setOnSeekCompleteListener(this)

        // Video aspect divided by view aspect; a 1920x1080 video in a 1080x1920 view gives 1.778 /
        // 0.5625 ≈ 3.16, stretching width 3.16x so the video fills the height and its sides are
        // cropped, while the reverse case gives 0.316 and scales height by 3.16 instead.
        val scaleX = mediaPlayer!!.videoWidth.toFloat() / mediaPlayer!!.videoHeight / (videoView.width.toFloat() / videoView.height)
        if (scaleX >= 1f) {
            videoView.scaleY = 1f
            videoView.scaleX = scaleX
        } else {
            videoView.scaleX = 1f
            videoView.scaleY = 1f / scaleX
        }

        // Playback starts through the interactor, not directly on the view.
        interactor.requestPlay()
    }

    override fun onCompletion(mp: MediaPlayer?) {
        interactor.notifyVideoFinished()
    }

    override fun onSeekComplete(mp: MediaPlayer?) {
        interactor.notifySeekingWasCompleted()
        interactor.requestPlay()
    }

    override fun onTabSelected(tab: TabLayout.Tab?) {
        // Tab 1 is the voice actor tab, so selecting it requests the native video and tab 0
        // requests the user's own.
        interactor.requestToChangeVideo(tab == tabLayout.getTabAt(1))
    }
    override fun onTabUnselected(tab: TabLayout.Tab?) { /* empty */ }
    override fun onTabReselected(tab: TabLayout.Tab?) { /* empty */ }

    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) { /* empty */ }
    /**
     * Pauses while the thumb is being dragged; the seek itself happens on release.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        interactor.requestPause()
    }
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        try {
            val mp = mediaPlayer
            if(mp == null) {
                return
            }
            // Integer division, so a progress of 45999 is passed as 45, together with the player's
            // duration; exceptions from the player are ignored.
            interactor.requestSeekTo(this.seekBar.progress / 1000, mp.duration)
        }
        catch (e: Exception) { /* empty */ }
    }

    /**
     * Pauses, drops the dialog and player references, and deletes the temporary output file,
     * ignoring any failure to delete it.
     */
    override fun onDestroy() {
        super.onDestroy()
        interactor.requestPause()
        settingAlertDialog?.dismiss()
        settingAlertDialog = null
        mediaPlayer = null
        try {
            reviewOutputFile.delete()
        }
        catch (e: Exception) { /* empty */ }
    }

    /**
     * Leaving the foreground always pauses through the interactor.
     */
    override fun onPause() {
        super.onPause()
        interactor.requestPause()
    }

    private fun configureView() {
        // The main looper ensures the progress runnable touches views and the player on the UI
        // thread.
        progressUpdateHandler = Handler(Looper.getMainLooper())
        loader = findViewById(R.id.loader)
        videoView = findViewById(R.id.videoView)
        progressBar = findViewById(R.id.progressBar)
        progressBarLabel = findViewById(R.id.progressBarLabel)
        progressBarDescription = findViewById(R.id.progressBarDescription)
        progressLoaderContainer = findViewById(R.id.progressLoaderContainer)
        progressLoaderAnimation = findViewById(R.id.progressLoaderAnimation)
        tabLayout = findViewById(R.id.tabLayout)
        seekBar = findViewById(R.id.seekBar)
        forward = findViewById(R.id.forward)
        backward = findViewById(R.id.backward)
        playButton = findViewById((R.id.playButton))
        playAgainButton = findViewById((R.id.playAgainButton))
        playAgainContainer = findViewById((R.id.playAgainContainer))
        settingButton = findViewById((R.id.settingButton))
        closeButton = findViewById((R.id.closeButton))
        subtitle = findViewById((R.id.subtitle))
        subtitleTranslation = findViewById(R.id.subtitleTranslation)
        // The logo loops until the first displayLoadingProgress call hides it.
        progressLoaderAnimation.setAnimation("logo-loader.json")
        progressLoaderAnimation.repeatMode = LottieDrawable.RESTART
        progressLoaderAnimation.repeatCount = LottieDrawable.INFINITE
        progressLoaderAnimation.playAnimation()
        // The only call with true: it sets both tab labels and highlights tab 0.
        setActiveTabItem(false, true)
        videoView.setOnPreparedListener(this)
        videoView.setOnCompletionListener(this)
        // Tapping the video toggles playback; with no prepared player it requests play.
        videoView.setOnClickListener {
            try {
                if(mediaPlayer != null && mediaPlayer!!.isPlaying) {
                    interactor.requestPause()
                }
                else interactor.requestPlay()
            }
            catch (e: Exception) { /* empty */ }
        }
        tabLayout.addOnTabSelectedListener(this)
        seekBar.setOnSeekBarChangeListener(this)
        closeButton.setOnClickListener {
            interactor.requestClose()
        }
        settingButton.setOnClickListener {
            interactor.requestSettingMenu()
        }
        playButton.setOnClickListener {
            interactor.requestPlay()
        }
        playAgainButton.setOnClickListener {
            interactor.requestWatchAgain()
        }
        forward.setOnClickListener {
            val mp = mediaPlayer
            if(mp == null) return@setOnClickListener
            // Skips forward ten seconds in milliseconds, passing the offset, current position and
            // duration to the interactor; backward passes -10000 the same way.
            interactor.requestSeekOn(10000, mp.currentPosition, mp.duration)
        }
        backward.setOnClickListener {
            val mp = mediaPlayer
            if(mp == null) return@setOnClickListener
            interactor.requestSeekOn(-10000, mp.currentPosition, mp.duration)
        }
        // Each run reports position and duration (duration -1 if the player is gone) and re-posts
        // itself 40 ms later, about 25 updates a second; it stops when the player is null, not
        // playing, or throws on isPlaying.
        progressUpdateRunnable = Runnable {
            var isPlaying = false
            try {
                isPlaying = mediaPlayer?.isPlaying ?: false
            }
            catch (e: Exception) {
                isPlaying = false
            }
            if(!isPlaying) {
                progressUpdateHandler.removeCallbacks(progressUpdateRunnable!!)
                return@Runnable
            }
            else {
                interactor.notifyProgressWasUpdated(mediaPlayer?.currentPosition ?: 0, mediaPlayer?.duration ?: -1)
                progressUpdateHandler.postDelayed(progressUpdateRunnable!!, 40)
            }
        }
    }

    /**
     * Tab 0 is the user's voice and tab 1 the voice actor; the active one gets the active
     * background and the other text colour. Each tab must have a custom view with label and
     * container, or the !! throws.
     */
    private fun setActiveTabItem(isNativeSpeaker: Boolean, needInitializeText: Boolean) {
        val voiceActorLabel: TextView = tabLayout.getTabAt(1)?.customView!!.findViewById(R.id.label)
        val voiceMyLabel: TextView = tabLayout.getTabAt(0)?.customView!!.findViewById(R.id.label)
        val voiceActor: LinearLayout = tabLayout.getTabAt(1)?.customView!!.findViewById(R.id.container)
        val voiceMy: LinearLayout = tabLayout.getTabAt(0)?.customView!!.findViewById(R.id.container)

        if(needInitializeText) {
            voiceActorLabel.text = this.resources.getString(R.string.screen_practice_review_voice_actor)
            voiceMyLabel.text = this.resources.getString(R.string.screen_practice_review_voice_my)
        }

        if (isNativeSpeaker) {
            voiceMy.setBackgroundResource(R.drawable.change_speeker_left)
            voiceActor.setBackgroundResource(R.drawable.change_speeker_right_active)
            voiceMyLabel.setTextColor(resources.getColor(R.color.text_label01))
            voiceActorLabel.setTextColor(resources.getColor(R.color.text_label07))
        } else {
            voiceMy.setBackgroundResource(R.drawable.change_speeker_left_active)
            voiceActor.setBackgroundResource(R.drawable.change_speeker_right)
            voiceMyLabel.setTextColor(resources.getColor(R.color.text_label07))
            voiceActorLabel.setTextColor(resources.getColor(R.color.text_label01))
        }
    }

    /**
     * Builds a settings dialog as wide as the visible display frame (ratio 1), with a minimum
     * height of 175 pixels, anchored to the bottom at full width.
     */
    private fun showSettingDialog(translation: Boolean, parentPhrases: Boolean, translationIsNeeded: Boolean) {
        val visibleFrame: Rect = Rect()
        this.window.decorView.getWindowVisibleDisplayFrame(visibleFrame)
        val widthRatio = 1f

        val builder = AlertDialog.Builder(this, R.style.SettingAlertDialog)
        val viewGroup: ViewGroup = findViewById(android.R.id.content)
        val dialogView: View = LayoutInflater.from(videoView.context).inflate(R.layout.menu_episode_setting, viewGroup, false)
        dialogView.minimumWidth = (visibleFrame.width() * widthRatio).toInt()
        dialogView.minimumHeight = 175

        val parentPhrasesSwitch: SwitchCompat = dialogView.findViewById(R.id.switchParentPhrases)
        val translateSwitch: SwitchCompat = dialogView.findViewById(R.id.switchTranslations)

        // The switches are set before their listeners are attached, so the initial state does not
        // call the interactor.
        parentPhrasesSwitch.isChecked = parentPhrases
        translateSwitch.isChecked = translation

        parentPhrasesSwitch.setOnCheckedChangeListener { _, isChecked ->
            interactor.switchPhrases(isChecked)
        }

        translateSwitch.setOnCheckedChangeListener { _, isChecked ->
            interactor.switchTranslations(isChecked)
        }

        // Hides the whole translations row when translation is not needed, so only the phrases
        // switch remains.
        if(!translationIsNeeded) {
            val translationContainer: View = dialogView.findViewById(R.id.translationContainer)
            translationContainer.visibility = View.GONE
        }

        builder.setView(dialogView)
        settingAlertDialog = builder.create()
        settingAlertDialog?.show()
        // Gravity and layout are applied to the dialog window after show(), once that window is
        // set up.
        settingAlertDialog?.window?.setGravity(Gravity.BOTTOM)
        settingAlertDialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }
}
