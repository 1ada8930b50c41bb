package com.alralia.alralia.modules.languages.activity

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageButton

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.components.RecyclerViewSpacerItemDecoration
import com.alralia.alralia.extensions.performHapticFeedback
import com.alralia.alralia.helpers.UIHelper
import com.alralia.alralia.modules.firstlaunch.adapter.FirstLaunchListItemAdapter
import com.alralia.alralia.modules.firstlaunch.model.FirstLaunchListItem
import com.alralia.alralia.modules.languages.LanguagesConfigurator
import com.alralia.alralia.modules.languages.interactor.LanguagesInteractorInput
import com.alralia.alralia.modules.languages.router.LanguagesRouterInput

/**
 * Language choice. It opens with isFirstStart from the main router on the first start and from
 * settings later; applying the choice restarts the app so every screen picks the new locale up.
 */
class LanguagesActivity : LocalizedActivity(), LanguagesActivityInput {

    private lateinit var interactor: LanguagesInteractorInput
    private lateinit var router: LanguagesRouterInput

    private lateinit var loader: View
    private lateinit var closeButton: ImageButton
    private lateinit var applyButton: Button
    private lateinit var languagesRecyclerView: RecyclerView
    private lateinit var languagesAdapter: FirstLaunchListItemAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_languages)

        // configure fills the lateinit interactor and router, which the views' listeners and
        // initialize use.
        LanguagesConfigurator.configure(this)
        configureView()
        interactor.initialize(getUserLanguages())
    }

    fun configure(interactor: LanguagesInteractorInput, router: LanguagesRouterInput) {
        this.interactor = interactor
        this.router = router
    }

    private fun configureView() {
        loader = findViewById(R.id.loader)
        closeButton = findViewById(R.id.closeButton)
        closeButton.setOnClickListener { finish() }
        applyButton = findViewById(R.id.applyButton)
        applyButton.setOnClickListener {
            applyButton.performHapticFeedback()
            interactor.requestApply()
        }

        languagesRecyclerView = findViewById(R.id.languagesRecyclerView)
        languagesRecyclerView.layoutManager = LinearLayoutManager(this)
        languagesRecyclerView.addItemDecoration(RecyclerViewSpacerItemDecoration(UIHelper.dip2px(this, 12f)))
        // One row per language across the full width; a tap selects only that language.
        languagesAdapter = FirstLaunchListItemAdapter(itemsMatchParentWidth = true, multiselect = false) {
            interactor.chooseLanguage(it)
        }
        languagesRecyclerView.adapter = languagesAdapter
    }

    /**
     * The device's languages, most preferred first, as bare ISO codes ("pt-BR" gives "pt"). They
     * come from the system configuration, since this activity's own resources already carry the
     * app's chosen locale.
     */
    private fun getUserLanguages(): List<String> {
        val locales = Resources.getSystem().configuration.locales
        return (0 until locales.size())
            .map { locales[it].toLanguageTag().substringBefore('-') }
            .distinct()
    }

    override fun displayLanguages(languageList: List<FirstLaunchListItem>, isFirstStart: Boolean) {
        languagesAdapter.submitList(languageList)
        loader.visibility = View.GONE
        // On the first start a language has to be chosen, so the screen cannot be closed.
        closeButton.visibility = if (isFirstStart) View.GONE else View.VISIBLE
    }

    /**
     * The interactor has already stored the language, so the restarted screens read it while
     * attaching their context.
     */
    override fun finishActivity(language: String, isFirstStart: Boolean) {
        router.openMainActivity(isFirstStart)
    }
}
