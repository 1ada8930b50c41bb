package com.alralia.alralia.services.localstorage;

import com.alralia.alralia.modules.chatpractice.model.ChatMessagePlaybackSpeed;
import com.alralia.alralia.modules.favoriteslist.model.FavoritesItemKind;
import com.alralia.alralia.modules.practice.model.PracticeMode;
import com.alralia.alralia.modules.readingchats.model.ChatDifficulty;
import com.alralia.alralia.modules.sortkindselector.model.SortKind;
import com.alralia.alralia.services.localstorage.model.DailyNotificationTime;

/**
 * Getters/setters for values that need to be persisted between app launches
 */
public interface LocalStorageInput {

    long getLastLaunchTimeMillis();

    void setLastLaunchTimeMillis(long timeMillis);

    String getCurrentLanguage();

    void setCurrentLanguage(String language);

    String getCurrentLanguageName();

    void setCurrentLanguageName(String languageName);

    int getCurrentIconId();

    void setCurrentIconId(int currentIconId);

    /**
     * Counts are kept separately for each source string, so the getter and setter must be given
     * the same string to read back a stored value.
     */
    int getUnrecognizedPhrasesCount(String sourceStr);

    void setUnrecognizedPhrasesCount(String sourceStr, int count);

    /**
     * Counts are kept separately for each slow-down type string, so the getter and setter must be
     * given the same string.
     */
    int getTooFastWizardShowsCount(String slowDownTypeStr);

    void setTooFastWizardShowsCount(String slowDownTypeStr, int count);

    void setLastActivityDayMillis(long dayMillis);

    long getLastActivityDayMillis();

    PracticeMode getCurrentPracticeMode();

    void setCurrentPracticeMode(PracticeMode practiceMode);

    /**
     * Counts are kept separately for each source string, in the same way as the unrecognized
     * phrase counts.
     */
    int getWordsPracticeCount(String sourceStr);

    void setWordsPracticeCount(String sourceStr, int wordsPracticeCount);

    SortKind getCurrentWordsSortKind();

    void setCurrentWordsSortKind(SortKind sk);

    boolean getIsBeginnerModel();

    void setIsBeginnerModel(boolean value);

    boolean onboardingIsNeeded();

    void setOnboardingIsNeeded(boolean value);

    void setOnboardingVideoCompleted(boolean value);

    boolean getOnboardingVideoCompleted();

    boolean getHasSeenAchievementsScreen();


    /**
     * Each tooltip flag in this group is stored per name, so every distinct name has its own shown
     * state.
     */
    boolean getWordsInProgressTooltipsShown(String name);

    void setWordsInProgressTooltipsShown(String name, boolean shown);

    boolean getWordsToLearnTooltipsShown(String name);

    void setWordsToLearnTooltipsShown(String name, boolean shown);

    boolean getWordsLearnedTooltipsShown(String name);

    void setWordsLearnedTooltipsShown(String name, boolean shown);

    boolean getWordsStartButtonTooltipShown(String name);

    void setWordsStartButtonTooltipShown(String name, boolean shown);

    boolean getWordsListReviewButtonTooltipShown(String name);

    void setWordsListReviewButtonTooltipShown(String name, boolean shown);


    boolean getPhrasesFirstResultTooltipsShown(String name);

    void setPhrasesFirstResultTooltipsShown(String name, boolean shown);

    boolean getPhrasesSecondPhraseTooltipsShown(String name);

    void setPhrasesSecondPhraseTooltipsShown(String name, boolean shown);

    boolean getPhrasesReplayButtonTooltipShown(String name);

    void setPhrasesReplayButtonTooltipShown(String name, boolean shown);

    boolean getPhrasesTapAndSpeakTooltipShown(String name);

    void setPhrasesTapAndSpeakTooltipShown(String name, boolean shown);


    boolean getOnboardingMicTooltipShown(String name);

    void setOnboardingMicTooltipShown(String name, boolean shown);


    boolean getPracticeModeTooltipShown(String name);

    void setPracticeModeTooltipShown(String name, boolean shown);


    boolean getPronunciationDifficultyWizardShown(String name);

    void setPronunciationDifficultyWizardShown(String name, boolean shown);

    boolean getTipsSlowDownTooltipShown(String name);

    void setTipsSlowDownTooltipShown(String name, boolean shown);


    boolean getFreeSpeakingTooltipsShown(String name);

    void setFreeSpeakingTooltipsShown(String name, boolean shown);

    /**
     * Voice names are stored per index, so each slot holds its own name independently of the
     * others.
     */
    String getFreeSpeakingVoiceName(int index);

    void setFreeSpeakingVoiceName(int index, String name);

    boolean getFreeSpeakingFeedbackShown(String name);

    void setFreeSpeakingFeedbackShown(String name, boolean shown);


    void setDailyWordsWidgetWordId(int dailyWordsWidgetWordId);

    int getDailyWordsWidgetWordId();

    void setDailyWordsWidgetWordText(String dailyWordsWidgetWordText);

    String getDailyWordsWidgetWordText();

