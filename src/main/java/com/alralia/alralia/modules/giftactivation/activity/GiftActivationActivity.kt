/*
 * Screen where the user types a gift code and follows the result. onCreate inflates the layout,
 * lets the configurator call configure() back with interactor and router, and then binds views and
 * listeners. User actions become interactor requests, and the GiftActivationActivityInput methods
 * react by toggling the loading button, showing dialogs, playing a success video or handing
 * navigation to the router. Both the video ending and the start button lead to the journey screen
 * through requestJourneyScreen.
 */
package com.alralia.alralia.modules.giftactivation.activity

import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.hideKeyboard
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.giftactivation.GiftActivationConfigurator
import com.alralia.alralia.modules.giftactivation.interactor.GiftActivationInteractorInput
import com.alralia.alralia.modules.giftactivation.router.GiftActivationRouterInput

class GiftActivationActivity : LocalizedActivity(), GiftActivationActivityInput {

    /**
     * Set only by configure() during onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interactor: GiftActivationInteractorInput
    private lateinit var router: GiftActivationRouterInput

    private lateinit var applyButton: Button
    private lateinit var applyButtonProgress: ProgressBar
    private lateinit var codeInput: EditText
    private lateinit var startButton: Button
    private lateinit var successScreen: ViewGroup
    private lateinit var videoView: VideoView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_gift_activation)

        // Fills interactor and router, which the listeners registered below read when they fire.
        GiftActivationConfigurator.configure(this)

        configureView()
    }

    fun configure(
        interactor: GiftActivationInteractorInput,
        router: GiftActivationRouterInput
    ) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        findViewById<ImageButton>(R.id.closeButton).setOnClickListener { interactor.close() }

        codeInput = findViewById(R.id.codeInput)
        // On Done it returns false, leaving the system's default Done handling in place. Any other
        // action returns true and is treated as consumed.
        codeInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                processActivationCode()
                false
            } else {
                true
            }
        }

        applyButton = findViewById(R.id.applyButton)
        applyButton.setOnClickListener { processActivationCode() }

        applyButtonProgress = findViewById(R.id.applyButtonProgress)

        successScreen = findViewById(R.id.successScreen)

        startButton = successScreen.findViewById(R.id.startButton)
        startButton.setOnClickListener { interactor.requestJourneyScreen() }

        videoView = successScreen.findViewById(R.id.successVideoView)
        // Returning true marks the playback error as handled, so the completion listener is not
        // also triggered and the journey is requested once.
        videoView.setOnErrorListener { _, _, _ ->
            interactor.requestJourneyScreen()
            true
        }

        // Pausing keeps the last frame on screen while navigation happens.
        videoView.setOnCompletionListener {
            videoView.pause()
            interactor.requestJourneyScreen()
        }

        videoView.setOnPreparedListener { mediaPlayer ->
            // Scale the video up so it covers the whole view
            val aspectRatio: Float = mediaPlayer.videoWidth.toFloat() / mediaPlayer.videoHeight.toFloat()
            val widthRatio: Float = videoView.width.toFloat() / videoView.height.toFloat()
            // For example, a 1920x1080 video gives 1.778, and a 1080x1920 view gives 0.5625, so
            // the scale is 3.16 and scaleX is set to 3.16. A 1080x1920 video in a 1920x1080 view
            // gives 0.316, so scaleY becomes 3.16.
            val scale: Float = aspectRatio / widthRatio
            if (scale >= 1f) {
                videoView.scaleX = scale
            } else {
                videoView.scaleY = 1f / scale
            }
            // The prepared callback can run again after the URI is set once more, and this check
            // avoids restarting playback that is already running.
            if (!videoView.isPlaying) {
                videoView.start()
            }
        }
    }

    /**
     * An empty code after trimming is silently ignored, so no request reaches the interactor.
     */
    private fun processActivationCode() {
        codeInput.performHapticFeedback()
        hideKeyboard(codeInput)

        // Null text becomes empty, and surrounding whitespace is removed, so "  AB12 " becomes
        // "AB12".
        val code = (codeInput.text ?: "").trim().toString()
        if (code.isNotEmpty()) {
            interactor.requestCodeActivation(code)
        }
    }

    override fun close() {
        router.close()
    }

    override fun displayApplyButtonState(loading: Boolean) {
        // While loading, the label is cleared so only the progress spinner shows on the button.
        if (loading) {
            applyButtonProgress.visibility = View.VISIBLE
            applyButton.text = ""
        } else {
            applyButtonProgress.visibility = View.GONE
            applyButton.text = resources.getString(R.string.common_apply)
        }
    }

    override fun displaySuccessDialog(totalMonths: Int) {
        val message = getString(R.string.screen_gift_activation_successful_message, totalMonths)
        // The dialog cannot be cancelled, so OK is the only way out, and it asks the interactor
        // for the success screen.
        AlertDialog.Builder(this, R.style.Dialog)
            .setTitle(R.string.screen_gift_activation_successful_title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(R.string.common_ok) { _: DialogInterface, _: Int ->
                interactor.requestSuccessScreen()
            }
            .create()
            .show()
    }

    override fun displayFailedDialog() {
        AlertDialog.Builder(this, R.style.Dialog)
            .setTitle(R.string.screen_gift_activation_failed_title)
            .setMessage(R.string.screen_gift_activation_failed_message)
            .setCancelable(false)
            .setPositiveButton(R.string.common_ok, null)
            .create()
            .show()
    }

    override fun displaySuccessScreen(successVideoUrl: String) {
        // An empty URL skips the video and goes straight to the journey. Otherwise setting the URI
        // starts preparation, and the prepared listener begins playback.
        if (successVideoUrl.isNotEmpty()) {
            successScreen.visibility = View.VISIBLE
            videoView.setVideoURI(Uri.parse(successVideoUrl))
        } else {
            interactor.requestJourneyScreen()
        }
    }

    override fun displayJourneyScreen() {
        router.openMainActivity()
    }
}
