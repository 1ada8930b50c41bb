/*
 * Holds a content category whose title localize can replace from titleLocalized, and parcels it.
 * Reads follow the write order. titleLocalized is not written, so an unparcelled copy gets an
 * empty map.
 */
package com.alralia.alralia.modules.contentfilter.model

import android.os.Parcel
import android.os.Parcelable

data class ContentCategory(
        val categoryId: String = "",
        val id: String = "",
        val image: String = "",
        val position: Int = 0,
        var title: String = "",
        val titleLocalized: MutableMap<String, String> = mutableMapOf<String, String>()
) : Parcelable {

	constructor(parcel: Parcel) : this(
			parcel.readString() ?: "",
			parcel.readString() ?: "",
			parcel.readString() ?: "",
			parcel.readInt(),
			parcel.readString() ?: ""
	)


	/**
	 * Overwrites title in place. With {"de" to "Tiere"}, "de" gives "Tiere", while a missing
	 * language keeps the current title.
	 */
	fun localize(language: String) {
		title = titleLocalized[language] ?: title
	}

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		parcel.writeString(categoryId)
		parcel.writeString(id)
		parcel.writeString(image)
		parcel.writeInt(position)
		parcel.writeString(title)
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<ContentCategory> {
		override fun createFromParcel(parcel: Parcel): ContentCategory {
			return ContentCategory(parcel)
		}

		override fun newArray(size: Int): Array<ContentCategory?> {
			return arrayOfNulls(size)
		}
	}
}
