/*
 * Operations for preparing a share image, sharing it, and closing.
 */
package com.alralia.alralia.modules.shareimage.interactor

import android.content.Context

interface ShareImageInteractorInput {
    fun initialize(context: Context)
    fun requestShareImage()
    fun close()
}
