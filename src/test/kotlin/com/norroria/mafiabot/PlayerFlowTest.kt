/*
 * Walks a player or host through Home, the tutorials, the game hub, game creation, the lobby and
 * My games, and checks each outcome both on screen and in server.state. admin posts an action with
 * the admin Telegram id and pin and fails the test unless the reply has ok true, so ads, roles and
 * scenarios are seeded before launch(). Several helpers find controls by geometry rather than
 * text: plus takes the + button in a label's row, and capacity takes one of the two buttons beside
 * the lobby's count.
 */
package com.norroria.mafiabot

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.*
import com.norroria.mafiabot.data.Prefs
import com.norroria.mafiabot.ui.faDigits
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File
import kotlin.math.abs

/** The player's way from Home to a game's lobby, checked on the screen and on the server stand-in. */
class PlayerFlowTest : AppTest() {
    /**
     * Telegram id stored in Prefs before launch, so the app creates games as this user.
     */
    private val god = 555L
    private val state get() = server.state

    private fun admin(action: String, body: JSONObject) =
        post(action, body.put("telegram_id", 1000).put("pin", "admin1234")).also { assertTrue(it.toString(), it.getBoolean("ok")) }

    private fun nodes(m: SemanticsMatcher) = compose.onAllNodes(m).fetchSemanticsNodes()
    /**
     * Clicks by semantics node id, so a node picked by position is clicked even when other nodes
     * share its text or description.
     */
    private fun tap(n: SemanticsNode) { compose.onNode(SemanticsMatcher("#${n.id}") { it.id == n.id }).performClick(); compose.waitForIdle() }
    /**
     * Vertical centre, in root coordinates, of the first node with the text, scrolled into view
     * when possible, so rows on one screen can be compared.
     */
    private fun midY(text: String) = waitFor(text).apply { runCatching { performScrollTo() } }.fetchSemanticsNode().boundsInRoot.center.y

    /** Clicks the + step button on the row of [label]. */
    private fun plus(label: String) {
        val y = midY(label)
        // The + whose vertical span holds the label's centre belongs to that row; for a label at
        // y=420 with buttons spanning 400..440 and 480..520, the first is taken.
        tap(nodes(hasContentDescription("بیشتر")).first { y in it.boundsInRoot.top..it.boundsInRoot.bottom })
    }

    /** The lobby's capacity + (on the side of the code card) or −. */
    private fun capacity(add: Boolean) {
        val c = waitFor("جوین").fetchSemanticsNode().boundsInRoot.center
        val codeX = waitFor("کد بازی").fetchSemanticsNode().boundsInRoot.center.x
        // Of the clickable nodes on the count's row, the two nearest in x are the steppers; + lies
        // on the code card's side, so its x offset from the count has the same sign as the card's.
        // With the count at x=200, the card at 300 and buttons at 150 and 250, (250−200)·(300−200)
        // > 0 makes 250 the +.
        tap(nodes(hasClickAction()).filter { c.y in it.boundsInRoot.top..it.boundsInRoot.bottom }
            .sortedBy { abs(it.boundsInRoot.center.x - c.x) }.take(2)
            .first { ((it.boundsInRoot.center.x - c.x) * (codeX - c.x) > 0) == add })
    }

    /** Home → game hub → new game → [mode], with the Telegram id already kept. */
    private fun newGame(mode: String) {
        Prefs.setTelegramId(MainActivity(), god)
        launch()
        click("شروع بازی"); click("ساخت بازی جدید"); click(mode)
    }

    @Test fun homeShowsAnAdSavedForHomeAsASecondSlide() {
        // Seeds ad slot 1, flagged for Home, with an inline PNG image.
        admin("save_ad", JSONObject().put("slot", 1).put("at_home", true).put("image_mime", "image/png")
            .put("image_base64", "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII="))
        launch()
        val invite = hasContentDescription("دعوت")
        // The next-slide control is found by the label of its click action, not by visible text.
        val next = SemanticsMatcher("next slide") { it.config.getOrNull(SemanticsActions.OnClick)?.label == "اسلاید بعدی" }
        // Each tap turns to the next slide: the invitation gives way to the ad, then comes back.
        compose.waitUntil(8000) { nodes(invite).isEmpty().also { if (!it) tap(nodes(next).single()) } }
        // The condition taps again while it is still false, so the carousel is stepped until the
        // invitation is back, which shows that the slides wrap around.
        compose.waitUntil(8000) { nodes(invite).isNotEmpty().also { if (!it) tap(nodes(next).single()) } }
    }

