/*
 * Carries one game's state: its code, capacity, status and player list.
 */
package com.norroria.mafiabot.data

/**
 * Phase, dayNo and winner are nullable; scenarioDescription defaults to null.
 */
data class GameStateResult(
    val gameId: Int,
    val code: String,
    val capacity: Int,
    val status: String,
    val players: List<GamePlayer>,
    val phase: String?,
    val dayNo: Int?,
    val winner: String?,
    val scenarioDescription: String? = null
)
