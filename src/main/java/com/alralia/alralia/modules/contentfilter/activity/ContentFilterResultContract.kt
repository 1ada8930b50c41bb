/*
 * Lets a caller launch the content filter screen through the Activity Result API with a request
 * and receive the selected filter back. The request travels in the request extra, and the result
 * is read from the result extra.
 */
package com.alralia.alralia.modules.contentfilter.activity

import android.app.Activity
import android.content.Context
import android.content.Intent

import androidx.activity.result.contract.ActivityResultContract

import com.alralia.alralia.modules.contentfilter.model.ContentFilter
import com.alralia.alralia.modules.contentfilter.model.ContentFilterRequest

class ContentFilterResultContract : ActivityResultContract<ContentFilterRequest, ContentFilter?>() {
    override fun createIntent(context: Context, input: ContentFilterRequest): Intent {
        return Intent(context, ContentFilterActivity::class.java).apply {
            putExtra(ContentFilterActivity.CONTENT_FILTER_REQUEST_EXTRA, input)
        }
    }

    /**
     * Returns null unless the result is RESULT_OK with an intent; a back-press, for example, gives
     * RESULT_CANCELED and therefore null.
     */
    override fun parseResult(resultCode: Int, intent: Intent?): ContentFilter? =
        if (resultCode == Activity.RESULT_OK && intent != null) {
            intent.getParcelableExtra(ContentFilterActivity.CONTENT_FILTER_RESULT_EXTRA)
        } else null
}
