/*
 * Holds the section number, name, image and lesson count that the presenter receives.
 */
package com.alralia.alralia.modules.unitcompleted.model

data class SectionData(
    val sectionNumber: Int,
    val sectionName: String,
    val sectionImage: String,
    val sectionLessons: Int,
)
