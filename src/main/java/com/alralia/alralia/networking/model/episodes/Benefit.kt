/*
 * Lets a course benefit travel in a Parcel. writeToParcel writes the image and then the
 * description, and the Parcel constructor, used by CREATOR, reads them in that order.
 */
package com.alralia.alralia.networking.model.episodes

import android.os.Parcel
import android.os.Parcelable

/**
 * One row of a course's benefits: an image URL and its text.
 */
data class Benefit(
    val image: String?,
    val description: String
) : Parcelable {
    /**
     * A null description reads back as an empty string, while image may stay null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(image)
        parcel.writeString(description)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<Benefit> {
        override fun createFromParcel(parcel: Parcel): Benefit = Benefit(parcel)
        override fun newArray(size: Int): Array<Benefit?> = arrayOfNulls(size)
    }
}
