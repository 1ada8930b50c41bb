package com.alralia.alralia.networking.model.faq

import android.os.Parcel
import android.os.Parcelable

data class FaqItem(
    val id: Int,
    val name: String,
    val description: String
) : Parcelable {
    /**
     * Reads id, name, then description, the order writeToParcel writes them. A null string
     * becomes an empty one.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(description)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<FaqItem> {
        override fun createFromParcel(parcel: Parcel): FaqItem = FaqItem(parcel)
        override fun newArray(size: Int): Array<FaqItem?> = arrayOfNulls(size)
    }
}
