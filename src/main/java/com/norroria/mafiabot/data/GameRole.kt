/*
 * Immutable role definition; only the first five fields must be given, the rest default to no
 * night action, one action of kind "other", order 0.
 */
package com.norroria.mafiabot.data

data class GameRole(
    val id: Int,
    val title: String,
    val team: String,
    val description: String,
    val active: Boolean,
    val hasNightAction: Boolean = false,
    val multiAct: Boolean = false,
    val actionDescription: String = "",
    val actionCount: Int = 1,
    val actionKind: String = "other",
    val displayOrder: Int = 0,
    val imageUrl: String = "",
)
