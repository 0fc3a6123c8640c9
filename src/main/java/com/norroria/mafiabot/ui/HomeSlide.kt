package com.norroria.mafiabot.ui

// A slide on the home screen: the local invitation or a remote image.
internal sealed interface HomeSlide {
    /**
     * A data object has one instance, with a readable toString.
     */
    data object Invite : HomeSlide
    data class Remote(val imageUrl: String) : HomeSlide
}
