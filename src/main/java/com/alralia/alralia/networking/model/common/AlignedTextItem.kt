/*
 * A word with start and end values that can be passed between Android components as a Parcelable.
 */
package com.alralia.alralia.networking.model.common

import android.os.Parcel
import android.os.Parcelable

data class AlignedTextItem(
    val start: Float,
    val end: Float,
    val word: String
) : Parcelable {
    /**
     * Reads the fields in the exact order writeToParcel writes them, and a null string becomes
     * empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readFloat(),
        parcel.readFloat(),
        parcel.readString() ?: ""
    )

    /**
     * Changing this write order without changing the Parcel constructor would mix up the fields.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(start)
        parcel.writeFloat(end)
        parcel.writeString(word)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<AlignedTextItem> {
        override fun createFromParcel(parcel: Parcel): AlignedTextItem =
            AlignedTextItem(parcel)

        override fun newArray(size: Int): Array<AlignedTextItem?> =
            arrayOfNulls(size)
    }
}
