/*
 * Returns the element after the first occurrence of currentElement, or null when it is absent or
 * last.
 */
package com.alralia.alralia.extensions

fun <T> Collection<T>.getNextElement(
    currentElement: T,
): T? {
    val currentIndex: Int = indexOf(currentElement)
    return if (currentIndex == -1 || currentIndex == size - 1) {
        null
    } else {
        elementAt(currentIndex + 1)
    }
}
