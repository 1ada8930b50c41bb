package com.alralia.alralia.networking.model.episodetips

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * The watch video offered after the last tip; id is what getWatchVideo loads next.
 */
data class TipsNextVideo(
    val id: Int,
    val name: String,
    @SerializedName("pack_title")
    val packTitle: String,
    @SerializedName("cover_image")
    val coverImage: String?
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them. A null name or pack title becomes an
     * empty string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.readString() ?: "",
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(id)
        parcel.writeString(name)
        parcel.writeString(packTitle)
        parcel.writeString(coverImage)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TipsNextVideo> {
        override fun createFromParcel(parcel: Parcel): TipsNextVideo = TipsNextVideo(parcel)
        override fun newArray(size: Int): Array<TipsNextVideo?> = arrayOfNulls(size)
    }
}
