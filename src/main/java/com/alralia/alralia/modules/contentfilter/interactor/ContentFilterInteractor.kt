/*
 * Builds the list of choices for a filter screen and hands it to the presenter. The list depends
 * on the requested kind: English levels come from the EnglishLevel enum, and categories come from
 * the request. If there is no request, the screen closes without showing anything. Picking a
 * filter closes the screen and passes the chosen filter as its result.
 */
package com.alralia.alralia.modules.contentfilter.interactor

import com.alralia.alralia.modules.contentfilter.model.ContentFilter
import com.alralia.alralia.modules.contentfilter.model.ContentFilterKind
import com.alralia.alralia.modules.contentfilter.model.ContentFilterRequest
import com.alralia.alralia.modules.contentfilter.presenter.ContentFilterPresenterInput
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput

class ContentFilterInteractor(
  private val presenter: ContentFilterPresenterInput,
  private val mixpanelAnalytics: MixpanelAnalyticsInput,
  private val contentFilterRequest: ContentFilterRequest?
) : ContentFilterInteractorInput {

  override fun initialize() {
    val filterRequest = contentFilterRequest

    // If the request is null, nothing is presented and the screen closes right away.
    if (filterRequest != null) {
      val filterItems =
          when (filterRequest.kind) {
            ContentFilterKind.LEVEL -> {
              getLevelItems()
            }
            ContentFilterKind.CATEGORY -> {
              getCategoryItems()
            }
          }
      presenter.presentContentFilterItems(filterItems)
    } else {
      close()
    }
  }

  private fun getLevelItems(): List<ContentFilter> {
    // There is one item for each EnglishLevel entry, in declaration order. Its id is the enum
    // constant's name, which stays stable across runs.
    return EnglishLevel.entries.map {
      ContentFilter(
          kind = ContentFilterKind.LEVEL,
          id = it.name,
          imageResId = it.imageResource,
          titleResId = it.titleResource
      )
    }
  }

  private fun getCategoryItems(): List<ContentFilter> {
    // If the request or its category list is null, the result is an empty list rather than a
    // closed screen. Each item copies the category's id, categoryId, image URL and title.
    return contentFilterRequest?.categories?.map {
      ContentFilter(
          kind = ContentFilterKind.CATEGORY,
          id = it.id,
          categoryId = it.categoryId,
          imageUrl = it.image,
          titleText = it.title
      )
    }
        ?: emptyList()
  }

  override fun contentFilterSelected(contentFilter: ContentFilter) {
    presenter.closeWithResult(contentFilter)
  }

  override fun close() {
    presenter.close()
  }
}
