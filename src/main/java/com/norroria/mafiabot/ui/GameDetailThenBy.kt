package com.norroria.mafiabot.ui

// مقایسهٔ ثانویه با selector، وقتی مقایسهٔ قبلی برابر باشد.
class GameDetailThenBy<T>(private val previous: Comparator<T>, private val selector: (T) -> Comparable<*>?) : Comparator<T> {
    /**
     * Selector values must be mutually comparable for the cast to hold; null values sort before
     * non-null ones.
     */
    @Suppress("UNCHECKED_CAST")
    override fun compare(a: T, b: T): Int = previous.compare(a, b).let { if (it != 0) it
        else compareValues(selector(a) as Comparable<Any>?, selector(b) as Comparable<Any>?) }
}
