/*
 * One day of streak data, read from JSON by Gson and passed between Android components as a
 * Parcelable; the parcel constructor must read the fields in the same order that writeToParcel
 * writes them.
 */
package com.alralia.alralia.networking.model.streak

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StreakData(
    val date: String,
    val state: String,
    @SerializedName("is_freeze")
    val isFreeze: Boolean = false
) : Parcelable {
    /**
     * A null date or state reads back as an empty string, and any nonzero byte means isFreeze is
     * true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(date)
        parcel.writeString(state)
        parcel.writeByte(if (isFreeze) 1.toByte() else 0.toByte())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StreakData> {
        override fun createFromParcel(parcel: Parcel): StreakData {
            return StreakData(parcel)
        }

        override fun newArray(size: Int): Array<StreakData?> {
            return arrayOfNulls(size)
        }
    }
}
