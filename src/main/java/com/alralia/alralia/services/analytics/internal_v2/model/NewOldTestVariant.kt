/*
 * Two test variants; toString lowercases the constant name, so NEW prints "new".
 */
package com.alralia.alralia.services.analytics.internal_v2.model

enum class NewOldTestVariant {

    NEW,

    OLD;

    override fun toString(): String {
        return super.toString().lowercase()
    }
}