    @Test fun tutorialDetailShowsRolesMafiaFirstGodfatherLeadingThenCityThenIndependent() {
        // Returns the new role's id, which the scenario's roles map uses as its keys.
        fun role(t: String, team: String) = admin("save_role", JSONObject().put("title", t).put("team", team)).getInt("role_id")
        val ind = role("جوکر", "independent"); val city = role("نگهبان", "city"); val gf = role("گادفادر نو", "mafia")
        // Roles are sent in the order independent, city, role 2, mafia, the reverse of the order
        // the screen should show.
        admin("save_scenario", JSONObject().put("name", "آزمون ترتیب").put("capacity", 6)
            .put("roles", JSONObject().put("$ind", 1).put("$city", 1).put("2", 1).put("$gf", 1)))
        val order = listOf("گادفادر نو", state.roles[2]!!.title, "نگهبان", "جوکر")
        // The stored scenario's own key order differs from the expected order, so a screen that
        // merely echoed storage order would fail the check below.
        assertNotEquals(order, state.scenarios.values.last().roles.keys.map { state.roles[it]!!.title })
        launch()
        click("آموزش سناریوها"); click("آزمون ترتیب")
        val ys = order.map { midY("$it ×") }
        // Each row's text ends in " ×" and its count; the y values equal their sorted copy only if
        // the rows run top to bottom in the expected order.
        assertEquals(ys.sorted(), ys)
    }

    @Test fun gameHubAsksForTheTelegramIdOnceAndKeepsIt() {
        // The activity is held in state and the content is keyed on it, so replacing the activity
        // rebuilds the whole composition, like a fresh start.
        val app = mutableStateOf(MainActivity().apply { onCreate(null) })
        compose.setContent { key(app.value) { CompositionLocalProvider(LocalContext provides app.value) { app.value.content!!() } } }
        click("شروع بازی"); click("ساخت بازی جدید")
        waitFor("آیدی عددی تلگرام")
        compose.onNode(hasSetTextAction()).performTextInput("4242")
        click("ادامه")
        waitFor("ورود با تلگرام")
        // The id must already be on disk in the prefs file under tmp.root, not only in memory.
        assertTrue(File(tmp.root, "mafiabot_prefs.properties").readText().contains("4242"))
        compose.runOnIdle { app.value = MainActivity().apply { onCreate(null) } }
        // After the restart, the hub shows the kept id in Persian digits.
        click("شروع بازی"); waitFor(faDigits("4242")); click("ساخت بازی جدید")
        waitFor("ورود با تلگرام")
        // hasText with substring true also matches partial text, so no node mentions the id
        // prompt.
        assertTrue(nodes(hasText("آیدی عددی تلگرام", true)).isEmpty())
    }

    @Test fun scenarioGameWithNamesTypedByHandIsCreatedWithThoseNamesAndStarts() {
        newGame("ثبت دستی")
        // With the count one below its start, the classic scenario warns that it is for 10
        // players; backing out twice and stepping up once gives a count it accepts.
        click("کمتر"); click("ادامه"); click("سناریوهای پیش"); click("کلاسیک")
        waitFor("این سناریو برای 10 پلیر"); click("OK")
        tap(nodes(hasContentDescription("بازگشت")).single()); click("بازگشت")
        click("بیشتر"); click("ادامه"); click("سناریوهای پیش"); click("کلاسیک")
        val names = listOf("Ali", "Bita", "Cyrus", "Dara", "Elham", "Farid", "Gita", "Hadi", "Iman", "Jaleh")
        val fields = compose.onAllNodes(hasSetTextAction())
        // Only nine names are typed, so continuing is refused with the fill-in-all-names message.
        names.dropLast(1).forEachIndexed { i, n -> fields[i].performScrollTo().performTextInput(n) }
        click("ادامه ("); waitFor("لطفاً نام همه بازیکنان"); click("OK")
        // The tenth name is typed with spaces around it; the check on g.players below expects it
        // without them.
        fields[9].performScrollTo().performTextInput(" ${names[9]} ")
        click("ادامه (")
        waitFor("بازیکنان دستی ثبت شدند"); waitFor("${faDigits(10)} / ${faDigits(10)}")
        names.forEach { waitFor(it) }
        val g = state.games.values.single()
        assertEquals(names, g.players.map { it.name })
        assertEquals("full", g.status)
        click("شافل نقش")
        // Waits on the server's game status because the start goes through a request.
        compose.waitUntil(8000) { g.status == "started" }
        assertTrue(g.players.all { it.role != null })
        gone("شافل نقش")
    }

