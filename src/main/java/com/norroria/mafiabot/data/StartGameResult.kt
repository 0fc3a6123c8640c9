package com.norroria.mafiabot.data

// Resultaat van het starten van een spel: de opstelling en of er eerst
// een bevestiging nodig is.
data class StartGameResult(
    val players: List<GamePlayer>,
    val needsConfirmation: Boolean,
)
