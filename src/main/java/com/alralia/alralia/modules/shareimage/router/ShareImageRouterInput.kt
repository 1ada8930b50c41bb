/*
 * Routing calls: close the screen, or open sharing for an image URI.
 */
package com.alralia.alralia.modules.shareimage.router

import android.net.Uri

interface ShareImageRouterInput {

    fun close()

    fun openShareImage(imageUri: Uri)

}
