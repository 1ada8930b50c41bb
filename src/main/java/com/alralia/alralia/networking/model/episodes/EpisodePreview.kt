/*
 * Lets one episode row, with its nested progress, travel in a Parcel. writeToParcel and the Parcel
 * constructor, reached via CREATOR, handle the seven fields in the same order.
 */
package com.alralia.alralia.networking.model.episodes

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * One row of a course's episode list; progress is null until the user starts the episode.
 * duration is in seconds.
 */
data class EpisodePreview(
    val id: Int,
    val name: String,
    val cover: String?,
    val duration: Float,
    val available: Boolean,
    @SerializedName("tips_count")
    val tipsCount: Int,
    val progress: EpisodePreviewProgress?
) : Parcelable {
    /**
     * A null name becomes an empty string and cover may stay null. Progress is rebuilt through
     * EpisodePreviewProgress's CREATOR, or left null when null was written.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readFloat(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readParcelable(EpisodePreviewProgress::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(cover)
        parcel.writeFloat(duration)
        // available is stored as a single byte, 1 for true and 0 for false. The constructor reads
        // any nonzero byte as true.
        parcel.writeByte(if (available) 1 else 0)
        parcel.writeInt(tipsCount)
        parcel.writeParcelable(progress, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<EpisodePreview> {
        override fun createFromParcel(parcel: Parcel): EpisodePreview = EpisodePreview(parcel)
        override fun newArray(size: Int): Array<EpisodePreview?> = arrayOfNulls(size)
    }
}
