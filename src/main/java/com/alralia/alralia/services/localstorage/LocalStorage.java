/*
 * Keeps the app's settings, one-time "shown" flags, counters and cached widget text in one private
 * SharedPreferences file, and exposes them through LocalStorageInput. Each setter opens an editor,
 * puts one value (two for the notification time) and calls apply; each getter reads the same key
 * and returns a fixed default when the key is absent. Many keys are a constant prefix with a user
 * id, course id, language, chat id or number appended, so one prefix yields a separate entry for
 * each user or item. Enum settings are stored as text and rebuilt with valueOf, and some getters
 * fall back to a default constant if that fails. reviewIsNeeded both reads and advances a stored
 * counter, so each call changes state.
 */
package com.alralia.alralia.services.localstorage;

import android.content.Context;
import android.content.SharedPreferences;

import com.alralia.alralia.modules.chatpractice.model.ChatMessagePlaybackSpeed;
import com.alralia.alralia.modules.favoriteslist.model.FavoritesItemKind;
import com.alralia.alralia.modules.practice.model.PracticeMode;
import com.alralia.alralia.modules.readingchats.model.ChatDifficulty;
import com.alralia.alralia.modules.sortkindselector.model.SortKind;
import com.alralia.alralia.services.localstorage.model.DailyNotificationTime;

