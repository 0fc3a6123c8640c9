/*
 * Immutable value holding one reminder linked to a player by id.
 */
package com.norroria.mafiabot.data

data class DayReminder(
    val type: String,
    val playerId: Int,
    val text: String,
    val extra: String,
)
