/*
 * Closes the share-image screen or hands an image URI to a system chooser; both do nothing once
 * the weakly held activity is gone.
 */
package com.alralia.alralia.modules.shareimage.router

import android.content.ClipData
import android.content.Intent
import android.net.Uri
import com.alralia.alralia.R
import com.alralia.alralia.modules.shareimage.activity.ShareImageActivity
import java.lang.ref.WeakReference

class ShareImageRouter(private val activity: WeakReference<ShareImageActivity>) : ShareImageRouterInput {

    override fun close() {
        activity.get()?.finish()
    }

    override fun openShareImage(imageUri: Uri) {
        activity.get()?.let { activity ->
            val shareIntent = Intent(Intent.ACTION_SEND).apply {
                putExtra(Intent.EXTRA_STREAM, imageUri)
                // The URI also goes into ClipData so the read grant reaches the app the chooser
                // forwards the intent to.
                clipData = ClipData.newRawUri("", imageUri)
                type = "image/*"
                // Lets the chosen app read imageUri, which it could not open on its own.
                addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            }
            // The chooser is titled with the app's name and always shows, even if one app could
            // take the image.
            activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.app_name)))
        }
    }
}
