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
     * Counts are kept separately for each user id, so the getter and setter must be given the same
     * id to read back a stored value.
     */
    int getUnrecognizedPhrasesCount(String userId);

    void setUnrecognizedPhrasesCount(String userId, int count);

    /**
     * Counts are kept separately for each user id, so the getter and setter must be given the same
     * id.
     */
    int getTooFastWizardShowsCount(String userId);

    void setTooFastWizardShowsCount(String userId, int count);

    void setLastActivityDayMillis(long dayMillis);

    long getLastActivityDayMillis();

    PracticeMode getCurrentPracticeMode();

    void setCurrentPracticeMode(PracticeMode practiceMode);

    /**
     * Counts are kept separately for each user id, in the same way as the unrecognized phrase
     * counts.
     */
    int getWordsPracticeCount(String userId);

    void setWordsPracticeCount(String userId, int wordsPracticeCount);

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
     * Each tooltip flag in this group is stored per user id, so every distinct user id has its own
     * shown state.
     */
    boolean getWordsInProgressTooltipsShown(String userId);

    void setWordsInProgressTooltipsShown(String userId, boolean shown);

    boolean getWordsToLearnTooltipsShown(String userId);

    void setWordsToLearnTooltipsShown(String userId, boolean shown);

    boolean getWordsLearnedTooltipsShown(String userId);

    void setWordsLearnedTooltipsShown(String userId, boolean shown);

    boolean getWordsStartButtonTooltipShown(String userId);

    void setWordsStartButtonTooltipShown(String userId, boolean shown);

    boolean getWordsListReviewButtonTooltipShown(String userId);

    void setWordsListReviewButtonTooltipShown(String userId, boolean shown);


    boolean getPhrasesFirstResultTooltipsShown(String userId);

    void setPhrasesFirstResultTooltipsShown(String userId, boolean shown);

    boolean getPhrasesSecondPhraseTooltipsShown(String userId);

    void setPhrasesSecondPhraseTooltipsShown(String userId, boolean shown);

    boolean getPhrasesReplayButtonTooltipShown(String userId);

    void setPhrasesReplayButtonTooltipShown(String userId, boolean shown);

    boolean getPhrasesTapAndSpeakTooltipShown(String userId);

    void setPhrasesTapAndSpeakTooltipShown(String userId, boolean shown);


    boolean getOnboardingMicTooltipShown(String userId);

    void setOnboardingMicTooltipShown(String userId, boolean shown);


    boolean getPracticeModeTooltipShown(String userId);

    void setPracticeModeTooltipShown(String userId, boolean shown);


    boolean getPronunciationDifficultyWizardShown(String userId);

    void setPronunciationDifficultyWizardShown(String userId, boolean shown);

    boolean getTipsSlowDownTooltipShown(String userId);

    void setTipsSlowDownTooltipShown(String userId, boolean shown);


    boolean getFreeSpeakingTooltipsShown(String userId);

    void setFreeSpeakingTooltipsShown(String userId, boolean shown);

    /**
     * Voice names are stored per chat id, so each chat holds its own name independently of the
     * others.
     */
    String getFreeSpeakingVoiceName(int chatId);

    void setFreeSpeakingVoiceName(int chatId, String name);

    boolean getFreeSpeakingFeedbackShown(String userId);

    void setFreeSpeakingFeedbackShown(String userId, boolean shown);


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

    void setFirstWordsFeedbackShown(String userId, boolean firstWordsFeedbackShown);

    boolean getFirstWordsFeedbackShown(String userId);

    /**
     * The viewed state is keyed by the user id and promo id together, so the same promo id under
     * another user has its own flag.
     */
    boolean getGiftPromoViewed(String userId, int promoId);

    void setGiftPromoViewed(String userId, int promoId, boolean value);

    /**
     * The modal state is keyed by both user id and words practice count, so showing it for one
     * count leaves other counts and users unaffected.
     */
    boolean getDailyWordsWidgetModalShown(String userId, int practiceCount);

    void setDailyWordsWidgetModalShown(String userId, int practiceCount, boolean shown);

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

    void setChatsShowAudioOnly(String userId, boolean showAudioOnly);

    boolean getChatsShowAudioOnly(String userId);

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

    void setOneOffUserFeedbackShown(String userId, boolean shown);

    boolean getOneOffUserFeedbackShown(String userId);

    /**
     * These flags are keyed by both user id and course id, unlike the one-off feedback flag, which
     * uses the user id alone.
     */
    void setMoreAboutCourseShown(String userId, String courseId, boolean shown);

    boolean getMoreAboutCourseShown(String userId, String courseId);

    void setCourseUserFeedbackShown(String userId, String courseId, boolean shown);

    boolean getCourseUserFeedbackShown(String userId, String courseId);

    void setChallengeNotificationsScreenShown(boolean challengeNotificationsScreenShown);

    boolean getChallengeNotificationsScreenShown();

    /**
     * The unlocked and progress flags are separate values, each stored per user id.
     */
    boolean getOscarUnlockedShown(String userId);

    boolean getOscarProgressShown(String userId);

    void setOscarUnlockedShown(String userId, boolean oscarUnlockedShown);

    void setOscarProgressShown(String userId, boolean oscarProgressShown);

    void setSelectedChatDifficulty(ChatDifficulty chatDifficulty);

    ChatDifficulty getSelectedChatDifficulty();

    /**
     * Tooltip state is stored per user id, while the selected difficulty above is a single
     * value.
     */
    boolean getChatDifficultyTooltipShown(String userId);

    void setChatDifficultyTooltipShown(String userId, boolean tooltipShown);

    void setChatMessagePlaybackSpeed(ChatMessagePlaybackSpeed chatMessagePlaybackSpeed);

    ChatMessagePlaybackSpeed getChatMessagePlaybackSpeed();

    void setEmailLinkAuthorization(String uri);

    String getEmailLinkAuthorization();

}