public class LocalStorage implements LocalStorageInput {
    /**
     * Each constant is a preference key inside the one shared file. Keys used with an appended
     * suffix act as prefixes, and a getter finds a stored value only when it builds exactly the
     * same text as its setter. Renaming any constant's text leaves earlier stored values under the
     * old key, so getters fall back to their defaults.
     */
    private final String LAST_LAUNCH_TIME_MILLIS_FLAG = "com.alralia.alralia.LAST_LAUNCH_TIME_MILLIS_FLAG";
    private final String EMAIL_LINK_AUTH_FLAG = "com.alralia.alralia.email-link";
    private final String CURRENT_LANGUAGE_FLAG = "com.alralia.alralia.CURRENT_LANGUAGE_FLAG";
    private final String CURRENT_LANGUAGE_NAME_FLAG = "com.alralia.alralia.CURRENT_LANGUAGE_NAME_FLAG";
    private final String REVIEWED_FLAG  = "com.alralia.alralia.reviewd";
    private final String REVIEWS_REQUEST_COUNT_FLAG = "com.alralia.alralia.request-count";
    private final String SUBTITLES_ENABLED_FLAG = "com.alralia.alralia.subtitles-enabled";
    private final String TRANSLATIONS_ENABLED_FLAG = "com.alralia.alralia.translations-enabled";
    private final String ONBOARDING_IS_NEEDED_FLAG = "com.alralia.alralia.ONBOARDING_IS_NEEDED_FLAG";
    private final String ONBOARDING_VIDEO_COMPLETED_FLAG = "com.alralia.alralia.ONBOARDING_VIDEO_COMPLETED_FLAG";
    private final String HAS_SEEN_ACHIEVEMENTS_SCREEN_FLAG = "com.alralia.alralia.HAS_SEEN_ACHIEVEMENTS_SCREEN_FLAG";
    private final String DAILY_NOTIFICATION_MINUTES_FLAG = "com.alralia.alralia.daily-notification.minutes";
    private final String DAILY_NOTIFICATION_HOURS_FLAG = "com.alralia.alralia.daily-notification.hours";
    private final String LAST_ACTIVITY_DAY_MILLIS_FLAG = "com.alralia.alralia.LAST_ACTIVITY_DAY_MILLIS_FLAG";
    private final String DAY_ACTIVITY_TYPE_FLAG = "com.alralia.alralia.DAY_ACTIVITY_TYPE_FLAG";
    private final String NOTIFICATION_IS_ENABLED_FLAG = "com.alralia.alralia.NOTIFICATION_IS_ENABLED_FLAG";
    private final String MORE_ABOUT_COURSE_SHOWN = "com.alralia.alralia.MORE_ABOUT_COURSE_SHOWN";
    private final String GIFT_NOTIFICATION_SHOWN = "com.alralia.alralia.GIFT_NOTIFICATION_SHOWN";
    private final String FREE_SPEAKING_VOICE_NAME = "com.alralia.alralia.FREE_SPEAKING_VOICE_NAME";
    private final String OSCAR_UNLOCKED_SHOWN = "com.alralia.alralia.OSCAR_UNLOCKED_SHOWN";
    private final String OSCAR_PROGRESS_SHOWN = "com.alralia.alralia.OSCAR_PROGRESS_SHOWN";
    private final String USER_SESSION_DURATION = "com.alralia.alralia.USER_SESSION_DURATION";
    private final String USER_SESSION_START_TIME = "com.alralia.alralia.USER_SESSION_START_TIME";
    private final String CURRENT_PRACTICE_MODE = "com.alralia.alralia.CURRENT_PRACTICE_MODE";
    private final String SHUFFLE_PRACTICE_MODE = "com.alralia.alralia.SHUFFLE_PRACTICE_MODE";
    private final String TOO_FAST_WIZARD_SHOWS_COUNT = "com.alralia.alralia.TOO_FAST_WIZARD_SHOWS_COUNT";
    private final String TOO_FAST_WIZARD_PHRASES_COUNT = "com.alralia.alralia.TOO_FAST_WIZARD_PHRASES_COUNT";
    private final String ONE_OFF_USER_FEEDBACK_SHOWN = "com.alralia.alralia.ONE_OFF_USER_FEEDBACK_SHOWN";
    private final String COURSE_USER_FEEDBACK_SHOWN = "com.alralia.alralia.COURSE_USER_FEEDBACK_SHOWN";
    private final String FIRST_WORDS_FEEDBACK_SHOWN = "com.alralia.alralia.FIRST_WORDS_FEEDBACK_SHOWN";
    private final String FREE_SPEAKING_FEEDBACK_SHOWN = "com.alralia.alralia.FREE_SPEAKING_FEEDBACK_SHOWN";
    private final String IS_BEGINNER_MODEL = "com.alralia.alralia.IS_BEGINNER_MODEL";
    private final String PRONUNCIATION_DIFFICULTY_WIZARD_SHOWN = "com.alralia.alralia.PRONUNCIATION_DIFFICULTY_WIZARD_SHOWN";
    private final String CHATS_ANSWER_MODE = "com.alralia.alralia.CHATS_ANSWER_MODE";
    private final String TOKEN_FOR_USER_ID_CHANGING = "com.alralia.alralia.TOKEN_FOR_USER_ID_CHANGING";
    private final String CURRENT_ICON_ID = "com.alralia.alralia.CURRENT_ICON_ID";
    private final String CHAT_VIDEO_PLAYBACK_SPEED = "com.alralia.alralia.CHAT_VIDEO_PLAYBACK_SPEED";
    private final String SELECTED_CHAT_DIFFICULTY = "com.alralia.alralia.SELECTED_CHAT_DIFFICULTY";
    private final String CURRENT_FAVORITES_ITEM_KIND = "com.alralia.alralia.CURRENT_FAVORITES_ITEM_KIND";
    private final String CURRENT_FAVORITES_PHRASES_SORT_KIND = "com.alralia.alralia.CURRENT_FAVORITES_PHRASES_SORT_KIND";
    private final String CURRENT_FAVORITES_WORDS_SORT_KIND = "com.alralia.alralia.CURRENT_FAVORITES_WORDS_SORT_KIND";
    private final String CHALLENGE_NOTIFICATIONS_SCREEN_SHOWN = "com.alralia.alralia.CHALLENGE_NOTIFICATIONS_SCREEN_SHOWN";
    private final String CURRENT_WORDS_SORT_KIND = "com.alralia.alralia.CURRENT_WORDS_SORT_KIND";
    private final String CHATS_SHOW_AUDIO_ONLY = "com.alralia.alralia.CHATS_SHOW_AUDIO_ONLY";
    private final String DAILY_WORDS_WIDGET_WORD_ID = "com.alralia.alralia.DAILY_WORDS_WIDGET_WORD_ID";
    private final String DAILY_WORDS_WIDGET_WORD_TEXT = "com.alralia.alralia.DAILY_WORDS_WIDGET_WORD_TEXT";
    private final String DAILY_WORDS_WIDGET_WORD_TRANSLATION = "com.alralia.alralia.DAILY_WORDS_WIDGET_WORD_TRANSLATION";
    private final String DAILY_WORDS_WIDGET_WORD_DESCRIPTION = "com.alralia.alralia.DAILY_WORDS_WIDGET_WORD_DESCRIPTION";
    private final String DAILY_WORDS_WIDGET_STREAKS_COUNT = "com.alralia.alralia.DAILY_WORDS_WIDGET_STREAKS_COUNT";
    private final String DAILY_WORDS_WIDGET_TODAY_STREAK_ACTIVATED = "com.alralia.alralia.DAILY_WORDS_WIDGET_TODAY_STREAK_ACTIVATED";
    private final String DAILY_WORDS_WIDGET_MODAL_SHOWN = "com.alralia.alralia.DAILY_WORDS_WIDGET_MODAL_SHOWN";
    private final String WORDS_PRACTICE_COUNT = "com.alralia.alralia.WORDS_PRACTICE_COUNT";
    private final String PHRASES_TAP_AND_SPEAK_TOOLTIP_SHOWN = "com.alralia.alralia.PHRASES_TAP_AND_SPEAK_TOOLTIP_SHOWN";
    private final String PHRASES_SECOND_PHRASE_TOOLTIPS_SHOWN = "com.alralia.alralia.PHRASES_SECOND_PHRASE_TOOLTIPS_SHOWN";
    private final String PHRASES_FIRST_RESULT_TOOLTIPS_SHOWN = "com.alralia.alralia.PHRASES_FIRST_RESULT_TOOLTIPS_SHOWN";
    private final String PHRASES_REPLAY_BUTTON_TOOLTIP_SHOWN = "com.alralia.alralia.PHRASES_REPLAY_BUTTON_TOOLTIP_SHOWN";
    private final String WORDS_START_BUTTON_TOOLTIP_SHOWN = "com.alralia.alralia.WORDS_START_BUTTON_TOOLTIP_SHOWN";
    private final String WORDS_IN_PROGRESS_TOOLTIPS_SHOWN = "com.alralia.alralia.WORDS_IN_PROGRESS_TOOLTIPS_SHOWN";
    private final String WORDS_LEARNED_TOOLTIPS_SHOWN = "com.alralia.alralia.WORDS_LEARNED_TOOLTIPS_SHOWN";
    private final String WORDS_TO_LEARN_TOOLTIPS_SHOWN = "com.alralia.alralia.WORDS_TO_LEARN_TOOLTIPS_SHOWN";
    private final String WORDS_LIST_REVIEW_BUTTON_TOOLTIP_SHOWN = "com.alralia.alralia.WORDS_LIST_REVIEW_BUTTON_TOOLTIP_SHOWN";
    private final String TIPS_SLOW_DOWN_TOOLTIP_SHOWN = "com.alralia.alralia.TIPS_SLOW_DOWN_TOOLTIP_SHOWN";
    private final String PRACTICE_MODE_TOOLTIP_SHOWN = "com.alralia.alralia.PRACTICE_MODE_TOOLTIP_SHOWN";
    private final String ONBOARDING_MIC_TOOLTIP_SHOWN = "com.alralia.alralia.ONBOARDING_MIC_TOOLTIP_SHOWN";
    private final String FREE_SPEAKING_TOOLTIPS_SHOWN = "com.alralia.alralia.FREE_SPEAKING_TOOLTIPS_SHOWN";
    private final String CHAT_DIFFICULTY_TOOLTIP_SHOWN = "com.alralia.alralia.CHAT_DIFFICULTY_TOOLTIP_SHOWN";
    private final String GIFT_PROMO_VIEWED = "com.alralia.alralia.GIFT_PROMO_VIEWED";

