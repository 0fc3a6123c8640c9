/*
 * Tests historyBack and historyForward. Each moves index one step through a fixed history list,
 * sets screen to the entry there and raises jump, and at either end each leaves all state as it
 * was. The fixture starts at ABOUT, the last of four entries, at index 3.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class HistoryTest {
    private val history = mutableStateOf(listOf(Screen.HOME, Screen.SETTINGS_HOME, Screen.SUPERGOD_GAMES, Screen.ABOUT))
    private val index = mutableIntStateOf(3)
    private val screen = mutableStateOf(Screen.ABOUT)
    private val jump = mutableStateOf(false)
    private val deletionReturn = mutableStateOf(Screen.HOME)

    private fun back() = historyBack(screen, history, index, deletionReturn, jump)
    private fun forward() = historyForward(index, history, jump, screen)

    @Test fun backStepsOneEntryMarksTheJumpAndStopsAtTheFirst() {
        back()
        assertEquals(Screen.SUPERGOD_GAMES to 2, screen.value to index.intValue)
        assertTrue(jump.value)
        // Back into the game deletion list: its own back returns to the entry before it.
        assertEquals(Screen.SETTINGS_HOME, deletionReturn.value)
        back(); back()
        assertEquals(Screen.HOME to 0, screen.value to index.intValue)
        // jump is cleared by hand so the next back can show that, at index 0, it stays false.
        jump.value = false
        back()
        assertEquals(Screen.HOME to 0, screen.value to index.intValue)
        assertFalse(jump.value)
    }

    @Test fun forwardReturnsOneEntryAndStopsAtTheLast() {
        index.intValue = 1; screen.value = Screen.SETTINGS_HOME
        forward()
        assertEquals(Screen.SUPERGOD_GAMES to 2, screen.value to index.intValue)
        assertTrue(jump.value)
        forward(); jump.value = false
        forward()
        assertEquals(Screen.ABOUT to 3, screen.value to index.intValue)
        assertFalse(jump.value)
        // Moving through history never adds or drops entries.
        assertEquals(4, history.value.size)
    }
}
