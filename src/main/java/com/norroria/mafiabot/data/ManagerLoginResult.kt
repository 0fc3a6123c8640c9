/*
 * Wraps a single boolean, isSuperGod, as the result of a manager login.
 */
package com.norroria.mafiabot.data

data class ManagerLoginResult(
    val isSuperGod: Boolean
)
