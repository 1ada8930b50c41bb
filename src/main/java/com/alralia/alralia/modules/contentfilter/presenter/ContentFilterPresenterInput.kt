/*
 * Declares the presenter calls that close the filter screen, return a chosen filter, or show the
 * filter list.
 */
package com.alralia.alralia.modules.contentfilter.presenter

import com.alralia.alralia.modules.contentfilter.model.ContentFilter

interface ContentFilterPresenterInput {
  fun close()
  fun closeWithResult(contentFilter: ContentFilter)
  fun presentContentFilterItems(items: List<ContentFilter>)
}
