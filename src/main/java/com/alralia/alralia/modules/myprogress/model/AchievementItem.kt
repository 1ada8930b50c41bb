/*
 * Holds one achievement for the progress screen, built either from a network progress item or from
 * a Parcel. It passes between Android components through the Parcelable contract: writeToParcel
 * writes the fields and the Parcel constructor reads them back. The fraction getters turn the
 * stored counts into progress-bar ratios of totalAmount.
 */
package com.alralia.alralia.modules.myprogress.model

import android.os.Parcel
import android.os.Parcelable

import com.alralia.alralia.networking.model.achievements.AchievementsProgressDataItem

import kotlin.math.min

data class AchievementItem(
    val kind: AchievementKind = AchievementKind.LOSCAR_AWARDS,
    val state: AchievementState = AchievementState.LOCKED,
    var image: String = "",
    var bigImage: String = "",
    var shareImage: String = "",
    var currentAmount: Int = 0,
    var completedAmount: Int = 0,
    var inProgressAmount: Int = 0,
    val totalAmount: Int = 0,
    val level: Int = 0,
    val courseId: Int = -1,
    var isSeeMoreItem: Boolean = false
) : Parcelable {

    /**
     * An unknown type maps to LOSCAR_AWARDS. The single network image fills both image and
     * bigImage. state stays LOCKED, the completed and in-progress counts stay 0, and courseId
     * stays -1.
     */
    constructor(model: AchievementsProgressDataItem) : this(
        kind = AchievementKind.fromDbName(model.type),
        image = model.image ?: "",
        bigImage = model.image ?: "",
        shareImage = model.shareImage ?: "",
        currentAmount = model.progress,
        totalAmount = model.amount,
        level = model.level
    )

    /**
     * The reads must follow writeToParcel's write order exactly. kind and state go through
     * valueOf, which throws if the stored name is not a constant.
     */
    constructor(parcel: Parcel) : this(
        kind = AchievementKind.valueOf(parcel.readString() ?: ""),
        state = AchievementState.valueOf(parcel.readString() ?: ""),
        image = parcel.readString() ?: "",
        bigImage = parcel.readString() ?: "",
        shareImage = parcel.readString() ?: "",
        currentAmount = parcel.readInt(),
        completedAmount = parcel.readInt(),
        inProgressAmount = parcel.readInt(),
        totalAmount = parcel.readInt(),
        level = parcel.readInt(),
        courseId = parcel.readInt(),
        isSeeMoreItem = parcel.readByte() != 0.toByte()
    )

    /**
     * The result is not clamped: 3 of 4 gives 0.75, and 6 of 4 gives 1.5. A totalAmount of 0
     * yields NaN or Infinity, because the division is done in floats.
     */
    fun getProgress() = currentAmount.toFloat() / totalAmount

    /**
     * The result is capped at 1, so 6 completed of 4 gives 1.0. The next getter applies the same
     * cap to inProgressAmount.
     */
    fun getCompletedFraction() = min((completedAmount.toFloat() / totalAmount), 1f)

    fun getInProgressFraction() = min((inProgressAmount.toFloat() / totalAmount), 1f)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(kind.toString())
        parcel.writeString(state.toString())
        parcel.writeString(image)
        parcel.writeString(bigImage)
        parcel.writeString(shareImage)
        parcel.writeInt(currentAmount)
        parcel.writeInt(completedAmount)
        parcel.writeInt(inProgressAmount)
        parcel.writeInt(totalAmount)
        parcel.writeInt(level)
        parcel.writeInt(courseId)
        // The boolean is stored as a byte, and the Parcel constructor treats any nonzero byte as
        // true.
        parcel.writeByte(if (isSeeMoreItem) 1 else 0)
    }

    override fun describeContents() = 0

    /**
     * Android requires this CREATOR object to rebuild AchievementItem instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<AchievementItem> {
        override fun createFromParcel(parcel: Parcel) = AchievementItem(parcel)

        override fun newArray(size: Int) = arrayOfNulls<AchievementItem>(size)
    }
}
