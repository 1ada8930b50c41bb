/*
 * Shows an earned achievement and turns button taps into interactor calls. The display methods of
 * the input interface each forward to the single award component, and navigation goes through the
 * router. In onCreate the layout is set first, then the configurator injects the interactor and
 * router, then views are bound, and initialize runs last, once the component exists.
 */
package com.alralia.alralia.modules.achievementaward.activity

import android.os.Bundle
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.modules.achievementaward.AchievementAwardConfigurator
import com.alralia.alralia.modules.achievementaward.components.AchievementAwardComponent
import com.alralia.alralia.modules.achievementaward.interactor.AchievementAwardInteractorInput
import com.alralia.alralia.modules.achievementaward.router.AchievementAwardRouterInput
import com.alralia.alralia.modules.myprogress.model.AchievementKind

class AchievementAwardActivity : LocalizedActivity(), AchievementAwardActivityInput {
    companion object {
        const val ACHIEVEMENT_ITEM_EXTRA = "ACHIEVEMENT_ITEM_EXTRA"
        const val IS_NEW_ACHIEVEMENT_EXTRA = "IS_NEW_ACHIEVEMENT_EXTRA"
    }

    /**
     * Assigned in configureView; any display call made before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var achievementAwardComponent: AchievementAwardComponent
    private lateinit var interactor: AchievementAwardInteractorInput
    private lateinit var router: AchievementAwardRouterInput

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_achievement_award)
        // Sets interactor and router through configure; the listeners and initialize below read
        // those lateinit fields, so this must come first.
        AchievementAwardConfigurator.configure(this)

        configureView()
        interactor.initialize()
    }

    /**
     * Stores the dependencies built by the configurator; until this runs, reading either field
     * throws.
     */
    fun configure(interactor: AchievementAwardInteractorInput, router: AchievementAwardRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            interactor.close()
        }

        // Declining closes the screen the same way the close button does.
        findViewById<TextView>(R.id.noThanksTextView).setOnClickListener {
            interactor.close()
        }

        findViewById<LinearLayout>(R.id.shareButton).setOnClickListener {
            interactor.share()
        }

        achievementAwardComponent = findViewById(R.id.achievementAwardComponent)
        // Hides the component's own share button, so the layout's shareButton is the share control
        // on this screen.
        achievementAwardComponent.showShareButton(false)
    }

    override fun close() {
        router.close()
    }

    override fun displayTitle(isNewAchievement: Boolean) {
        achievementAwardComponent.showTitle(isNewAchievement)
    }

    override fun displayLogo(image: String) {
        achievementAwardComponent.setLogo(image)
    }

    override fun displayLogo(resId: Int) {
        achievementAwardComponent.setLogo(resId)
    }

    override fun displayKind(kind: AchievementKind) {
        achievementAwardComponent.setKind(kind)
    }

    override fun displayLevel(level: Int) {
        achievementAwardComponent.setLevel(level)
    }

    override fun displayCourseLogo(image: String) {
        achievementAwardComponent.setCourseLogo(image)
    }

    override fun displayResult(kind: AchievementKind, totalAmount: Int) {
        achievementAwardComponent.setResult(kind, totalAmount)
    }

    override fun displayResult(resId: Int) {
        achievementAwardComponent.setResult(resId)
    }

    /**
     * Passes the image string on to the router, which opens sharing.
     */
    override fun shareAchievement(shareImage: String) {
        router.openShareAchievement(shareImage)
    }
}
