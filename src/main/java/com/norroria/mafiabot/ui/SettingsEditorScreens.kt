/*
 * Small admin forms that collect text, normalise it and pass it straight to callbacks, plus two
 * lists: observers with removal, and every game with permanent deletion. No screen here validates
 * or stores anything itself. Ids typed as text become Longs through telegramId before they reach a
 * callback.
 */
package com.norroria.mafiabot.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.unit.sp
import com.norroria.mafiabot.data.MyGame
import com.norroria.mafiabot.data.Observer

/**
 * Trims and parses the id; empty or non-numeric input gives 0L, so " 12345 " becomes 12345 and
 * "abc" becomes 0.
 */
private fun String.telegramId() = trim().toLongOrNull() ?: 0L

@Composable
internal fun AccessManagerScreen(onBack: () -> Unit, onGrant: (Long, String) -> Unit, onRevoke: (Long) -> Unit) {
    val id = remember { mutableStateOf("") }
    val pin = remember { mutableStateOf("") }
    // Revoking uses its own id field, so the grant and revoke forms never share typed input.
    val revokeId = remember { mutableStateOf("") }
    AdminPage("دسترسی مدیران نقش", onBack) {
        AdminHeading("دادن دسترسی")
        AdminField("آیدی عددی تلگرام مدیر", id, number = true)
        AdminField("پین ورود مدیر", pin)
        GoldButton("ثبت دسترسی") { onGrant(id.value.telegramId(), pin.value.trim()) }
        AdminHeading("گرفتن دسترسی", TeamRed)
        AdminField("آیدی عددی تلگرام مدیر", revokeId, number = true)
        GoldButton("حذف دسترسی") { onRevoke(revokeId.value.telegramId()) }
    }
}

@Composable
internal fun ChangeRoleCodeScreen(onBack: () -> Unit, onChange: (String) -> Unit) {
    val code = remember { mutableStateOf("") }
    AdminPage("تغییر کد نقش‌ها", onBack) {
        AdminField("کد جدید ادیت نقش‌ها", code)
        GoldButton("تغییر کد") { onChange(code.value.trim()) }
    }
}

@Composable
internal fun ChangeSettingsPasswordScreen(onBack: () -> Unit, onChange: (String, String) -> Unit) {
    val current = remember { mutableStateOf("") }
    val next = remember { mutableStateOf("") }
    AdminPage("تغییر پسورد تنظیمات", onBack) {
        AdminField("پسورد فعلی", current, secret = true)
        AdminField("پسورد جدید", next, secret = true)
        // Unlike the other fields in this file, both passwords are passed to onChange without
        // trimming.
        GoldButton("تغییر پسورد") { onChange(current.value, next.value) }
    }
}

@Composable
internal fun ObserverManagerScreen(observers: List<Observer>, onBack: () -> Unit, onAdd: (Long, String) -> Unit, onRemove: (Long) -> Unit) {
    val id = remember { mutableStateOf("") }
    val label = remember { mutableStateOf("") }
    AdminPage("ناظران", onBack) {
        if (observers.isEmpty()) Text("ناظری ثبت نشده است.", color = TextMuted, fontSize = 13.sp)
        // An observer with a blank label is listed under the generic observer label.
        observers.forEach { o ->
            AdminItem(o.label.ifBlank { "ناظر" }, "آیدی تلگرام: ${o.telegramId}") { AdminAction("حذف ناظر", TeamRed) { onRemove(o.telegramId) } }
        }
        AdminHeading("افزودن ناظر")
        AdminField("آیدی عددی تلگرام ناظر", id, number = true)
        AdminField("نام یا توضیح", label)
        GoldButton("افزودن ناظر") { onAdd(id.value.telegramId(), label.value.trim()) }
    }
}

@Composable
internal fun AboutEditorScreen(text: String, onBack: () -> Unit, onSave: (String) -> Unit) {
    // Keyed on text, so a new text from the caller replaces unsaved edits; the saved text is not
    // trimmed.
    val value = remember(text) { mutableStateOf(text) }
    AdminPage("ویرایش درباره ما", onBack) {
        AdminField("متن درباره ما", value, lines = 8)
        GoldButton("ذخیره متن") { onSave(value.value) }
    }
}

/** Every game on the server, each with its permanent delete. */
@Composable
internal fun SuperGodGamesScreen(games: List<MyGame>, onBack: () -> Unit, onRefresh: () -> Unit, onDelete: (MyGame) -> Unit) {
    AdminPage("همه بازی‌ها", onBack) {
        GoldButton("بروزرسانی فهرست", onClick = onRefresh)
        if (games.isEmpty()) Text("بازی‌ای نیست.", color = TextMuted, fontSize = 13.sp)
        games.forEach { g ->
            AdminItem("بازی ${g.id} — کد ${g.code}", "${gameStatusLabel(g.status)} · ${g.playerCount} از ${g.capacity} بازیکن · ${g.createdAt}") {
                AdminAction("حذف دائمی بازی", TeamRed) { onDelete(g) }
            }
        }
    }
}
