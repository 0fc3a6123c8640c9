// Stands in for the Telegram Mafia bot's game server (the app's server cannot be had here).
// A plain HTTP server on the JDK's com.sun.net.httpserver with org.json, state in memory:
//   POST /api    a JSON object = the payload plus "action"; answers a JSON object with "ok": true
//                and the fields ApiClient reads, or {"ok": false, "error": CODE} with a code that
//                ApiClient.errorMessage knows.
//   GET  /img/N  the images it was sent (base64), at the image_url it answered.
// Beside the app's actions it takes one the app never sends, as the bot would on a Telegram join:
//   {"action": "bot_join", "code": "123456", "name": "Sara", "telegram_id": 555 (optional)}
//   adds the player to the waiting game with that code (status "full" once capacity is reached)
//   and answers {"ok": true, "game_id", "status", "players": [...]}.
// Start: main() on the port of system property mafiabot.port (default 8080); tests use
// BotServer(0).start(), which returns the bound port. Starting data: StartingData.kt.
package com.norroria.mafiabot.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress

/** A refusal; the client shows errorMessage(code). */
class ApiError(val code: String) : Exception(code)

internal fun fail(code: String): Nothing = throw ApiError(code)

internal typealias Action = (JSONObject) -> JSONObject

class BotServer(private val port: Int = 0) {
    val state = ServerState()
    private val actions: Map<String, Action> = state.adminActions() + state.gameActions() + state.nightActions()
    private var http: HttpServer? = null

    /** Starts listening on 127.0.0.1 and returns the bound port. */
    fun start(): Int {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
        s.createContext("/api") { answer(it) }
        s.createContext("/img/") { image(it) }
        s.start()
        http = s
        state.baseUrl = "http://127.0.0.1:${s.address.port}"
        return s.address.port
    }

    fun stop() {
        http?.stop(0)
        http = null
    }

    private fun answer(ex: HttpExchange) {
        val reply = try {
            if (ex.requestMethod != "POST") fail("server_error")
            val p = JSONObject(ex.requestBody.readBytes().toString(Charsets.UTF_8))
            val act = actions[p.optString("action")] ?: fail("unknown_action")
            synchronized(state) { act(p) }.put("ok", true)
        } catch (e: ApiError) {
            JSONObject().put("ok", false).put("error", e.code)
        } catch (e: Exception) {
            e.printStackTrace()
            JSONObject().put("ok", false).put("error", "server_error")
        }
        send(ex, 200, "application/json; charset=utf-8", reply.toString().toByteArray())
    }

    private fun image(ex: HttpExchange) {
        val img = synchronized(state) { state.images[ex.requestURI.path.removePrefix("/img/")] }
        if (img == null) send(ex, 404, "text/plain", "not found".toByteArray())
        else send(ex, 200, img.first, img.second)
    }

    private fun send(ex: HttpExchange, status: Int, type: String, body: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }
}

fun main() {
    val port = BotServer(System.getProperty("mafiabot.port", "8080").toInt()).start()
    println("Mafia bot server stand-in listening: http://127.0.0.1:$port/api")
}
