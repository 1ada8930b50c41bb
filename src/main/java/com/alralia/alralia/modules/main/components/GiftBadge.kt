/*
 * Compound view that inflates the gift_badge layout into itself and shows an image with a caption.
 * Both child views are looked up once in init, so setData can be called right after construction.
 */
package com.alralia.alralia.modules.main.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.alralia.alralia.R
import com.alralia.alralia.networking.DownloadImageTask

class GiftBadge @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val giftBadgeImage: ImageView
    private val giftBadgeText: TextView

    init {
        LayoutInflater.from(context).inflate(R.layout.gift_badge, this)

        giftBadgeImage = findViewById(R.id.giftBadgeImage)
        giftBadgeText = findViewById(R.id.giftBadgeText)
    }

    fun setData(image: String,text: String) {
        if (image.isNotEmpty()) {
            // The image is reset to transparent before DownloadImageTask gets the new string, so
            // the earlier picture does not stay visible. An empty image string skips both steps
            // and keeps whatever image is already shown.
            giftBadgeImage.setImageResource(R.color.transparent)
            DownloadImageTask(giftBadgeImage).execute(image)
        }
        giftBadgeText.text = text
    }
}
