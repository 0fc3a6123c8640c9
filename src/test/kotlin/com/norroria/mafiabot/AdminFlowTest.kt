/*
 * Drives the settings, role-code and admin screens from Home through the Compose test rule, and
 * after the on-screen steps checks what the in-process server holds by posting to it directly as
 * the super-admin. The private helpers build on AppTest's waitFor: they click only nodes that have
 * a click action, type into editable fields found by their label, and close result dialogs by
 * waiting for the message and tapping OK. Each test starts with launch(), so the settings() or
 * roles() login has to run before any screen that needs it. When the UI does not wait for a server
 * reply, the server is polled with until.
 */
package com.norroria.mafiabot

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import com.norroria.mafiabot.ui.faDigits
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.File

/** Settings, admin and editor screens, driven from Home; checks what they show and what the server then holds. */
class AdminFlowTest : AppTest() {
    /**
     * The same text is the about-editor button tapped in aboutTextSavedInTheEditorShowsInAbout, so
     * this marker and that button's label change together.
     */
    private val home = "ویرایش متن درباره ما" // shown on the settings home only

    /**
     * waitFor matches by substring and also accepts nodes that cannot be clicked, so a second wait
     * requires more than i clickable exact matches. Index i picks among duplicates: tap("حذف", 1)
     * deletes the second listed item. performScrollTo is wrapped in runCatching because nodes
     * outside a scrolling container cannot be scrolled to.
     */
    private fun tap(t: String, i: Int = 0) {
        waitFor(t)
        val m = hasText(t) and hasClickAction()
        compose.waitUntil(8000) { compose.onAllNodes(m).fetchSemanticsNodes().size > i }
        compose.onAllNodes(m)[i].apply { runCatching { performScrollTo() } }.performClick()
        compose.waitForIdle()
    }

    private fun type(label: String, v: String, i: Int = 0) {
        val m = hasSetTextAction() and hasText(label)
        compose.waitUntil(8000) { compose.onAllNodes(m).fetchSemanticsNodes().size > i }
        compose.onAllNodes(m)[i].apply { runCatching { performScrollTo() } }.performTextReplacement(v)
    }

    private fun ok(msg: String) { waitFor(msg); tap("OK") }
    /**
     * The back button is clicked without waiting, so it must already be on screen.
     */
    private fun back() { compose.onAllNodes(hasContentDescription("بازگشت")).onFirst().performClick(); compose.waitForIdle() }
    private fun until(c: () -> Boolean) = compose.waitUntil(8000, c)
    /**
     * The path is resolved against the working directory, so the tests must run from the module
     * root. AppTest.stopServer clears the property after each test.
     */
    private fun pickPng() = System.setProperty("mafiabot.pick.file", File("src/main/res/drawable/ad_invite.png").absolutePath)

    /** Asks the server as the super-admin. */
    private fun q(action: String, vararg kv: Pair<String, Any>) =
        post(action, JSONObject(mapOf("telegram_id" to 1000, "pin" to "admin1234") + kv))
    /**
     * Lists everything again on every call and returns the first object whose string field key
     * equals v, or null. assertNull after a rename or delete relies on that null.
     */
    private fun find(action: String, list: String, key: String, v: String) =
        q(action).getJSONArray(list).let { a -> (0 until a.length()).map { a.getJSONObject(it) }.firstOrNull { it.getString(key) == v } }
    private fun role(t: String) = find("list_roles", "roles", "title", t)
    private fun scen(n: String) = find("list_scenarios", "scenarios", "name", n)

    /**
     * Telegram ID 1000 and password admin1234 are the same credentials q sends, so the UI and the
     * direct queries act as one account.
     */
    private fun login(pw: String) { type("آیدی عددی تلگرام", "1000"); type("پسورد تنظیمات", pw); tap("ورود") }
    private fun settings() { launch(); tap("تنظیمات"); tap("ورود به پنل تنظیمات"); login("admin1234"); waitFor(home) }
    private fun roleLogin(code: String) { type("آیدی عددی تلگرام", "1000"); type("کد نقش‌ها یا پین مدیر", code); tap("ورود") }
    /**
     * The role code roles123 is what the server accepts until
     * changedRoleCodeOpensTheRoleHubAndTheOldOneNoLonger changes it within its own test.
     */
    private fun roles() { launch(); tap("تنظیمات"); tap("ورود با کد نقش‌ها"); roleLogin("roles123"); waitFor("مدیریت سناریوها") }

