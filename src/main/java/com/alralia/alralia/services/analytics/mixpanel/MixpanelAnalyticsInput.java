/*
 * Declares the analytics event surface: one void method per event, named in upper case after the
 * event and grouped by app area, whose arguments are that event's properties. Callers invoke a
 * method when the event happens. The interface keeps no state and enforces no call order, so
 * pairing a start with its finish is up to callers. Most properties are Strings, ints or types
 * from the analytics model package, with JSONObject, List and Map where an event carries a
 * collection.
 */
package com.alralia.alralia.services.analytics.mixpanel;

import com.alralia.alralia.modules.myprogress.model.AchievementKind;
import com.alralia.alralia.services.analytics.mixpanel.model.EpisodeMode;
import com.alralia.alralia.services.analytics.mixpanel.model.JourneySectionType;
import com.alralia.alralia.services.analytics.mixpanel.model.MediaResource;
import com.alralia.alralia.services.analytics.mixpanel.model.PermissionsResult;
import com.alralia.alralia.services.analytics.mixpanel.model.PermissionsType;
import com.alralia.alralia.services.analytics.mixpanel.model.SettingFieldName;
import com.alralia.alralia.services.analytics.mixpanel.model.Source;
import com.alralia.alralia.services.analytics.mixpanel.model.TrainingSetting;
import com.alralia.alralia.services.analytics.mixpanel.model.WidgetAppOpenedSource;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface MixpanelAnalyticsInput {
    // ------------------------------ 1. APPLICATION ------------------------------
    void APPLICATION_LAUNCH();

    /**
     * Receives the notification's text itself rather than an id.
     */
    void APPLICATION_OPENED_NOTIFICATION(String notificationText);

    /**
     * secondsSinceLaunch is a float, so fractional seconds can be passed.
     */
    void APPLICATION_SHOWN_FIRST_SCREEN(Source source,float secondsSinceLaunch);

    void APPLICATION_HELP_PRESSED(Source source, MediaResource resource);

    void APPLICATION_PERMISSIONS(Source source, PermissionsType type, PermissionsResult result);

    // ------------------------------ 2. FIRST LAUNCH ------------------------------
    void FIRST_LAUNCH_SKIP();

    void FIRST_LAUNCH_GOAL_SELECTED(String value);

    /**
     * Multi-choice answers arrive as a list of integer option ids, as in the source, topic and
     * struggle selections below. Single choices such as age pass one id together with its option
     * text.
     */
    void FIRST_LAUNCH_REASON_OPTIONS_SELECTED(List<Integer> ids);

    void FIRST_LAUNCH_SOURCE_OPTIONS_SELECTED(List<Integer> ids);

    void FIRST_LAUNCH_NAME_SENT();

    /**
     * id is a boxed Integer, so null is accepted, as in FIRST_LAUNCH_HOW_YOU_FIND_US_SELECTED.
     */
    void FIRST_LAUNCH_AGE_SELECTED(Integer id, String option);

    void FIRST_LAUNCH_LANGUAGE_SELECTED(String value);

    void FIRST_LAUNCH_START_PERSONALIZATION();

    void FIRST_LAUNCH_TOPICS_SELECTED(List<Integer> value);

    void FIRST_LAUNCH_STRUGGLE_OPTIONS_SELECTED(List<Integer> ids);

    void FIRST_LAUNCH_LEVEL_SELECTED(String value);

    void FIRST_LAUNCH_PRESS_NEXT_PERSONALIZATION();

    void FIRST_LAUNCH_NOTIFICATIONS_TIME_SELECTED(String value);

    void FIRST_LAUNCH_HOW_YOU_FIND_US_SELECTED(Integer id, String option);

    // ------------------------------ 3. NAVIGATION ------------------------------
    // 3.1 Watch
    void WATCH_TAB_OPENED();

    void WATCH_PACK_OPENED(String packName);

    // 3.2 Review
    void REVIEW_STARTED(String episode, String course, EpisodeMode mode, Source Source);

    /**
     * Takes the same four arguments in the same order as REVIEW_STARTED, so a start and a finish
     * for one review can be built from the same values.
     */
    void REVIEW_FINISHED(String episode, String course, EpisodeMode mode, Source Source);

    void REVIEW_AUDIO_WAS_PROCESSED(String episode, String course, float processingDuration);

    // 3.3 Words
    void WORDS_VIEW();

    void WORDS_CHANGE_DIFFICULTY(String difficulty);

    void WORDS_VIEW_LEARNED();

    void WORDS_VIEW_PACK(String title);

    void WORDS_VIEW_IN_PROGRESS_LIST();

    /**
     * Shares its four arguments, in order, with WORDS_VIEW_DAILY_PRACTICE_RESULT. difficulty and
     * type are free Strings, so their allowed values are not checked here.
     */
    void WORDS_START_DAILY_PRACTICE(String difficulty, int wordsCount, Source source, String type);

    void WORDS_VIEW_DAILY_PRACTICE_RESULT(String difficulty, int wordsCount, Source source, String type);

    void WORDS_CHANGE_DAILY(String difficulty, int wordsCount);

    /**
     * wordsCount and learnedWordsCount are separate ints, and both are given on each call.
     */
    void WORDS_AWARD_EARNED(String difficulty, int wordsCount, int learnedWordsCount);

    // ------------------------------ 4. WIDGET ------------------------------
    void WIDGET_SKIP(Source source);

    void WIDGET_ADD(Source source);

    void WIDGET_WORD_SKIP();

    void WIDGET_APP_OPENED(WidgetAppOpenedSource source);

    // ------------------------------ 5. EPISODE ------------------------------
    void EPISODE_START(String episode, String course, EpisodeMode mode, Source Source);

    /**
     * Unlike EPISODE_START, which takes an EpisodeMode, this takes only a boolean isActionMode
     * plus an int score.
     */
    void EPISODE_FINISH(String episode, String course, boolean isActionMode,int score, Source Source);

    /**
     * Takes courseName before episodeName, while EPISODE_START and EPISODE_TRAINING_SETTING take
     * episode before course. All of them are Strings, so a swapped pair still compiles.
     */
    void EPISODE_VIDEO_SPEED_CHANGED(String courseName, String episodeName, int segmentIndex, float speed);

    void EPISODE_TRAINING_SETTING_OPENED(String courseName, String episodeName);

    void EPISODE_VIDEO_SETTING_OPENED(String courseName, String episodeName);

    /**
     * segmentIndex is an int, as in EPISODE_VIDEO_SPEED_CHANGED, and the setting arrives as one
     * TrainingSetting value.
     */
    void EPISODE_TRAINING_SETTING(String episode, String course, int segmentIndex, TrainingSetting setting);

    void EPISODE_INFO_OPENED(String courseName, String episodeName, Source Source);

    // ------------------------------ 6. PAYWALL ------------------------------
    void PAYWALL_VIEW(Source source, String paywallType, String episodeName);

    void PAYWALL_CLOSE();

    void PAYWALL_SCROLL();

    /**
     * Carries the same source, paywallType and episodeName as PAYWALL_VIEW, plus a duration String
     * and an isRepeatTap flag.
     */
    void PAYWALL_TAPPED_OPTION(Source source, String paywallType, String episodeName, String duration, boolean isRepeatTap);

    /**
     * Purchase press and completion take matching source, type and duration, with type in the
     * position PAYWALL_VIEW calls paywallType.
     */
    void PAYWALL_PRESS_PURCHASE(Source source, String type, String duration);

    void PAYWALL_PURCHASE_COMPLETED(Source source, String type, String duration);

    // ------------------------------ 7. SPEAK ------------------------------
    void SPEAK_VIEW();

    void SPEAK_EXPERIENCES_VIEW();

    /**
     * Ids in the Speak section are int, while the course and episode arguments elsewhere are
     * String names.
     */
    void SPEAK_EXPERIENCES_COURSE_DETAILS(int course_id);

    void SPEAK_EXPERIENCES_EPISODE_LIST(int course_id);

    void SPEAK_READING_CHATS_VIEW();

    /**
     * Speak ids are ints here, while the CHATS methods below identify a partner by a String.
     */
    void SPEAK_READING_CHATS_PARTNER_TAP(int partner_id);

    void SPEAK_READING_CHATS_DIFFICULTY_VIEW();

    void SPEAK_READING_CHATS_DIFFICULTY_APPLY(String difficulty);

    void SPEAK_AI_CHATS_VIEW();

    void SPEAK_AI_CHATS_TOPIC_VIEW(int topic_id);

    void SPEAK_PRONUNCIATION_VIEW();

    void SPEAK_PRONUNCIATION_TOPIC_FILTER_VIEW();

    void SPEAK_PRONUNCIATION_TOPIC_FILTER_APPLY(int topic_id);

    void SPEAK_PRONUNCIATION_FILTER_RESET();

    void SPEAK_PRONUNCIATION_LEVEL_FILTER_VIEW();

    /**
     * The level filter is a String, while the topic filter above is an int id.
     */
    void SPEAK_PRONUNCIATION_LEVEL_FILTER_APPLY(String level);

    // ------------------------------ 8. PROGRESS ------------------------------
    void PROGRESS_VIEW();

    void ACHIEVEMENTS_VIEW_TODAY_COMPLETED_AWARD_PROGRESS_LIST();

    void ACHIEVEMENTS_VIEW_TODAY_COMPLETED(int count);

    void ACHIEVEMENTS_SHARE_TODAY_COMPLETED(int count);

    /**
     * Both the view and the share take a String: a course name here and a course id in
     * ACHIEVEMENTS_SHARE_LOSCAR. Passing one for the other still type-checks.
     */
    void ACHIEVEMENTS_VIEW_LOSCAR(Source source, String courseName);

    void ACHIEVEMENTS_SHARE_LOSCAR(String courseId);

    /**
     * level is an int, and the share event below takes only the AchievementKind.
     */
    void ACHIEVEMENTS_VIEW_ACHIEVEMENT(Source source, AchievementKind achievementKind, int level);

    void ACHIEVEMENTS_SHARE_ACHIEVEMENT(AchievementKind achievementKind);

    void ACHIEVEMENTS_VIEW_PROGRESS_NESTED_AWARD_LIST(AchievementKind achievementKind);

    void ACHIEVEMENTS_VIEW_PROGRESS_NESTED_LOSCAR_LIST();

    // ------------------------------ SETTINGS ------------------------------
    void SETTINGS_VIEW();

    /**
     * The pressed field comes as a SettingFieldName value rather than a String.
     */
    void SETTINGS_PRESS_FIELD(SettingFieldName name);

    void SETTINGS_CHANGED_ICON(int iconId);

    void SETTINGS_LEVEL_SELECTED(String level);

    // ------------------------------ AI_CHATS ------------------------------
    void CHATS_STARTED_TOPIC(String partner, String topic,String level, Source source);

    /**
     * quality is a boxed Float, so null is accepted. The same holds for CHATS_TAPPED_FINISH and
     * CHATS_TAPPED_TRY_AGAIN_REWARD.
     */
    void CHATS_FINISHED_TOPIC(String partner, String topic,String level, Float quality, Source source);

    /**
     * Every CHATS method that has partner, topic and level takes them as Strings in that order, so
     * a swapped argument compiles unnoticed.
     */
    void CHATS_TAPPED_FINISH(String partner, String topic,String level, Float quality);

    void CHATS_TAPPED_CLOSE(String partner, String topic,String level);

    void CHATS_TAPPED_CONTINUE(String partner, String topic,String level);

    void CHATS_TAPPED_TRY_AGAIN_REWARD(String partner, String topic,String level, Float quality);

    void CHATS_TAPPED_EXERCISE_TRANSLATE(String partner, String topic,String level, String phrase);

    /**
     * mode here is a plain String, not an EpisodeMode.
     */
    void CHATS_PLAYED_RECORDED_PHRASE(String partner, String topic,String level, String phrase, String mode);

    void CHATS_TAPPED_NATIVE_PHRASE(String partner, String topic,String level, String phrase);

    void CHATS_TAPPED_LISTEN_MODE();

    void CHATS_TAPPED_READ_MODE();

    void CHATS_TAPPED_START_OVER(String partner,String topic,String level);

    // ------------------------------ ONBOARDING ------------------------------
    void ONBOARDING_STARTED();

    void ONBOARDING_SEEK();

    void ONBOARDING_COMPLETED();

    // ------------------------------ VOCABULARY TEST ------------------------------
    void VOCABULARY_TEST_START();

    void VOCABULARY_TEST_SKIP();

    void VOCABULARY_TEST_COMPLETE();

    void VOCABULARY_TEST_VIEW_RESULT();

    // ------------------------------ PRONUNCIATION ------------------------------
    void PRONUNCIATION_OPENED(List<String> phrases, Source source);

    void PRONUNCIATION_RECORD_LISTENED(String phrase);

    /**
     * grades pairs String keys with boxed Integer values, so a value may be null where the map
     * allows it.
     */
    void PRONUNCIATION_CLOSED(Map<String, Integer> grades, Source source);

    void PRONUNCIATION_SCORE_VIEW(String courseName, String episodeName, int score);

    void PRONUNCIATION_SCORE_LISTEN_SAMPLE(String sampleName);

    void PRONUNCIATION_SCORE_CLOSE(String episodeName);

    void PRONUNCIATION_SCORE_SKIP(String episodeName);

    /**
     * intonation and fluency are separate ints, alongside the int score of
     * PRONUNCIATION_SCORE_VIEW.
     */
    void PRONUNCIATION_SCORE_VIEW_ADVANCED_METRICS(String courseName, String episodeName, int intonation,int fluency);

    void PRONUNCIATION_TRANSLATION_VIEWED(String phrase);

    /**
     * A scroll is reported as a from and to pair: symbols within one word here, and words within
     * one phrase in the next method.
     */
    void PRONUNCIATION_DETAILS_SCROLL_SYMBOL(String phrase, String word, String fromSymbol, String toSymbol );

    void PRONUNCIATION_DETAILS_SCROLL_WORD(String phrase, String fromWord, String toWord);

    void PRONUNCIATION_DETAILS_VIEW(String phrase);

    /**
     * The native-listen events mirror the scroll ones: the symbol level takes phrase, word and
     * symbol, and the word level takes only phrase and word.
     */
    void PRONUNCIATION_DETAILS_NATIVE_LISTENED_SYMBOL(String phrase, String word, String symbol);

    void PRONUNCIATION_DETAILS_NATIVE_LISTENED_WORD(String phrase, String word);

    // ------------------------------ 9. TIPS ------------------------------
    void TIPS_STARTED(String episodeName, String tipName,Source source);

    /**
     * seekAmount is an int given only on finish, since TIPS_STARTED takes no count.
     */
    void TIPS_FINISHED(String episodeName, String tipName,Source source, int seekAmount);

    /**
     * quality is an int here, while the CHATS events take a nullable Float quality.
     */
    void TIPS_SEGMENT_FINISHED(String tipName, String episode, int segmentNumber, int quality, String phrase, String recognized);

    // ------------------------------ 10. FAVORITES ------------------------------
    void FAVORITES_VIEWED(Source source);

    /**
     * The words come as an org.json JSONObject, so their keys and value types are not checked at
     * compile time.
     */
    void FAVORITES_WORDS_ADDED(JSONObject words);

    void FAVORITES_SORTED_BY(String type);

    /**
     * Favorites are addressed by an int id for both delete and voiceover.
     */
    void FAVORITES_DELETE_WORD(int favoriteId);

    void FAVORITES_VOICEOVER_TAPPED(int favoriteId);

    // ------------------------------ 11. FAQ ------------------------------
    void FAQ_VIEW();

    void FAQ_QUESTION();

    void FAQ_TOPIC(int topic_id);

    // ------------------------------ 12. FEEDBACK ------------------------------
    void FEEDBACK_SHOWN(String screen_type, String screen_id, String screen_name);

    /**
     * Sent and skipped take the same five Strings, rating included, so a skip can still carry a
     * rating and feedback text.
     */
    void FEEDBACK_SENT(String screen_type, String screen_id, String screen_name, String rating, String user_feedback);

    void FEEDBACK_SKIPPED(String screen_type, String screen_id, String screen_name, String rating, String user_feedback);

    // ------------------------------ 13. JOURNEY ------------------------------
    void JOURNEY_VIEW_SECTION_LIST();

    void JOURNEY_SECTION_COMPLETED();

    void JOURNEY_UNIT_COMPLETED();

    void JOURNEY_ITEM_COMPLETED();

    /**
     * Only the tab-open event carries a JourneySectionType; the completion events above take no
     * arguments.
     */
    void JOURNEY_TAB_OPENED(JourneySectionType type);

    // ------------------------------ 14. RECENT ------------------------------
    void RECENT_VIEW();
}
