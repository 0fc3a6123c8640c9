package com.norroria.mafiabot.data

/** A gun handed out for the day: its holder, its type and how many shots are left. */
data class DayGun(
    val holderId: Int,
    val holderName: String,
    val type: String,
    val alive: Boolean,
    val used: Boolean,
    val usedOn: String,
    val shots: Int,
    val shotsLeft: Int,
)
