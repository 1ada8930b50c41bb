/*
 * Drives the progress screen. Each resume cancels any pending load, reports the elapsed session
 * time, fetches progress data on the IO dispatcher and turns each achievement group into a list of
 * AchievementItem held in fields, then switches to Main to push everything to the presenter. At
 * the same time, resume asks for newly completed achievements and the current streak and shows
 * each one as a popup. The cached lists, currentStreakCount and lastAvailableIconNumber back later
 * taps such as opening a list, sharing the streak or changing the icon. Until the first successful
 * load these hold their defaults: empty lists, 0 and -1.
 */
package com.alralia.alralia.modules.myprogress.interactor

import com.alralia.alralia.modules.appiconselector.model.AppIconSelectorHelper
import com.alralia.alralia.modules.myprogress.model.AchievementItem
import com.alralia.alralia.modules.myprogress.model.AchievementKind
import com.alralia.alralia.modules.myprogress.model.AchievementState
import com.alralia.alralia.modules.myprogress.networking.MyProgressNetworkingInput
import com.alralia.alralia.modules.myprogress.presenter.MyProgressPresenterInput
import com.alralia.alralia.networking.model.activitytime.ActivityTimeResponseData
import com.alralia.alralia.networking.model.progress.Achievement
import com.alralia.alralia.networking.model.progress.LoscarAwardItem
import com.alralia.alralia.networking.model.progress.ProgressData
import com.alralia.alralia.services.analytics.mixpanel.MixpanelAnalyticsInput
import com.alralia.alralia.services.analytics.mixpanel.model.Source
import com.alralia.alralia.services.localstorage.LocalStorageInput
import com.alralia.alralia.services.user.User
import com.alralia.alralia.services.user.UserInput

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Delegating to MainScope makes a plain launch run on the main thread, so each coroutine here
 * names Dispatchers.IO for network work and uses withContext(Dispatchers.Main) to return to the
 * UI.
 */
