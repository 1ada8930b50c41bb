/*
 * Shows one FAQ entry's name and description on a screen that opens and closes through a loop of
 * calls. onCreate inflates the layout, builds the collaborators, binds the views and then asks the
 * interactor to initialize. The interactor reports back through displayFaqItem or close. A close
 * request goes from the interactor to the presenter, then to this activity's close, then to the
 * router, which finishes the screen.
 */
package com.alralia.alralia.modules.faqitem.activity

import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import com.alralia.alralia.R
import com.alralia.alralia.components.LocalizedActivity
import com.alralia.alralia.extensions.isRtl
import com.alralia.alralia.modules.faqitem.FaqItemConfigurator
import com.alralia.alralia.modules.faqitem.interactor.FaqItemInteractorInput
import com.alralia.alralia.modules.faqitem.router.FaqItemRouterInput
import com.alralia.alralia.networking.model.faq.FaqItem
import com.r0adkll.slidr.Slidr

class FaqItemActivity : LocalizedActivity(), FaqItemActivityInput {

    // INTERACTOR
    private lateinit var interactor: FaqItemInteractorInput

    // ROUTER
    private lateinit var router: FaqItemRouterInput

    // CONFIG
    fun configure(interactor: FaqItemInteractorInput,
            router:FaqItemRouterInput) {
        // Both fields are lateinit, so configure must run before onCreate reaches configureView or
        // interactor.initialize, or reading them throws.
        this.interactor = interactor
        this.router = router
    }

    // VIEW
    private lateinit var titleTextView: TextView
    private lateinit var descriptionTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq_item)
        // Slidr is attached only when isRtl returns false for these resources.
        if (!resources.isRtl()) Slidr.attach(this)
        FaqItemConfigurator.configure(this)
        // Views are bound before initialize because displayFaqItem may be called from inside it,
        // and it needs both text views set.
        configureView()
        interactor.initialize()
    }

    /*******************************************************************
     CONFIGURE VIEW
     *******************************************************************/
    private fun configureView() {
        // Close Button
        val closeButton = findViewById<ImageButton>(R.id.closeButton)
        closeButton.setOnClickListener {
            interactor.close()
        }
        // Title and Description
        titleTextView = findViewById(R.id.titleTextView)
        descriptionTextView = findViewById(R.id.descriptionTextView)
    }

    companion object {
        const val FAQ_ITEM_EXTRA = "FAQ_ITEM_EXTRA"
    }

    override fun close() {
        router.close()
    }

    override fun displayFaqItem(item: FaqItem) {
        titleTextView.text = item.name
        descriptionTextView.text = item.description
    }
}
