/*
 * One inbox tip as shown in the list, keyed by tipId.
 */
package com.alralia.alralia.modules.inbox.model

data class InboxItem(
    val tipId : Int           = 0,
    var title : String        = "",
    var description : String  = "",
    var imageUrl : String     = "",
    var isViewed : Boolean     = false
)
