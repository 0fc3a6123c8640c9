package com.norroria.mafiabot

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createComposeRule
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.printToString
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.norroria.mafiabot.server.BotServer
import org.json.JSONObject
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import java.net.HttpURLConnection
import java.net.URI

/**
 * Base of the app's tests: the server stand-in runs in-process on a free port with `mafiabot.api`
 * pointed at it, preferences live in a temporary folder, and the app is launched the way the host
 * launches it (MainActivity.onCreate, then its content with LocalContext).
 */
abstract class AppTest {
    @get:Rule val compose = createComposeRule()
    @get:Rule val tmp = TemporaryFolder()
    lateinit var server: BotServer
    lateinit var api: String

    @Before fun startServer() {
        server = BotServer(0)
        api = "http://127.0.0.1:${server.start()}/api"
        System.setProperty("mafiabot.api", api)
        System.setProperty("mafiabot.prefs.dir", tmp.root.path)
    }

    @After fun stopServer() {
        server.stop()
        System.clearProperty("mafiabot.pick.file")
    }

    fun launch(): MainActivity {
        val activity = MainActivity()
        activity.onCreate(null)
        compose.setContent { CompositionLocalProvider(LocalContext provides activity) { activity.content!!() } }
        return activity
    }

    /** Posts an action to the server stand-in as the Telegram bot (or a test) would. */
    fun post(action: String, body: JSONObject = JSONObject()): JSONObject {
        val conn = URI(api).toURL().openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.setRequestProperty("Content-Type", "application/json")
        conn.outputStream.use { it.write(body.put("action", action).toString().toByteArray()) }
        return JSONObject((if (conn.responseCode < 400) conn.inputStream else conn.errorStream).bufferedReader().readText())
    }

    /** Waits until a node whose text contains [text] shows, and returns the first. */
    fun waitFor(text: String, timeout: Long = 8000): SemanticsNodeInteraction {
        try {
            compose.waitUntil(timeout) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }
        } catch (e: ComposeTimeoutException) {
            throw AssertionError("'$text' not shown in:\n" + compose.onRoot(useUnmergedTree = true).printToString(), e)
        }
        return compose.onAllNodes(hasText(text, substring = true)).onFirst()
    }

    /** Clicks the first node showing [text], scrolled into view where it stands in a scrolling page. */
    fun click(text: String) {
        val node = waitFor(text)
        runCatching { node.performScrollTo() }
        node.performClick()
        compose.waitForIdle()
    }

    fun gone(text: String, timeout: Long = 8000) =
        compose.waitUntil(timeout) { compose.onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isEmpty() }
}
