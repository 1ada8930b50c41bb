package com.alralia.alralia.helpers

object StringRandomizer {
    /**
     * One entry of the array picked at random; an empty array gives an empty string.
     */
    fun getRandom(strings: Array<String>): String {
        return strings.randomOrNull() ?: ""
    }
}
