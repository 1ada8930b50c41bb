/*
 * Shows the first-launch onboarding as a list of pages. Each page item's type picks a view type,
 * and that view type picks a layout and a view holder. The holder then binds the page. Five holder
 * kinds (generic list, notification time, personalisation, name, practice goal) also receive this
 * adapter, through which the public callback properties can be reached. The page list is fixed
 * when the adapter is built and is never changed here. Welcome-aboard holders are told to release
 * their resources when RecyclerView recycles them.
 */
package com.alralia.alralia.modules.firstlaunch.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.modules.firstlaunch.adapter.viewholders.FirstLaunchGenericListViewHolder
import com.alralia.alralia.modules.firstlaunch.adapter.viewholders.FirstLaunchGoodCompanyViewHolder
import com.alralia.alralia.modules.firstlaunch.adapter.viewholders.FirstLaunchGoodHandsViewHolder
import com.alralia.alralia.modules.firstlaunch.adapter.viewholders.FirstLaunchNameViewHolder
import com.alralia.alralia.modules.firstlaunch.adapter.viewholders.FirstLaunchNotificationTimeViewHolder
import com.alralia.alralia.modules.firstlaunch.adapter.viewholders.FirstLaunchPersonalisationViewHolder
import com.alralia.alralia.modules.firstlaunch.adapter.viewholders.FirstLaunchPracticeGoalViewHolder
import com.alralia.alralia.modules.firstlaunch.adapter.viewholders.FirstLaunchSummaryViewHolder
import com.alralia.alralia.modules.firstlaunch.adapter.viewholders.FirstLaunchVocabularyTestViewHolder
import com.alralia.alralia.modules.firstlaunch.adapter.viewholders.FirstLaunchWelcomeAboardViewHolder
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchListItem
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchPageItem
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchPageType

/**
 * The callbacks are public properties rather than private ones, so code holding a reference to the
 * adapter, such as the holders that are given this, can call them.
 */
