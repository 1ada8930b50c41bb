/*
 * Shows the reward earned for reaching a streak goal. onCreate inflates the layout, lets
 * StreakAwardConfigurator inject the interactor and router, binds the views, then calls
 * interactor.initialize(). The display methods fill in the day, gift text, gift image, button
 * label and a spinning star from the goal type and count. Continuing is announced through an
 * in-process broadcast carrying the award type, while closing and the update modal go through the
 * router.
 */
package com.alralia.alralia.modules.streakaward.activity

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.achievementaward.model.StreaksReachedGoalType
import com.alralia.alralia.modules.appiconselector.model.AppIconSelectorHelper
import com.alralia.alralia.modules.streakaward.StreakAwardConfigurator
import com.alralia.alralia.modules.streakaward.interactor.StreakAwardInteractorInput
import com.alralia.alralia.modules.streakaward.router.StreakAwardRouterInput
import java.io.Serializable

class StreakAwardActivity : LocalizedActivity(), StreakAwardActivityInput {
    companion object {
        /**
         * Intent extra key under which the launcher passes the StreaksReachedGoal parcelable;
         * StreakAwardConfigurator reads it.
         */
        const val REACHED_GOAL_EXTRA = "REACHED_GOAL_EXTRA"
        /**
         * Extra key in the continue broadcast that holds the award type as a Serializable.
         */
        const val STREAK_AWARD_TYPE = "STREAK_AWARD_TYPE"
        /**
         * Action of the local broadcast sent on continue; receivers must register for this exact
         * string.
         */
        const val STREAK_AWARD_CONTINUE_ACTION = "STREAK_AWARD_CONTINUE_ACTION"
    }

    /**
     * Set by configure() during onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interactor: StreakAwardInteractorInput
    private lateinit var router: StreakAwardRouterInput

    /**
     * Null until displayStarImage(true) runs; it is kept so onDestroy can cancel the endless
     * rotation.
     */
    private var starImageAnimator: ObjectAnimator? = null

