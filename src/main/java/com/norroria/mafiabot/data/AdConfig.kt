package com.norroria.mafiabot.data

/** One ad slot: its caption and image, where it is shown (join, role, end, home) and its period. */
data class AdConfig(
    val slot: Int,
    val caption: String = "",
    val imageUrl: String = "",
    val active: Boolean = true,
    val atJoin: Boolean = false,
    val atRole: Boolean = true,
    val atEnd: Boolean = false,
    val atHome: Boolean = false,
    val startsAt: String = "",
    val endsAt: String = "",
)