class MyProgressInteractor(
  internal val presenter: MyProgressPresenterInput,
  private val localStorage: LocalStorageInput,
  private val networking: MyProgressNetworkingInput,
  private val scrollToStreak: Boolean,
  internal val mixpanelAnalytics: MixpanelAnalyticsInput
): MyProgressInteractorInput, CoroutineScope by MainScope() {
  private val user: UserInput = User()
  /**
   * Becomes true only after a fetch succeeds. It only decides whether updateData shows the loader,
   * so later refreshes update the screen without it.
   */
  private var isInitialized: Boolean = false
  private var currentStreakCount: Int = 0

  /**
   * -1 means the server sent no icon number. The value is passed as is to AppIconSelectorHelper
   * and to the icon modal.
   */
  private var lastAvailableIconNumber: Int = -1
  private var loscarAwardsItems: List<AchievementItem> = emptyList()
  private var lordOfTimeItems: List<AchievementItem> = emptyList()
  private var pronunciationGuruItems: List<AchievementItem> = emptyList()
  private var speakingMasterItems: List<AchievementItem> = emptyList()
  private var streakPowerItems: List<AchievementItem> = emptyList()

  /**
   * Holds the newest updateData job so that a quick second resume can cancel the earlier load
   * before it reaches the UI.
   */
  private var initializationJob: Job? = null

  private fun updateData() {
    if (!isInitialized) {
      presenter.presentLoaderState(true)
    }

    initializationJob?.cancel()
    initializationJob = launch(Dispatchers.IO) {
      trackCurrentActivityTime()

      // On a failed fetch the loader is hidden and the cached fields keep their earlier values. If
      // no fetch has succeeded yet, isInitialized stays false and the next resume shows the loader
      // again.
      val progressData = networking.getProgressData() ?: run {
        withContext(Dispatchers.Main) {
          presenter.presentLoaderState(false)
        }
        return@launch
      }
      isInitialized = true

      currentStreakCount = progressData.currentStreaksCount

      // A null icon number is stored as -1, the same value as before any load.
      lastAvailableIconNumber = progressData.lastAvailableIconNumber ?: -1

      loscarAwardsItems = getLoscarAwardsItems(progressData.achievements.loscarAward)
      lordOfTimeItems = getAchievementItems(AchievementKind.LORD_OF_TIME, progressData.achievements.lordOfTime)
      pronunciationGuruItems = getAchievementItems(AchievementKind.PRONUNCIATION_GURU, progressData.achievements.pronunciationGuru)
      speakingMasterItems = getAchievementItems(AchievementKind.SPEAKING_MASTER, progressData.achievements.speakingMaster)
      streakPowerItems = getAchievementItems(AchievementKind.STREAKS_POWER, progressData.achievements.streakPower)

      // The UI is filled before the loader is hidden, so the user never sees an empty screen
      // without the loader.
      withContext(Dispatchers.Main) {
        updateMyProgressUI(progressData)
        presenter.presentLoaderState(false)
      }
    }
  }

  override fun initialize() {
    mixpanelAnalytics.PROGRESS_VIEW()

    // Passes true when the user has no stored email.
    presenter.presentLoginButtons(user.email.isEmpty())

    if (scrollToStreak) {
      presenter.presentScrollToStreak()
    }
  }

  /**
   * The two loads run at the same time with no set order, so achievement popups may appear before
   * or after the progress refresh.
   */
  override fun onResume() {
    updateData()
    checkNewAchievements()
  }

  private suspend fun trackCurrentActivityTime() {
    // Seconds since the stored session start. For example, a start of 1000 and a current time of
    // 1090 give 90. The start is then reset to now and 90 is sent. A result of 0 sends nothing and
    // keeps the old start time.
    val time: Int = ((System.currentTimeMillis() / 1000L) - localStorage.userSessionStartTime).toInt()
    if (time != 0) {
      localStorage.userSessionDuration = 0
      localStorage.userSessionStartTime = (System.currentTimeMillis() / 1000L)
      networking.increaseActivityTime(ActivityTimeResponseData(time))
    }
  }

  private fun checkNewAchievements() {
    launch(Dispatchers.IO) {
      // A null response ends the check without showing anything.
      val response = networking.getAchievementsProgress() ?: return@launch

      val currentStreakNumber = response.currentStreak

      val achievements = response.completed.map { AchievementItem(it) }

      withContext(Dispatchers.Main) {
        // The streak popup is shown first, then one popup and one analytics event for each
        // completed achievement.
        currentStreakNumber?.let {
          presenter.presentStreakDayCompleted(it)
        }

        achievements.forEach {
          // Passes true here and false in openAchievement, and logs EPISODE_INFO here but
          // HALL_OF_FAME there.
          presenter.presentAchievement(it, true)
          mixpanelAnalytics.ACHIEVEMENTS_VIEW_ACHIEVEMENT(Source.EPISODE_INFO, it.kind, it.level)
        }
      }
    }
  }

  /**
   * Runs on Main from updateData after the fields are set. It hands the presenter new list
   * instances, but these are shallow copies, so the items themselves are shared.
   */
  internal fun updateMyProgressUI(progressData: ProgressData) {
    val loscarAwardsItems = copyItems(loscarAwardsItems)
    val lordOfTimeItems = copyItems(lordOfTimeItems)
    val pronunciationGuruItems = copyItems(pronunciationGuruItems)
    val speakingMasterItems = copyItems(speakingMasterItems)
    val streakPowerItems = copyItems(streakPowerItems)

    presenter.presentLoginButtons(user.email.isEmpty())

    presenter.presentFavoritesButton(progressData.totalFavCount)

    presenter.presentUserStreak(
      streaksCount = progressData.currentStreaksCount,
      freezeCount = progressData.numberOfFreezes,
      streaks = progressData.streaks,
      challengeStreaksDays = progressData.challengeStreaksDays,
      challengeStreaksProgress = progressData.challengeStreaksProgress
    )

    presenter.presentActivityTime(progressData.activityTime)

    presenter.presentUniqueWordsSpoken(progressData.uniqueWordsStatistics)

    presenter.presentWordsSpoken(progressData.totalWords)

    presenter.presentLoscarAwards(loscarAwardsItems)
    presenter.presentLordOfTime(lordOfTimeItems)
    presenter.presentPronunciationGuru(pronunciationGuruItems)
    presenter.presentSpeakingMaster(speakingMasterItems)
    presenter.presentStreakPower(streakPowerItems)

    val availableIcons = AppIconSelectorHelper.getAvailableIcons(lastAvailableIconNumber)
    // The icon button shows the stored icon only when the helper reports at least one icon
    // available for lastAvailableIconNumber. Otherwise the button is hidden.
    if (availableIcons.isNotEmpty()) {
      requestCurrentIconUpdate()
    } else {
      presenter.presentUserStreakIconButtonHide()
    }
  }

  private fun getAchievementItems(kind: AchievementKind, achievements: List<Achievement>): List<AchievementItem> {
    // Level comes from position, so the server's order decides it: index 0 is level 1 and index 2
    // is level 3.
    return achievements.mapIndexed { index, achievement ->
      val state = AchievementState.parse(achievement.state)
      AchievementItem(
        kind = kind,
        state = state,
        image = achievement.image.orEmpty(),
        bigImage = achievement.bigImage.orEmpty(),
        shareImage = achievement.shareImage.orEmpty(),
        currentAmount = achievement.amount,
        totalAmount = achievement.totalAmount,
        level = (index + 1)
      )
    }
  }

  /**
   * Returns a copy of items.
   */
  private fun copyItems(items: List<AchievementItem>): List<AchievementItem> {
    return items.toList()
  }

  /**
   * Loscar items get no state or level here. They carry the courseId that openAchievement uses to
   * open the course.
   */
  private fun getLoscarAwardsItems(loscarAwardItems: List<LoscarAwardItem>): List<AchievementItem> {
    return loscarAwardItems.map {
      AchievementItem(
        kind = AchievementKind.LOSCAR_AWARDS,
        image = it.titleImage.orEmpty(),
        currentAmount = it.completedEpisodesCount,
        totalAmount = it.episodesCount,
        courseId = it.courseId
      )
    }
  }

  override fun openSettings() {
    presenter.presentSettings()
  }

  override fun openAchievement(item: AchievementItem) {
    // Loscar items open their course whatever their progress. Other kinds open only when
    // completed, and any other state does nothing.
    when {
      item.kind == AchievementKind.LOSCAR_AWARDS -> {
        presenter.presentCourse(item.courseId)
      }
      item.state == AchievementState.COMPLETED -> {
        presenter.presentAchievement(item, false)
        mixpanelAnalytics.ACHIEVEMENTS_VIEW_ACHIEVEMENT(Source.HALL_OF_FAME, item.kind, item.level)
      }
      else -> return
    }
  }

  override fun openAchievementList(kind: AchievementKind) {
    // These are the cached fields themselves, not copies. UNSPEAKABLE has no list, so nothing is
    // presented for it.
    val achievementList: List<AchievementItem> = when (kind) {
      AchievementKind.LOSCAR_AWARDS -> loscarAwardsItems
      AchievementKind.LORD_OF_TIME -> lordOfTimeItems
      AchievementKind.PRONUNCIATION_GURU -> pronunciationGuruItems
      AchievementKind.SPEAKING_MASTER -> speakingMasterItems
      AchievementKind.STREAKS_POWER -> streakPowerItems
      AchievementKind.UNSPEAKABLE -> return
    }
    presenter.presentAchievementsList(achievementList)
  }

  override fun requestShareStreak() {
    // This is 0 until a progress fetch has succeeded.
    presenter.presentShareStreak(currentStreakCount)
  }

  override fun requestChangeIcon() {
    presenter.presentIconChangeModal(lastAvailableIconNumber)
  }

  override fun requestCurrentIconUpdate() {
    // Also called by updateMyProgressUI. It looks up the stored icon id through
    // AppIconSelectorHelper and shows that icon's resource on the streak button.
    val currentIconId = localStorage.currentIconId

    val currentIcon = AppIconSelectorHelper.getIconData(currentIconId)

    presenter.presentUserStreakIconButtonShow(currentIcon.iconResource)
  }

  override fun requestFavoritesList() {
    presenter.presentFavoritesList()
  }

  override fun requestClose() {
    presenter.presentClose()
  }
}
