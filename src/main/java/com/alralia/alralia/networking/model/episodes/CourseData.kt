/*
 * Carries a course, with its benefits and episode previews, in a Parcel so it can be passed
 * between screens. writeToParcel writes fifteen fields in declaration order, with the two nested
 * lists going through writeTypedList. The Parcel constructor, reached via CREATOR, reads them back
 * in the same order. Benefit and EpisodePreview each read and write their own fields, so both of
 * them must stay consistent for the lists to round-trip.
 */
package com.alralia.alralia.networking.model.episodes

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * A course with its episode list. nextEpisodePosition indexes episodes (the one to watch next).
 * The image fields are URLs and any of them may be null.
 */
data class CourseData(
    val id: Int,
    val title: String,
    val description: String,
    @SerializedName("english_level")
    val englishLevel: String?,
    @SerializedName("course_title_image_190_80")
    val courseTitleImage_190_80: String?,
    @SerializedName("overview_cover_image_375_280")
    val overviewCoverImage_375_280: String?,
    @SerializedName("overview_title_image_280_120")
    val overviewTitleImage_280_120: String?,
    @SerializedName("share_image")
    val shareImage: String?,
    @SerializedName("course_stats_phrasal_verbs")
    val courseStatsPhrasalVerbs: Int,
    @SerializedName("course_stats_advanced_vocabulary")
    val courseStatsAdvancedVocabulary: Int,
    @SerializedName("course_stats_slang")
    val courseStatsSlang: Int,
    @SerializedName("course_stats_idioms")
    val courseStatsIdioms: Int,
    val benefits: List<Benefit>,
    val episodes: List<EpisodePreview>,
    @SerializedName("next_episode_position")
    val nextEpisodePosition: Int
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them. Null strings that are non-null here
     * become empty, and missing lists empty lists.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.createTypedArrayList(Benefit.CREATOR) ?: emptyList(),
        parcel.createTypedArrayList(EpisodePreview.CREATOR) ?: emptyList(),
        parcel.readInt()
    )

    /**
     * A field added to the class must be written here and read in the Parcel constructor at the
     * same position. A mismatch shifts every later read.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeString(englishLevel)
        parcel.writeString(courseTitleImage_190_80)
        parcel.writeString(overviewCoverImage_375_280)
        parcel.writeString(overviewTitleImage_280_120)
        parcel.writeString(shareImage)
        parcel.writeInt(courseStatsPhrasalVerbs)
        parcel.writeInt(courseStatsAdvancedVocabulary)
        parcel.writeInt(courseStatsSlang)
        parcel.writeInt(courseStatsIdioms)
        // writeTypedList stores the list's size and then each item through that item's own
        // writeToParcel. createTypedArrayList reverses this with the item's CREATOR.
        parcel.writeTypedList(benefits)
        parcel.writeTypedList(episodes)
        // nextEpisodePosition is written after both lists, so the reader reaches it only once both
        // lists have been consumed. For example, with 3 episodes and a position of 1, episodes[1]
        // is the one to watch next.
        parcel.writeInt(nextEpisodePosition)
    }

    /**
     * A value of 0 tells Android that no field holds a file descriptor.
     */
    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<CourseData> {
        override fun createFromParcel(parcel: Parcel): CourseData = CourseData(parcel)
        override fun newArray(size: Int): Array<CourseData?> = arrayOfNulls(size)
    }
}
