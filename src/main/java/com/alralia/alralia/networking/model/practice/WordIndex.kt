/*
 * Describes a span of word positions by start and end, parcelled as two ints in that order, and
 * lets a list of spans be collapsed into sorted, non-overlapping spans.
 */
package com.alralia.alralia.networking.model.practice

import android.os.Parcel
import android.os.Parcelable

data class WordIndex(var start: Int, var end: Int) : Parcelable {

    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt()
    ) {

    }

    /**
     * Containment counts equal bounds at both ends: 2..8 contains 3..8 and 2..8, but not 1..5.
     */
    fun contains(other: WordIndex): Boolean {
        return start <= other.start && end >= other.end
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(start)
        parcel.writeInt(end)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WordIndex> {
        override fun createFromParcel(parcel: Parcel): WordIndex {
            return WordIndex(parcel)
        }

        override fun newArray(size: Int): Array<WordIndex?> {
            return arrayOfNulls(size)
        }
    }

}

/** Sorts the indices by start and joins overlapping or touching ranges. */
val List<WordIndex>.merged: List<WordIndex>
    get() {
        if (isEmpty()) return listOf()
        val sortedByStart = this.sortedBy { it.start }
        val merged = mutableListOf<WordIndex>()
        var current = sortedByStart[0]

        for (i in 1 until size) {
            val next = sortedByStart[i]
            if (current.end >= next.start) {
                // Builds a new WordIndex instead of changing current, so the caller's list
                // elements stay as they were; e.g. 0..4 then 4..9 gives 0..9.
                current = WordIndex(current.start, maxOf(current.end, next.end))
            } else {
                merged.add(current)
                current = next
            }
        }

        merged.add(current)
        return merged
    }
