/*
 * Hosts the streak day completed screen. onCreate inflates the layout, lets the configurator
 * inject the interactor and router, wires the buttons and then starts the interactor. User taps go
 * to the interactor, which answers through the presenter into the display methods here, and those
 * pass navigation on to the router. The injected fields and the streak component are all lateinit,
 * so the order of steps in onCreate matters.
 */
package com.alralia.alralia.modules.streakdaycompleted.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton

import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.UsersStreakComponent
import com.alralia.alralia.modules.streakdaycompleted.StreakDayCompletedConfigurator
import com.alralia.alralia.modules.streakdaycompleted.interactor.StreakDayCompletedInteractorInput
import com.alralia.alralia.modules.streakdaycompleted.router.StreakDayCompletedRouterInput
import com.alralia.alralia.networking.model.streak.StreakData
import com.alralia.alralia.networking.model.streak.StreaksReachedGoal

/** An implementation of StreakDayCompleted Activity Input */
class StreakDayCompletedActivity : LocalizedActivity(), StreakDayCompletedActivityInput {

    companion object {
        /**
         * Intent key under which the configurator reads the StreakProgress; code that launches
         * this screen must put the extra under it.
         */
        const val STREAK_PROGRESS_EXTRA = "STREAK_PROGRESS_EXTRA"
    }

    /** View Elements */
    private lateinit var usersStreakComponent: UsersStreakComponent

    /** Interactor instance */
    private lateinit var interactor: StreakDayCompletedInteractorInput

    /** Router instance */
    private lateinit var router: StreakDayCompletedRouterInput

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_streak_day_completed)
        // Injects the interactor and router; without this, configureView's handlers and the
        // initialize call below would hit unset lateinit fields.
        StreakDayCompletedConfigurator.configure(this)
        configureView()
        // Runs last because it may call displayUserStreak, which needs the usersStreakComponent
        // set by configureView.
        interactor.initialize()
    }

    // MARK: - Instance Functions

    fun configure(
        interactor: StreakDayCompletedInteractorInput,
        router: StreakDayCompletedRouterInput
    ) {
        this.interactor = interactor
        this.router = router
    }

    // MARK: - Helper Functions (Private)

    private fun configureView() {
        val closeButton = findViewById<ImageButton>(R.id.closeButton)
        closeButton.setOnClickListener { interactor.close() }

        val continueButton = findViewById<Button>(R.id.continueButton)
        continueButton.setOnClickListener { interactor.requestContinue() }

        usersStreakComponent = findViewById(R.id.usersStreakComponent)
        // Only the share action is wired on the component; its icon button is hidden on this
        // screen.
        usersStreakComponent.hideIconButton()
        usersStreakComponent.setOnShareClickListener { interactor.requestShareStreak() }
    }

    // MARK: - StreakDayCompletedActivityInput

    /** @see StreakDayCompletedActivityInput.close */
    override fun close() {
        // Closing goes through the router rather than calling finish here.
        router.close()
    }


    /** @see StreakDayCompletedActivityInput.displayUserStreak */
    override fun displayUserStreak(
        currentStreaksCount: Int,
        lastWeek: List<StreakData>,
        challengeStreaksDays: List<Int>,
        challengeStreaksProgress: Int
    ) {
        usersStreakComponent.setData(
            currentStreaksCount,
            0,
            lastWeek,
            challengeStreaksDays,
            challengeStreaksProgress
        )
        // Only a streak count of exactly 1 shows the challenge-started text; a count of 0 or 2
        // leaves the component as setData left it.
        if (currentStreaksCount == 1) {
            usersStreakComponent.showChallengeStartedText()
        }
    }

    /** @see StreakDayCompletedActivityInput.displayShareStreak */
    override fun displayShareStreak(currentStreaksCount: Int) {
        router.openShareStreak(currentStreaksCount)
    }

    /** @see StreakDayCompletedActivityInput.displayStreakAward */
    override fun displayStreakAward(reachedGoal: StreaksReachedGoal) {
        router.openStreakAward(reachedGoal)
    }
}
