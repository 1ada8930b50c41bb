/*
 * Declares the two ways the filter screen ends: canceled, or returning one chosen filter.
 */
package com.alralia.alralia.modules.contentfilter.router

import com.alralia.alralia.modules.contentfilter.model.ContentFilter

interface ContentFilterRouterInput {
  fun close()
  fun closeWithResult(contentFilter: ContentFilter)
}
