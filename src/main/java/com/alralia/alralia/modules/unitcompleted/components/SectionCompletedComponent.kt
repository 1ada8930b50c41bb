/*
 * Fills a card for a completed section from one SectionData: its image, its name, its lesson count
 * and a color scheme. Every color, background and glow comes from JourneySectionResourcesHelper
 * keyed by sectionNumber, so that number alone decides how the card looks.
 */
package com.alralia.alralia.modules.unitcompleted.components

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.alralia.alralia.R
import com.alralia.alralia.modules.journey.model.JourneySectionResourcesHelper
import com.alralia.alralia.modules.unitcompleted.model.SectionData
import com.alralia.alralia.networking.DownloadImageTask

class SectionCompletedComponent @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val sectionDataContainer: View
    private val sectionGlowView: ImageView
    private val sectionCompletedView: View
    private val sectionNameView: TextView
    private val sectionImageView: ImageView
    private val lessonsCountView: TextView

    init {
        // Inflating into this view has to come before the lookups below, which search the inflated
        // children.
        LayoutInflater.from(context).inflate(R.layout.section_completed_component, this)
        sectionDataContainer = findViewById(R.id.sectionDataContainer)
        sectionGlowView = findViewById(R.id.sectionGlowView)
        sectionCompletedView = findViewById(R.id.sectionCompletedView)
        sectionNameView = findViewById(R.id.sectionNameView)
        sectionImageView = findViewById(R.id.sectionImageView)
        lessonsCountView = findViewById(R.id.lessonsCountView)
    }

    fun setData(sectionData: SectionData) {
        // The section image is loaded from sectionImage through DownloadImageTask straight into
        // sectionImageView.
        DownloadImageTask(sectionImageView).execute(sectionData.sectionImage)
        sectionNameView.text = sectionData.sectionName
        sectionNameView.setTextColor(context.getColor(JourneySectionResourcesHelper.getColorResource(sectionData.sectionNumber)))
        // sectionLessons is both the plural quantity and the number shown. So 1 picks the
        // quantity-one form with "1" in it, and 12 picks the form that matches 12.
        lessonsCountView.text = resources.getQuantityString(
            R.plurals.common_plural_lessons,
            sectionData.sectionLessons,
            sectionData.sectionLessons
        )
        sectionDataContainer.setBackgroundResource(
            JourneySectionResourcesHelper.getSectionBackgroundResource(
                sectionData.sectionNumber
            )
        )
        sectionGlowView.setImageResource(
            JourneySectionResourcesHelper.getSectionCompletedGlowResource(
                sectionData.sectionNumber
            )
        )
        // The color resource used for the name text also tints the completed marker, so the two
        // always match for a given section.
        sectionCompletedView.backgroundTintList = ContextCompat.getColorStateList(
            context,
            JourneySectionResourcesHelper.getColorResource(sectionData.sectionNumber)
        )
    }
}
