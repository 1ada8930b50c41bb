/*
 * Shows the journey sections list screen and reports which section was chosen back to whoever
 * started it. In onCreate the configurator supplies the interactor and router, the views are
 * bound, and then interactor.initialize() starts loading. The activity implements the display
 * callbacks, which show or hide the loader, set the title, fill the list and scroll it. Taps on
 * the close button and on list items go to the interactor. The chosen section id is returned
 * through setResult.
 */
package com.alralia.alralia.modules.journeysectionslist.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel
import com.alralia.alralia.modules.journeysectionslist.JourneySectionsListConfigurator
import com.alralia.alralia.modules.journeysectionslist.adapters.JourneySectionsListItemAdapter
import com.alralia.alralia.modules.journeysectionslist.interactor.JourneySectionsListInteractorInput
import com.alralia.alralia.modules.journeysectionslist.model.JourneySectionsListItem
import com.alralia.alralia.modules.journeysectionslist.router.JourneySectionsListRouterInput

class JourneySectionsListActivity : LocalizedActivity(), JourneySectionsListActivityInput {
    companion object {
        const val SELECTED_SECTION_ID_EXTRA = "SELECTED_SECTION_ID_EXTRA"
    }

    /**
     * This is assigned only in configure(), and reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var interactor: JourneySectionsListInteractorInput
    private lateinit var router: JourneySectionsListRouterInput

    private lateinit var loader: LinearLayout
    private lateinit var titleTextView: TextView
    private lateinit var sectionsRecyclerView: RecyclerView

    /**
     * This is null until configureView() runs, so a displayJourneySections call before then does
     * nothing.
     */
    private var journeySectionsListItemAdapter: JourneySectionsListItemAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_journey_sections_list)

        // The configurator must run before configureView() and initialize(), because both depend
        // on the interactor it sets.
        JourneySectionsListConfigurator.configure(this)

        configureView()
        // This is called last because its display callbacks write to loader, titleTextView and the
        // recycler view, which are bound just above.
        interactor.initialize()
    }

    fun configure(interactor: JourneySectionsListInteractorInput, router: JourneySectionsListRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        loader = findViewById(R.id.loader)
        titleTextView = findViewById(R.id.titleTextView)

        val closeButton = findViewById<ImageButton>(R.id.closeButton)
        closeButton.setOnClickListener { interactor.close() }

        // The lambda reads sectionsRecyclerView, which is assigned a few lines below; this works
        // because the lambda only runs on a tap, after setup.
        journeySectionsListItemAdapter = JourneySectionsListItemAdapter { journeySectionsListItem ->
            sectionsRecyclerView.performHapticFeedback()
            interactor.requestJourneySection(journeySectionsListItem)
        }

        sectionsRecyclerView = findViewById(R.id.sectionsRecyclerView)
        sectionsRecyclerView.layoutManager = LinearLayoutManager(this)
        sectionsRecyclerView.adapter = journeySectionsListItemAdapter
    }

    override fun close() {
        router.close()
    }

    override fun displayLoaderState(visible: Boolean) {
        loader.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun displayEnglishLevel(currentEnglishLevel: EnglishLevel) {
        titleTextView.setText(currentEnglishLevel.titleResource)
    }

    override fun displayJourneySections(journeySections: List<JourneySectionsListItem>) {
        journeySectionsListItemAdapter?.submitList(journeySections)
    }

    /**
     * Only the result is stored here, and the caller receives it when this activity finishes, for
     * example through router.close().
     */
    override fun displaySelectedSectionResult(selectedSectionId: Int) {
        val resultIntent = Intent()
        resultIntent.putExtra(SELECTED_SECTION_ID_EXTRA, selectedSectionId)
        setResult(RESULT_OK, resultIntent)
    }

    override fun displayFutureContentHint() {
        router.openFutureContentHint()
    }

    /**
     * The index is an adapter position, and the list jumps there without animation.
     */
    override fun displayCurrentSection(currentSectionIndex: Int) {
        sectionsRecyclerView.scrollToPosition(currentSectionIndex)
    }
}
