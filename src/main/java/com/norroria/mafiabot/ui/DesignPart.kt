package com.norroria.mafiabot.ui

/**
 * One ordered part of a design's column: a [Strip] maps the source slice
 * [Strip.srcTop]..[Strip.srcBottom], a [Gap] is a flex region with its own
 * [Gap.weight].
 */
internal sealed interface DesignPart {
    /**
     * srcTop..srcBottom are source px. A src above srcTop gives a negative offset.
     */
    data class Strip(val res: Int, val srcTop: Int, val srcBottom: Int) : DesignPart
    /**
     * A Gap's height does not come from source px.
     */
    data class Gap(val res: Int, val weight: Float) : DesignPart
}
