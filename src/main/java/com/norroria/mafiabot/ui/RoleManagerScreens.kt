/*
 * Admin screens for the role catalogue: a list that hands every per-role action back to the
 * caller, and an edit form for one role. The form keeps one piece of state per field and produces
 * nothing until save. On save, onSave receives role.copy with the edited values, and storing that
 * copy is left to the caller.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.Spacer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.sp
import com.norroria.mafiabot.data.GameRole

/**
 * Pairs of stored team key and shown label for the team picker; the key, not the label, is what
 * goes into GameRole.team.
 */
private val TEAM_CHOICES = listOf("city", "mafia", "independent").map { it to teamLabel(it) }

@Composable
internal fun RoleManagerScreen(
    roles: List<GameRole>, isSuperAdmin: Boolean, onBack: () -> Unit, onRefresh: () -> Unit, onCreate: () -> Unit,
    onEdit: (GameRole) -> Unit, onToggle: (GameRole, Boolean) -> Unit,
    onAccess: () -> Unit, onChangeRoleCode: () -> Unit, onObservers: () -> Unit, onDelete: (GameRole) -> Unit,
) {
    AdminPage("مدیریت نقش‌ها", onBack) {
        GoldButton("نقش جدید", onClick = onCreate)
        GoldButton("بروزرسانی فهرست", onClick = onRefresh)
        // The access, role-code and observer buttons appear only for a super admin; the rest of
        // the screen is the same for every admin.
        if (isSuperAdmin) {
            GoldButton("دسترسی مدیران نقش", onClick = onAccess)
            GoldButton("تغییر کد نقش‌ها", onClick = onChangeRoleCode)
            GoldButton("ناظران", onClick = onObservers)
        }
        // Each subtitle is the team label, followed by the night-action label only when
        // hasNightAction is set; for example, a mafia role with kind kill shows the mafia label
        // and then the shot label.
        roles.forEach { r ->
            AdminItem(r.title, teamLabel(r.team) + if (r.hasNightAction) " · ${actionKindLabel(r.actionKind)} شب" else "", teamColor(r.team)) {
                Text(if (r.active) "فعال" else "غیرفعال", color = TextMuted, fontSize = 12.sp)
                ActiveToggle(r.active) { onToggle(r, it) }
                // The weighted spacer takes up the free width, which pushes the edit and delete
                // actions to the row's far end.
                Spacer(Modifier.weight(1f))
                AdminAction("ویرایش") { onEdit(r) }
                AdminAction("حذف", TeamRed) { onDelete(r) }
            }
        }
    }
}

@Composable
internal fun RoleEditScreen(role: GameRole, onBack: () -> Unit, onSave: (GameRole) -> Unit) {
    // Every field is keyed on role, so passing in a different role throws away all edits and
    // reloads that role's values.
    val title = remember(role) { mutableStateOf(role.title) }
    val team = remember(role) { mutableStateOf(role.team) }
    val description = remember(role) { mutableStateOf(role.description) }
    val night = remember(role) { mutableStateOf(role.hasNightAction) }
    val kind = remember(role) { mutableStateOf(role.actionKind) }
    val count = remember(role) { mutableIntStateOf(role.actionCount) }
    val actionDescription = remember(role) { mutableStateOf(role.actionDescription) }
    val multi = remember(role) { mutableStateOf(role.multiAct) }
    val order = remember(role) { mutableIntStateOf(role.displayOrder) }
    val imageUrl = remember(role) { mutableStateOf(role.imageUrl) }
    // An id of 0 marks a role that has not been saved yet and selects the new-role title.
    AdminPage(if (role.id == 0) "نقش جدید" else "ویرایش نقش", onBack) {
        AdminField("نام نقش", title)
        AdminHeading("تیم")
        AdminChoice(TEAM_CHOICES, team.value) { team.value = it }
        AdminField("توضیح نقش", description, lines = 3)
        // Replaces whatever description was typed with the generated text for the trimmed current
        // title and the selected team.
        AdminAction("نوشتن توضیح پیش‌فرض") { description.value = defaultRoleDescription(title.value.trim(), team.value) }
        AdminSwitch("اکت شب دارد", night.value) { night.value = it }
        // These controls are only hidden when night is off; kind, count, action description and
        // multi keep their values and are still copied on save.
        if (night.value) {
            AdminChoice(listOf("kill", "save", "check", "block", "gun", "revive", "other").map { it to actionKindLabel(it) }, kind.value) { kind.value = it }
            CfgLine("تعداد اکت", count.intValue, { count.intValue = it }, 1, 10)
            AdminField("توضیح اکت شب", actionDescription)
            AdminSwitch("مولتی‌اکت (چند اکت در هر شب)", multi.value) { multi.value = it }
        }
        CfgLine("ترتیب نمایش", order.intValue, { order.intValue = it }, 0, 99)
        AdminField("نشانی عکس نقش", imageUrl)
        // Text fields are trimmed only at save time, so the form keeps showing exactly what was
        // typed.
        GoldButton("ذخیره نقش") {
            onSave(
                role.copy(
                    title = title.value.trim(), team = team.value, description = description.value.trim(), hasNightAction = night.value,
                    actionKind = kind.value, actionCount = count.intValue, actionDescription = actionDescription.value.trim(),
                    multiAct = multi.value, displayOrder = order.intValue, imageUrl = imageUrl.value.trim(),
                )
            )
        }
    }
}
