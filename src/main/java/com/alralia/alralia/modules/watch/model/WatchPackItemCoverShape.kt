/*
 * Cover shapes an item or video can show, chosen by parseItemCoverShape.
 */
package com.alralia.alralia.modules.watch.model

enum class WatchPackItemCoverShape(){
    ROUND,
    SQUARE
}
