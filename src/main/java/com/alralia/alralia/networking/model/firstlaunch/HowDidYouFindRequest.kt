/*
 * Sends one integer under the how_you_find key, a single id rather than a list.
 */
package com.alralia.alralia.networking.model.firstlaunch

import com.google.gson.annotations.SerializedName

class HowDidYouFindRequest(
    @SerializedName("how_you_find")
    val howYouFind: Int
)
