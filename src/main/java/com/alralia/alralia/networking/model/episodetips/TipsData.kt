package com.alralia.alralia.networking.model.episodetips

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import com.alralia.alralia.networking.model.tips.TipData

/**
 * The tips of an episode, one tip, or a watch video (a single entry in tips). episodeName and
 * nextVideo may be null.
 */
data class TipsData(
    @SerializedName("episode_name")
    val episodeName: String?,
    val tips: List<TipData>,
    @SerializedName("next_video")
    val nextVideo: TipsNextVideo?
) : Parcelable {
    /**
     * Reads fields in the order writeToParcel writes them. A missing tips list becomes an empty
     * one.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.createTypedArrayList(TipData.CREATOR) ?: emptyList(),
        parcel.readParcelable(TipsNextVideo::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(episodeName)
        parcel.writeTypedList(tips)
        parcel.writeParcelable(nextVideo, flags)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<TipsData> {
        override fun createFromParcel(parcel: Parcel): TipsData = TipsData(parcel)
        override fun newArray(size: Int): Array<TipsData?> = arrayOfNulls(size)
    }
}
