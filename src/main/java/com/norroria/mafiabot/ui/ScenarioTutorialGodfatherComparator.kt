/*
 * Wraps another role ordering and breaks its ties so mafia godfathers sort first: compare returns
 * the wrapped result when non-zero, otherwise it compares godfatherRank, which is 0 or 1.
 */
package com.norroria.mafiabot.ui

import com.norroria.mafiabot.data.ScenarioRole

import java.util.Comparator

import kotlin.comparisons.compareValues

internal class ScenarioTutorialGodfatherComparator(private val previous: Comparator<ScenarioRole>) : Comparator<ScenarioRole> {
    override fun compare(a: ScenarioRole, b: ScenarioRole): Int {
        val base = previous.compare(a, b)
        if (base != 0) return base
        return compareValues(godfatherRank(a), godfatherRank(b))
    }
    private fun godfatherRank(entry: ScenarioRole): Int {
        // The Latin spelling matches in any case; the two Persian spellings must match exactly,
        // and any non-mafia team ranks 1.
        val isMafiaGodfather = entry.role.team == "mafia" && (
            entry.role.title.contains("پدرخوانده") ||
            entry.role.title.contains("گادفادر") ||
            entry.role.title.contains("Godfather", ignoreCase = true)
        )
        return if (isMafiaGodfather) 0 else 1
    }
}