    /**
     * The single preference store behind every accessor. It is set once in the constructor, and
     * every setter and getter goes through it.
     */
    private final SharedPreferences sharedPref;

    /**
     * Returns the interface type, so callers depend on LocalStorageInput. The protected
     * constructor leaves subclasses as the only other way to build one.
     */
    public static LocalStorageInput createInstance(Context context) {
        return new LocalStorage(context);
    }

    /**
     * The file is named after the app's package name and opened with MODE_PRIVATE. Every instance
     * built from a context of the same package therefore reads and writes the same set of keys.
     */
    protected LocalStorage(Context context) {
        sharedPref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * This edit-put-apply pattern repeats in every setter. apply updates the in-memory map at once
     * and writes to disk in the background, so a later getter on this store already sees the new
     * value.
     */
    public void setLastLaunchTimeMillis(long lastLaunchTimeMillis) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(LAST_LAUNCH_TIME_MILLIS_FLAG, lastLaunchTimeMillis);
        editor.apply();
        return;
    }

    public long getLastLaunchTimeMillis() {
        // Returns 0 when nothing has been stored, and the same for every long getter below that
        // defaults to 0.
        return sharedPref.getLong(LAST_LAUNCH_TIME_MILLIS_FLAG, 0);
    }

    public void setEmailLinkAuthorization(String emailLinkAuthorization) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(EMAIL_LINK_AUTH_FLAG, emailLinkAuthorization);
        editor.apply();
        return;
    }

    public String getEmailLinkAuthorization() {
        // An empty string is returned when no value is stored, so callers cannot tell an absent
        // value from a stored empty one.
        return sharedPref.getString(EMAIL_LINK_AUTH_FLAG, "");
    }

    public String getCurrentLanguage() {
        return sharedPref.getString(CURRENT_LANGUAGE_FLAG, "");
    }

    public void setCurrentLanguage(String currentLanguage) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(CURRENT_LANGUAGE_FLAG, currentLanguage);
        editor.apply();
        return;
    }

    public String getCurrentLanguageName() {
        return sharedPref.getString(CURRENT_LANGUAGE_NAME_FLAG, "");
    }

    public void setCurrentLanguageName(String languageName) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(CURRENT_LANGUAGE_NAME_FLAG, languageName);
        editor.apply();
        return;
    }

    /**
     * Sets the flag that makes reviewIsNeeded return false from then on. Nothing in this class
     * clears it again.
     */
    public void setReviewed() {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(REVIEWED_FLAG, true);
        editor.apply();
        return;
    }

    /**
     * Returns whether to ask for a review now, and counts each call that reaches the counter. Once
     * setReviewed has run, it returns false without touching the counter.
     */
    public boolean reviewIsNeeded() {
        final boolean reviewed = getReviewed();
        if (reviewed) {
            return false;
        }

        // The count is the number of earlier calls that reached this point. It is read before the
        // increment, so the check below sees the old value.
        final int count = reviewRequestedCount();
        // The counter advances on every call that gets here, whether the result is true or false.
        incrementRequestsCount(count);
        // && binds tighter than ||. Traced: count 0 gives (-1)%10 = -1, false; count 1 gives 0 but
        // is excluded by count != 1; count 2 matches count == 2; count 11 gives 10%10 = 0, true;
        // count 21 is true. The result is true on the 3rd, 12th, 22nd, 32nd call and so on.
        return (count - 1) % 10 == 0 && count != 1 || count == 2;
    }

    public void setSubtitlesEnabled(boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(SUBTITLES_ENABLED_FLAG, value);
        editor.apply();
        return;
    }

    public boolean subtitlesEnabled() {
        // Subtitles count as enabled until false is stored, and the same default of true holds for
        // translations below.
        return sharedPref.getBoolean(SUBTITLES_ENABLED_FLAG, true);
    }

    public void setTranslationsEnabled(boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(TRANSLATIONS_ENABLED_FLAG, value);
        editor.apply();
        return;
    }

    public boolean translationsEnabled() {
        return sharedPref.getBoolean(TRANSLATIONS_ENABLED_FLAG, true);
    }

    public void setOnboardingIsNeeded(boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(ONBOARDING_IS_NEEDED_FLAG, value);
        editor.apply();
        return;
    }

    public boolean onboardingIsNeeded() {
        // Defaults to true, so onboarding counts as needed until a setter stores false.
        return sharedPref.getBoolean(ONBOARDING_IS_NEEDED_FLAG, true);
    }

    public void setOnboardingVideoCompleted(boolean completed) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(ONBOARDING_VIDEO_COMPLETED_FLAG, completed);
        editor.apply();
        return;
    }

    public boolean getOnboardingVideoCompleted() {
        return sharedPref.getBoolean(ONBOARDING_VIDEO_COMPLETED_FLAG, false);
    }

    /**
     * Returns false while the key is absent, like the other flags with a false default.
     */
    public boolean getHasSeenAchievementsScreen() {
        // Nothing stores this flag yet, so it reads false.
        return sharedPref.getBoolean(HAS_SEEN_ACHIEVEMENTS_SCREEN_FLAG, false);
    }

    /**
     * Both hour and minute go into one editor and one apply, so they reach the store together.
     * time must not be null, because its fields are read directly.
     */
    public void setDailyNotificationTime(DailyNotificationTime time) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(DAILY_NOTIFICATION_HOURS_FLAG, time.hours);
        editor.putInt(DAILY_NOTIFICATION_MINUTES_FLAG, time.minutes);
        editor.apply();
        return;
    }

    public DailyNotificationTime getDailyNotificationTime() {
        // With nothing stored the time is hours 19 and minutes 0. The two parts fall back to
        // defaults one at a time, so a store holding only hours would pair them with minute 0.
        final int hours = sharedPref.getInt(DAILY_NOTIFICATION_HOURS_FLAG, 19);
        final int minutes = sharedPref.getInt(DAILY_NOTIFICATION_MINUTES_FLAG, 0);
        return new DailyNotificationTime(hours, minutes);
    }

    public void setLastActivityDayMillis(long dayMillis) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(LAST_ACTIVITY_DAY_MILLIS_FLAG, dayMillis);
        editor.apply();
        return;
    }

    public long getLastActivityDayMillis() {
        // A stored day value is returned exactly as given; this class does no rounding to a day
        // boundary.
        return sharedPref.getLong(LAST_ACTIVITY_DAY_MILLIS_FLAG, 0);
    }

    public void setNotificationIsEnabled(boolean enabled) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(NOTIFICATION_IS_ENABLED_FLAG, enabled);
        editor.apply();
        return;
    }

    public boolean getNotificationIsEnabled() {
        // Notifications count as disabled until true is stored.
        return sharedPref.getBoolean(NOTIFICATION_IS_ENABLED_FLAG, false);
    }

    public void setMoreAboutCourseShown(String userId, String courseId, boolean shown) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // The key is the prefix followed directly by user id and course id, with no separator. Two
        // pairs whose joined text is equal share one flag, and a null argument becomes the text
        // "null" inside the key.
        editor.putBoolean(MORE_ABOUT_COURSE_SHOWN + userId + courseId, shown);
        editor.apply();
        return;
    }

    public boolean getMoreAboutCourseShown(String userId, String courseId) {
        // This must build the key the same way as the setter above, prefix then user id then
        // course id, or it reads the false default.
        return sharedPref.getBoolean(MORE_ABOUT_COURSE_SHOWN + userId + courseId, false);
    }

    public void setGiftNotificationShown(String language, boolean shown) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // Kept per language text, so each language has its own flag, reading false until it is
        // set.
        editor.putBoolean(GIFT_NOTIFICATION_SHOWN + language, shown);
        editor.apply();
        return;
    }

    /**
     * Reads the key built from the same prefix and language text as the setter.
     */
    public boolean getGiftNotificationShown(String language) {
        return sharedPref.getBoolean(GIFT_NOTIFICATION_SHOWN + language, false);
    }

    public void setFreeSpeakingVoiceName(int chatId, String voiceName) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // The chat id is appended as decimal text, so each chat keeps its own voice name.
        editor.putString(FREE_SPEAKING_VOICE_NAME + chatId, voiceName);
        editor.apply();
        return;
    }

    public String getFreeSpeakingVoiceName(int chatId) {
        // This default is returned for any chat that has no stored voice name yet.
        return sharedPref.getString(FREE_SPEAKING_VOICE_NAME + chatId, "en-US-language");
    }

    public void setOscarUnlockedShown(String userId, boolean shown) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // Kept per user, with false until stored for that user.
        editor.putBoolean(OSCAR_UNLOCKED_SHOWN + userId, shown);
        editor.apply();
        return;
    }

    /**
     * Reads the per-user key written by the setter above.
     */
    public boolean getOscarUnlockedShown(String userId) {
        return sharedPref.getBoolean(OSCAR_UNLOCKED_SHOWN + userId, false);
    }

    /**
     * Kept per user, reading false until stored for that user.
     */
    public void setOscarProgressShown(String userId, boolean shown) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(OSCAR_PROGRESS_SHOWN + userId, shown);
        editor.apply();
        return;
    }

    public boolean getOscarProgressShown(String userId) {
        return sharedPref.getBoolean(OSCAR_PROGRESS_SHOWN + userId, false);
    }

    /**
     * Holds a single int for all users, not a per-user key. Its unit is whatever callers pass in.
     */
    public void setUserSessionDuration(int duration) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(USER_SESSION_DURATION, duration);
        editor.apply();
        return;
    }

    /**
     * Returns 0 when no duration has been stored.
     */
    public int getUserSessionDuration() {
        return sharedPref.getInt(USER_SESSION_DURATION, 0);
    }

    /**
     * A single long for all users, read back as 0 when absent.
     */
    public void setUserSessionStartTime(long startTime) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putLong(USER_SESSION_START_TIME, startTime);
        editor.apply();
        return;
    }

    public long getUserSessionStartTime() {
        return sharedPref.getLong(USER_SESSION_START_TIME, 0);
    }

    /**
     * Only reviewIsNeeded reads this flag.
     */
    private boolean getReviewed() {
        return sharedPref.getBoolean(REVIEWED_FLAG, false);
    }

    /**
     * Starts at 0 when the counter key has never been written.
     */
    private int reviewRequestedCount() {
        return sharedPref.getInt(REVIEWS_REQUEST_COUNT_FLAG, 0);
    }

    /**
     * Stores the value passed in plus one rather than rereading the store. The caller must pass
     * the count it just read; passing another value would reset or skip the counter.
     */
    private void incrementRequestsCount(int value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(REVIEWS_REQUEST_COUNT_FLAG, value + 1);
        editor.apply();
        return;
    }

    public void setCurrentPracticeMode(PracticeMode practiceMode) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // Stores the enum's toString text. The getter below passes that text to valueOf, so the
        // two only agree while toString returns the constant's name.
        editor.putString(CURRENT_PRACTICE_MODE, practiceMode.toString());
        editor.apply();
        return;
    }

    public PracticeMode getCurrentPracticeMode() {
        // When nothing is stored, the default text is READ_SPEAK's toString, which then goes
        // through the same valueOf call as a stored value.
        final String modeString = sharedPref.getString(CURRENT_PRACTICE_MODE, PracticeMode.READ_SPEAK.toString());
        // valueOf accepts only an exact constant name. This getter has no fallback for other text,
        // unlike the chat difficulty, favorites and sort-kind getters below.
        return PracticeMode.valueOf(modeString);
    }

    public void setShufflePracticeMode(boolean shuffle) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(SHUFFLE_PRACTICE_MODE, shuffle);
        editor.apply();
        return;
    }

    public boolean getShufflePracticeMode() {
        // Shuffle defaults to on until false is stored.
        return sharedPref.getBoolean(SHUFFLE_PRACTICE_MODE, true);
    }

    public void setTooFastWizardShowsCount(String userId, int value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // The count is kept per user id, so a user with no stored count starts from 0.
        editor.putInt(TOO_FAST_WIZARD_SHOWS_COUNT + userId, value);
        editor.apply();
        return;
    }

    /**
     * Reads the per-user show count, or 0 for a user with no stored count.
     */
    public int getTooFastWizardShowsCount(String userId) {
        return sharedPref.getInt(TOO_FAST_WIZARD_SHOWS_COUNT + userId, 0);
    }

    /**
     * The unrecognized-phrases count is stored under the TOO_FAST_WIZARD_PHRASES_COUNT prefix with
     * the user id appended, so it is a separate value for each user.
     */
    public void setUnrecognizedPhrasesCount(String userId, int value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(TOO_FAST_WIZARD_PHRASES_COUNT + userId, value);
        editor.apply();
        return;
    }

    public int getUnrecognizedPhrasesCount(String userId) {
        // Returns 0 for a user with no stored phrase count.
        return sharedPref.getInt(TOO_FAST_WIZARD_PHRASES_COUNT + userId, 0);
    }

    public void setOneOffUserFeedbackShown(String userId, boolean shown) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // Kept per user, with false until stored for that user.
        editor.putBoolean(ONE_OFF_USER_FEEDBACK_SHOWN + userId, shown);
        editor.apply();
        return;
    }

    public boolean getOneOffUserFeedbackShown(String userId) {
        return sharedPref.getBoolean(ONE_OFF_USER_FEEDBACK_SHOWN + userId, false);
    }

    /**
     * Two calls with different ids but the same joined text share one stored flag, as with the
     * course key further up.
     */
    public void setCourseUserFeedbackShown(String userId, String courseId, boolean shown) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // Same joining rule: user id and course id are appended directly, so the flag is per
        // pair of joined text.
        editor.putBoolean(COURSE_USER_FEEDBACK_SHOWN + userId + courseId, shown);
        editor.apply();
        return;
    }

    public boolean getCourseUserFeedbackShown(String userId, String courseId) {
        return sharedPref.getBoolean(COURSE_USER_FEEDBACK_SHOWN + userId + courseId, false);
    }

    /**
     * Per-user flag, false until stored for that user; the free-speaking feedback flag below
     * follows the same rule.
     */
    public void setFirstWordsFeedbackShown(String userId, boolean shown) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(FIRST_WORDS_FEEDBACK_SHOWN + userId, shown);
        editor.apply();
        return;
    }

    public boolean getFirstWordsFeedbackShown(String userId) {
        return sharedPref.getBoolean(FIRST_WORDS_FEEDBACK_SHOWN + userId, false);
    }

    public void setFreeSpeakingFeedbackShown(String userId, boolean shown) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(FREE_SPEAKING_FEEDBACK_SHOWN + userId, shown);
        editor.apply();
        return;
    }

    public boolean getFreeSpeakingFeedbackShown(String userId) {
        return sharedPref.getBoolean(FREE_SPEAKING_FEEDBACK_SHOWN + userId, false);
    }

    /**
     * One device-wide flag that is not keyed by user.
     */
    public void setIsBeginnerModel(boolean enabled) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(IS_BEGINNER_MODEL, enabled);
        editor.apply();
        return;
    }

    public boolean getIsBeginnerModel() {
        // Defaults to true, unlike most flags in this class.
        return sharedPref.getBoolean(IS_BEGINNER_MODEL, true);
    }

    public void setPronunciationDifficultyWizardShown(String userId, boolean shown) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // Kept per user, with false until stored for that user.
        editor.putBoolean(PRONUNCIATION_DIFFICULTY_WIZARD_SHOWN + userId, shown);
        editor.apply();
        return;
    }

    public boolean getPronunciationDifficultyWizardShown(String userId) {
        return sharedPref.getBoolean(PRONUNCIATION_DIFFICULTY_WIZARD_SHOWN + userId, false);
    }

    /**
     * The mode is a plain int with no range check here; any stored int comes back unchanged.
     */
    public void setChatsAnswerMode(int value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(CHATS_ANSWER_MODE, value);
        editor.apply();
        return;
    }

    public int getChatsAnswerMode() {
        // Returns 0 when no mode has been stored.
        return sharedPref.getInt(CHATS_ANSWER_MODE, 0);
    }

    /**
     * Stored as given, under a single key for the whole file.
     */
    public void setTokenForUserIdChanging(String value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(TOKEN_FOR_USER_ID_CHANGING, value);
        editor.apply();
        return;
    }

    public String getTokenForUserIdChanging() {
        // Returns an empty string when no token is stored.
        return sharedPref.getString(TOKEN_FOR_USER_ID_CHANGING, "");
    }

    /**
     * Stores the icon id as given, with no range check.
     */
    public void setCurrentIconId(int value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(CURRENT_ICON_ID, value);
        editor.apply();
        return;
    }

    public int getCurrentIconId() {
        // Returns -1 when no icon id has been stored, so callers can tell that case apart from any
        // stored non-negative id.
        return sharedPref.getInt(CURRENT_ICON_ID, -1);
    }

    public void setChatMessagePlaybackSpeed(ChatMessagePlaybackSpeed playbackSpeed) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // Stored under the CHAT_VIDEO_PLAYBACK_SPEED key as the enum's toString text.
        editor.putString(CHAT_VIDEO_PLAYBACK_SPEED, playbackSpeed.toString());
        editor.apply();
        return;
    }

    public ChatMessagePlaybackSpeed getChatMessagePlaybackSpeed() {
        final String modeString = sharedPref.getString(
                CHAT_VIDEO_PLAYBACK_SPEED, ChatMessagePlaybackSpeed.NORMAL.toString());
        // Like the practice mode getter, this relies on valueOf matching the stored text, with no
        // fallback around it.
        return ChatMessagePlaybackSpeed.valueOf(modeString);
    }

    public void setSelectedChatDifficulty(ChatDifficulty chatDifficulty) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(SELECTED_CHAT_DIFFICULTY, chatDifficulty.toString());
        editor.apply();
        return;
    }

    /**
     * The result starts as BEGINNER and is replaced only if valueOf succeeds. Any exception from
     * reading or parsing leaves BEGINNER as the answer.
     */
    public ChatDifficulty getSelectedChatDifficulty() {
        ChatDifficulty difficulty = ChatDifficulty.BEGINNER;
        try {
            final String difficultyString = sharedPref.getString(
                SELECTED_CHAT_DIFFICULTY, ChatDifficulty.BEGINNER.toString());
            // Text that names no ChatDifficulty constant makes valueOf throw, and the empty catch
            // below turns that into the BEGINNER default.
            difficulty = ChatDifficulty.valueOf(difficultyString);
        } catch (Exception err) { }
        return difficulty;
    }

    /**
     * Stores the kind's toString text, which the getter below parses back with valueOf.
     */
    public void setCurrentFavoritesItemKind(FavoritesItemKind kind) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(CURRENT_FAVORITES_ITEM_KIND, kind.toString());
        editor.apply();
        return;
    }

    public FavoritesItemKind getCurrentFavoritesItemKind() {
        // Falls back to PHRASE both when the key is absent and when parsing the stored text
        // throws.
        FavoritesItemKind kind = FavoritesItemKind.PHRASE;
        try {
            final String kindString = sharedPref.getString(
                CURRENT_FAVORITES_ITEM_KIND, FavoritesItemKind.PHRASE.toString());
            kind = FavoritesItemKind.valueOf(kindString);
        } catch (Exception err) { }
        return kind;
    }

    public void setCurrentFavoritesPhrasesSortKind(SortKind kind) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(CURRENT_FAVORITES_PHRASES_SORT_KIND, kind.toString());
        editor.apply();
        return;
    }

    /**
     * Uses the same parse-with-fallback steps as the getters above. The favorites phrase list, the
     * favorites word list and the main word list each keep their own sort key, with CREATED_DESC
     * as the default.
     */
    public SortKind getCurrentFavoritesPhrasesSortKind() {
        SortKind kind = SortKind.CREATED_DESC;
        try {
            final String kindString = sharedPref.getString(
                CURRENT_FAVORITES_PHRASES_SORT_KIND, SortKind.CREATED_DESC.toString());
            kind = SortKind.valueOf(kindString);
        } catch (Exception err) { }
        return kind;
    }

    public void setCurrentFavoritesWordsSortKind(SortKind kind) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(CURRENT_FAVORITES_WORDS_SORT_KIND, kind.toString());
        editor.apply();
        return;
    }

    /**
     * Independent of the phrases sort kind: changing one does not affect the other.
     */
    public SortKind getCurrentFavoritesWordsSortKind() {
        SortKind kind = SortKind.CREATED_DESC;
        try {
            final String kindString = sharedPref.getString(
                CURRENT_FAVORITES_WORDS_SORT_KIND, SortKind.CREATED_DESC.toString());
            kind = SortKind.valueOf(kindString);
        } catch (Exception err) { }
        return kind;
    }

    /**
     * One device-wide flag that is not keyed by user.
     */
    public void setChallengeNotificationsScreenShown(boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(CHALLENGE_NOTIFICATIONS_SCREEN_SHOWN, value);
        editor.apply();
        return;
    }

    public boolean getChallengeNotificationsScreenShown() {
        return sharedPref.getBoolean(CHALLENGE_NOTIFICATIONS_SCREEN_SHOWN, false);
    }

    public void setCurrentWordsSortKind(SortKind kind) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(CURRENT_WORDS_SORT_KIND, kind.toString());
        editor.apply();
        return;
    }

    /**
     * Falls back to CREATED_DESC when the key is absent or its text does not parse.
     */
    public SortKind getCurrentWordsSortKind() {
        SortKind kind = SortKind.CREATED_DESC;
        try {
            final String kindString = sharedPref.getString(
                CURRENT_WORDS_SORT_KIND, SortKind.CREATED_DESC.toString());
            kind = SortKind.valueOf(kindString);
        } catch (Exception err) { }
        return kind;
    }

    public void setChatsShowAudioOnly(String userId, boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // Kept per user, with false for any user that has no stored value.
        editor.putBoolean(CHATS_SHOW_AUDIO_ONLY + userId, value);
        editor.apply();
        return;
    }

    /**
     * Reads the per-user flag written by the setter above.
     */
    public boolean getChatsShowAudioOnly(String userId) {
        return sharedPref.getBoolean(CHATS_SHOW_AUDIO_ONLY + userId, false);
    }

    /**
     * The widget word id, text, translation and description are written by four separate setters,
     * each applied on its own, so they change together only if a caller sets all four.
     */
    public void setDailyWordsWidgetWordId(int value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(DAILY_WORDS_WIDGET_WORD_ID, value);
        editor.apply();
        return;
    }

    public int getDailyWordsWidgetWordId() {
        // Returns 0 when no word id has been stored.
        return sharedPref.getInt(DAILY_WORDS_WIDGET_WORD_ID, 0);
    }

    public void setDailyWordsWidgetWordText(String value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(DAILY_WORDS_WIDGET_WORD_TEXT, value);
        editor.apply();
        return;
    }

    public String getDailyWordsWidgetWordText() {
        // Returns an empty string until text is stored; the translation and description getters
        // below do the same.
        return sharedPref.getString(DAILY_WORDS_WIDGET_WORD_TEXT, "");
    }

    public void setDailyWordsWidgetWordTranslation(String value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(DAILY_WORDS_WIDGET_WORD_TRANSLATION, value);
        editor.apply();
        return;
    }

    public String getDailyWordsWidgetWordTranslation() {
        return sharedPref.getString(DAILY_WORDS_WIDGET_WORD_TRANSLATION, "");
    }

    public void setDailyWordsWidgetWordDescription(String value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(DAILY_WORDS_WIDGET_WORD_DESCRIPTION, value);
        editor.apply();
        return;
    }

    public String getDailyWordsWidgetWordDescription() {
        return sharedPref.getString(DAILY_WORDS_WIDGET_WORD_DESCRIPTION, "");
    }

    /**
     * A single streak count for the whole file, not per user.
     */
    public void setDailyWordsWidgetStreaksCount(int value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(DAILY_WORDS_WIDGET_STREAKS_COUNT, value);
        editor.apply();
        return;
    }

    public int getDailyWordsWidgetStreaksCount() {
        return sharedPref.getInt(DAILY_WORDS_WIDGET_STREAKS_COUNT, 0);
    }

    /**
     * The boxed Boolean is unboxed for putBoolean, so value must not be null.
     */
    public void setDailyWordsWidgetTodayStreakActivated(Boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(DAILY_WORDS_WIDGET_TODAY_STREAK_ACTIVATED, value);
        editor.apply();
        return;
    }

    public Boolean getDailyWordsWidgetTodayStreakActivated() {
        // The primitive result is boxed on return, so this getter never returns null and reads
        // false until a value is stored.
        return sharedPref.getBoolean(DAILY_WORDS_WIDGET_TODAY_STREAK_ACTIVATED, false);
    }

    public void setDailyWordsWidgetModalShown(String userId, int practiceCount, boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // Same joining as the gift key: the user id followed by the practice count digits, with no
        // separator.
        editor.putBoolean(DAILY_WORDS_WIDGET_MODAL_SHOWN + userId + practiceCount, value);
        editor.apply();
        return;
    }

    public boolean getDailyWordsWidgetModalShown(String userId, int practiceCount) {
        // The practice count becomes part of the key, so each count has its own flag. For user "u"
        // and count 5, the key is the prefix followed by "u5".
        return sharedPref.getBoolean(DAILY_WORDS_WIDGET_MODAL_SHOWN + userId + practiceCount, false);
    }

    public void setWordsPracticeCount(String userId, int value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // Kept per user, with 0 for any user that has no stored count.
        editor.putInt(WORDS_PRACTICE_COUNT + userId, value);
        editor.apply();
        return;
    }

    /**
     * Reads the per-user count written by the setter above.
     */
    public int getWordsPracticeCount(String userId) {
        return sharedPref.getInt(WORDS_PRACTICE_COUNT + userId, 0);
    }

    public void setPhrasesTapAndSpeakTooltipShown(String userId, boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // Like every tooltip flag below, this one is keyed by user id, so a user with no stored
        // flag reads false.
        editor.putBoolean(PHRASES_TAP_AND_SPEAK_TOOLTIP_SHOWN + userId, value);
        editor.apply();
        return;
    }

    /**
     * Reads the same per-user key that the setter builds.
     */
    public boolean getPhrasesTapAndSpeakTooltipShown(String userId) {
        return sharedPref.getBoolean(PHRASES_TAP_AND_SPEAK_TOOLTIP_SHOWN + userId, false);
    }

    /**
     * Per-user flag, false until stored; the tooltip setters and getters that follow all use this
     * same pattern with their own prefix.
     */
    public void setPhrasesSecondPhraseTooltipsShown(String userId, boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(PHRASES_SECOND_PHRASE_TOOLTIPS_SHOWN + userId, value);
        editor.apply();
        return;
    }

    public boolean getPhrasesSecondPhraseTooltipsShown(String userId) {
        return sharedPref.getBoolean(PHRASES_SECOND_PHRASE_TOOLTIPS_SHOWN + userId, false);
    }

    public void setPhrasesFirstResultTooltipsShown(String userId, boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(PHRASES_FIRST_RESULT_TOOLTIPS_SHOWN + userId, value);
        editor.apply();
        return;
    }

    public boolean getPhrasesFirstResultTooltipsShown(String userId) {
        return sharedPref.getBoolean(PHRASES_FIRST_RESULT_TOOLTIPS_SHOWN + userId, false);
    }

    public void setPhrasesReplayButtonTooltipShown(String userId, boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(PHRASES_REPLAY_BUTTON_TOOLTIP_SHOWN + userId, value);
        editor.apply();
        return;
    }

    public boolean getPhrasesReplayButtonTooltipShown(String userId) {
        return sharedPref.getBoolean(PHRASES_REPLAY_BUTTON_TOOLTIP_SHOWN + userId, false);
    }

    public void setWordsStartButtonTooltipShown(String userId, boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(WORDS_START_BUTTON_TOOLTIP_SHOWN + userId, value);
        editor.apply();
        return;
    }

    public boolean getWordsStartButtonTooltipShown(String userId) {
        return sharedPref.getBoolean(WORDS_START_BUTTON_TOOLTIP_SHOWN + userId, false);
    }

    public void setWordsInProgressTooltipsShown(String userId, boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(WORDS_IN_PROGRESS_TOOLTIPS_SHOWN + userId, value);
        editor.apply();
        return;
    }

    public boolean getWordsInProgressTooltipsShown(String userId) {
        return sharedPref.getBoolean(WORDS_IN_PROGRESS_TOOLTIPS_SHOWN + userId, false);
    }

    public void setWordsLearnedTooltipsShown(String userId, boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(WORDS_LEARNED_TOOLTIPS_SHOWN + userId, value);
        editor.apply();
        return;
    }

    public boolean getWordsLearnedTooltipsShown(String userId) {
        return sharedPref.getBoolean(WORDS_LEARNED_TOOLTIPS_SHOWN + userId, false);
    }

    public void setWordsToLearnTooltipsShown(String userId, boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(WORDS_TO_LEARN_TOOLTIPS_SHOWN + userId, value);
        editor.apply();
        return;
    }

    public boolean getWordsToLearnTooltipsShown(String userId) {
        return sharedPref.getBoolean(WORDS_TO_LEARN_TOOLTIPS_SHOWN + userId, false);
    }

    public void setWordsListReviewButtonTooltipShown(String userId, boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(WORDS_LIST_REVIEW_BUTTON_TOOLTIP_SHOWN + userId, value);
        editor.apply();
        return;
    }

    public boolean getWordsListReviewButtonTooltipShown(String userId) {
        return sharedPref.getBoolean(WORDS_LIST_REVIEW_BUTTON_TOOLTIP_SHOWN + userId, false);
    }

    /**
     * Per-user flag with its own prefix, reading false until stored for that user.
     */
    public void setTipsSlowDownTooltipShown(String userId, boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(TIPS_SLOW_DOWN_TOOLTIP_SHOWN + userId, value);
        editor.apply();
        return;
    }

    public boolean getTipsSlowDownTooltipShown(String userId) {
        return sharedPref.getBoolean(TIPS_SLOW_DOWN_TOOLTIP_SHOWN + userId, false);
    }

    public void setPracticeModeTooltipShown(String userId, boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(PRACTICE_MODE_TOOLTIP_SHOWN + userId, value);
        editor.apply();
        return;
    }

    public boolean getPracticeModeTooltipShown(String userId) {
        return sharedPref.getBoolean(PRACTICE_MODE_TOOLTIP_SHOWN + userId, false);
    }

    /**
     * Per-user flag for this tooltip, separate from the onboarding flags that are not keyed by
     * user.
     */
    public void setOnboardingMicTooltipShown(String userId, boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(ONBOARDING_MIC_TOOLTIP_SHOWN + userId, value);
        editor.apply();
        return;
    }

    public boolean getOnboardingMicTooltipShown(String userId) {
        return sharedPref.getBoolean(ONBOARDING_MIC_TOOLTIP_SHOWN + userId, false);
    }

    public void setFreeSpeakingTooltipsShown(String userId, boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(FREE_SPEAKING_TOOLTIPS_SHOWN + userId, value);
        editor.apply();
        return;
    }

    public boolean getFreeSpeakingTooltipsShown(String userId) {
        return sharedPref.getBoolean(FREE_SPEAKING_TOOLTIPS_SHOWN + userId, false);
    }

    /**
     * Per-user flag, kept separate from the selected chat difficulty value.
     */
    public void setChatDifficultyTooltipShown(String userId, boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putBoolean(CHAT_DIFFICULTY_TOOLTIP_SHOWN + userId, value);
        editor.apply();
        return;
    }

    public boolean getChatDifficultyTooltipShown(String userId) {
        return sharedPref.getBoolean(CHAT_DIFFICULTY_TOOLTIP_SHOWN + userId, false);
    }

    public void setGiftPromoViewed(String userId, int giftId, boolean value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        // giftId is appended as decimal digits right after the user id. For example, "ab" with 12
        // and "ab1" with 2 produce the same key.
        editor.putBoolean(GIFT_PROMO_VIEWED + userId + giftId, value);
        editor.apply();
        return;
    }

    /**
     * Must join the user id and gift id the same way as the setter, or it reads the false default.
     */
    public boolean getGiftPromoViewed(String userId, int giftId) {
        return sharedPref.getBoolean(GIFT_PROMO_VIEWED + userId + giftId, false);
    }
}
