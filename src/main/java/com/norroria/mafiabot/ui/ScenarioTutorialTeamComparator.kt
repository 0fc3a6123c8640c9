package com.norroria.mafiabot.ui

import com.norroria.mafiabot.data.ScenarioRole

import java.util.Comparator

import kotlin.comparisons.compareValues

// Orders roles by team: mafia first, then city/town/citizen, then independent, then anything else.
internal class ScenarioTutorialTeamComparator : Comparator<ScenarioRole> {
    override fun compare(a: ScenarioRole, b: ScenarioRole): Int = compareValues(teamRank(a.role.team), teamRank(b.role.team))
    /**
     * Team matching is exact and case-sensitive, so unknown strings like "Mafia" rank 3, after
     * every known team.
     */
    private fun teamRank(team: String): Int = when (team) { "mafia" -> 0; "city", "town", "citizen" -> 1; "independent" -> 2; else -> 3 }
}
