/*
 * Performs navigation for the gift purchase screen: it either finishes the screen or opens the
 * system share chooser with an image and text about the activation code. The screen is held
 * weakly, so both actions are skipped once it has been collected.
 */
package com.alralia.alralia.modules.giftpurchase.router

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import com.alralia.alralia.R
import com.alralia.alralia.modules.giftpurchase.activity.GiftPurchaseActivity
import java.lang.ref.WeakReference

class GiftPurchaseRouter(private val activity: WeakReference<GiftPurchaseActivity>) : GiftPurchaseRouterInput {

    override fun close() {
        activity.get()?.finish()
    }

    override fun openActivationCodeShare(imageUri: Uri, textToShare: String) {
        activity.get()?.let { activity ->
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_STREAM, imageUri)
                putExtra(Intent.EXTRA_TEXT, textToShare)
                // Putting the URI in clipData as well lets the read-permission flag reach the
                // receiving app, which the stream extra alone does not.
                clipData = ClipData.newRawUri("", imageUri)
                type = "image/*"
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            val chooserIntent = Intent.createChooser(shareIntent, activity.getString(R.string.app_name))
            activity.startActivity(chooserIntent)
        }
    }

}
