/*
 * Runs a started ten-player game on the game screen and checks the UI against game_state on the
 * server. game() builds the server state with direct god actions, and open() then reaches the same
 * game through My Games. g adds the god's ID and the current gid to every body and fails the test
 * on any refusal, so game() must run before g, player, phase or open. The later tests render
 * VoteHost or SpeechTimerHost alone with in-memory state, or call loadNightPreview directly, to
 * check vote tallying, timer bounds and how preview errors are reported.
 */
package com.norroria.mafiabot

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.*
import com.norroria.mafiabot.data.GamePlayer
import com.norroria.mafiabot.data.GameStateResult
import com.norroria.mafiabot.data.Prefs
import com.norroria.mafiabot.ui.SpeechTimerHost
import com.norroria.mafiabot.ui.VoteHost
import com.norroria.mafiabot.ui.faDigits
import com.norroria.mafiabot.ui.loadNightPreview
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** A started game run on the game screen from the role reveal to its end, checked on screen and on the server stand-in. */
class GameDetailTest : AppTest() {
    /**
     * The same ID is stored in Prefs by open(), so the app and the direct posts act as one god.
     */
    private val god = 777L
    /**
     * Both gid and ids are set by game(). Until then, g sends game 0 and on(i) fails.
     */
    private var gid = 0
    private var ids = listOf<Int>()
    private val names = listOf("Ali", "Bita", "Cyrus", "Dara", "Elham", "Farid", "Gita", "Hadi", "Iman", "Jaleh")

    /** An action of the god on the game; a refusal fails the test. */
    private fun g(action: String, body: JSONObject = JSONObject()) =
        post(action, body.put("telegram_id", god).put("game_id", gid)).also { assertTrue(it.toString(), it.getBoolean("ok")) }
    private fun on(i: Int) = JSONObject().put("player_id", ids[i])
    /**
     * Fetches game_state again on every call. Index i assumes the players array keeps the seat
     * order from start_game.
     */
    private fun player(i: Int) = g("game_state").getJSONArray("players").getJSONObject(i)
    private fun phase() = g("game_state").optString("phase")
    private fun until(ok: () -> Boolean) = compose.waitUntil(8000, ok)
    private fun count(text: String) = compose.onAllNodes(hasText(text, true)).fetchSemanticsNodes().size
    /**
     * Formats minutes and zero-padded seconds in Persian digits. For example, 60 becomes 1:00 and
     * 9 becomes 0:09, with the padding done before faDigits.
     */
    private fun clock(s: Int) = "${faDigits(s / 60)}:${faDigits((s % 60).toString().padStart(2, '0'))}"

