/*
 * Lists the kinds of analytics event; episode, chat, free speaking chat, pronunciation and words
 * each have their own start, close and finish constants.
 */
package com.alralia.alralia.services.analytics.internal_v2.model

enum class EventKind {
    /**
     * Episode start event.
     */
    EPISODE_START,

    /**
     * Episode close event.
     */
    EPISODE_CLOSE,

    /**
     * Episode finish event.
     */
    EPISODE_FINISH,

    /**
     * Declaration order sets each constant's ordinal, so inserting or reordering constants changes
     * ordinal() and compareTo for those after it.
     */
    CHAT_START,

    CHAT_CLOSE,

    CHAT_FINISH,

    FREE_SPEAKING_CHAT_START,

    FREE_SPEAKING_CHAT_CLOSE,

    FREE_SPEAKING_CHAT_FINISH,

    TIPS_OPEN,

    TIPS_CLOSE,

    TIPS_FINISH,

    WATCH_VIDEO_START,

    WATCH_VIDEO_CLOSE,

    WATCH_VIDEO_FINISH,

    PRONUNCIATION_START,

    PRONUNCIATION_CLOSE,

    PRONUNCIATION_FINISH,

    WORDS_ADD_TO_PRACTICE,

    WORDS_START,

    WORDS_CLOSE,

    WORDS_FINISH,

    FIRST_LAUNCH,

    ONBOARDING_FINISHED,

    SIGN_IN,

    SIGN_IN_TRY,

    LANGUAGE_CHANGE,

    LEVEL_CHANGE,

    FAQ_LIST_OPEN,

    FAQ_TOPIC_OPEN,

    PRESS_INVITE,

    WORDS_CREATE_COLLECTION,

    WORDS_ADD_TO_COLLECTION,

    PRACTICE_RATE,

    ERROR,

    /**
     * Paywall has open, close and locale kinds, and no finish kind.
     */
    PAYWALL_OPEN,
    PAYWALL_CLOSE,
    PAYWALL_LOCALE,

    ANDROID_WORD_ALGO_TEST_JAN_13_2025,

    ANDROID_FIRST_LAUNCH_EVENT_PROBLEM,
}
