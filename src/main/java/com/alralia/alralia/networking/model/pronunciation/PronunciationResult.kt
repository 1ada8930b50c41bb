/*
 * Carries a word and its list of PronunciationProb entries between Android components as a
 * Parcelable. The Parcel constructor must read fields in the same order writeToParcel writes them:
 * word, then probs.
 */
package com.alralia.alralia.networking.model.pronunciation

import android.os.Parcel
import android.os.Parcelable

data class PronunciationResult(
    val word: String,
    val probs: List<PronunciationProb>
) : Parcelable {

    /**
     * A null string read back becomes an empty word, and a null list becomes an empty list, so a
     * round trip never yields nulls.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.createTypedArrayList(PronunciationProb.CREATOR)?.toList() ?: emptyList()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(word)
        parcel.writeTypedList(probs)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PronunciationResult> {
        override fun createFromParcel(parcel: Parcel): PronunciationResult {
            return PronunciationResult(parcel)
        }

        override fun newArray(size: Int): Array<PronunciationResult?> {
            return arrayOfNulls(size)
        }
    }
}