    /**
     * An unregistered recovery address is refused and the registered one gets a neutral reply.
     * Because type replaces field text, logging in again after back() works whatever the fields
     * still hold.
     */
    @Test fun settingsLoginRefusesWrongPasswordRecoversByEmailAndOpensWithTheRightOne() {
        launch(); tap("تنظیمات"); tap("ورود به پنل تنظیمات")
        login("wrong")
        waitFor("یوزرنیم یا پسورد اشتباه است")
        tap("پسورد را فراموش کرده‌ام")
        type("ایمیل بازیابی", "x@example.com"); tap("ارسال لینک تغییر پسورد")
        ok("فقط با ایمیل ثبت‌شده سوپر ادمین")
        type("ایمیل بازیابی", "admin@example.com"); tap("ارسال لینک تغییر پسورد")
        ok("اگر ایمیل مجاز باشد")
        back()
        login("admin1234")
        waitFor(home)
    }

    /**
     * Grant and revoke are checked through manager_login rather than on screen. The revoke form's
     * ID field is index 1 because the grant form's field carries the same label.
     */
    @Test fun accessManagerGrantsAndRevokesARoleManager() {
        val asManager = JSONObject().put("telegram_id", 777).put("pin", "9999")
        settings(); tap("دسترسی مدیران نقش")
        type("آیدی عددی تلگرام مدیر", "777"); type("پین ورود مدیر", "9999"); tap("ثبت دسترسی")
        ok("دسترسی ثبت شد")
        assertTrue(post("manager_login", asManager).getBoolean("ok"))
        type("آیدی عددی تلگرام مدیر", "777", 1); tap("حذف دسترسی")
        ok("دسترسی حذف شد")
        assertFalse(post("manager_login", asManager).getBoolean("ok"))
    }

    /**
     * After the code changes, the old code brings up the invalid-PIN dialog and the new one opens
     * the scenario hub.
     */
    @Test fun changedRoleCodeOpensTheRoleHubAndTheOldOneNoLonger() {
        settings(); tap("تغییر کد نقش‌ها")
        type("کد جدید ادیت نقش‌ها", "newcode"); tap("تغییر کد")
        ok("کد ادیت نقش‌ها تغییر کرد")
        waitFor(home); back()
        tap("ورود با کد نقش‌ها"); roleLogin("roles123")
        ok("PIN گاد نامعتبر")
        roleLogin("newcode")
        waitFor("مدیریت سناریوها")
    }

    /**
     * q still sends the old password, so the final settings_login through q has to fail once the
     * change has gone through.
     */
    @Test fun settingsPasswordChangeRefusesAWeakOneThenTheNewOneLogsIn() {
        settings(); tap("تغییر پسورد تنظیمات")
        type("پسورد فعلی", "admin1234"); type("پسورد جدید", "abc"); tap("تغییر پسورد")
        ok("پسورد باید حداقل")
        type("پسورد جدید", "newpass22"); tap("تغییر پسورد")
        ok("پسورد تنظیمات تغییر کرد")
        waitFor(home); back()
        tap("ورود به پنل تنظیمات"); login("newpass22")
        waitFor(home)
        assertFalse(q("settings_login").getBoolean("ok"))
    }

    /**
     * The screen shows the ID in Persian digits, while the server stores it as the number 555 in
     * the first observer entry.
     */
    @Test fun observersAreAddedAndRemoved() {
        settings(); tap("ناظران")
        waitFor("ناظری ثبت نشده است.")
        type("آیدی عددی تلگرام ناظر", "555"); type("نام یا توضیح", "ناظر یک"); tap("افزودن ناظر")
        waitFor("آیدی تلگرام: ۵۵۵"); waitFor("ناظر یک")
        assertEquals(555L, q("list_observers").getJSONArray("observers").getJSONObject(0).getLong("telegram_id"))
        tap("حذف ناظر")
        waitFor("ناظری ثبت نشده است.")
        assertEquals(0, q("list_observers").getJSONArray("observers").length())
    }

    @Test fun aboutTextSavedInTheEditorShowsInAbout() {
        val text = "گروه مافیای شب‌های جمعه"
        settings(); tap("ویرایش متن درباره ما")
        waitFor("ابزار گرداننده") // the server's text has arrived in the field
        type("متن درباره ما", text); tap("ذخیره متن")
        ok("متن درباره ذخیره شد")
        assertEquals(text, post("get_about").getString("text"))
        back(); back(); tap("درباره ما")
        waitFor(text)
    }

