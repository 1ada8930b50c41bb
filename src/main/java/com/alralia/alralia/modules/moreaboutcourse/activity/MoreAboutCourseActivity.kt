/*
 * Hosts the more-about-course screen, the view part of a module assembled by
 * MoreAboutCourseConfigurator. onCreate inflates the layout, lets the configurator inject the
 * interactor and router, and binds the views. It then asks the interactor to initialize, and the
 * screen is filled through the setter methods here. Both the close and continue buttons go to the
 * interactor, while close() hands off to the router. Images load asynchronously through
 * DownloadImageTask, while texts and lists are set directly.
 */
package com.alralia.alralia.modules.moreaboutcourse.activity

import android.os.Bundle
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.modules.moreaboutcourse.MoreAboutCourseConfigurator
import com.alralia.alralia.modules.moreaboutcourse.interactor.MoreAboutCourseInteractorInput
import com.alralia.alralia.modules.moreaboutcourse.model.StatsItem
import com.alralia.alralia.modules.moreaboutcourse.router.MoreAboutCourseRouterInput
import com.alralia.alralia.networking.DownloadImageTask
import com.alralia.alralia.networking.model.episodes.Benefit

class MoreAboutCourseActivity : LocalizedActivity(), MoreAboutCourseActivityInput {

    private lateinit var router: MoreAboutCourseRouterInput
    private lateinit var interactor: MoreAboutCourseInteractorInput

    private lateinit var courseTitleImage: ImageView
    private lateinit var courseDescription: TextView
    private lateinit var benefitsRecyclerView: RecyclerView
    private lateinit var englishLevelImage: ImageView
    private lateinit var englishLevelLabel: TextView
    private lateinit var statsRecyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_more_about_course)
        // Order matters. The layout must be set before configureView looks up views, and the
        // interactor and router must be injected before initialize or any click uses them.
        // Initialize runs last so that any setter called during initialization finds the lateinit
        // views already bound.
        MoreAboutCourseConfigurator.configure(this)
        configureView()
        interactor.initialize()
    }

    /**
     * The configurator calls this during onCreate; until then, reading interactor or router throws
     * UninitializedPropertyAccessException.
     */
    fun configure(interactor: MoreAboutCourseInteractorInput, router: MoreAboutCourseRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        courseTitleImage = findViewById(R.id.courseTitleImage)
        courseDescription = findViewById(R.id.courseDescription)
        benefitsRecyclerView = findViewById(R.id.benefitsRecyclerView)
        englishLevelImage = findViewById(R.id.englishLevelImage)
        englishLevelLabel = findViewById(R.id.englishLevelLabel)
        statsRecyclerView = findViewById(R.id.statsRecyclerView)
        // The close and continue buttons trigger the same interactor action, so both leave the
        // screen the same way.
        findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            interactor.close()
        }
        findViewById<Button>(R.id.continueButton).setOnClickListener {
            interactor.close()
        }
    }

    override fun close() {
        router.close()
    }

    override fun setTitleImage(courseTitleImageUrl: String) {
        DownloadImageTask(courseTitleImage).execute(courseTitleImageUrl)
    }

    override fun setCourseDescription(description: String) {
        courseDescription.text = description
    }

    override fun setBenefitsData(benefits: List<Benefit>) {
        val layoutManager = LinearLayoutManager(this)
        // The horizontal layout lets the benefits scroll sideways; the layout manager and adapter
        // are replaced on every call.
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        benefitsRecyclerView.layoutManager = layoutManager
        benefitsRecyclerView.adapter = BenefitsViewAdapter(benefits)
    }

    override fun setEnglishLevel(englishLevel: String, englishLevelImageUrl: String) {
        englishLevelLabel.text = englishLevel
        DownloadImageTask(englishLevelImage).execute(englishLevelImageUrl)
    }

    override fun showCourseStats(statsItems: List<StatsItem>) {
        statsRecyclerView.layoutManager = LinearLayoutManager(this)
        statsRecyclerView.adapter = StatsViewAdapter(statsItems)
    }

    companion object {
        const val COURSE_DATA_EXTRA = "COURSE_DATA_EXTRA"
    }
}
