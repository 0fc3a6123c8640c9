package com.norroria.mafiabot.data

/** The ad slots and the global show mode ("random" when the server sends none). */
data class AdsResult(val ads: List<AdConfig>, val mode: String) {
    val adsMode: String get() = mode
}
