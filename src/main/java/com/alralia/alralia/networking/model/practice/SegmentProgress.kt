/*
 * Carries one segment's practice result with snake_case JSON keys mapped by Gson, and turns it
 * into an Android Parcel and back through the CREATOR companion.
 */
package com.alralia.alralia.networking.model.practice

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class SegmentProgress(
    @SerializedName("segment_id")
    val segmentId: Int,
    var file: String?,
    @SerializedName("recognized_text")
    var recognizedText: String,
    val quality: Float
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them. A null recognized text becomes an empty
     * string, while file may stay null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString() ?: "",
        parcel.readFloat()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(segmentId)
        parcel.writeString(file)
        parcel.writeString(recognizedText)
        parcel.writeFloat(quality)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SegmentProgress> {
        override fun createFromParcel(parcel: Parcel): SegmentProgress {
            return SegmentProgress(parcel)
        }

        override fun newArray(size: Int): Array<SegmentProgress?> {
            return arrayOfNulls(size)
        }
    }

}
