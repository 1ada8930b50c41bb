/*
 * A difficulty level with its title, words, total count and learned count. It can be built from a
 * network offset item or restored from a Parcel so it can pass between Android components.
 */
package com.alralia.alralia.modules.wordsdifficulty.model

import android.os.Parcel
import android.os.Parcelable
import com.alralia.alralia.networking.model.words.WordsOffsetItem

data class WordsDifficultyItem(
    val id: Int,
    val title: String,
    val isCurrent: Boolean,
    val words: List<String>,
    val wordsCount: Int,
    val learned: Int
) : Parcelable {
    constructor(offset: WordsOffsetItem) : this(
        id = offset.id,
        title = offset.title,
        isCurrent = offset.isCurrent,
        words = offset.words,
        wordsCount = offset.wordsCount,
        learned = offset.learned
    )

    /**
     * Reads fields in exactly the order writeToParcel writes them. A null title becomes "" and a
     * null word list becomes empty.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readByte() != 0.toByte(),
        parcel.createStringArrayList() ?: emptyList(),
        parcel.readInt(),
        parcel.readInt()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(title)
        // isCurrent travels as a single byte, 1 or 0, and any nonzero byte reads back as true.
        parcel.writeByte(if (isCurrent) 1 else 0)
        parcel.writeStringList(words)
        parcel.writeInt(wordsCount)
        parcel.writeInt(learned)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<WordsDifficultyItem> {
        override fun createFromParcel(parcel: Parcel): WordsDifficultyItem {
            return WordsDifficultyItem(parcel)
        }

        override fun newArray(size: Int): Array<WordsDifficultyItem?> {
            return arrayOfNulls(size)
        }
    }
}
