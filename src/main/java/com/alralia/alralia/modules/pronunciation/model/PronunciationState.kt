/*
 * The four recording-cycle states; presentState turns each into one display call.
 */
package com.alralia.alralia.modules.pronunciation.model

enum class PronunciationState {
    INITIAL,
    STOPPED,
    RECORDING,
    RECOGNITION
}
