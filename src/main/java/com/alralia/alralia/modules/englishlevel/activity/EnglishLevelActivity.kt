/*
 * This activity lets the user choose an English level from a list, then shows details for that
 * level on the second page of a pager. Taps go only to the interactor, and the screen changes only
 * through the EnglishLevelActivityInput methods below, which update the lists, set the result,
 * send a local broadcast or close through the router. onCreate must inflate the layout, run the
 * configurator, and bind the views before it calls interactor.initialize.
 */
package com.alralia.alralia.modules.englishlevel.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.RecyclerViewSpacerItemDecoration
import com.alralia.alralia.components.StaticViewPager
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.englishlevel.EnglishLevelConfigurator
import com.alralia.alralia.modules.englishlevel.adapters.EnglishLevelDetailsItemAdapter
import com.alralia.alralia.modules.englishlevel.adapters.EnglishLevelItemAdapter
import com.alralia.alralia.modules.englishlevel.interactor.EnglishLevelInteractorInput
import com.alralia.alralia.modules.englishlevel.model.EnglishLevelDetails
import com.alralia.alralia.modules.englishlevel.model.EnglishLevelItem
import com.alralia.alralia.modules.englishlevel.router.EnglishLevelRouterInput
import com.alralia.alralia.modules.firstlaunch.model.EnglishLevel

class EnglishLevelActivity : LocalizedActivity(), EnglishLevelActivityInput {

    private lateinit var interactor: EnglishLevelInteractorInput
    private lateinit var router: EnglishLevelRouterInput
    private lateinit var nextButton: View
    private lateinit var finishButton: View
    private lateinit var mainPager: StaticViewPager
    private lateinit var englishLevelRecyclerView: RecyclerView
    private var englishLevelItemAdapter: EnglishLevelItemAdapter? = null
    private lateinit var detailsRecyclerView: RecyclerView
    private var englishLevelDetailsItemAdapter: EnglishLevelDetailsItemAdapter? = null
    private lateinit var detailsTitleView: TextView

    /**
     * These keys and the action string are public so that callers and broadcast receivers can read
     * the extras this activity sends.
     */
    companion object {
        const val SELECTED_ENGLISH_LEVEL_EXTRA = "SELECTED_ENGLISH_LEVEL_EXTRA"
        const val CURRENT_ENGLISH_LEVEL_EXTRA = "CURRENT_ENGLISH_LEVEL_EXTRA"
        const val ACTION_SELECTED_ENGLISH_LEVEL_CHANGED = "ACTION_SELECTED_ENGLISH_LEVEL_CHANGED"
    }

    /**
     * initialize runs last so that any display call it makes finds the views and adapters already
     * assigned. Running it earlier would touch lateinit views before they are set and throw.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_english_level)
        EnglishLevelConfigurator.configure(this)
        configureView()
        interactor.initialize()
    }

    /**
     * The configurator calls this during onCreate. Until then, interactor and router are unset,
     * and reading them throws UninitializedPropertyAccessException.
     */
    internal fun configure(interactor: EnglishLevelInteractorInput, router: EnglishLevelRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        // The close button and Finish both ask the interactor to close instead of calling finish()
        // here, so closing always goes through the interactor and then back to close().
        findViewById<ImageButton>(R.id.closeButton).setOnClickListener {
            interactor.requestToClose()
        }
        nextButton = findViewById(R.id.nextButton)
        nextButton.setOnClickListener {
            nextButton.performHapticFeedback()
            interactor.applySelectedEnglishLevel()
        }
        finishButton = findViewById(R.id.finishButton)
        finishButton.setOnClickListener {
            finishButton.performHapticFeedback()
            interactor.requestToClose()
        }
        mainPager = findViewById(R.id.mainPager)

        //EnglishLevelItem adapter
        englishLevelItemAdapter = EnglishLevelItemAdapter { item ->
            interactor.selectEnglishLevel(item.englishLevel)
        }
        // The spacer gap is 16dp converted to pixels for the screen density, so it looks the same
        // size on every screen.
        englishLevelRecyclerView = findViewById(R.id.englishLevelRecyclerView)
        englishLevelRecyclerView.layoutManager = LinearLayoutManager(this)
        englishLevelRecyclerView.addItemDecoration(
            RecyclerViewSpacerItemDecoration(
                UIHelper.dip2px(
                    this,
                    16f
                )
            )
        )
        englishLevelRecyclerView.adapter = englishLevelItemAdapter

        //EnglishLevelDetails adapter
        detailsTitleView = findViewById(R.id.detailsTitleView)
        englishLevelDetailsItemAdapter = EnglishLevelDetailsItemAdapter()
        detailsRecyclerView = findViewById(R.id.detailsRecyclerView)
        detailsRecyclerView.layoutManager = LinearLayoutManager(this)
        // Turning off the item animator stops the details list from running change animations when
        // its list is submitted.
        detailsRecyclerView.itemAnimator = null
        detailsRecyclerView.adapter = englishLevelDetailsItemAdapter
    }

    override fun close() {
        router.close()
    }

    /**
     * The safe call does nothing while the adapter is still null, which can only happen before
     * configureView has run.
     */
    override fun displayEnglishLevelItems(items: List<EnglishLevelItem>) {
        englishLevelItemAdapter?.submitList(items)
    }

    /**
     * Hides Next, moves the pager to page index 1, and fills in the title and detail rows. Finish
     * is set enabled only after 6300 ms, using a runnable posted to the button's message queue.
     */
    override fun displayDetailsScreen(englishLevelDetails: EnglishLevelDetails) {
        nextButton.visibility = View.GONE
        mainPager.currentItem = 1
        detailsTitleView.text = englishLevelDetails.getTitle(this)
        englishLevelDetailsItemAdapter?.submitList(englishLevelDetails.items)
        finishButton.postDelayed({
            finishButton.isEnabled = true
        }, 6300)
    }

    /**
     * This only stores the result, so the caller receives RESULT_OK with the level when the
     * activity closes. The putExtra overload means EnglishLevel must be Serializable or
     * Parcelable.
     */
    override fun displayActivityResult(selectedEnglishLevel: EnglishLevel) {
        val data = Intent()
        data.putExtra(SELECTED_ENGLISH_LEVEL_EXTRA, selectedEnglishLevel)
        setResult(Activity.RESULT_OK, data)
    }

    /**
     * Only receivers in this app that registered with LocalBroadcastManager for this action
     * receive it. It uses the same extra key as the activity result.
     */
    override fun displayEnglishLevelChangedBroadcast(selectedEnglishLevel: EnglishLevel) {
        val intent = Intent(ACTION_SELECTED_ENGLISH_LEVEL_CHANGED)
        intent.putExtra(SELECTED_ENGLISH_LEVEL_EXTRA, selectedEnglishLevel)

        val broadcastManager = LocalBroadcastManager.getInstance(this)
        broadcastManager.sendBroadcast(intent)
    }
}
