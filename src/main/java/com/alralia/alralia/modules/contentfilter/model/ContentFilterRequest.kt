/*
 * Pairs a filter kind with an optional list of categories and parcels both. Each category goes
 * through its own writeToParcel, so its titleLocalized is lost.
 */
package com.alralia.alralia.modules.contentfilter.model

import android.os.Parcel
import android.os.Parcelable

@Suppress("DEPRECATION")
data class ContentFilterRequest(
    val kind: ContentFilterKind,
    val categories: List<ContentCategory>?) : Parcelable {

    constructor(parcel: Parcel) : this(
        ContentFilterKind.valueOf(parcel.readString() ?: ""),
        parcel.createTypedArrayList(ContentCategory.CREATOR)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(kind.toString())
            writeTypedList(categories)
        }
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ContentFilterRequest> {
        override fun createFromParcel(parcel: Parcel): ContentFilterRequest {
            return ContentFilterRequest(parcel)
        }

        override fun newArray(size: Int): Array<ContentFilterRequest?> {
            return arrayOfNulls(size)
        }
    }
}
