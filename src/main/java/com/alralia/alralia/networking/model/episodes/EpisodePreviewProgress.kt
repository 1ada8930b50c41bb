package com.alralia.alralia.networking.model.episodes

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.alralia.alralia.networking.model.practice.SegmentProgress

/**
 * A user's progress in one episode. A null quality means that step was never done;
 * segmentsProgress holds the recorded phrases and may be absent.
 */
data class EpisodePreviewProgress(
    @SerializedName("training_quality")
    val trainingQuality: Float?,
    @SerializedName("pronunciation_quality")
    val pronunciationQuality: Float?,
    @SerializedName("oscar_quality")
    val oscarQuality: Float?,
    @SerializedName("tips_passed")
    val tipsPassed: Int,
    @SerializedName("segments_progress")
    val segmentsProgress: List<SegmentProgress>?
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them; writeValue lets null qualities
     * round-trip.
     */
    constructor(parcel: Parcel) : this(
        parcel.readValue(Float::class.java.classLoader) as? Float,
        parcel.readValue(Float::class.java.classLoader) as? Float,
        parcel.readValue(Float::class.java.classLoader) as? Float,
        parcel.readInt(),
        parcel.createTypedArrayList(SegmentProgress.CREATOR)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(trainingQuality)
        parcel.writeValue(pronunciationQuality)
        parcel.writeValue(oscarQuality)
        parcel.writeInt(tipsPassed)
        parcel.writeTypedList(segmentsProgress)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<EpisodePreviewProgress> {
        override fun createFromParcel(parcel: Parcel): EpisodePreviewProgress =
            EpisodePreviewProgress(parcel)

        override fun newArray(size: Int): Array<EpisodePreviewProgress?> = arrayOfNulls(size)
    }
}
