package com.norroria.mafiabot.data

/** Eén speler in het nacht-menu, compleet met actie-beschrijving en beurten. */
data class NightOption(
    val playerId: Int,
    val displayName: String,
    val roleTitle: String,
    val roleTeam: String,
    val actionDescription: String,
    val actionKind: String,
    val slotsTotal: Int,
    val slotsUsed: Int,
    val multiAct: Boolean = false,
    val configured: Boolean = true,
    val disabled: Boolean = false,
    val canNightAct: Boolean = true,
    // Plaats in de nachtvolgorde.
    val nightRank: Int = -1,
    // Extra actie na het reguliere menu-item; "" = geen.
    val extraKind: String = "",
    val stolen: Boolean = false,
    // Keuzes voor [extraKind].
    val extraChoices: List<String> = emptyList(),
    // Hoe het doelwit-veld zich gedraagt; standaard "alive" (levende spelers).
    val targetMode: String = "alive",
)
