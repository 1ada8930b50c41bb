/*
 * Shows an image to share, with continue and close buttons that forward their clicks to the
 * interactor. Close and share requests coming back to the activity are passed on to the router.
 */
package com.alralia.alralia.modules.shareimage.activity

import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton

import com.google.android.material.imageview.ShapeableImageView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.gone
import com.alralia.alralia.modules.shareimage.ShareImageConfigurator
import com.alralia.alralia.modules.shareimage.interactor.ShareImageInteractorInput
import com.alralia.alralia.modules.shareimage.router.ShareImageRouterInput

class ShareImageActivity : LocalizedActivity(), ShareImageActivityInput {

    private lateinit var shareImageView: ShapeableImageView
    private lateinit var continueButton: Button
    private lateinit var loader: ViewGroup
    private lateinit var interactor: ShareImageInteractorInput
    private lateinit var router: ShareImageRouterInput

    companion object {
        const val IMAGE_URL_EXTRA = "IMAGE_URL_EXTRA"
        const val STREAK_COUNT_EXTRA = "STREAK_COUNT_EXTRA"
    }

    /**
     * Order matters here. The layout must be set before views are looked up, and configure must
     * fill the interactor and router before the click handlers or initialize use them. initialize
     * runs last so any call back into displayImage finds the views bound. Reading a lateinit field
     * earlier throws UninitializedPropertyAccessException.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_share_image)
        ShareImageConfigurator.configure(this)
        configureView()
        interactor.initialize(this)
    }

    /**
     * Called from ShareImageConfigurator during onCreate. Until then, both fields are unset.
     */
    fun configure(interactor: ShareImageInteractorInput, router: ShareImageRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        shareImageView = findViewById(R.id.shareImageView)
        continueButton = findViewById(R.id.continueButton)
        continueButton.setOnClickListener { interactor.requestShareImage() }
        findViewById<ImageButton>(R.id.closeButton).setOnClickListener { interactor.close() }
        loader = findViewById(R.id.loader)
    }

    override fun close() = router.close()

    override fun displayShareImage(imageUri: Uri) = router.openShareImage(imageUri)

    /**
     * Sets the image from the given Uri, then applies gone to the loader to end the loading state.
     */
    override fun displayImage(imageUri: Uri) {
        shareImageView.setImageURI(imageUri)
        loader.gone()
    }
}
