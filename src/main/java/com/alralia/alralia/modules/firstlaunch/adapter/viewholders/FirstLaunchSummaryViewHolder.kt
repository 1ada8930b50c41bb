/*
 * Shows the onboarding summary page: a header that responds to scrolling, single rows for English
 * level, practice goal and language, and four optional list sections. init wires the scroll
 * listener, sets the section labels and attaches one adapter per list. bind does nothing with the
 * page item; the visible content comes only from setSummaryData, which overwrites every row and
 * shows or hides each list section. Each section's label and RecyclerView are found inside its own
 * container, so one container view controls the whole section.
 */
package com.alralia.alralia.modules.firstlaunch.adapter.viewholders

import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.alralia.alralia.R
import com.alralia.alralia.components.RecyclerViewSpacerItemDecoration
import com.alralia.alralia.components.ScalingHeaderView
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.firstlaunch.adapter.FirstLaunchPageAdapter
import com.alralia.alralia.modules.firstlaunch.adapter.FirstLaunchSummaryListItemAdapter
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchPageItem
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchSummaryListItem
import com.alralia.alralia.modules.firstlaunch.model.PracticeGoal
import com.alralia.alralia.modules.languages.helpers.UserLanguageItemHelper

class FirstLaunchSummaryViewHolder(itemView: View) :
    FirstLaunchPageAdapter.FirstLaunchPageViewHolder(itemView) {
    private val scrollView: NestedScrollView = itemView.findViewById(R.id.scrollView)
    private val headerView: ScalingHeaderView = itemView.findViewById(R.id.headerView)

    private val englishLevelItem: View = itemView.findViewById(R.id.englishLevelItem)
    private val englishLevelItemIcon: ImageView = englishLevelItem.findViewById(R.id.itemIcon)
    private val englishLevelItemLabel: TextView = englishLevelItem.findViewById(R.id.itemLabel)

    private val practiceGoalItem: View = itemView.findViewById(R.id.practiceGoalItem)
    private val practiceGoalItemIcon: ImageView = practiceGoalItem.findViewById(R.id.itemIcon)
    private val practiceGoalItemLabel: TextView = practiceGoalItem.findViewById(R.id.itemLabel)

    private val languageItemIcon: ImageView = itemView.findViewById(R.id.languageItemIcon)
    private val languageItemLabel: TextView = itemView.findViewById(R.id.languageItemLabel)

    private val strugglesContainer: View = itemView.findViewById(R.id.strugglesContainer)
    private val strugglesListLabel: TextView = strugglesContainer.findViewById(R.id.listLabel)
    private val strugglesListView: RecyclerView = strugglesContainer.findViewById(R.id.listView)

    private val whysContainer: View = itemView.findViewById(R.id.whysContainer)
    private val whysListLabel: TextView = whysContainer.findViewById(R.id.listLabel)
    private val whysListView: RecyclerView = whysContainer.findViewById(R.id.listView)

    private val topicsContainer: View = itemView.findViewById(R.id.topicsContainer)
    private val topicsListLabel: TextView = topicsContainer.findViewById(R.id.listLabel)
    private val topicsListView: RecyclerView = topicsContainer.findViewById(R.id.listView)

    private val howsContainer: View = itemView.findViewById(R.id.howsContainer)
    private val howsListLabel: TextView = howsContainer.findViewById(R.id.listLabel)
    private val howsListView: RecyclerView = howsContainer.findViewById(R.id.listView)

    /**
     * These four adapters are created once per holder and attached in init; setSummaryData only
     * submits new lists to them. Only the topics adapter is built with false.
     */
    private val strugglesListAdapter = FirstLaunchSummaryListItemAdapter(true)
    private val whysListAdapter = FirstLaunchSummaryListItemAdapter(true)
    private val topicsListAdapter = FirstLaunchSummaryListItemAdapter(false)
    private val howsListAdapter = FirstLaunchSummaryListItemAdapter(true)

    /**
     * The page item is ignored here, so rebinding leaves whatever setSummaryData last filled in.
     */
    override fun bind(item: FirstLaunchPageItem) {}

    init {
        // Passes each new vertical scroll position of the page to the header.
        scrollView.setOnScrollChangeListener(View.OnScrollChangeListener { _, _, scrollY, _, _ ->
            headerView.onScrolled(scrollY)
        })

        strugglesListLabel.setText(R.string.onboarding_summary_struggles_header)
        whysListLabel.setText(R.string.onboarding_summary_reasons_header)
        topicsListLabel.setText(R.string.onboarding_summary_topics_header)
        howsListLabel.setText(R.string.onboarding_summary_sources_header)

        itemView.context?.let { context ->
            val recyclerViewMargin = UIHelper.dip2px(context, 2f)
            strugglesListView.layoutManager = LinearLayoutManager(context)
            strugglesListView.adapter = strugglesListAdapter
            // Item animations are off for every list, so a new submitted list replaces the rows
            // without animating them.
            strugglesListView.itemAnimator = null
            strugglesListView.addItemDecoration(
                RecyclerViewSpacerItemDecoration(
                    recyclerViewMargin
                )
            )

            whysListView.layoutManager = LinearLayoutManager(context)
            whysListView.adapter = whysListAdapter
            whysListView.itemAnimator = null
            whysListView.addItemDecoration(
                RecyclerViewSpacerItemDecoration(
                    recyclerViewMargin
                )
            )

            // Topics flow as wrapping rows on a coloured background, not as a vertical list.
            topicsListView.layoutManager = FlexboxLayoutManager(context).apply {
                flexDirection = FlexDirection.ROW
            }
            topicsListView.adapter = topicsListAdapter
            topicsListView.itemAnimator = null
            topicsListView.setBackgroundResource(R.color.bg_ui06)

            howsListView.layoutManager = LinearLayoutManager(context)
            howsListView.adapter = howsListAdapter
            howsListView.itemAnimator = null
            howsListView.addItemDecoration(
                RecyclerViewSpacerItemDecoration(
                    recyclerViewMargin
                )
            )
        }
    }

    /**
     * The method can be called repeatedly with new data: every row is overwritten, and every
     * section's visibility is set again on each call.
     */
    fun setSummaryData(
        name: String,
        englishLevel: EnglishLevel,
        practiceGoal: PracticeGoal,
        currentLanguage: String,
        currentLanguageName: String,
        struggleItems: List<FirstLaunchSummaryListItem>,
        whysItems: List<FirstLaunchSummaryListItem>,
        topicItems: List<FirstLaunchSummaryListItem>,
        howsItems: List<FirstLaunchSummaryListItem>
    ) {
        itemView.context?.let { context ->
            if (name.isEmpty()) {
                headerView.setTitleText(context.getString(R.string.onboarding_summary_header))
            } else {
                headerView.setTitleText(
                    context.getString(R.string.onboarding_summary_header_with_name, name)
                )
            }

            englishLevelItemIcon.setImageResource(englishLevel.imageResource)
            englishLevelItemLabel.setText(englishLevel.titleResource)

            practiceGoalItemIcon.setImageResource(practiceGoal.iconResource)
            practiceGoalItemLabel.setText(practiceGoal.getTitle(context))

            // The icon is looked up by language code, while the label text uses the display name.
            languageItemIcon.setImageResource(
                UserLanguageItemHelper.getIconResource(
                    currentLanguage
                )
            )
            val languageDescription = context.getString(
                R.string.onboarding_summary_language_description,
                currentLanguageName
            )
            val spannableText = SpannableString(languageDescription)
            // indexOf finds the first occurrence of the name in the formatted text, which must
            // contain it for the span range to be valid. For example, a 7-character name starting
            // at index 10 is coloured from 10 to 17, end exclusive.
            val languageNameIndex = spannableText.indexOf(currentLanguageName)
            spannableText.setSpan(
                ForegroundColorSpan(ContextCompat.getColor(context, R.color.text_label01)),
                languageNameIndex,
                languageNameIndex + currentLanguageName.length,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // BufferType.SPANNABLE stores the text with its colour span attached.
            languageItemLabel.setText(
                spannableText,
                TextView.BufferType.SPANNABLE
            )

            // An empty list hides the whole section, label included, and leaves the adapter's
            // previous list in place. Visibility is set in both branches because the same views
            // can be filled more than once.
            if (struggleItems.isEmpty()) {
                strugglesContainer.visibility = View.GONE
            } else {
                strugglesContainer.visibility = View.VISIBLE
                strugglesListAdapter.submitList(struggleItems)
            }

            if (whysItems.isEmpty()) {
                whysContainer.visibility = View.GONE
            } else {
                whysContainer.visibility = View.VISIBLE
                whysListAdapter.submitList(whysItems)
            }

            if (topicItems.isEmpty()) {
                topicsContainer.visibility = View.GONE
            } else {
                topicsContainer.visibility = View.VISIBLE
                topicsListAdapter.submitList(topicItems)
            }

            if (howsItems.isEmpty()) {
                howsContainer.visibility = View.GONE
            } else {
                howsContainer.visibility = View.VISIBLE
                howsListAdapter.submitList(howsItems)
            }
        }
    }
}
