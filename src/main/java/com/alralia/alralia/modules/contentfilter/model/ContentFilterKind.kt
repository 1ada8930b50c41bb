package com.alralia.alralia.modules.contentfilter.model

/**
 * Filter kinds, which ContentFilter and ContentFilterRequest parcel by constant name.
 */
enum class ContentFilterKind {
    LEVEL, CATEGORY
}
