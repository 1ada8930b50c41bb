/*
 * Forwards each presentation call to the activity through a weak reference, so the call silently
 * does nothing once that activity has been garbage-collected.
 */
package com.alralia.alralia.modules.contentfilter.presenter

import com.alralia.alralia.modules.contentfilter.activity.ContentFilterActivityInput
import com.alralia.alralia.modules.contentfilter.model.ContentFilter
import java.lang.ref.WeakReference

/**
 * Holding the activity weakly keeps this presenter from keeping a finished screen alive.
 */
class ContentFilterPresenter(private val activity: WeakReference<ContentFilterActivityInput>) :
  ContentFilterPresenterInput {
  override fun close() {
    activity.get()?.close()
  }

  override fun closeWithResult(contentFilter: ContentFilter) {
    activity.get()?.closeWithResult(contentFilter)
  }

  override fun presentContentFilterItems(items: List<ContentFilter>) {
    activity.get()?.displayContentFilterItems(items)
  }
}
