package com.alralia.alralia.networking.model.practice

import android.os.Parcel
import android.os.Parcelable

/**
 * Data-class holding the pronunciation data of a segment
 *
 * @property id the segment ID
 * @property text the input text
 * @property transcription the phonetic transcription for the text
 */
data class SegmentPronunciationData(
    val id: Int,
    val text: String,
    val transcription: String
) : Parcelable {
    /**
     * Strings are read in the order written. A null value becomes "" so the non-null properties
     * always hold a string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    /**
     * The order must match the Parcel constructor: id, text, then transcription.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(text)
        parcel.writeString(transcription)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SegmentPronunciationData> {
        override fun createFromParcel(parcel: Parcel): SegmentPronunciationData {
            return SegmentPronunciationData(parcel)
        }

        override fun newArray(size: Int): Array<SegmentPronunciationData?> {
            return arrayOfNulls(size)
        }
    }

}
