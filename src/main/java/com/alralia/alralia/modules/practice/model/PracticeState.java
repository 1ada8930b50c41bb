/*
 * Lists the practice screen's states, which are sent together with the current mode to
 * displayCurrentState.
 */
package com.alralia.alralia.modules.practice.model;

public enum PracticeState {
    PLAYING,
    PAUSED,
    WAITING_FOR_RECOGNITION,
    RECOGNITION
}