    void setDailyWordsWidgetWordTranslation(String dailyWordsWidgetWordTranslation);

    String getDailyWordsWidgetWordTranslation();

    void setDailyWordsWidgetWordDescription(String dailyWordsWidgetWordDescription);

    String getDailyWordsWidgetWordDescription();

    /**
     * This flag uses the boxed Boolean type, unlike the other flags, so unboxing a null result
     * into a boolean would throw a NullPointerException.
     */
    void setDailyWordsWidgetTodayStreakActivated(Boolean dailyWordsWidgetTodayStreakActivated);

    Boolean getDailyWordsWidgetTodayStreakActivated();

    void setDailyWordsWidgetStreaksCount(int dailyWordsWidgetStreaksCount);

    int getDailyWordsWidgetStreaksCount();

    void setFirstWordsFeedbackShown(String languageId, boolean firstWordsFeedbackShown);

    boolean getFirstWordsFeedbackShown(String languageId);

    /**
     * The viewed state is keyed by the feature name and promo id together, so the same promo id
     * under another feature has its own flag.
     */
    boolean getGiftPromoViewed(String featureName, int promoId);

    void setGiftPromoViewed(String featureName, int promoId, boolean value);

    /**
     * The modal state is keyed by both language and word id, so showing it for one word leaves
     * other words and languages unaffected.
     */
    boolean getDailyWordsWidgetModalShown(String languageId, int wordId);

    void setDailyWordsWidgetModalShown(String languageId, int wordId, boolean shown);

    void setNotificationIsEnabled(boolean notificationIsEnabled);

    boolean getNotificationIsEnabled();

    void setUserSessionStartTime(long sessionStartTime);

    long getUserSessionStartTime();

    void setUserSessionDuration(int userSessionDuration);

    int getUserSessionDuration();

    /**
     * This takes no argument and only records that a review happened; reviewIsNeeded is the
     * matching query.
     */
    void setReviewed();

    boolean reviewIsNeeded();

    void setShufflePracticeMode(boolean shufflePracticeMode);

    boolean getShufflePracticeMode();

    void setTranslationsEnabled(boolean isTranslationsEnabled);

    void setSubtitlesEnabled(boolean isSubtitlesEnabled);

    boolean translationsEnabled();

    boolean subtitlesEnabled();

    void setChatsAnswerMode(int answerMode);

    int getChatsAnswerMode();

    void setChatsShowAudioOnly(String languageId, boolean showAudioOnly);

    boolean getChatsShowAudioOnly(String languageId);

    void setTokenForUserIdChanging(String token);

    String getTokenForUserIdChanging();

    void setDailyNotificationTime(DailyNotificationTime dailyNotificationTime);

    DailyNotificationTime getDailyNotificationTime();

    void setCurrentFavoritesWordsSortKind(SortKind sk);

    SortKind getCurrentFavoritesWordsSortKind();

    SortKind getCurrentFavoritesPhrasesSortKind();

    void setCurrentFavoritesPhrasesSortKind(SortKind sk);

    FavoritesItemKind getCurrentFavoritesItemKind();

    void setCurrentFavoritesItemKind(FavoritesItemKind kind);

    void setGiftNotificationShown(String isoKey, boolean giftNotificationsShown);

    boolean getGiftNotificationShown(String isoKey);

    void setOneOffUserFeedbackShown(String feedbackKey, boolean shown);

    boolean getOneOffUserFeedbackShown(String feedbackKey);

    /**
     * These flags are keyed by both language id and feedback key, unlike the one-off feedback
     * flag, which uses the feedback key alone.
     */
    void setMoreAboutCourseShown(String languageId, String feedbackKey, boolean shown);

    boolean getMoreAboutCourseShown(String languageId, String feedbackKey);

    void setCourseUserFeedbackShown(String languageId, String feedbackKey, boolean shown);

    boolean getCourseUserFeedbackShown(String languageId, String feedbackKey);

    void setChallengeNotificationsScreenShown(boolean challengeNotificationsScreenShown);

    boolean getChallengeNotificationsScreenShown();

    /**
     * The unlocked and progress flags are separate values, each stored per language id.
     */
    boolean getOscarUnlockedShown(String languageId);

    boolean getOscarProgressShown(String languageId);

    void setOscarUnlockedShown(String languageId, boolean oscarUnlockedShown);

    void setOscarProgressShown(String languageId, boolean oscarProgressShown);

    void setSelectedChatDifficulty(ChatDifficulty chatDifficulty);

    ChatDifficulty getSelectedChatDifficulty();

    /**
     * Tooltip state is stored per iso string, while the selected difficulty above is a single
     * value.
     */
    boolean getChatDifficultyTooltipShown(String iso);

    void setChatDifficultyTooltipShown(String iso, boolean tooltipShown);

    void setChatMessagePlaybackSpeed(ChatMessagePlaybackSpeed chatMessagePlaybackSpeed);

    ChatMessagePlaybackSpeed getChatMessagePlaybackSpeed();

    void setEmailLinkAuthorization(String uri);

    String getEmailLinkAuthorization();

}
