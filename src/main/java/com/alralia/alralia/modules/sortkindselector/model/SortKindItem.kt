/*
 * Holds one sort option and its selected flag, and writes it to and reads it from a Parcel in a
 * fixed field order.
 */
package com.alralia.alralia.modules.sortkindselector.model

import android.os.Parcel
import android.os.Parcelable

data class SortKindItem(
    val kind: SortKind,
    val isSelected: Boolean
) : Parcelable {

    /**
     * Fields are read in the order they were written. An unreadable kind falls back to
     * CREATED_DESC, and any nonzero byte means selected.
     */
    constructor(parcel: Parcel) : this(
        (parcel.readSerializable() as? SortKind) ?: SortKind.CREATED_DESC,
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeSerializable(kind)
        parcel.writeByte(if (isSelected) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SortKindItem> {
        override fun createFromParcel(parcel: Parcel): SortKindItem = SortKindItem(parcel)
        override fun newArray(size: Int): Array<SortKindItem?> = arrayOfNulls(size)
    }
}
