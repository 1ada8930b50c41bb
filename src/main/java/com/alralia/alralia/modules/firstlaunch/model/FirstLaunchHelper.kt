/*
 * Turns the enum options and the server-supplied onboarding lists into FirstLaunchListItem rows,
 * marking which rows are selected, and holds the fixed order of onboarding pages. The level and
 * practice-goal rows are built once at construction and then copied with a fresh selected flag on
 * each request. Server rows are rebuilt on every call from the passed list and the caller's
 * selected ids. The id field carries the server id for server rows and stays 0 for enum rows,
 * whose identity lives in value as the enum name.
 */
package com.alralia.alralia.modules.firstlaunch.model

import android.content.Context
import com.alralia.alralia.networking.model.firstlaunch.HowDidYouFindAndAgeResponse
import com.alralia.alralia.networking.model.firstlaunch.HowsItem
import com.alralia.alralia.networking.model.firstlaunch.OnboardingReview
import com.alralia.alralia.networking.model.firstlaunch.Struggle
import com.alralia.alralia.networking.model.firstlaunch.Topic
import com.alralia.alralia.networking.model.firstlaunch.WhysItem

class FirstLaunchHelper(context: Context) {

    /**
     * Level rows leave label empty and carry labelResource, so the text is resolved later from
     * resources; their value is the enum name, which getLevelsItems compares against.
     */
    private val levelItems = EnglishLevel.entries.map { level ->
        FirstLaunchListItem(
            id = 0,
            value = level.name,
            label = "",
            labelResource = level.titleResource,
            selected = false,
            iconUrl = "",
            iconResource = level.imageResource
        )
    }

    /**
     * Practice goal titles are resolved from the context once, here, so labelResource stays 0 and
     * these rows keep the text resolved when the helper was created.
     */
    private val practiceGoals = PracticeGoal.entries.map { practiceGoal ->
        FirstLaunchListItem(
            id = 0,
            value = practiceGoal.name,
            label = practiceGoal.getTitle(context),
            labelResource = 0,
            selected = false,
            iconUrl = "",
            iconResource = practiceGoal.iconResource
        )
    }

    /**
     * copy leaves the cached rows untouched and yields a new list; for INTERMEDIATE only the row
     * whose value is "INTERMEDIATE" comes back selected.
     */
    fun getLevelsItems(selectedLevel: EnglishLevel): List<FirstLaunchListItem> {
        return levelItems.map {
            it.copy(selected = it.value == selectedLevel.name)
        }
    }

    /**
     * Uses the same name comparison as getLevelsItems, so exactly one goal row is marked selected.
     */
    fun getPracticeGoalsItems(selectedGoal: PracticeGoal): List<FirstLaunchListItem> {
        return practiceGoals.map {
            it.copy(selected = it.value == selectedGoal.name)
        }
    }

    /**
     * A topic is selected when its id appears in selectedTopics; duplicate ids there change
     * nothing, and an empty list leaves every row unselected. A null icon becomes an empty
     * iconUrl.
     */
    fun getTopicItems(
        topics: List<Topic>,
        selectedTopics: List<Int>
    ): List<FirstLaunchListItem> {
        return topics.map {

            FirstLaunchListItem(
                id = it.id,
                value = "",
                label = it.title,
                labelResource = 0,
                selected = it.id in selectedTopics,
                iconUrl = it.icon ?: "",
                iconResource = 0
            )
        }
    }

    /**
     * Same mapping as getTopicItems, but the image field feeds iconUrl.
     */
    fun getStruggleItems(
        struggles: List<Struggle>,
        selectedStruggles: List<Int>
    ): List<FirstLaunchListItem> {
        return struggles.map {

            FirstLaunchListItem(
                id = it.id,
                value = "",
                label = it.title,
                labelResource = 0,
                selected = it.id in selectedStruggles,
                iconUrl = it.image ?: "",
                iconResource = 0
            )
        }
    }

    fun getHowsItems(
        hows: List<HowsItem>,
        selectedHows: List<Int>
    ): List<FirstLaunchListItem> {
        return hows.map {

            FirstLaunchListItem(
                id = it.id,
                value = "",
                label = it.title,
                labelResource = 0,
                selected = it.id in selectedHows,
                iconUrl = it.image ?: "",
                iconResource = 0
            )
        }
    }

    fun getWhysItems(
        whys: List<WhysItem>,
        selectedWhys: List<Int>
    ): List<FirstLaunchListItem> {
        return whys.map {

            FirstLaunchListItem(
                id = it.id,
                value = "",
                label = it.title,
                labelResource = 0,
                selected = it.id in selectedWhys,
                iconUrl = it.image ?: "",
                iconResource = 0
            )
        }
    }

    /**
     * Reviews reuse the row type with value holding the message and label the reviewer name;
     * selected is always false because reviews are only shown.
     */
    fun getReviewItems(
        reviews: List<OnboardingReview>
    ): List<FirstLaunchListItem> {
        return reviews.map {
            FirstLaunchListItem(
                id = it.id,
                value = it.message,
                label = it.name,
                labelResource = 0,
                selected = false,
                iconUrl = it.image ?: "",
                iconResource = 0
            )
        }
    }

    /**
     * Single choice: only rows whose id equals selectedId are marked selected.
     */
    fun getHowDidYouFindItems(
        items: List<HowDidYouFindAndAgeResponse.Item>,
        selectedId: Int
    ): List<FirstLaunchListItem> {
        return items.map {

            FirstLaunchListItem(
                id = it.id,
                value = "",
                label = it.title,
                labelResource = 0,
                selected = (it.id == selectedId),
                iconUrl = it.image ?: "",
                iconResource = 0
            )
        }
    }

    /**
     * Like getHowDidYouFindItems but without icons: iconUrl is always empty and centerText is set
     * to true.
     */
    fun getAgeItems(
        items: List<HowDidYouFindAndAgeResponse.Item>,
        selectedId: Int
    ): List<FirstLaunchListItem> {
        return items.map {

            FirstLaunchListItem(
                id = it.id,
                value = "",
                label = it.title,
                labelResource = 0,
                selected = (it.id == selectedId),
                iconUrl = "",
                iconResource = 0,
                centerText = true
            )
        }
    }

    /**
     * The scenario below is the same for every level, so a level change leaves the pages as they are.
     */
    fun onEnglishLevelChanged(newLevel: EnglishLevel, oldScenario: List<FirstLaunchPageType>) {
    }

    /**
     * The pages in display order, sixteen entries listed in the same order as the
     * FirstLaunchPageType constants.
     */
    val screensScenario = listOf(
        FirstLaunchPageType.HOW_DID_YOU_FIND,
        FirstLaunchPageType.NAME,
        FirstLaunchPageType.AGE,
        FirstLaunchPageType.WELCOME_ABOARD,
        FirstLaunchPageType.ENGLISH_LEVEL,
        FirstLaunchPageType.HOWS,
        FirstLaunchPageType.WHYS,
        FirstLaunchPageType.GOOD_HANDS,
        FirstLaunchPageType.STRUGGLES,
        FirstLaunchPageType.VOCABULARY_TEST,
        FirstLaunchPageType.FAVORITE_TOPIC,
        FirstLaunchPageType.GOOD_COMPANY,
        FirstLaunchPageType.PRACTICE_GOAL,
        FirstLaunchPageType.NOTIFICATION_TIME,
        FirstLaunchPageType.SUMMARY,
        FirstLaunchPageType.PERSONALIZATION,
    )
}
