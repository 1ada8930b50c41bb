/*
 * Describes one filter choice, a level or a category, and parcels it field by field. Its title and
 * image may each be a string or a resource id.
 */
package com.alralia.alralia.modules.contentfilter.model

import android.os.Parcel
import android.os.Parcelable

data class ContentFilter (val kind: ContentFilterKind, val id: String, val categoryId: String = "",
                          val titleText: String = "", val titleResId: Int = 0, val imageUrl: String = "", val imageResId: Int = 0): Parcelable {

    /**
     * Reads in exactly the order writeToParcel writes. A kind string that names no constant makes
     * valueOf throw.
     */
    constructor(parcel: Parcel) : this(
        ContentFilterKind.valueOf(parcel.readString() ?: ""),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readInt()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            // Writes the constant's name, which valueOf reads back in the Parcel constructor.
            writeString(kind.toString())
            writeString(id)
            writeString(categoryId)
            writeString(titleText)
            writeInt(titleResId)
            writeString(imageUrl)
            writeInt(imageResId)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ContentFilter> {
        override fun createFromParcel(parcel: Parcel): ContentFilter {
            return ContentFilter(parcel)
        }

        override fun newArray(size: Int): Array<ContentFilter?> {
            return arrayOfNulls(size)
        }
    }
}
