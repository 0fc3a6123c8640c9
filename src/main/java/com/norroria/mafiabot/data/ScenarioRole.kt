/*
 * Pairs one GameRole with a count, qty.
 */
package com.norroria.mafiabot.data

data class ScenarioRole(val role: GameRole, val qty: Int)
