/*
 * Goal reached within a streak, parceled field by field in a fixed order that the parcel
 * constructor reads back.
 */
package com.alralia.alralia.networking.model.streak

import android.os.Parcel
import android.os.Parcelable

data class StreaksReachedGoal(
    val goal: Int,
    val type: String,
    val count: Int,
    val id: Int?
) : Parcelable {
    /**
     * id is read with readValue so a written null comes back as null, and a non-Int value also
     * becomes null through the safe cast.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readValue(Int::class.java.classLoader) as? Int
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(goal)
        parcel.writeString(type)
        parcel.writeInt(count)
        // writeValue records the value's type with it, which lets a null id be stored.
        parcel.writeValue(id)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StreaksReachedGoal> {
        override fun createFromParcel(parcel: Parcel): StreaksReachedGoal {
            return StreaksReachedGoal(parcel)
        }

        override fun newArray(size: Int): Array<StreaksReachedGoal?> {
            return arrayOfNulls(size)
        }
    }
}
