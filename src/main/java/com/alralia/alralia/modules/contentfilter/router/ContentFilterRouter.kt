/*
 * Ends the filter screen through a weakly held activity. It either sets a canceled result, or sets
 * an OK result whose intent carries the chosen filter under CONTENT_FILTER_RESULT_EXTRA, and then
 * finishes.
 */
package com.alralia.alralia.modules.contentfilter.router

import android.app.Activity
import android.content.Intent
import com.alralia.alralia.modules.contentfilter.activity.ContentFilterActivity
import com.alralia.alralia.modules.contentfilter.model.ContentFilter
import java.lang.ref.WeakReference

class ContentFilterRouter(private val activity: WeakReference<ContentFilterActivity>) :
  ContentFilterRouterInput {
  override fun close() {
    activity.get()?.setResult(Activity.RESULT_CANCELED)
    activity.get()?.finish()
  }

  override fun closeWithResult(contentFilter: ContentFilter) {
    activity.get()?.apply {
      val data = Intent()
      data.putExtra("CONTENT_FILTER_RESULT_EXTRA", contentFilter)
      setResult(Activity.RESULT_OK, data)
    }
    // The result is set before finish because a result set after finishing does not reach the
    // caller.
    activity.get()?.finish()
  }
}
