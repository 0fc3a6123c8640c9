/*
 * Adds lobby entries to a manual game through a button that opens a dialog, picks a role and, for
 * players, a name, then sends the choice to the server through ApiClient. Both public controls
 * hand LobbyAddControl a send lambda that reports success as a Boolean. On success it calls
 * onAdded. On failure it passes the error message, or a fallback text, to onError. The dialog
 * keeps its own open, name, role and busy state, and it closes and clears the name only when send
 * returns true.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.RadioButton
import androidx.compose.material3.RadioButtonDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameRole
import kotlinx.coroutines.launch

// Lobby controls of a manual game: add a named player with a role, or add a role to the
// waiting roles. A player's role id 0 stands for a plain citizen.
@Composable
internal fun AddManualPlayerControl(godId: Long, gameId: Int, roles: List<GameRole>, onError: (String) -> Unit, modifier: Modifier, accent: Color, onAdded: () -> Unit) =
    LobbyAddControl("افزودن بازیکن", true, roles, modifier, accent) { name, roleId ->
        ApiClient.addManualPlayer(godId, gameId, name, roleId).onSuccess { onAdded() }.onFailure { onError(it.message ?: "خطا در افزودن بازیکن") }.isSuccess
    }

/**
 * This works like the player control but ignores the name argument. withName false hides the name
 * field and the plain-citizen choice, so only ids from roles can be sent.
 */
@Composable
internal fun AddWaitingRoleControl(godId: Long, gameId: Int, roles: List<GameRole>, onError: (String) -> Unit, modifier: Modifier, accent: Color, onAdded: () -> Unit) =
    LobbyAddControl("افزودن نقش", false, roles, modifier, accent) { _, roleId ->
        ApiClient.addWaitingRole(godId, gameId, roleId).onSuccess { onAdded() }.onFailure { onError(it.message ?: "خطا در افزودن نقش") }.isSuccess
    }

/**
 * label is both the button text and the dialog heading. withName switches between the player form
 * and the role-only form. send runs in this composition's coroutine scope.
 */
@Composable
private fun LobbyAddControl(label: String, withName: Boolean, roles: List<GameRole>, modifier: Modifier, accent: Color, send: suspend (String, Int) -> Boolean) {
    val open = remember { mutableStateOf(false) }
    val name = remember { mutableStateOf("") }
    // The initial choice is 0 (plain citizen) for players. For roles it is the first role's id, or
    // 0 when roles is empty; for example, roles with ids 7 and 9 start at 7. It is remembered
    // once, so a later change to roles does not reset it.
    val roleId = remember { mutableIntStateOf(if (withName) 0 else roles.firstOrNull()?.id ?: 0) }
    val busy = remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()
    Box(modifier) { WizardNavButton(text = label, icon = null, accentColor = accent, modifier = Modifier.fillMaxWidth()) { open.value = true } }
    // Dismissing only hides the dialog. The name and role stay remembered, so reopening shows the
    // last input.
    if (open.value) Dialog(onDismissRequest = { open.value = false }) {
        Rtl {
            Column(Modifier.fillMaxWidth().neonPanel(accent, 24.dp).padding(16.dp)) {
                PlayerLine(label, accent, 20)
                if (withName) OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), singleLine = true, label = { Text("نام بازیکن") })
                // The choice list is capped at 320dp and scrolls, which keeps the submit row
                // reachable with long role lists.
                Column(Modifier.heightIn(max = 320.dp).verticalScroll(rememberScrollState())) {
                    ((if (withName) listOf(0 to "شهروند ساده") else emptyList()) + roles.map { it.id to it.title }).forEach { (id, title) ->
                        Row(Modifier.fillMaxWidth().clickable { roleId.intValue = id }, verticalAlignment = Alignment.CenterVertically) {
                            // The row click and the radio write the same id, so either one selects
                            // the role.
                            RadioButton(roleId.intValue == id, { roleId.intValue = id }, colors = RadioButtonDefaults.colors(selectedColor = NeonGold))
                            PlayerLine(title)
                        }
                    }
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.weight(1f)) {
                        GoldButton(if (busy.value) "در حال ثبت..." else "ثبت") {
                            // This blocks a second submit while a request is running. It also
                            // blocks a blank or whitespace-only name in the player form; the role
                            // form never checks the name.
                            if (busy.value || (withName && name.value.isBlank())) return@GoldButton
                            busy.value = true
                            // The name is trimmed before sending. busy is cleared whatever send
                            // returns, but only success closes the dialog and clears the name, so
                            // a failed entry can be retried as typed.
                            scope.launch { if (send(name.value.trim(), roleId.intValue)) { open.value = false; name.value = "" }; busy.value = false }
                        }
                    }
                    // Cancel closes without sending and keeps the typed name.
                    TextButton({ open.value = false }) { Text("انصراف", color = TextMuted) }
                }
            }
        }
    }
}
