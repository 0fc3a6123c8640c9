/*
 * Provides the shared building blocks of the admin pages: page shells, headings, text fields,
 * switches, choice rows, list cards and an image picker. AdminPage and AdminLoginPage both place
 * their content in AdminColumn, which forces right-to-left layout and 8dp spacing whatever the
 * device direction. The controls own no state. AdminField writes straight into the caller's
 * MutableState, while AdminSwitch and AdminChoice report changes through callbacks.
 * rememberImagePicker returns a launcher function that reads the picked file whole and hands on
 * its Base64 text and MIME type.
 */
package com.norroria.mafiabot.ui

import android.util.Base64
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.times

/** Admin form page: a SimplePage whose panel is a right-to-left column of [content]. */
@Composable
internal fun AdminPage(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // fillMaxWidth makes the form column span the page panel.
    SimplePage(title, onBack) { AdminColumn(Modifier.fillMaxWidth(), content) }
}

/** The login design with a right-to-left form under its title. */
@Composable
internal fun AdminLoginPage(title: String, onBack: () -> Unit, content: @Composable ColumnScope.() -> Unit) {
    // The form starts at design point (150, 860), mapped through m, and is 724 design px wide. On
    // the 1024-px design width this leaves 150 px on each side.
    DesignImagePage(Designs.Login, title, onBack = onBack) { m -> AdminColumn(Modifier.absoluteOffset(m.x(150), m.y(860)).width(724 * m.u), content) }
}

@Composable
private fun AdminColumn(modifier: Modifier, content: @Composable ColumnScope.() -> Unit) {
    // Inside this provider, Start means right for everything, including AdminHeading's
    // TextAlign.Start and the order of Row children.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Column(modifier, verticalArrangement = Arrangement.spacedBy(8.dp), content = content)
    }
}

/** Section heading of a form. */
@Composable
internal fun AdminHeading(text: String, color: Color = NeonGold) {
    // TextAlign.Start follows the layout direction, so inside AdminColumn the heading sits on the
    // right.
    Text(text, Modifier.fillMaxWidth().padding(top = 6.dp), color = color, fontSize = 17.sp, fontFamily = TitrFont, textAlign = TextAlign.Start)
}

/** A labelled text field bound to [value]. */
@Composable
internal fun AdminField(label: String, value: MutableState<String>, number: Boolean = false, secret: Boolean = false, lines: Int = 1) {
    OutlinedTextField(
        value.value, { value.value = it }, Modifier.fillMaxWidth(), label = { Text(label) }, singleLine = lines == 1, minLines = lines,
        visualTransformation = if (secret) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = if (number) KeyboardType.Number else if (secret) KeyboardType.Password else KeyboardType.Text),
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = Color.White, unfocusedTextColor = Color.White, focusedBorderColor = NeonGold, unfocusedBorderColor = Muted,
            focusedLabelColor = NeonGold, unfocusedLabelColor = TextMuted, cursorColor = NeonGold,
        ),
    )
}

/** A label with the on/off switch that writes [value]. */
@Composable
internal fun AdminSwitch(label: String, value: Boolean, onChange: (Boolean) -> Unit) {
    // The label takes the leftover width, so the toggle sits at the row's end.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = Color.White, fontSize = 13.sp)
        ActiveToggle(value, onChange)
    }
}

/** One row of choices (value to label); the chosen one is lit. */
@Composable
internal fun AdminChoice(options: List<Pair<String, String>>, selected: String, onSelect: (String) -> Unit) {
    // weight(1f) gives every option an equal width, and each label is cut to one line.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        options.forEach { (v, label) ->
            val on = v == selected
            val shape = RoundedCornerShape(50)
            // clickable comes before padding, so the whole pill, padding included, is the touch
            // target.
            Text(
                label, Modifier.weight(1f).background(if (on) NeonGold else Panel, shape).border(1.dp, NeonGold, shape)
                    .clickable(onClickLabel = label) { onSelect(v) }.padding(vertical = 8.dp),
                color = if (on) Color.Black else Color.White, fontSize = 12.sp, textAlign = TextAlign.Center, maxLines = 1,
            )
        }
    }
}

/** A list card: [title] and [sub] over a row of [actions]. */
@Composable
internal fun AdminItem(title: String, sub: String, accent: Color = NeonBlue, actions: @Composable RowScope.() -> Unit) {
    // An empty sub hides the second line, so the actions sit right under the title.
    Column(Modifier.fillMaxWidth().neonPanel(accent, 16.dp).padding(horizontal = 12.dp, vertical = 8.dp)) {
        Text(mixedText(title), color = Color.White, fontSize = 16.sp, fontFamily = TitrFont)
        if (sub.isNotEmpty()) Text(mixedText(sub), color = TextMuted, fontSize = 12.sp)
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, content = actions)
    }
}

/** A small worded action of a list card. */
@Composable
internal fun AdminAction(label: String, color: Color = NeonGold, onClick: () -> Unit) {
    // The narrow horizontal padding lets several actions fit in one card row.
    TextButton(onClick, contentPadding = PaddingValues(horizontal = 6.dp)) { Text(label, color = color, fontSize = 13.sp) }
}

/** Picks an image through the system picker and hands on its Base64 text and MIME type. */
@Composable
internal fun rememberImagePicker(onPicked: (String, String) -> Unit): () -> Unit {
    val context = LocalContext.current
    // GetContent gives a null URI when the user cancels. A null URI or a null stream calls
    // nothing. readBytes loads the whole file into memory.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        val bytes = uri?.let { u -> context.contentResolver.openInputStream(u)?.use { it.readBytes() } } ?: return@rememberLauncherForActivityResult
        // If the resolver reports no type, "image/jpeg" is sent. NO_WRAP keeps the Base64 text on
        // one line.
        onPicked(Base64.encodeToString(bytes, Base64.NO_WRAP), context.contentResolver.getType(uri) ?: "image/jpeg")
    }
    // The returned lambda limits the picker to image types; call it from a click handler.
    return { launcher.launch("image/*") }
}
