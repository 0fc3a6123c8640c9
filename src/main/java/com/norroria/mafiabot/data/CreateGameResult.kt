package com.norroria.mafiabot.data

/** A game just created on the server: its id, join code, capacity and role counts. */
data class CreateGameResult(
    val gameId: Int,
    val code: String,
    val capacity: Int,
    val selectedRoles: Int,
    val autoCitizens: Int,
    val gameToken: String,
)
