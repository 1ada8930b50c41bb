/*
 * Forwards each presentation call to the activity held through a weak reference, so after that
 * activity is garbage collected every call silently does nothing.
 */
package com.alralia.alralia.modules.shareimage.presenter

import android.net.Uri
import com.alralia.alralia.modules.shareimage.activity.ShareImageActivityInput
import java.lang.ref.WeakReference

class ShareImagePresenter(
    private val activity: WeakReference<ShareImageActivityInput>
) : ShareImagePresenterInput {

    override fun close() {
        activity.get()?.close()
    }

    override fun presentShareImage(imageUri: Uri) {
        activity.get()?.displayShareImage(imageUri)
    }

    override fun presentImage(imageUri: Uri) {
        activity.get()?.displayImage(imageUri)
    }
}
