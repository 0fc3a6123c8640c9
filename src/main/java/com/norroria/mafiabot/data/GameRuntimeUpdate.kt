/*
 * Immutable bundle of a player list with nullable phase and winner.
 */
package com.norroria.mafiabot.data

data class GameRuntimeUpdate(
    val players: List<GamePlayer>,
    val phase: String?,
    val winner: String?,
)
