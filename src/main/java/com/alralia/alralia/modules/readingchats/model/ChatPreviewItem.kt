/*
 * Wraps one chat preview from the network model and answers progress questions for each difficulty
 * against its private progress list. Every query picks the entry the same way. For GUIDED_SPEAKING
 * it takes the first entry flagged isGuidedSpeaking. Otherwise it takes the first non-guided entry
 * whose englishLevel equals the enum name. A missing entry reads as not started, not completed and
 * zero quality.
 */
package com.alralia.alralia.modules.readingchats.model

import com.alralia.alralia.networking.model.speak.ReadingChatPreview
import com.alralia.alralia.networking.model.speak.ReadingChatPreviewProgress

class ChatPreviewItem(
    val id: Int,
    val title: String,
    val cover: String,
    var preview: String,
    val previewFirstFrame: String,
    private val progress: List<ReadingChatPreviewProgress>,
    val available: Boolean
) {
    constructor(model: ReadingChatPreview) : this(
        id = model.id,
        title = model.title,
        cover = model.cover ?: "",
        preview = model.preview ?: "",
        previewFirstFrame = model.previewFirstFrame ?: "",
        progress = model.progress,
        available = model.available
    )

    /**
     * Started means a matching entry exists, whatever its completed or quality values are.
     */
    fun getIsStarted(difficulty: ChatDifficulty): Boolean {
        if (difficulty == ChatDifficulty.GUIDED_SPEAKING) {
            val item = progress.firstOrNull {
                it.isGuidedSpeaking
            }
            return item != null
        } else {
            val item = progress.firstOrNull {
                // toString gives the constant name, for example INTERMEDIATE, so englishLevel must
                // match it exactly, and any later duplicate entries are ignored.
                it.englishLevel == difficulty.toString() && !it.isGuidedSpeaking
            }
            return item != null
        }
    }

    fun getIsCompleted(difficulty: ChatDifficulty): Boolean {
        val item = if (difficulty == ChatDifficulty.GUIDED_SPEAKING) {
            progress.firstOrNull {
                it.isGuidedSpeaking
            }
        } else {
            progress.firstOrNull {
                it.englishLevel == difficulty.toString() && !it.isGuidedSpeaking
            }
        }
        return item?.completed ?: false
    }

    fun getQuality(difficulty: ChatDifficulty): Float {
        val item = if (difficulty == ChatDifficulty.GUIDED_SPEAKING) {
            progress.firstOrNull {
                it.isGuidedSpeaking
            }
        } else {
            progress.firstOrNull {
                it.englishLevel == difficulty.toString() && !it.isGuidedSpeaking
            }
        }
        // A result of 0f can mean either that no entry exists or that the entry stores zero.
        return item?.quality ?: 0f
    }
}
