/*
 * Checks ApiClient against a running BotServer and against servers that give one fixed reply. It
 * covers scenario and role parsing, login results, how refusals, HTTP errors, non-JSON bodies and
 * unreachable hosts become failure messages, and the parsers' defaults for absent fields. Each
 * helper points the client at its server through the system property mafiabot.api, so the latest
 * helper call decides where the next request goes. Every server started is stopped in @After.
 */
package com.norroria.mafiabot.data

import com.norroria.mafiabot.server.BotServer
import com.sun.net.httpserver.HttpServer
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import java.net.InetSocketAddress
import java.net.ServerSocket

class ApiClientTest {
    private val stops = mutableListOf<() -> Unit>()
    @After fun stop() = stops.forEach { it() }

    private fun point(port: Int) = System.setProperty("mafiabot.api", "http://127.0.0.1:$port/api")

    /**
     * Port 0 takes a free port; the value start() returns is passed to point as the port.
     */
    private fun standIn() = BotServer(0).also { stops += it::stop }.start().also(::point)

    /** A tiny server that answers every call with [status] and [body]. */
    private fun fixed(status: Int, body: String) {
        // Binds a free loopback port; a backlog of 0 leaves the system default.
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/api") { ex ->
            ex.requestBody.readBytes()
            // The length sent is the body's UTF-8 byte count, not its character count.
            val b = body.toByteArray()
            ex.sendResponseHeaders(status, b.size.toLong()); ex.responseBody.use { it.write(b) }
        }
        s.start(); stops += { s.stop(0) }
        point(s.address.port)
    }

    private fun <T> failMsg(r: Result<T>): String? {
        assertTrue("expected failure, got $r", r.isFailure)
        // Returns the failure's message, which ApiClient fills with the user-facing text.
        return r.exceptionOrNull()!!.message
    }

    @Test fun callAgainstServerReturnsParsedResultAndRefusalCarriesCodeText() = runBlocking<Unit> {
        standIn()
        val sc = ApiClient.getActiveScenarios().getOrThrow().single()
        assertEquals("کلاسیک ۱۰ نفره", sc.name)
        assertEquals(10, sc.capacity)
        // 6 selected roles plus 4 automatic citizens make up the capacity of 10.
        assertEquals(6, sc.selectedRoles)
        assertEquals(4, sc.autoCitizens)
        assertEquals(6, sc.roles.size)
        val gf = sc.roles.first { it.role.title == "پدرخوانده" }
        assertEquals("mafia", gf.role.team)
        assertEquals(1, gf.qty)
        val gunsmith = sc.roles.first { it.role.title == "تفنگدار" }.role
        assertEquals("gun", gunsmith.actionKind)
        assertTrue(gunsmith.multiAct && gunsmith.hasNightAction)
        // multi is keyed by role id.
        assertEquals(mapOf(gunsmith.id to 2), sc.multi)
        assertTrue(sc.cfg.contains("mafia_shots"))

        assertTrue(ApiClient.settingsLogin(1000L, "admin1234").isSuccess)
        assertEquals(ApiClient.errorMessage("settings_login_invalid"), failMsg(ApiClient.settingsLogin(1000L, "wrong")))
        assertEquals(ApiClient.errorMessage("role_code_invalid"), failMsg(ApiClient.roleEditorLogin("nope")))
        // A valid role code returns the Telegram id it belongs to.
        assertEquals(1000L, ApiClient.roleEditorLogin("roles123").getOrThrow())
    }

    @Test fun httpErrorBadReplyAndUnreachableFailWithGenericText() = runBlocking<Unit> {
        val generic = ApiClient.errorMessage("")
        // A 500 fails with the generic text even though the body says ok true.
        fixed(500, """{"ok":true,"scenarios":[]}""")
        assertEquals(generic, failMsg(ApiClient.getActiveScenarios()))
        // A 503 whose body carries an error code gives that code's text, so the body's code wins
        // over the generic HTTP failure.
        fixed(503, """{"ok":false,"error":"game_not_found"}""")
        assertEquals(ApiClient.errorMessage("game_not_found"), failMsg(ApiClient.closeGame(1L, 1)))
        fixed(200, "<html>not json</html>")
        assertEquals(generic, failMsg(ApiClient.getAboutText()))
        // The port is freed as soon as it is bound, so connecting to it is refused.
        val port = ServerSocket(0).use { it.localPort }
        point(port)
        assertEquals(generic, failMsg(ApiClient.dayGuns(1L, 1)))
    }

    @Test fun absentOptionalFieldsTakeTheParsersDefaults() = runBlocking<Unit> {
        // A bare ok true means no guns and burn false.
        fixed(200, """{"ok":true}""")
        val (guns, burn) = ApiClient.dayGuns(1L, 1).getOrThrow()
        assertTrue(guns.isEmpty()); assertEquals(false, burn)
        assertTrue(ApiClient.gunBurn(1L, 1).getOrThrow().isEmpty())

        // Even with no ok field, the reply parses; the fields missing from the gun take the
        // defaults shown in the expected DayGun.
        fixed(200, """{"guns":[{"holder_id":4,"holder_name":"Ali"}],"burn":true}""")
        assertEquals(listOf(DayGun(4, "Ali", "جنگی", true, false, "", 1, 1)) to true, ApiClient.dayGuns(1L, 1).getOrThrow())

        fixed(200, """{"ok":true,"scenarios":[{"id":5,"name":"S","capacity":8,
            "roles":[{"role":{"id":1,"title":"T","team":"city"},"qty":2},{"role":{"id":2,"title":"U","team":"mafia"}}],
            "multi":{"1":3,"x":5}}]}""")
        val s = ApiClient.getActiveScenarios().getOrThrow().single()
        // selectedRoles is the sum of qty: 2, plus the default 1 for the role without qty.
        assertEquals(3, s.selectedRoles)
        // autoCitizens is not derived from capacity: when absent it is 0, not 8 − 3.
        assertEquals(0, s.autoCitizens)
        assertEquals(listOf(2, 1), s.roles.map { it.qty })
        // The non-numeric key x is dropped from multi.
        assertEquals(mapOf(1 to 3), s.multi)
        assertTrue(s.active); assertEquals("", s.cfg); assertEquals("", s.imageUrl)
        assertEquals(GameRole(1, "T", "city", "", true), s.roles[0].role)
    }

    @Test fun errorMessageKnownCodeVsUnknownCode() {
        val generic = ApiClient.errorMessage("")
        assertEquals("بازی پیدا نشد.", ApiClient.errorMessage("game_not_found"))
        assertEquals(ApiClient.errorMessage("invalid_extra"), ApiClient.errorMessage("extra_required"))
        assertNotEquals(generic, ApiClient.errorMessage("invalid_extra"))
        // An unknown code gives the generic text, and so does a known code in different letter
        // case.
        assertEquals("خطا در ارتباط با سرور.", ApiClient.errorMessage("no_such_code"))
        assertEquals(generic, ApiClient.errorMessage("Game_Not_Found"))
    }
}