    /** Clicks the first clickable node showing [text] inside a dialog. */
    private fun pick(text: String) {
        // Restricted to nodes inside a dialog, so the same text on the page behind it is never
        // clicked.
        val m = hasText(text, true) and hasClickAction() and hasAnyAncestor(isDialog())
        until { compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodes(m).onFirst().apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForIdle()
    }

    /**
     * A started 10-player scenario game with names typed by hand; seats: 0 godfather, 1 plain mafia, 2 doctor,
     * 3 detective, 4 gunsmith, 5-9 citizens. Without [to], all but seat 0 have seen their roles; with [to]
     * ("night"/"day") the night has begun, and with [gun] the gunsmith gave seat 6 a war gun in it.
     */
    private fun game(to: String? = null, gun: Boolean = false) {
        val sc = post("active_scenarios").getJSONArray("scenarios").getJSONObject(0).getInt("id")
        gid = post("create_game", JSONObject().put("telegram_id", god).put("scenario_id", sc)).getInt("game_id")
        g("set_manual_players", JSONObject().put("names", JSONArray(names)))
        val ps = g("start_game").getJSONArray("players")
        ids = List(10) { ps.getJSONObject(it).getInt("id") }
        val rs = post("active_roles").getJSONArray("roles")
        val role = List(rs.length()) { rs.getJSONObject(it) }.associate { it.getString("title") to it.getInt("id") }
        val seats = listOf("پدرخوانده", "مافیای ساده", "دکتر", "کارآگاه", "تفنگدار")
        // Seats 5 to 9 have no title in seats, so getOrNull yields null and they are sent role_id
        // 0.
        ids.indices.forEach { i -> g("set_prepared_role", on(i).put("role_id", seats.getOrNull(i)?.let { role[it] } ?: 0)) }
        g("confirm_prepared_game")
        // Two reveal steps leave a seat at revealed 2. Without to, seat 0 stays unseen so the
        // long-press test can reveal it. With to, every seat is seen before begin_cycle.
        ids.indices.forEach { i -> repeat(if (to == null && i == 0) 0 else 2) { g("reveal_step", on(i)) } }
        if (to == null) return
        g("begin_cycle")
        // The gunsmith at seat 4 gives seat 6 a gun, with extra carrying the war-gun kind.
        if (gun) g("night_action", JSONObject().put("actor_player_id", ids[4]).put("target_player_id", ids[6]).put("extra", "جنگی"))
        // An empty killed list ends the night with nobody out, so the day starts with all ten
        // alive.
        if (to == "day") g("resolve_night", JSONObject().put("killed_player_ids", JSONArray()))
    }

    /** Opens the game from My Games as the god who took the hand-typed-names entry, so he controls it. */
    private fun open() {
        // A throwaway MainActivity is enough as the Context here. The ID has to be stored before
        // launch so the app acts as this god.
        Prefs.setTelegramId(MainActivity(), god)
        launch()
        click("شروع بازی"); click("ساخت بازی جدید"); click("ثبت دستی"); waitFor("کمتر")
        click("بازگشت"); click("بازگشت"); click("های من"); click("ورود به بازی")
        // The last player's name is used as the sign that the game screen has loaded.
        waitFor("Jaleh")
    }

    /**
     * The role shows while revealed is 1 and reaches 2 only after the confirm tap. Start is
     * allowed once all ten seats are seen.
     */
    @Test fun longPressShowsTheRoleThenStartBeginsTheNight() {
        game(); open()
        waitFor("روی نام بازیکن نگه دارید")
        waitFor("Ali").performTouchInput { longClick() }
        waitFor("گروه مافیا"); waitFor("پدرخوانده"); waitFor("رئیس مافیا")
        assertEquals(1, player(0).getInt("revealed"))
        click("متوجه شدم")
        until { count("دیده شد") == 10 }
        assertEquals(2, player(0).getInt("revealed"))
        click("شروع بازی")
        waitFor("جدول شب")
        assertEquals("night", phase())
    }

    /**
     * The mafia shot on seat 6 and the detective check on seat 0 are previewed before the night is
     * confirmed. Afterwards only seat 6 is out, leaving 9 alive.
     */
    @Test fun nightShotAndCheckArePreviewedAndTheConfirmedResultOpensTheDayWithTheVictimOut() {
        game("night"); open()
        click("شات مافیا"); pick("Gita"); pick("ثبت")
        waitFor("خروجی: Gita"); waitFor("شات مافیا: Gita")
        click("کارآگاه"); pick("Ali"); pick("ثبت")
        waitFor("نتیجه استعلام: مافیا"); pick("بستن")
        waitFor("کارآگاه (Dara): Ali (مافیا)")
        click("تأیید نتیجه شب")
        waitFor("هنوز اکشن ثبت نشده"); waitFor("دیشب Gita از بازی بیرون رفت.")
        pick("تأیید و شروع روز")
        waitFor("روز • روز"); waitFor("بیرون")
        assertEquals("day", phase())
        assertFalse(player(6).getBoolean("is_alive"))
        assertEquals(9, (0 until 10).count { player(it).getBoolean("is_alive") })
    }

    @Test fun dayVoteLeaderConfirmedGoesOutAndTheNightFollows() {
        game("day"); open()
        click("گیری")
        val plus = hasContentDescription("بیشتر") and hasAnyAncestor(isDialog())
        // Plus buttons follow seat order: two votes for seat 1 and one for seat 2 make seat 1 the
        // leader with 2.
        listOf(1, 1, 2).forEach { compose.onAllNodes(plus)[it].performClick(); compose.waitForIdle() }
        waitFor("Bita با ${faDigits(2)} رأی")
        pick("تأیید خروجی شهر: Bita")
        click("رفتن به شب")
        waitFor("آیا بازیکن Bita خروجی روز است؟")
        pick("تأیید و رفتن به شب")
        waitFor("جدول شب"); waitFor("بیرون")
        assertEquals("night", phase())
        assertFalse(player(1).getBoolean("is_alive"))
        assertTrue(player(2).getBoolean("is_alive"))
    }

    @Test fun dayGunShotPutsItsTargetOut() {
        game("day", gun = true); open()
        waitFor("Gita از تفنگدار تفنگ جنگی گرفت.")
        click("شلیک"); waitFor("شلیک Gita")
        // onLast picks the target in the shot dialog rather than seat 0's row on the page. A war
        // gun removes its target and leaves the shooter alive.
        compose.onAllNodes(hasText("Ali", true) and hasClickAction()).onLast().performScrollTo().performClick()
        waitFor("گان جنگی بود؛ Ali از بازی بیرون رفت."); click("OK")
        waitFor("شلیک به Ali"); waitFor("بیرون")
        assertFalse(player(0).getBoolean("is_alive"))
        assertTrue(player(6).getBoolean("is_alive"))
    }

    /**
     * The gun from game(gun = true) is never fired, so ending the day removes its holder at seat
     * 6.
     */
    @Test fun anUnusedWarGunBurnsItsHolderWhenTheDayEnds() {
        game("day", gun = true); open()
        waitFor("شلیک")
        click("رفتن به شب")
        waitFor("گان جنگی داشت و استفاده نکرد؛ گان در دستش سوخت")
        pick("تأیید و رفتن به شب")
        waitFor("جدول شب")
        assertEquals("night", phase())
        assertFalse(player(6).getBoolean("is_alive"))
    }

    @Test fun speechTimerKeepsDurationAndMutePerGameCountsDownAndEnds() {
        game("day"); open()
        click("تایمر")
        waitFor("آماده"); waitFor(clock(60))
        // Five 10-second decreases take the default of 60 down to 10, which is then stored per
        // game as duration_gid.
        repeat(5) { click("${faDigits(10)} ثانیه کمتر") }; waitFor(clock(10))
        click("صدا روشن"); waitFor("صدا خاموش")
        val prefs = File(tmp.root, "speech_timer.properties").readText()
        assertTrue(prefs, "duration_$gid=10" in prefs && "mute_$gid=true" in prefs)
        // Each virtual second costs ~60 drawn frames, so the shortest duration is counted, and the clock driven by hand.
        val closeTimer = { compose.onNode(hasText("بستن") and hasAnyAncestor(isDialog())).performClick() }
        compose.mainClock.autoAdvance = false
        // The timer keeps counting while its dialog is closed. 1100 ms in, the clock reads 0:09;
        // 9000 ms later it has passed zero and shows the end text.
        compose.onNode(hasText("شروع") and hasClickAction()).performClick(); closeTimer()
        compose.mainClock.advanceTimeBy(1100)
        // One frame is advanced so the reopened dialog draws before its text is checked.
        compose.onNode(hasText("تایمر") and hasClickAction()).performClick(); compose.mainClock.advanceTimeByFrame()
        compose.onNode(hasText(clock(9))).assertExists()
        compose.onNode(hasText("در حال شمارش")).assertExists()
        closeTimer()
        compose.mainClock.advanceTimeBy(9_000)
        compose.mainClock.autoAdvance = true
        click("تایمر")
        waitFor("زمان به پایان رسید"); waitFor(clock(0)); waitFor("شروع دوباره"); waitFor("صدا خاموش")
    }

    @Test fun endGameMenuShowsTheWinnerAndClosingReturnsToMyGames() {
        game("day"); open()
        click("اتمام بازی"); pick("برد مافیا")
        waitFor("برنده: مافیا"); waitFor("پایان بازی"); waitFor("پدرخوانده")
        val s = g("game_state")
        assertEquals("finished", s.getJSONObject("game").getString("status"))
        assertEquals("mafia", s.getString("winner"))
        click("بستن بازی")
        waitFor("وضعیت: پایان"); gone("برنده:")
    }

    /**
     * An UNDISPATCHED launch runs the preview up to its first suspension, so cancelAndJoin cancels
     * it while the request runs, and no error may be recorded. The gid + 1 game is not this god's,
     * so that preview is refused and reports exactly one error.
     */
    @Test fun aPreviewCancelledWhileItsRequestRunsIsNoErrorButARefusedOneIs() {
        game("night")
        val errors = mutableListOf<String>()
        suspend fun preview(id: Int) = loadNightPreview(god, GameStateResult(id, "", 10, "started", emptyList(), "night", 1, null),
            mutableStateListOf(), mutableStateOf(emptyList()), mutableStateOf(false)) { errors += it }
        runBlocking {
            launch(start = CoroutineStart.UNDISPATCHED) { preview(gid) }.cancelAndJoin()
            assertEquals(emptyList<String>(), errors)
            preview(gid + 1)
        }
        assertEquals(1, errors.size)
    }

    /**
     * Builds a day table with player IDs 1..n, names in order and the given alive flags.
     */
    private fun table(vararg alive: Boolean) = GameStateResult(1, "1", alive.size, "started",
        alive.mapIndexed { i, a -> GamePlayer(i + 1, 0, names[i], a, null, 2, null, null) }, "day", 1, null)

    /**
     * Player 4 is dead, so its 5 votes are ignored and players 1 and 2 tie at 2 with no confirm
     * button. The minus on row index 2 leaves player 3 absent from the map, at zero. The minus on
     * index 1 takes player 2 from 2 to 1, which makes player 1 the leader.
     */
    @Test fun voteTallyCountsOnlyTheLivingStopsAtZeroAndOffersNoEliminationOnATie() {
        val votes = mutableStateMapOf(1 to 2, 2 to 2, 4 to 5)
        val chosen = mutableStateListOf<Int>()
        val show = mutableStateOf(true)
        compose.setContent { VoteHost(table(true, true, true, false), votes, chosen, show) }
        waitFor("تساوی (${faDigits(2)} رأی): Ali، Bita")
        assertEquals(0, count("تأیید خروجی شهر"))
        listOf(2, 1).forEach { compose.onAllNodes(hasContentDescription("کمتر"))[it].performClick(); compose.waitForIdle() }
        waitFor("Ali با ${faDigits(2)} رأی")
        assertEquals(mapOf(1 to 2, 2 to 1, 4 to 5), votes.toMap())
        click("تأیید خروجی شهر: Ali")
        assertEquals(listOf(1), chosen.toList())
        assertFalse(show.value)
    }

    /**
     * Starting at 170, two increases stop at 180. From 20, two decreases stop at 10, stored as
     * duration_1 because the table is game 1. While running, an increase leaves the duration
     * unchanged.
     */
    @Test fun speechDurationIsHeldWithin10To180AndFixedWhileRunning() {
        val prefs = Context().getSharedPreferences("speech_timer", Context.MODE_PRIVATE)
        val d = mutableIntStateOf(170)
        val running = mutableStateOf(false)
        compose.setContent { SpeechTimerHost(d, mutableIntStateOf(170), running, mutableStateOf(false), prefs, table(true), mutableStateOf(true)) }
        repeat(2) { click("${faDigits(10)} ثانیه بیشتر") }
        waitFor(clock(180)); assertEquals(180, d.intValue)
        compose.runOnIdle { d.intValue = 20 }
        repeat(2) { click("${faDigits(10)} ثانیه کمتر") }
        waitFor(clock(10)); assertEquals(10, prefs.getInt("duration_1", 0))
        compose.runOnIdle { running.value = true }
        click("${faDigits(10)} ثانیه بیشتر")
        assertEquals(10, d.intValue)
    }
}
