/*
 * Same shape as HowDidYouFindAndAgeResponse.Item, except that selected is nullable here.
 */
package com.alralia.alralia.networking.model.firstlaunch

class HowsItem(
    val id: Int,
    val title: String,
    val position: Int,
    val image: String?,
    val published: Boolean,
    val selected: Boolean?
)
