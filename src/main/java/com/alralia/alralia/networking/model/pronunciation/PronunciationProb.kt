/*
 * Pairs a probability with a symbol and makes the pair Parcelable, so it can be written to and
 * rebuilt from a Parcel.
 */
package com.alralia.alralia.networking.model.pronunciation

import android.os.Parcel
import android.os.Parcelable

data class PronunciationProb(val prob: Double, val symb: String) : Parcelable {

    /**
     * Reads the fields in the same order that writeToParcel writes them, and turns a null symbol
     * into an empty string.
     */
    constructor(parcel: Parcel) : this(parcel.readDouble(), parcel.readString() ?: "")

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(prob)
        parcel.writeString(symb)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up the CREATOR name to rebuild instances and arrays from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<PronunciationProb> {
        override fun createFromParcel(parcel: Parcel): PronunciationProb {
            return PronunciationProb(parcel)
        }

        override fun newArray(size: Int): Array<PronunciationProb?> {
            return arrayOfNulls(size)
        }
    }
}
