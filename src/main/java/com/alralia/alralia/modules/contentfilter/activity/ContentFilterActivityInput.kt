/*
 * The calls the content filter screen accepts: show items, close, or close returning a filter.
 */
package com.alralia.alralia.modules.contentfilter.activity

import com.alralia.alralia.modules.contentfilter.model.ContentFilter

interface ContentFilterActivityInput {
    fun displayContentFilterItems(items: List<ContentFilter>)
    fun close()
    fun closeWithResult(contentFilter: ContentFilter)
}