    @Test fun customRolesGameSendsRolesMultiAndCfgThenFillsByTelegramJoins() {
        newGame("ورود با تلگرام")
        // From the starting 10, five steps down give 5, the capacity the lobby shows later.
        repeat(5) { click("کمتر") }
        click("ادامه"); click("سناریوهای دلخواه")
        listOf("پدرخوانده", "دکتر", "تفنگدار").forEach(::plus)
        // One step on each of the two settings; cfg below expects doctor_saves and gun_war at 2.
        plus("سیو در هر شب"); plus("تعداد تفنگ جنگی")
        // The screen's only toggle is switched on; cfg below expects gun_burn true.
        compose.onNode(isToggleable()).performScrollTo().performClick()
        click("ادامه"); waitFor("تنظیم اکت")
        // The + in the act dialog sets the gunsmith's multi count, which g.multi expects to be 2.
        compose.onNode(hasContentDescription("بیشتر") and hasAnyAncestor(isDialog())).performClick()
        click("تأیید و ادامه")
        waitFor("هنوز کسی وارد بازی نشده")
        val g = state.games.values.single()
        fun titles(m: Map<Int, Int>) = m.mapKeys { state.roles[it.key]!!.title }
        assertEquals(mapOf("پدرخوانده" to 1, "دکتر" to 1, "تفنگدار" to 1), titles(g.roles))
        assertEquals(mapOf("تفنگدار" to 2), titles(g.multi))
        val cfg = mapOf("doctor_saves" to 2, "doctor_self" to 1, "gun_war" to 2, "gun_fake" to 1, "gun_burn" to true)
        // similar compares JSON content whatever the key order, and the cfg text becomes the
        // failure message.
        assertTrue(g.cfg.toString(), JSONObject(cfg).similar(g.cfg))
        fun lobby(n: Int, cap: Int) = waitFor("${faDigits(n)} / ${faDigits(cap)}")
        waitFor(g.code); lobby(0, 5)
        capacity(add = true); lobby(0, 6); assertEquals(6, g.capacity)
        capacity(add = false); lobby(0, 5); assertEquals(5, g.capacity)
        val joiners = listOf("Sara", "Omid", "Nima", "Leila", "Reza")
        // Joins are posted straight to the server as bot_join calls, the way players arriving from
        // Telegram would join.
        joiners.forEach { assertTrue(post("bot_join", JSONObject().put("code", g.code).put("name", it)).getBoolean("ok")) }
        compose.mainClock.advanceTimeBy(3100) // the lobby polls the server every 3 s
        joiners.forEach { waitFor(it) }
        lobby(5, 5)
        click("شافل نقش")
        waitFor("ساخت بازی جدید")
        assertEquals("prepared", g.status)
        // The three chosen roles plus two plain citizens fill the five seats; both lists are
        // sorted so that only the multiset is compared.
        assertEquals(listOf("پدرخوانده", "دکتر", "تفنگدار", "شهروند ساده", "شهروند ساده").sorted(), g.players.map { it.role!!.title }.sorted())
    }

    @Test fun myGamesListsTheGodsGameAndClosesIt() {
        // The game is created through the API before launch, so My games has something to list.
        val code = post("create_game", JSONObject().put("telegram_id", god).put("capacity", 6)).getString("code")
        Prefs.setTelegramId(MainActivity(), god)
        launch()
        click("شروع بازی"); click("های من")
        waitFor(faDigits(code)); waitFor("در انتظار بازیکنان")
        click("بستن بازی")
        waitFor("پایان"); gone("بستن بازی")
        assertEquals("finished", state.games.values.single().status)
    }

    @Test fun playerCountStaysWithin5To30AndNameSlotsWithin1To30() {
        // Clicks the same node n times, scrolling first when possible, and waits for idle once at
        // the end.
        fun clickN(text: String, n: Int) = waitFor(text).let { b -> repeat(n) { runCatching { b.performScrollTo() }; b.performClick() }; compose.waitForIdle() }
        fun toSlots() { click("ادامه"); click("سناریوهای دلخواه"); plus("پدرخوانده"); click("ادامه") }
        newGame("ثبت دستی")
        // Six steps down from 10 would reach 4, so seeing 5 shows the lower bound holds.
        clickN("کمتر", 6)
        compose.onNode(hasText("${faDigits(5)} نفر")).assertExists()
        toSlots()
        // Five removals from five slots would leave none; one field left shows the lower bound of
        // 1.
        clickN("حذف آخرین", 5)
        waitFor("ادامه (${faDigits(1)} نفر)")
        assertEquals(1, nodes(hasSetTextAction()).size)
        tap(nodes(hasContentDescription("بازگشت")).single())
        // 26 steps up from 5 would reach 31, so seeing 30 shows the upper bound holds.
        clickN("بیشتر", 26)
        compose.onNode(hasText("${faDigits(30)} نفر")).assertExists()
        toSlots()
        // Adding a player at 30 still leaves 30 fields.
        click("افزودن بازیکن")
        waitFor("ادامه (${faDigits(30)} نفر)")
        assertEquals(30, nodes(hasSetTextAction()).size)
    }
}
