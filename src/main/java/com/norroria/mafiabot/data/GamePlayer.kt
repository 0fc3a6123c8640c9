/*
 * Immutable player record; death day, role title, team and description are nullable, description
 * defaulting to null.
 */
package com.norroria.mafiabot.data

data class GamePlayer(
    val id: Int,
    val telegramId: Long,
    val displayName: String,
    val isAlive: Boolean,
    val eliminatedDay: Int?,
    val revealed: Int,
    val roleTitle: String?,
    val roleTeam: String?,
    val roleDescription: String? = null,
)
