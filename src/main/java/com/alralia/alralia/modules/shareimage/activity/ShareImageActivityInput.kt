/*
 * Screen operations: close, pass an image Uri to sharing, or display it.
 */
package com.alralia.alralia.modules.shareimage.activity

import android.net.Uri

interface ShareImageActivityInput {
    fun close()
    fun displayShareImage(imageUri: Uri)
    fun displayImage(imageUri: Uri)
}
