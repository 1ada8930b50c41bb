/*
 * Holds a tip's id, name, duration, optional video and segment timeline, and lets it travel
 * through an Android Parcel, rebuilt via CREATOR.
 */
package com.alralia.alralia.networking.model.tips

import android.os.Parcel
import android.os.Parcelable
import com.alralia.alralia.networking.model.practice.SegmentData

data class TipData(
    val id: Int,
    val name: String,
    val duration: Float,
    val video: String?,
    val timeline: List<SegmentData>
) : Parcelable {
    /**
     * Reads fields in the order they were written; a null name becomes an empty string and a null
     * timeline an empty list.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readFloat(),
        parcel.readString(),
        parcel.createTypedArrayList(SegmentData.CREATOR) ?: emptyList()
    )

    /**
     * Keep this write order identical to the constructor's reads.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeFloat(duration)
        parcel.writeString(video)
        parcel.writeTypedList(timeline)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TipData> {
        override fun createFromParcel(parcel: Parcel): TipData = TipData(parcel)
        override fun newArray(size: Int): Array<TipData?> = arrayOfNulls(size)
    }
}
