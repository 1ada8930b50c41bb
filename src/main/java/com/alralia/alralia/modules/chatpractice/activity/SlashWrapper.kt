/*
 * Encloses a string in slashes, so "kat" becomes "/kat/".
 */
package com.alralia.alralia.modules.chatpractice.activity

internal object SlashWrapper : (String) -> CharSequence {
    override fun invoke(it: String) = "/" + it + "/"
}
