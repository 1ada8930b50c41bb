/*
 * Performs navigation for the gift purchase list screen through a weakly held activity. It can
 * finish the screen, show a locked-content hint dialog, or open a system share chooser for an
 * image with text. Each action does nothing once the activity has been garbage-collected.
 */
package com.alralia.alralia.modules.giftpurchaselist.router

import android.content.Intent
import android.content.ClipData
import android.net.Uri
import com.alralia.alralia.R
import com.alralia.alralia.components.LockedContentHint
import com.alralia.alralia.modules.giftpurchaselist.activity.GiftPurchaseListActivity
import java.lang.ref.WeakReference

class GiftPurchaseListRouter(
    private val activity: WeakReference<GiftPurchaseListActivity>
): GiftPurchaseListRouterInput {

    override fun close() {
        activity.get()?.finish()
    }

    override fun openFutureContentHint() {
        activity.get()?.let {
            LockedContentHint.newInstance(
                iconResId = R.drawable.ic_journey_locked_content,
                textResId = R.string.screen_journey_locked_content_hint_text
            ).show(
                it.supportFragmentManager,
                "LockedContentHint"
            )
        }
    }

    override fun openActivationCodeShare(imageUri: Uri, textToShare: String) {
        activity.get()?.let {
            val intent = Intent(Intent.ACTION_SEND)
            intent.putExtra(Intent.EXTRA_STREAM, imageUri)
            intent.putExtra(Intent.EXTRA_TEXT, textToShare)
            // The clip data repeats the stream URI so that the read permission granted below
            // reaches the receiving app. The empty string is only the clip's label.
            intent.clipData = ClipData.newRawUri("", imageUri)
            intent.type = "image/*"
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            it.startActivity(Intent.createChooser(intent, it.getString(R.string.app_name)))
        }
    }
}
