/*
 * Streak summary for the last week and a challenge, deserialized by Gson and made Parcelable so it
 * can be passed whole; writeToParcel and the parcel constructor handle the five fields in one
 * shared order, and the nested StreakData list and StreaksReachedGoal use their own parcel code.
 */
package com.alralia.alralia.networking.model.streak

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class StreakProgress(
    @SerializedName("last_week")
    val lastWeek: List<StreakData>,
    @SerializedName("current_streaks_count")
    val currentStreaksCount: Int,
    @SerializedName("challenge_streaks_progress")
    val challengeStreaksProgress: Int,
    @SerializedName("challenge_streaks_days")
    val challengeStreaksDays: List<Int>,
    @SerializedName("reached_goal")
    val reachedGoal: StreaksReachedGoal?
) : Parcelable {
    /**
     * A missing list or int array on read becomes an empty list, and a null reachedGoal stays
     * null.
     */
    constructor(parcel: Parcel) : this(
        parcel.createTypedArrayList(StreakData) ?: emptyList(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.createIntArray()?.toList() ?: emptyList(),
        parcel.readParcelable(StreaksReachedGoal::class.java.classLoader)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(lastWeek)
        parcel.writeInt(currentStreaksCount)
        parcel.writeInt(challengeStreaksProgress)
        // Converted to an IntArray because Parcel writes int arrays, not List<Int>.
        parcel.writeIntArray(challengeStreaksDays.toIntArray())
        parcel.writeParcelable(reachedGoal, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<StreakProgress> {
        override fun createFromParcel(parcel: Parcel): StreakProgress {
            return StreakProgress(parcel)
        }

        override fun newArray(size: Int): Array<StreakProgress?> {
            return arrayOfNulls(size)
        }
    }
}