    /**
     * The uploads read the PNG set by pickPng, and the mode change is polled because the tap does
     * not wait for the server.
     */
    @Test fun adsManagerSetsModeUploadsAndRemovesBannerAndSlotAds() {
        pickPng()
        settings(); tap("تبلیغات و بنر صفحه اول")
        tap("به ترتیب اسلات")
        until { q("list_ads").getString("mode") == "sequential" }
        tap("انتخاب و آپلود بنر"); ok("بنر صفحه اول ذخیره شد")
        assertTrue(post("home_banner").getString("image_url").isNotEmpty())
        waitFor("بنر فعال است")
        tap("حذف بنر صفحه اول"); ok("بنر صفحه اول حذف شد")
        assertEquals("", post("home_banner").getString("image_url"))
        waitFor("بنری نمایش داده نمی‌شود")
        type("متن زیر تبلیغ", "تبلیغ یک"); tap("انتخاب عکس تبلیغ"); tap("ذخیره اسلات ۱")
        waitFor("حذف تبلیغ این اسلات")
        q("list_ads").getJSONArray("ads").getJSONObject(0).let {
            assertEquals("تبلیغ یک", it.getString("caption")); assertTrue(it.getString("image_url").isNotEmpty())
        }
        // Removed meanwhile by someone else: the stale slot's removal is refused and said so.
        q("delete_ad", "slot" to 1); tap("حذف تبلیغ این اسلات")
        // The server's refusal message is shown in a dialog. The removal button stays in place, so
        // the slot can be saved again from the filled form.
        ok("شماره تبلیغ نامعتبر است.")
        tap("ذخیره اسلات ۱")
        // Re-saving slot 1 is polled until exactly one ad exists before the final removal.
        until { q("list_ads").getJSONArray("ads").length() == 1 }
        tap("حذف تبلیغ این اسلات")
        gone("حذف تبلیغ این اسلات")
        assertEquals(0, q("list_ads").getJSONArray("ads").length())
    }

    @Test fun roleManagerCreatesEditsTogglesAndDeletesARole() {
        roles(); tap("مدیریت نقش‌ها"); tap("نقش جدید")
        type("نام نقش", "نقش آزمایشی"); tap("مافیا"); tap("ذخیره نقش")
        waitFor("بروزرسانی فهرست"); waitFor("نقش آزمایشی")
        assertEquals("mafia", role("نقش آزمایشی")!!.getString("team"))
        tap("ویرایش") // display order 0: listed first
        type("نام نقش", "نقش ویرایش‌شده"); tap("ذخیره نقش")
        waitFor("بروزرسانی فهرست"); waitFor("نقش ویرایش‌شده")
        assertNull(role("نقش آزمایشی")); assertEquals("mafia", role("نقش ویرایش‌شده")!!.getString("team"))
        // The first toggle belongs to the first listed role, the edited one, so it is that role
        // that becomes inactive.
        compose.onAllNodes(isToggleable())[0].performClick()
        waitFor("غیرفعال")
        assertFalse(role("نقش ویرایش‌شده")!!.getBoolean("active"))
        tap("حذف")
        gone("نقش ویرایش‌شده")
        assertNull(role("نقش ویرایش‌شده"))
    }

    @Test fun scenarioManagerUploadsImageSavesCountsCreatesTogglesAndDeletes() {
        val classic = "کلاسیک ۱۰ نفره"
        pickPng()
        roles(); tap("مدیریت سناریوها")
        tap("آپلود عکس")
        until { scen(classic)!!.getString("image_url").isNotEmpty() }
        tap("ویرایش"); waitFor("۶ نقش انتخاب شده")
        compose.onAllNodes(hasContentDescription("بیشتر"))[1].apply { performScrollTo() }.performClick() // the first role, after capacity
        waitFor("۷ نقش انتخاب شده"); tap("ذخیره سناریو")
        waitFor("سناریو جدید")
        scen(classic)!!.let { assertEquals(7, it.getInt("selected_roles")); assertEquals(3, it.getInt("auto_citizens")) }
        tap("سناریو جدید"); type("نام سناریو", "سناریو تازه"); tap("ذخیره سناریو")
        waitFor("بروزرسانی فهرست"); waitFor("سناریو تازه")
        assertNotNull(scen("سناریو تازه"))
        // Toggle index 1 and delete index 1 are the new scenario, listed after the classic one.
        // The classic scenario must survive the delete.
        compose.onAllNodes(isToggleable())[1].performClick()
        waitFor("غیرفعال")
        assertFalse(scen("سناریو تازه")!!.getBoolean("active"))
        tap("حذف", 1)
        gone("سناریو تازه")
        assertNull(scen("سناریو تازه")); assertNotNull(scen(classic))
    }

    /**
     * The game is created directly for Telegram user 42 and appears in the list under its code in
     * Persian digits. After deletion, the super-admin list is empty.
     */
    @Test fun superGodListsEveryGameAndDeletesOnePermanently() {
        val code = post("create_game", JSONObject().put("telegram_id", 42).put("capacity", 5)).getString("code")
        settings(); tap("حذف بازی‌ها")
        waitFor(faDigits(code)); tap("حذف دائمی بازی")
        ok("بازی با موفقیت پاک شد")
        waitFor("بازی‌ای نیست.")
        assertEquals(0, q("supergod_games").getJSONArray("games").length())
    }
}
