/*
 * Word-count option that can travel in a Bundle, written and read field by field through
 * Parcelable.
 */
package com.alralia.alralia.modules.words.model

import android.os.Parcel
import android.os.Parcelable

data class WordsCountItem(
    val count: Int,
    val selected: Boolean,
    val available: Boolean
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them: count as an int, then selected and
     * available as one byte each, where any nonzero byte means true. Changing one order without
     * the other corrupts the values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(count)
        parcel.writeByte(if (selected) 1 else 0)
        parcel.writeByte(if (available) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the companion named CREATOR to rebuild instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<WordsCountItem> {
        override fun createFromParcel(parcel: Parcel): WordsCountItem {
            return WordsCountItem(parcel)
        }

        override fun newArray(size: Int): Array<WordsCountItem?> {
            return arrayOfNulls(size)
        }
    }
}
