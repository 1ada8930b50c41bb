/*
 * Holds one transcription symbol with its audio, watch video id, optional video and image covers
 * and optional example. Gson annotations map the snake_case JSON keys onto these fields, and
 * Parcelable support lets the element pass between Android components.
 */
package com.alralia.alralia.networking.model.pronunciation

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class TranscriptionElement(
    val symb: String,
    val audio: String,
    @SerializedName("watch_video_id") val watchVideoId: Int,
    @SerializedName("watch_video_cover") val watchVideoCover: String?,
    @SerializedName("watch_image_cover") val watchImageCover: String?,
    val example: String?,
) : Parcelable {

    /**
     * Reads fields in exactly the order writeToParcel writes them: symb, audio, watchVideoId, the
     * two covers, then example. Changing the order on only one side shifts every later field.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(symb)
        parcel.writeString(audio)
        parcel.writeInt(watchVideoId)
        parcel.writeString(watchVideoCover)
        parcel.writeString(watchImageCover)
        parcel.writeString(example)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TranscriptionElement> {
        override fun createFromParcel(parcel: Parcel): TranscriptionElement {
            return TranscriptionElement(parcel)
        }

        override fun newArray(size: Int): Array<TranscriptionElement?> {
            return arrayOfNulls(size)
        }
    }
}
