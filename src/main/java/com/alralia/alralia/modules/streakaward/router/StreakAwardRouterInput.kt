/*
 * Navigation actions the streak award screen can ask its router for.
 */
package com.alralia.alralia.modules.streakaward.router

interface StreakAwardRouterInput {
    fun close()
    fun openUpdateModal()
}
