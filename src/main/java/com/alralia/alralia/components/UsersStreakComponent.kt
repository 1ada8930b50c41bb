/*
 * A custom FrameLayout that shows a user's streak: the day count with a pluralised title, the
 * freeze count, a seven-column grid of recent days and a progress bar with gift markers for
 * challenge milestones. Construction inflates the layout and binds the child views. When XML
 * attributes are present, it also reads a display mode that sets the background, text size, icon
 * size and margins. Callers then push data through setData, which hands the day list to a diffing
 * adapter and lays out milestone markers in a posted block. Share and icon-choice taps are
 * forwarded to optional lambdas installed through the two setter methods.
 */
package com.alralia.alralia.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.withStyledAttributes
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.extensions.dayOfWeek
import com.alralia.alralia.extensions.getLayoutDirectionSign
import com.alralia.alralia.extensions.isToday
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.myprogress.model.UserStreakState
import com.alralia.alralia.networking.model.streak.StreakData

import java.text.DateFormatSymbols
import java.text.SimpleDateFormat
import java.util.Locale

class UsersStreakComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Read from the displayMode attribute by position: 0 selects MY_PROGRESS and 1 selects
     * ACHIEVEMENT, following the declaration order of entries.
     */
    private enum class DisplayMode {
        MY_PROGRESS, ACHIEVEMENT
    }

    /**
     * Only reassigned while attributes are read in init, so it is fixed once construction
     * finishes.
     */
    private var displayMode = DisplayMode.MY_PROGRESS

    private val rootView: View
    private val flameIcon: ImageView
    private val daysOnStreak: TextView
    private val daysOnStreakTitle: TextView
    private val freezeTextView: TextView
    private val freezeContainer: View
    private val shareStreakButton: View
    private val challengeStartedTextView: TextView
    private val activityDaysRecyclerView: RecyclerView
    private val activityDaysAdapter: ActivityDaysAdapter
    private val challengeStreaksProgressView: GradientProgress
    private val challengeStreaksDaysContainer: FrameLayout
    private val chooseIconButton: LinearLayout
    private val iconImageView: ImageView

    init {
        // Inflating with this as the root attaches the layout's views directly to the component,
        // which is why findViewById on the component itself finds them.
        LayoutInflater.from(context).inflate(R.layout.users_streak_component, this).also {
            rootView = findViewById(R.id.rootView)
            flameIcon = findViewById(R.id.flameIcon)
            daysOnStreak = findViewById(R.id.daysOnStreak)
            daysOnStreakTitle = findViewById(R.id.daysOnStreakTitle)
            freezeTextView = findViewById(R.id.freezeTextView)
            freezeContainer = findViewById(R.id.freezeContainer)
            shareStreakButton = findViewById(R.id.shareStreakButton)
            // The lambda reads onShareClickListener at click time, so a listener set after
            // construction still takes effect; while it is null, a tap does nothing.
            shareStreakButton.setOnClickListener {
                onShareClickListener?.invoke()
            }
            challengeStartedTextView = findViewById(R.id.challengeStartedTextView)
            // Stays hidden until showChallengeStartedText is called; nothing here hides it again.
            challengeStartedTextView.isVisible = false
            activityDaysRecyclerView = findViewById(R.id.activityDaysRecyclerView)
            // Seven columns, so a list of 14 StreakData items fills two rows of seven cells.
            activityDaysRecyclerView.layoutManager = GridLayoutManager(context, 7).also {
                activityDaysAdapter = ActivityDaysAdapter()
                activityDaysRecyclerView.adapter = activityDaysAdapter
            }
            challengeStreaksProgressView = findViewById(R.id.challengeStreaksProgressView)
            challengeStreaksDaysContainer = findViewById(R.id.challengeStreaksDaysContainer)
            chooseIconButton = findViewById(R.id.chooseIconButton)
            chooseIconButton.setOnClickListener {
                onChangeIconClickListener?.invoke()
            }
            iconImageView = findViewById(R.id.iconImageView)
        }

        // When built from code without attributes, all the mode-specific styling below is skipped
        // and the inflated layout's own sizes and background stay in effect.
        if (attrs != null) {
            context.withStyledAttributes(
                attrs,
                R.styleable.UsersStreakComponent,
                defStyleAttr,
                0
            ) {
                // A missing attribute yields the default -1, which maps to MY_PROGRESS; any
                // non-negative value is used as an index into the enum entries.
                getInt(R.styleable.UsersStreakComponent_displayMode, -1)
                    .let {
                        displayMode = if (it >= 0) DisplayMode.entries[it] else DisplayMode.MY_PROGRESS
                    }
            }
            // Both branches set the same seven properties; ACHIEVEMENT uses a transparent
            // background, a hidden freeze counter, a larger number (64 vs 40 sp), a larger flame
            // (100 vs 72 dp) and wider spacing.
            when (displayMode) {
                DisplayMode.MY_PROGRESS -> {
                    rootView.setBackgroundResource(R.drawable.my_progress_streak_gradient_bg)
                    freezeContainer.isVisible = true
                    daysOnStreak.textSize = 40f
                    flameIcon.updateLayoutParams {
                        width = UIHelper.dip2px(context, 72f)
                        height = UIHelper.dip2px(context, 72f)
                    }
                    // The negative top margin pulls the number up toward the flame icon, and the
                    // typed update requires this child's parent to be a LinearLayout.
                    daysOnStreak.updateLayoutParams<LinearLayout.LayoutParams> {
                        topMargin = UIHelper.dip2px(context, -10f)
                    }
                    activityDaysRecyclerView.updateLayoutParams<LinearLayout.LayoutParams> {
                        topMargin = UIHelper.dip2px(context, 24f)
                    }
                    shareStreakButton.updateLayoutParams<LinearLayout.LayoutParams> {
                        topMargin = UIHelper.dip2px(context, 24f)
                    }
                }

                DisplayMode.ACHIEVEMENT -> {
                    rootView.setBackgroundResource(R.color.transparent)
                    freezeContainer.isVisible = false
                    daysOnStreak.textSize = 64f
                    flameIcon.updateLayoutParams {
                        width = UIHelper.dip2px(context, 100f)
                        height = UIHelper.dip2px(context, 100f)
                    }
                    daysOnStreak.updateLayoutParams<LinearLayout.LayoutParams> {
                        topMargin = UIHelper.dip2px(context, -20f)
                    }
                    activityDaysRecyclerView.updateLayoutParams<LinearLayout.LayoutParams> {
                        topMargin = UIHelper.dip2px(context, 32f)
                    }
                    shareStreakButton.updateLayoutParams<LinearLayout.LayoutParams> {
                        topMargin = UIHelper.dip2px(context, 32f)
                    }
                }
            }
        }
    }

    private var onShareClickListener: (() -> Unit)? = null
    /**
     * Replaces any earlier listener; no method shown sets it back to null.
     */
    fun setOnShareClickListener(listener: () -> Unit) {
        onShareClickListener = listener
    }

    private var onChangeIconClickListener: (() -> Unit)? = null
    fun setOnChangeIconClickListener(listener: () -> Unit) {
        onChangeIconClickListener = listener
    }

    /**
     * The count, title, freeze text and day grid update immediately, while the milestone bar and
     * its markers are rebuilt later in a posted block. The last entry of challengeStreaksDays is
     * treated as the full length of the bar.
     */
    fun setData(
        streaksCount: Int,
        freezeCount: Int,
        streaks: List<StreakData>,
        challengeStreaksDays: List<Int>,
        challengeStreaksProgress: Int
    ) {
        daysOnStreak.text = streaksCount.toString()
        // The plural day word is chosen by streaksCount and then formatted into the title
        // template.
        daysOnStreakTitle.text = resources.getString(
            R.string.screen_profile_progress_streak_title,
            resources.getQuantityString(
                R.plurals.common_plural_days_without_digit_capitalized,
                streaksCount
            )
        )
        freezeTextView.text = freezeCount.toString()
        // submitList diffs against the adapter's previous list, so only days that changed are
        // rebound.
        activityDaysAdapter.submitList(streaks)
        // Deferred with post, so the bar's width is read on a later pass of the message queue
        // rather than during this call, when the view may not be measured yet.
        challengeStreaksProgressView.post {
            // If the list is empty or its last entry is 0, nothing in this block runs. This avoids
            // dividing by zero and leaves the previous progress and markers as they were.
            challengeStreaksDays.lastOrNull()?.takeIf { it != 0 }?.run {
                // Progress is a percentage of the last milestone: progress 3 with days [7, 14, 30]
                // gives 3 / 30 * 100 = 10.
                challengeStreaksProgressView.setProgress(
                    challengeStreaksProgress / toFloat() * 100
                )
                // Old markers are removed first, so repeated setData calls don't stack duplicates.
                challengeStreaksDaysContainer.removeAllViews()
                val progressViewWidth = challengeStreaksProgressView.width
                val padding = UIHelper.dip2px(context, 8f)
                val inflater = LayoutInflater.from(context)
                // With a bar width of 600 px, padding of 24 px and a last milestone of 30, the
                // marker for day 7 shifts by 576 * 7 / 30 ≈ 134 px, negated when the direction
                // sign is negative.
                challengeStreaksDays.forEach { s ->
                    val itemView = inflater.inflate(
                        R.layout.streak_challenge_day_item,
                        challengeStreaksDaysContainer,
                        false
                    )
                    // Place each marker proportionally along the progress bar, mirrored for RTL
                    itemView.translationX =
                        (progressViewWidth - padding) * (s / toFloat()) *
                        resources.getLayoutDirectionSign()
                    itemView.findViewById<TextView>(R.id.dayTextView).text = s.toString()
                    // A gift unlocks once progress reaches its milestone: progress 3 leaves day 7
                    // locked, and progress 7 unlocks it.
                    itemView.findViewById<View>(R.id.iconView).setBackgroundResource(
                        if (challengeStreaksProgress < s) R.drawable.ic_gift_locked else R.drawable.ic_gift_unlocked
                    )
                    challengeStreaksDaysContainer.addView(itemView)
                }
            }
        }
    }

    /**
     * hideIconButton reverses only the visibility, so the last image set here remains on the
     * hidden view.
     */
    fun showIconButton(iconRes: Int) {
        chooseIconButton.isVisible = true
        iconImageView.setImageResource(iconRes)
    }

    fun hideIconButton() {
        chooseIconButton.isVisible = false
    }

    fun showChallengeStartedText() {
        challengeStartedTextView.isVisible = true
    }

    /**
     * Binds each StreakData to one grid cell: a state or freeze icon plus a two-letter weekday
     * label coloured differently for today.
     */
    private class ActivityDaysAdapter :
        ListAdapter<StreakData, RecyclerView.ViewHolder>(ActivityDaysDiffCallBack()) {

        /**
         * Parses StreakData.date with a year-month-day pattern to find the weekday and whether it
         * is today.
         */
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd")
        /**
         * Builds the Locale for weekday names; nothing shown reassigns it from "en".
         */
        private var language = "en"

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return ActivityDayViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.users_streak_activity_day,
                    parent,
                    false
                )
            )
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder as ActivityDayViewHolder).bind(getItem(position))
        }

        /**
         * shortWeekdays has eight entries, with index 0 empty and 1..7 for Sunday..Saturday in
         * Calendar order. Each entry is cut to two letters (for example, Mon becomes Mo), and
         * entries shorter than two characters become empty strings.
         */
        private fun getWeekdayNames(): List<String> {
            val locale = Locale(language)

            val shortWeekdays = DateFormatSymbols(locale).shortWeekdays
            return shortWeekdays.map { day ->
                if (day != null && day.length > 1) day.substring(0, 2) else ""
            }
        }

        private inner class ActivityDayViewHolder(itemView: View) :
            RecyclerView.ViewHolder(itemView) {

            private val dayIcon: ImageView = itemView.findViewById(R.id.dayIcon)
            private val dayLabel: TextView = itemView.findViewById(R.id.dayLabel)

            fun bind(item: StreakData) {
                // The freeze flag wins over the state, so a frozen day shows the freeze drawable
                // whatever its state string says.
                dayIcon.setImageResource(
                    if (item.isFreeze) {
                        R.drawable.users_streak_day_freeze_bg
                    } else {
                        // The when is used as a value, so each of the three states listed yields
                        // exactly one drawable resource.
                        when (UserStreakState.parse(item.state)) {
                            UserStreakState.ACTIVE -> {
                                R.drawable.users_streak_day_active_bg
                            }

                            UserStreakState.MISSED -> {
                                R.drawable.users_streak_day_missed_bg
                            }

                            UserStreakState.FUTURE -> {
                                R.drawable.users_streak_day_future_bg
                            }
                        }
                    }
                )

                val day = dateFormat.parse(item.date)
                // The dayOfWeek value must fall within 0..7 to index the 8-entry list.
                dayLabel.text = day?.run { getWeekdayNames()[dayOfWeek] } ?: ""
                // Today's cell uses interface_int01 and every other day uses interface_int03; a
                // date that didn't parse counts as not today.
                dayLabel.setTextColor(
                    itemView.resources.getColor(
                        if (day?.isToday() == true) {
                            R.color.interface_int01
                        } else {
                            R.color.interface_int03
                        }
                    )
                )
            }
        }

        private class ActivityDaysDiffCallBack : DiffUtil.ItemCallback<StreakData>() {

            override fun areItemsTheSame(oldItem: StreakData, newItem: StreakData): Boolean {
                // Days are matched by date, so a day whose state changes is rebound in place
                // rather than removed and re-added.
                return oldItem.date == newItem.date
            }

            override fun areContentsTheSame(oldItem: StreakData, newItem: StreakData): Boolean {
                // Compares with ==, so a rebind happens whenever StreakData.equals reports a
                // difference.
                return oldItem == newItem
            }
        }
    }
}
