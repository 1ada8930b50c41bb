/*
 * Defines the operations the filter screen calls: start, report the chosen filter, and close.
 */
package com.alralia.alralia.modules.contentfilter.interactor

import com.alralia.alralia.modules.contentfilter.model.ContentFilter

interface ContentFilterInteractorInput {
  fun initialize()

  fun contentFilterSelected(contentFilter: ContentFilter)

  fun close()
}
