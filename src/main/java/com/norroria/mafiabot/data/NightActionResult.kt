package com.norroria.mafiabot.data

/** Terugkoppeling op één nachtactie; [checkTeam] bevat een eventuele onderzoeks-uitslag. */
data class NightActionResult(val slot: Int, val checkTeam: String?)
