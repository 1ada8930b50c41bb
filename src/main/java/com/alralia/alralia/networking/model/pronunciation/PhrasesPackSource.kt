/*
 * Names the two phrase-pack sources and renders each one as its lowercase name through toString.
 */
package com.alralia.alralia.networking.model.pronunciation

enum class PhrasesPackSource {

    JOURNEY,
    SPEAK;

    override fun toString(): String {
        return when (this) {
            JOURNEY -> "journey"
            SPEAK -> "speak"
        }
    }
}
