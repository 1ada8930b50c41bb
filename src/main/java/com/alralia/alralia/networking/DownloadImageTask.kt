package com.alralia.alralia.networking

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Loads an image URL into the given view through Glide, which downloads off the main thread,
 * caches, and cancels an earlier load into the same view (so recycled rows show their own image).
 * A null or empty URL clears the view.
 */
class DownloadImageTask(private val image: ImageView) {

    fun execute(url: String?, complete: (() -> Unit)? = null) {
        execute(url, true, complete)
    }

    /**
     * With animated the image fades in; complete runs on the main thread once the image is shown,
     * and not at all if the load fails.
     */
    fun execute(url: String?, animated: Boolean, complete: (() -> Unit)? = null) {
        if (url.isNullOrEmpty()) {
            Glide.with(image).clear(image)
            return
        }

        var request = Glide.with(image).load(url)
        if (animated) {
            request = request.transition(DrawableTransitionOptions.withCrossFade())
        }
        if (complete != null) {
            request = request.listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Drawable>,
                    isFirstResource: Boolean
                ): Boolean = false

                override fun onResourceReady(
                    resource: Drawable,
                    model: Any,
                    target: Target<Drawable>?,
                    dataSource: DataSource,
                    isFirstResource: Boolean
                ): Boolean {
                    image.post { complete() }
                    return false
                }
            })
        }
        request.into(image)
    }

    companion object {
        /**
         * Downloads the image into Glide's cache so a later execute with the same URL shows it at
         * once.
         */
        fun preload(context: Context, url: String?) {
            if (url.isNullOrEmpty()) return
            Glide.with(context).load(url).preload()
        }
    }
}
