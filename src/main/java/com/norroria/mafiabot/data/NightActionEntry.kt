/*
 * Records one night action: actor, role title, slot, action type and target, with keys kept beside
 * display names.
 */
package com.norroria.mafiabot.data

data class NightActionEntry(
    val actorKey: String,
    val actorName: String,
    val roleTitle: String,
    val actionSlot: Int,
    val actionType: String,
    val targetKey: String,
    val targetName: String
)
