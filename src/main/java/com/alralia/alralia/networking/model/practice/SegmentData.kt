/*
 * Holds one practice segment's timing, source and target subtitles, hidden and listen-and-speak
 * word lists, pronunciation and aligned text, and carries it between Android components as a
 * Parcelable. The Parcel constructor reads the fields in the same order that writeToParcel writes
 * them, with alignedText written and read last as a typed list. getHiddenWordsIndexes picks one of
 * the two word lists by practice mode and maps each listed word to character ranges in
 * subtitlesSource.
 */
package com.alralia.alralia.networking.model.practice

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.alralia.alralia.modules.practice.model.PracticeMode
import com.alralia.alralia.networking.model.common.AlignedTextItem
import java.util.Locale
import java.util.regex.Pattern

data class SegmentData(
    val id: Int,
    @SerializedName("start_time")
    val startTime: Int,
    @SerializedName("end_time")
    val endTime: Int,
    val recognition: Boolean,
    val position: Int,
    @SerializedName("subtitles_source")
    val subtitlesSource: String,
    @SerializedName("subtitles_audio")
    val subtitlesAudio: String?,
    @SerializedName("wizard_id")
    val wizardID: String?,
    @SerializedName("hidden_words")
    val hiddenWords: List<String>?,
    @SerializedName("listen_and_speak")
    val listenAndSpeak: List<String>?,
    @SerializedName("subtitles_target")
    val subtitlesTarget: String,
    val pronunciation: SegmentPronunciationData?,
    @SerializedName("aligned_text")
    var alignedText: List<AlignedTextItem>? = emptyList()
) : Parcelable {
    /**
     * Comma-joined listen-and-speak words, or an empty string when the list is null.
     */
    val listenAndSpeakString: String
        get() = listenAndSpeak?.joinToString(",") ?: ""

    val hiddenWordsString: String
        get() = hiddenWords?.joinToString(",") ?: ""

    /**
     * The read order must match writeToParcel exactly; a null subtitlesSource or subtitlesTarget
     * read back becomes an empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readByte() != 0.toByte(),
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.createStringArrayList(),
        parcel.readString() ?: "",
        parcel.readParcelable(SegmentPronunciationData::class.java.classLoader)
    ) {
        // alignedText is not passed to the primary constructor here, so it is read after the other
        // fields and replaces the default empty list.
        val items = ArrayList<AlignedTextItem>()
        parcel.readTypedList(items, AlignedTextItem.CREATOR)
        alignedText = items
    }

    // Returns the character ranges in subtitlesSource of the words to hide for the given mode
    fun getHiddenWordsIndexes(mode: PracticeMode): List<WordIndex>? {
        val indexes = arrayListOf<WordIndex>()
        // Any mode other than LISTEN_SPEAK uses hiddenWords; if the chosen list is null, the
        // method returns null.
        val wordsToSearch = if (mode == PracticeMode.LISTEN_SPEAK) listenAndSpeak else hiddenWords
        return wordsToSearch?.let { words ->
            val lowercaseSubtitles = subtitlesSource.lowercase(Locale.getDefault()).replace("\u2019".toRegex(), "'")
            // Splits on single spaces, so back-to-back spaces give empty tokens, and each empty
            // token still moves the offset on by one.
            val splitWords = " ".toRegex().split(lowercaseSubtitles).dropLastWhile { it.isEmpty() }.toTypedArray()
            for (string in words) {
                // The word may sit next to punctuation, so a token such as "like," still matches,
                // and its range then covers the punctuation too.
                val pattern = Pattern.compile("(\\W|^)(${Pattern.quote(string.trim { it <= ' ' })})(\\W|$)")
                var startIndex = 0
                for ((index, splitWord) in splitWords.withIndex()) {
                    if (pattern.matcher(splitWord).matches()) {
                        if (subtitlesSource.length > startIndex + splitWord.length) {
                            indexes.add(WordIndex(startIndex, startIndex + splitWord.length + 1))
                        } else if (subtitlesSource.length == startIndex + splitWord.length) {
                            // Reached when the token ends exactly at the end of the text with no
                            // leading space counted, as in the one-word segment "hi", which gives
                            // [0, 2).
                            indexes.add(WordIndex(startIndex, startIndex + splitWord.length))
                        }
                    }
                    // The first token moves the offset by its length only, so every later offset
                    // points at the space before its token.
                    startIndex += if (index == 0) splitWord.length else splitWord.length + 1
                }
            }

            return indexes
        }
    }

    /**
     * Writes the fields in the order the Parcel constructor reads them back.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeInt(startTime)
        parcel.writeInt(endTime)
        parcel.writeByte(if (recognition) 1 else 0)
        parcel.writeInt(position)
        parcel.writeString(subtitlesSource)
        parcel.writeString(subtitlesAudio)
        parcel.writeString(wizardID)
        parcel.writeStringList(hiddenWords)
        parcel.writeStringList(listenAndSpeak)
        parcel.writeString(subtitlesTarget)
        parcel.writeParcelable(pronunciation, flags)
        parcel.writeTypedList(alignedText)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<SegmentData> {
        override fun createFromParcel(parcel: Parcel): SegmentData = SegmentData(parcel)

        override fun newArray(size: Int): Array<SegmentData?> = arrayOfNulls(size)
    }
}