class FirstLaunchPageAdapter(
    private val pages: List<FirstLaunchPageItem>,
    val onItemsSelected: (FirstLaunchPageType, List<FirstLaunchListItem>) -> Unit,
    val onNotificationTimeChanged: (Int, Int) -> Unit,
    val onNameChanged: (name: String) -> Unit,
    val onNameEntered: () -> Unit,
    val onPersonalizationComplete: () -> Unit
) : RecyclerView.Adapter<FirstLaunchPageAdapter.FirstLaunchPageViewHolder>() {

    /**
     * These view-type ints are only produced by getItemViewType and compared in
     * onCreateViewHolder, so they only need to be distinct from one another.
     */
    companion object {
        private const val ITEM_TYPE_GENERIC_LIST = 0
        private const val ITEM_TYPE_NOTIFICATION_TIME = 1
        private const val ITEM_TYPE_PERSONALIZATION = 2
        private const val ITEM_TYPE_NAME = 3
        private const val ITEM_TYPE_WELCOME_ABOARD = 4
        private const val ITEM_TYPE_GOOD_HANDS = 5
        private const val ITEM_TYPE_GOOD_COMPANY = 6
        private const val ITEM_TYPE_PRACTICE_GOAL = 7
        private const val ITEM_TYPE_VOCABULARY_TEST = 8
        private const val ITEM_TYPE_SUMMARY = 9
    }

    /**
     * onBindViewHolder calls bind without knowing the concrete holder, so every page holder must
     * implement it and read whatever it needs from the page item.
     */
    abstract class FirstLaunchPageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(pageItem: FirstLaunchPageItem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FirstLaunchPageViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // Every view type gets its own layout. Any value not listed falls back to the generic list
        // holder, which getItemViewType never produces.
        val viewHolder = when (viewType) {
            ITEM_TYPE_GENERIC_LIST -> FirstLaunchGenericListViewHolder(
                inflater.inflate(R.layout.first_launch_generic_list_view, parent, false),
                this
            )
            ITEM_TYPE_NOTIFICATION_TIME -> FirstLaunchNotificationTimeViewHolder(
                inflater.inflate(R.layout.first_launch_notification_time_view, parent, false),
                this
            )
            ITEM_TYPE_PERSONALIZATION -> FirstLaunchPersonalisationViewHolder(
                inflater.inflate(R.layout.first_launch_personalization_view, parent, false),
                this
            )
            ITEM_TYPE_NAME -> FirstLaunchNameViewHolder(
                inflater.inflate(R.layout.first_launch_name_view, parent, false),
                this
            )
            ITEM_TYPE_WELCOME_ABOARD -> FirstLaunchWelcomeAboardViewHolder(
                inflater.inflate(R.layout.first_launch_welcom_aboard_view, parent, false)
            )
            ITEM_TYPE_GOOD_HANDS -> FirstLaunchGoodHandsViewHolder(
                inflater.inflate(R.layout.first_launch_good_hands_view, parent, false)
            )
            ITEM_TYPE_GOOD_COMPANY -> FirstLaunchGoodCompanyViewHolder(
                inflater.inflate(R.layout.first_launch_good_company_view, parent, false)
            )
            ITEM_TYPE_PRACTICE_GOAL -> FirstLaunchPracticeGoalViewHolder(
                inflater.inflate(R.layout.first_launch_practice_goal_view, parent, false),
                this
            )
            ITEM_TYPE_VOCABULARY_TEST -> FirstLaunchVocabularyTestViewHolder(
                inflater.inflate(R.layout.first_launch_vocabulary_test_view, parent, false)
            )
            ITEM_TYPE_SUMMARY -> FirstLaunchSummaryViewHolder(
                inflater.inflate(R.layout.first_launch_summary_view, parent, false)
            )
            else -> FirstLaunchGenericListViewHolder(
                inflater.inflate(R.layout.first_launch_generic_list_view, parent, false),
                this
            )
        }
        return viewHolder
    }

    /**
     * The safe cast means only welcome-aboard holders get releaseResources. Every other holder is
     * recycled with just the default behaviour.
     */
    override fun onViewRecycled(holder: FirstLaunchPageViewHolder) {
        super.onViewRecycled(holder)
        (holder as? FirstLaunchWelcomeAboardViewHolder)?.releaseResources()
    }

    /**
     * Seven question pages (HOWS through ENGLISH_LEVEL) share the generic list layout. Because
     * this when is an expression over an enum with no else branch, adding a new
     * FirstLaunchPageType will not compile until it is mapped here.
     */
    override fun getItemViewType(position: Int) =
        when (pages[position].type) {
            FirstLaunchPageType.HOWS -> ITEM_TYPE_GENERIC_LIST
            FirstLaunchPageType.WHYS -> ITEM_TYPE_GENERIC_LIST
            FirstLaunchPageType.STRUGGLES -> ITEM_TYPE_GENERIC_LIST
            FirstLaunchPageType.FAVORITE_TOPIC -> ITEM_TYPE_GENERIC_LIST
            FirstLaunchPageType.HOW_DID_YOU_FIND -> ITEM_TYPE_GENERIC_LIST
            FirstLaunchPageType.AGE -> ITEM_TYPE_GENERIC_LIST
            FirstLaunchPageType.ENGLISH_LEVEL -> ITEM_TYPE_GENERIC_LIST
            FirstLaunchPageType.PERSONALIZATION -> ITEM_TYPE_PERSONALIZATION
            FirstLaunchPageType.NAME -> ITEM_TYPE_NAME
            FirstLaunchPageType.WELCOME_ABOARD -> ITEM_TYPE_WELCOME_ABOARD
            FirstLaunchPageType.GOOD_HANDS -> ITEM_TYPE_GOOD_HANDS
            FirstLaunchPageType.GOOD_COMPANY -> ITEM_TYPE_GOOD_COMPANY
            FirstLaunchPageType.NOTIFICATION_TIME -> ITEM_TYPE_NOTIFICATION_TIME
            FirstLaunchPageType.PRACTICE_GOAL -> ITEM_TYPE_PRACTICE_GOAL
            FirstLaunchPageType.VOCABULARY_TEST -> ITEM_TYPE_VOCABULARY_TEST
            FirstLaunchPageType.SUMMARY -> ITEM_TYPE_SUMMARY
        }

    override fun getItemCount() = pages.size

    /**
     * The holder picked in onCreateViewHolder for this position's view type receives the whole
     * page item and decides how to render it.
     */
    override fun onBindViewHolder(holder: FirstLaunchPageViewHolder, position: Int) {
        holder.bind(pageItem = pages[position])
    }
}
