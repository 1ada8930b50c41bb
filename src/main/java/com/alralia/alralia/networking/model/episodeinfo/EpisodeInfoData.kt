/*
 * Lets an episode's info, parsed from JSON by Gson, travel between Android components in a Parcel.
 * writeToParcel writes the six fields in declaration order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order, so the two must change together.
 */
package com.alralia.alralia.networking.model.episodeinfo

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.alralia.alralia.networking.model.episodes.EpisodePreviewProgress

/**
 * One episode with its course and the user's progress; progress is null until the episode is
 * started.
 */
data class EpisodeInfoData(
    val id: Int,
    val name: String,
    @SerializedName("course_id")
    val courseId: Int,
    @SerializedName("course_title")
    val courseTitle: String,
    @SerializedName("tips_count")
    val tipsCount: Int,
    val progress: EpisodePreviewProgress?
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them. A null name or course title comes
     * back as an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readParcelable(EpisodePreviewProgress::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeInt(courseId)
        parcel.writeString(courseTitle)
        parcel.writeInt(tipsCount)
        // writeParcelable records a null progress as well, so an episode that has not been started
        // reads back with null progress.
        parcel.writeParcelable(progress, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<EpisodeInfoData> {
        override fun createFromParcel(parcel: Parcel): EpisodeInfoData = EpisodeInfoData(parcel)
        override fun newArray(size: Int): Array<EpisodeInfoData?> = arrayOfNulls(size)
    }
}
