/*
 * Calls a share-image presenter accepts: close, or show an image by URI.
 */
package com.alralia.alralia.modules.shareimage.presenter

import android.net.Uri

interface ShareImagePresenterInput {

    fun close()

    fun presentShareImage(imageUri: Uri)

    fun presentImage(imageUri: Uri)

}
