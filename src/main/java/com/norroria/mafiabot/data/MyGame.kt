/*
 * Summarises one game by id, code, capacity, status, creation time and player count.
 */
package com.norroria.mafiabot.data

data class MyGame(
    val id: Int,
    val code: String,
    val capacity: Int,
    val status: String,
    val createdAt: String,
    val playerCount: Int
)
