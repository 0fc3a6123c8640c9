/*
 * Pairs a home banner image URL with an active flag, which defaults to false.
 */
package com.norroria.mafiabot.data

data class HomeBannerConfig(
    val imageUrl: String = "",
    val active: Boolean = false
)