    // Views
    private lateinit var streakDayText: TextView
    private lateinit var continueButton: Button
    private lateinit var starImage: ImageView
    private lateinit var giftImageView: ImageView
    private lateinit var giftTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_streak_award)

        // Must run before configureView and initialize, because both use the interactor field that
        // this sets.
        StreakAwardConfigurator.configure(this)

        configureView()

        // Called last so that the view fields are already bound if display methods are invoked
        // during initialization.
        interactor.initialize()
    }

    /**
     * Called by StreakAwardConfigurator. The click listeners read the interactor field at click
     * time, so a later call here also changes what they invoke.
     */
    fun configure(interactor: StreakAwardInteractorInput, router: StreakAwardRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        val closeButton = findViewById<ImageButton>(R.id.closeButton)
        // The close button goes to the interactor; the router is reached only through close()
        // below.
        closeButton.setOnClickListener { interactor.close() }
        continueButton = findViewById(R.id.continueButton)
        continueButton.setOnClickListener { interactor.requestContinue() }
        starImage = findViewById(R.id.starImage)
        streakDayText = findViewById(R.id.streakDayText)
        giftTextView = findViewById(R.id.giftTextView)
        giftImageView = findViewById(R.id.giftImageView)
    }

    override fun close() {
        router.close()
    }

    override fun displayStreakDay(goal: Int) {
        streakDayText.text = goal.toString()
    }

    /**
     * Passing true builds and starts a new animator on each call and stores it in the field;
     * passing false only hides the star.
     */
    override fun displayStarImage(visible: Boolean) {
        if (visible) {
            starImage.visibility = View.VISIBLE
            // Turns 0 to 360 degrees every 30000 ms (one full turn per 30 s). Linear timing and
            // repeatCount INFINITE make it spin steadily until onDestroy cancels it.
            starImageAnimator = ObjectAnimator.ofFloat(starImage, View.ROTATION, 0f, 360f).apply {
                duration = 30000
                repeatCount = ObjectAnimator.INFINITE
                interpolator = LinearInterpolator()
                start()
            }
        } else {
            starImage.visibility = View.GONE
        }
    }

    /**
     * VIDEOS and ICONS use fixed strings. FREEZES picks the plural form for count and also formats
     * count into it, so count 2 selects the form for 2 in the current locale and shows 2.
     */
    override fun displayGiftText(type: StreaksReachedGoalType, count: Int) {
        when (type) {
            StreaksReachedGoalType.VIDEOS -> {
                giftTextView.setText(R.string.achievements_streak_exclusive_content_unlocked)
            }

            StreaksReachedGoalType.ICONS -> {
                giftTextView.setText(R.string.achievements_streak_new_icon_unlocked)
            }

            StreaksReachedGoalType.FREEZES -> {
                giftTextView.text = resources.getQuantityString(R.plurals.achievements_plural_streak_freezes, count, count)
            }

            else -> {
            }
        }
    }

    /**
     * VIDEOS resizes the view to 250×100 dp and ICONS to 100×100 dp, converted to pixels by
     * UIHelper.dip2px. FREEZES keeps the current size.
     */
    override fun displayGiftImage(type: StreaksReachedGoalType, count: Int, iconId: Int) {
        when (type) {
            StreaksReachedGoalType.VIDEOS -> {
                giftImageView.setImageResource(R.drawable.ic_gift_video)
                giftImageView.layoutParams.let {
                    it.width = UIHelper.dip2px(this, 250f)
                    it.height = UIHelper.dip2px(this, 100f)
                    // Reassigning the params object requests a new layout, which changing its
                    // fields alone does not do.
                    giftImageView.layoutParams = it
                }
            }

            StreaksReachedGoalType.ICONS -> {
                // Falls back to the unknown icon when AppIconSelectorHelper has no icon for
                // iconId.
                val resId = if(AppIconSelectorHelper.hasIcon(iconId)) {
                    AppIconSelectorHelper.getIconData(iconId).iconResource
                } else {
                    R.drawable.icon_lola_unknown
                }
                giftImageView.setImageResource(resId)
                giftImageView.layoutParams.let {
                    it.width = UIHelper.dip2px(this, 100f)
                    it.height = UIHelper.dip2px(this, 100f)
                    giftImageView.layoutParams = it
                }
            }

            StreaksReachedGoalType.FREEZES -> {
                // Counts 1 and 2 have their own artwork; any other count, including 0, shows the
                // three-freeze image.
                val resId = when (count) {
                    1 -> R.drawable.ic_freeze_one
                    2 -> R.drawable.ic_freeze_two
                    else -> R.drawable.ic_freeze_three
                }
                giftImageView.setImageResource(resId)
            }

            else -> {
            }
        }
    }

    override fun displayContinueButton(type: StreaksReachedGoalType) {
        // Because this when is used as an expression, it must stay exhaustive, so a new
        // StreaksReachedGoalType value needs a branch here.
        continueButton.setText(
            when (type) {
                StreaksReachedGoalType.VIDEOS -> R.string.achievements_streak_see_exclusive_content
                StreaksReachedGoalType.ICONS -> R.string.achievements_streak_choose_icon
                StreaksReachedGoalType.FREEZES -> R.string.common_continue
            }
        )
    }

    override fun displayContinueBroadcast(type: StreaksReachedGoalType) {
        val intent = Intent(STREAK_AWARD_CONTINUE_ACTION).apply {
            // The cast selects the Serializable putExtra overload, so receivers must read the
            // value back as a Serializable.
            putExtra(STREAK_AWARD_TYPE, type as Serializable)
        }

        // LocalBroadcastManager delivers only to receivers registered in this app process.
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    override fun displayUpdateModal() {
        router.openUpdateModal()
    }

    override fun onDestroy() {
        super.onDestroy()

        // Stops the infinite rotation so that it no longer drives the view of a destroyed
        // activity.
        starImageAnimator?.cancel()
    }
}
