/*
 * Drives the app shell from Home: system back through an Escape input joined to the navigation
 * dispatcher, the lobby's back arrow, the history's previous, next and home buttons, and the error
 * dialog raised by a refused login. Only systemBackGoesToTheParentScreenThenHome uses
 * launchWithEscape, which builds the activity itself and registers escapeInput for the
 * composition's lifetime, so escape() has an effect only after it. The other tests start through
 * launch().
 */
package com.norroria.mafiabot

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.*
import androidx.navigationevent.NavigationEventInput
import androidx.navigationevent.compose.LocalNavigationEventDispatcherOwner
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.Prefs
import com.norroria.mafiabot.ui.Strings
import org.junit.Test

/** The shell: system back, history back, the global error dialog; driven from Home. */
class NavigationTest : AppTest() {
    /** What the desktop window's Escape input does (system back), joined to the app's back dispatcher. */
    private val escapeInput = object : NavigationEventInput() { fun escape() = dispatchOnBackCompleted() }

    private fun launchWithEscape() {
        // content is read with !!, so the test fails at once if onCreate left it null.
        val a = MainActivity().apply { onCreate(null) }
        compose.setContent {
            val d = LocalNavigationEventDispatcherOwner.current?.navigationEventDispatcher
            // Keyed on the dispatcher, the effect adds the input when one appears and removes it
            // on disposal, so no registration outlives the composition.
            DisposableEffect(d) { d?.addInput(escapeInput); onDispose { d?.removeInput(escapeInput) } }
            // LocalContext is pointed at the hand-made activity, so code inside content that reads
            // the context gets a.
            CompositionLocalProvider(LocalContext provides a) { a.content!!() }
        }
    }

    private fun escape() {
        // The back event is dispatched on the UI thread, and waitForIdle lets recomposition settle
        // before the next check.
        compose.runOnIdle { escapeInput.escape() }
        compose.waitForIdle()
    }

    private fun tap(t: String) {
        val m = hasText(t) and hasClickAction()
        // Waits up to 8 s because screens can fill in after a server reply; when several nodes
        // carry the text, the first is used.
        compose.waitUntil(8000) { compose.onAllNodes(m).fetchSemanticsNodes().isNotEmpty() }
        // performScrollTo throws for a node outside a scrollable container, so that failure is
        // swallowed and the click still happens.
        compose.onAllNodes(m).onFirst().apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForIdle()
    }

    /** Home → game hub → new game → Telegram entry → player count → game type. */
    private fun toGameType() {
        click("شروع بازی"); click("ساخت بازی جدید"); click("ورود با تلگرام"); click("ادامه")
        waitFor("سناریوهای دلخواه")
    }

    @Test fun systemBackGoesToTheParentScreenThenHome() {
        // A stored Telegram id lets the new-game flow skip the id prompt.
        Prefs.setTelegramId(MainActivity(), 555)
        launchWithEscape()
        toGameType()
        // Game type's parent is the entry mode (not the player count it was opened from).
        escape(); waitFor("ثبت دستی"); gone("سناریوهای دلخواه")
        escape(); waitFor("ساخت بازی جدید"); gone("ثبت دستی")
        escape(); waitFor("آموزش سناریوها"); gone("ساخت بازی جدید")
    }

    @Test fun lobbyBackStepsOneEntryBackInTheHistory() {
        Prefs.setTelegramId(MainActivity(), 555)
        launch()
        toGameType()
        click("سناریوهای پیش"); click("کلاسیک")
        waitFor("هنوز کسی وارد بازی نشده")
        compose.waitForIdle()
        // The first node with this content description is clicked, since more than one may carry
        // it.
        compose.onAllNodes(hasContentDescription("بازگشت")).onFirst().performClick()
        gone("هنوز کسی وارد بازی نشده")
        // History back returns to the preset list visited just before the lobby, not to the game
        // type screen above it.
        waitFor("کلاسیک"); gone("سناریوهای دلخواه")
    }

    @Test fun historyBackAndForwardMoveThroughTheVisitedPages() {
        launch()
        click("آموزش سناریوها"); click("کلاسیک")
        waitFor("پدرخوانده ×")
        tap("قبلی"); gone("پدرخوانده ×"); waitFor("آموزش سناریوها")
        tap("بعدی"); waitFor("پدرخوانده ×")
        tap("خانه"); waitFor("شروع بازی")
    }

    @Test fun serverErrorShowsInTheErrorDialogUntilOk() {
        launch()
        tap("تنظیمات"); tap("ورود با کد نقش‌ها")
        compose.onNode(hasSetTextAction() and hasText("آیدی عددی تلگرام")).performTextReplacement("1000")
        compose.onNode(hasSetTextAction() and hasText("کد نقش‌ها یا پین مدیر")).performTextReplacement("wrong")
        tap("ورود")
        // The expected text comes from ApiClient.errorMessage, so the test follows changes to the
        // message table.
        val msg = ApiClient.errorMessage("invalid_manager")
        waitFor(msg)
        compose.onNode(hasText(Strings.homeErrorTitle) and hasAnyAncestor(isDialog())).assertExists()
        tap("OK")
        gone(msg)
        waitFor("کد نقش‌ها یا پین مدیر")
    }
}
