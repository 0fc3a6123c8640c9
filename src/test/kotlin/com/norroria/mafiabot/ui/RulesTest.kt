/*
 * Unit tests for pure layout and ordering helpers: DesignMetrics, which scales x and maps y
 * through strips and gaps; the tutorial comparators that order a scenario's roles; and
 * GameDetailThenBy with GameDetailCompareByFirst for night options.
 */
package com.norroria.mafiabot.ui

import androidx.compose.ui.unit.dp
import com.norroria.mafiabot.data.GameRole
import com.norroria.mafiabot.data.NightOption
import com.norroria.mafiabot.data.ScenarioRole
import org.junit.Assert.assertEquals
import org.junit.Test

class RulesTest {
    @Test fun designMetricsMapXUniformlyAndYThroughStripsAndGaps() {
        val m = DesignMetrics(2.dp, listOf(DesignPart.Strip(0, 0, 100), DesignPart.Gap(0, 1f), DesignPart.Strip(0, 100, 300)),
            listOf(30.dp), 10.dp)
        // x is only scaled: 7 × 2 = 14.
        assertEquals(14.dp, m.x(7))
        // 50 lies in the first strip: 50 × 2 plus the 10 dp offset gives 110.
        assertEquals(110.dp, m.y(50))
        assertEquals(210.dp, m.y(100)) // the first strip reaching src wins
        // The end of the first strip (210), plus the gap's 30 dp × 1, plus (150 − 100) × 2 gives
        // 340.
        assertEquals(340.dp, m.y(150)) // after the first strip and the gap
        // 240 + (300 − 100) × 2 = 640, the end of the last strip.
        assertEquals(640.dp, m.y(900)) // below the last part clamps to the end
        val top = DesignMetrics(3.dp, listOf(DesignPart.Strip(0, 20, 40)), emptyList(), 0.dp)
        assertEquals(15.dp, top.y(25)) // a strip starting below 0 maps from its own top
        // Above the strip, y extends linearly: (10 − 20) × 3 = −30.
        assertEquals((-30).dp, top.y(10))
    }

    private fun sr(title: String, team: String) = ScenarioRole(GameRole(0, title, team, "", true), 1)

    @Test fun tutorialOrdersByTeamWithMafiaGodfatherFirst() {
        val roles = listOf(
            sr("x", "other"), sr("Mafia-cap", "Mafia"), sr("مستقل", "independent"), sr("دکتر", "city"),
            sr("Godfather-city", "city"), sr("ساکت‌کن", "mafia"), sr("شهروند", "citizen"), sr("t", "town"),
            sr("پدرخوانده", "mafia"), sr("the GODFATHER", "mafia"),
        )
        val sorted = roles.sortedWith(ScenarioTutorialGodfatherComparator(ScenarioTutorialTeamComparator())).map { it.role.title }
        // Only the lower-case team mafia counts, so Mafia-cap sorts last with the unknown teams,
        // keeping input order. The godfather title match ignores case, but a city role with that
        // title stays with the city. Then come city, citizen and town, then independent.
        assertEquals(listOf("پدرخوانده", "the GODFATHER", "ساکت‌کن", "دکتر", "Godfather-city", "شهروند", "t", "مستقل",
            "x", "Mafia-cap"), sorted)
    }

    private fun opt(id: Int, team: String, rank: Int) = NightOption(id, "p$id", "r", team, "", "other", 1, 0, nightRank = rank)

    @Test fun nightOptionsPutMafiaFirstThenByNightRank() {
        val opts = listOf(opt(1, "city", 3), opt(2, "mafia", 5), opt(3, "independent", 1), opt(4, "mafia", 2), opt(5, "city", 1))
        // Mafia first, then rising nightRank: 4 (rank 2) before 2 (rank 5), then 3 and 5 (both
        // rank 1) in input order, then 1.
        val sorted = opts.sortedWith(GameDetailThenBy(GameDetailCompareByFirst { it.roleTeam == "mafia" }) { it.nightRank })
        assertEquals(listOf(4, 2, 3, 5, 1), sorted.map { it.playerId })
        // Length ties are broken by the selector, and c maps to null, which sorts before a.
        val byLen = listOf("bb", "a", "c", "dd").sortedWith(GameDetailThenBy<String>({ a, b -> a.length - b.length }) {
            if (it == "c") null else it })
        assertEquals(listOf("c", "a", "bb", "dd"), byLen) // null selector values first
    }
}
