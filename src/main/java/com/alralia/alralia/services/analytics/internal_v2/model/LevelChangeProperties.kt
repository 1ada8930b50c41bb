package com.alralia.alralia.services.analytics.internal_v2.model

import com.google.gson.annotations.SerializedName

/**
 * LevelChange properties.
 *
 * @property userLevel New user level.
 */
data class LevelChangeProperties(
    @SerializedName("user_level")
    val userLevel: String,
)
