/*
 * Carries feedback on a journey item between Android components as a Parcelable. It writes its
 * five fields to a Parcel and reads them back in the same order through the CREATOR companion.
 */
package com.alralia.alralia.modules.journey.model

import android.os.Parcel
import android.os.Parcelable

data class NewJourneyItemFeedback(
    val unitId: Int,
    val itemId: Int,
    val rate: Int,
    val currentGlobalPosition: Int,
    val episodeTips: Boolean
) : Parcelable {
    /**
     * Reads must follow the order in writeToParcel exactly. The Boolean travels as a byte, and any
     * nonzero value means true.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(unitId)
        parcel.writeInt(itemId)
        parcel.writeInt(rate)
        parcel.writeInt(currentGlobalPosition)
        parcel.writeByte(if (episodeTips) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NewJourneyItemFeedback> {
        override fun createFromParcel(parcel: Parcel): NewJourneyItemFeedback =
            NewJourneyItemFeedback(parcel)

        override fun newArray(size: Int): Array<NewJourneyItemFeedback?> =
            arrayOfNulls(size)
    }
}
