/*
 * Names the kinds of word practice that are passed to the screen's practice and word-list
 * displays.
 */
package com.alralia.alralia.modules.words.model

enum class WordsPracticeKind {
    COMPLETED,
    IN_PROGRESS,
    PACKS,
    FAVORITES,
    DEFAULT
}
