/*
 * Shared building blocks for the ui package: Persian digit and label helpers, the neon panel
 * modifier, page and history scaffolding, a remote thumbnail, buttons, numeric setting rows, the
 * tier editor and the night table row. The screens in this package are built from these parts.
 * Text helpers all go through fa, which converts ASCII digits, and mixedText also wraps that
 * result in bidi controls. The only state held here is RemoteThumb's loaded bitmap; counters and
 * tier lists belong to the caller and change only through the callbacks or the SnapshotStateList
 * passed in.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Remove
import androidx.compose.material3.Icon
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

// ---------- digits, text and labels ----------

private fun fa(s: String) = buildString { s.forEach { append(if (it in '0'..'9') '۰' + (it - '0') else it) } }
/**
 * Each ASCII digit is replaced by the Persian digit at the same offset from the Persian zero, and
 * every other character is kept, so 305 becomes ۳۰۵ and letters pass through unchanged.
 */
internal fun faDigits(s: String): String = fa(s)
internal fun faDigits(n: Int): String = fa(n.toString())
/**
 * JvmName is needed because the extension and the plain function would compile to the same JVM
 * signature; both call fa.
 */
@JvmName("faDigitsExt") internal fun String.faDigits(): String = fa(this)
@JvmName("faDigitsIntExt") internal fun Int.faDigits(): String = fa(toString())

/** متن فارسی با تکه‌های لاتین (نام‌ها): در جاسازی راست‌به‌چپ، با ارقام فارسی. */
internal fun mixedText(s: String): String = "\u200F\u202B" + fa(s) + "\u202C"
/**
 * Renamed on the JVM for the same reason as faDigitsExt.
 */
@JvmName("mixedTextExt") internal fun String.mixedText(): String = mixedText(this)

/**
 * town and citizen are aliases of city, and an unknown team key is shown as the raw key itself.
 */
internal fun teamLabel(team: String): String = when (team) {
    "mafia" -> "مافیا"; "city", "town", "citizen" -> "شهروند"; "independent" -> "مستقل"; else -> team
}

/**
 * Several spellings share one label, for example heal and doctor both map to the save label; any
 * unknown kind gets the generic action label.
 */
internal fun actionKindLabel(kind: String): String = when (kind) {
    "kill", "shot", "shoot", "mafia_shot", "snipe" -> "شات"
    "save", "heal", "protect", "doctor" -> "سیو"
    "check", "investigate", "inquiry", "detect" -> "استعلام"
    "block", "silence", "mute" -> "ساکت‌کردن"
    "gun" -> "تفنگ"
    "revive" -> "احیا"
    else -> "اکت"
}

/**
 * Any team that is not mafia or a city alias, unknown keys included, gets the independent text,
 * and title is inserted as given.
 */
internal fun defaultRoleDescription(title: String, team: String): String = when (team) {
    "mafia" -> "«$title» عضو تیم مافیاست: شب‌ها با هم‌تیمی‌هایش بیدار می‌شود و روزها باید نقشش را پنهان کند."
    "city", "town", "citizen" -> "«$title» عضو تیم شهروندان است: با گفتگو و رأی‌گیری روز باید مافیا را پیدا و از بازی بیرون کند."
    else -> "«$title» نقشی مستقل است و برای برد خودش بازی می‌کند."
}

// ---------- neon panel ----------

/** قاب نئونی گرد: سایهٔ رنگی، زمینهٔ سرمه‌ای و لبهٔ [color]؛ [glowRadius] شعاع گوشه‌هاست. */
internal fun Modifier.neonPanel(color: Color = NeonGold, glowRadius: Dp = 24.dp): Modifier {
    // Shadow, background and border use the same shape, so glow, fill and edge share the corners;
    // the shadow comes first so it is drawn behind the fill.
    val shape = RoundedCornerShape(glowRadius)
    return shadow(12.dp, shape, ambientColor = color.copy(alpha = .6f), spotColor = color.copy(alpha = .6f))
        .background(Brush.verticalGradient(listOf(Panel, Color(0xFF060C20))), shape)
        .border(1.5.dp, Brush.verticalGradient(listOf(color, color.copy(alpha = .45f))), shape)
}

/**
 * Renamed because otherwise this function would have the same JVM signature as the extension
 * above; it only forwards its arguments.
 */
@JvmName("neonPanelOf")
internal fun neonPanel(modifier: Modifier = Modifier, accent: Color = NeonGold, corner: Dp = 24.dp): Modifier =
    modifier.neonPanel(accent, corner)

// ---------- pages ----------

/** صفحهٔ ساده: هدر، نوار عنوان، پنل نئونی محتوا و تصویر پایین (SimplePageContent). */
@Composable
internal fun SimplePage(
    title: String,
    onBack: () -> Unit,
    sideTitle: String? = null,
    fillPanel: Boolean = false,
    content: @Composable ColumnScope.() -> Unit,
) {
    // A SimplePageContent is built on every call, and its Content runs inside the
    // BoxWithConstraints scope, over the full-screen page background.
    BoxWithConstraints(Modifier.fillMaxSize().background(PageBg)) {
        with(SimplePageContent(sideTitle, title, fillPanel, onBack, content)) { Content() }
    }
}

/** The history controls that MafiabotAppContent provides: back, home and forward through the visited screens. */
@Composable
internal fun HistoryBar(modifier: Modifier) {
    val back = LocalHistoryBack.current
    val home = LocalGoHome.current
    val forward = LocalHistoryForward.current
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(4.dp)) {
        // Back and forward need both a provided handler and the matching can-flag, while home
        // needs only a handler.
        TextButton({ back?.invoke() }, enabled = back != null && LocalCanHistoryBack.current) { Text("قبلی", fontFamily = Sans) }
        TextButton({ home?.invoke() }, enabled = home != null) { Text("خانه", fontFamily = Sans) }
        TextButton({ forward?.invoke() }, enabled = forward != null && LocalCanHistoryForward.current) { Text("بعدی", fontFamily = Sans) }
    }
}

/** نوار انعطاف‌پذیر یک طرح: تصویر [res] به پهنای کامل و ارتفاع [height]. */
@Composable
internal fun HomeFiller(res: Int, height: Dp) {
    Image(painterResource(res), null, Modifier.fillMaxWidth().height(height), contentScale = ContentScale.FillBounds)
}

/** تصویر کوچک از نشانی [url]؛ تا بارگیری یا در خطا، آیکون [fallback] با رنگ [tint]. */
@Composable
internal fun RemoteThumb(url: String, fallback: ImageVector, tint: Color, modifier: Modifier = Modifier) {
    // produceState is keyed on url and starts at null, so the fallback icon shows first, and a new
    // url restarts the load on the IO dispatcher. A null result leaves the fallback in place.
    val img by produceState<ImageBitmap?>(null, url) { value = withContext(Dispatchers.IO) { loadRemoteThumb(url) } }
    // Copied into a local because a delegated property cannot be smart-cast.
    val bmp = img
    if (bmp != null) Image(bmp, null, modifier, contentScale = ContentScale.Crop)
    else Box(modifier, contentAlignment = Alignment.Center) { Icon(fallback, null, Modifier.size(64.dp), tint = tint) }
}

// ---------- buttons ----------

@Composable
internal fun GoldButton(text: String, modifier: Modifier = Modifier.fillMaxWidth(), enabled: Boolean = true, onClick: () -> Unit) {
    // The 50 here is a percentage of the height, which gives the button its pill shape.
    val shape = RoundedCornerShape(50)
    // clip comes before clickable so the ripple stays inside the pill, and padding comes after it
    // so the whole area responds. Disabled drops the opacity to 45% and stops clicks.
    Box(
        modifier.heightIn(min = 48.dp).alpha(if (enabled) 1f else .45f)
            .shadow(10.dp, shape, ambientColor = NeonGold, spotColor = NeonGold)
            .background(Brush.verticalGradient(listOf(Color(0xFFFFE27A), NeonGold, Color(0xFFB88400))), shape)
            .clip(shape).clickable(enabled, onClick = onClick).padding(horizontal = 18.dp, vertical = 10.dp),
        contentAlignment = Alignment.Center,
    ) { Text(text, color = Color(0xFF1A1003), fontSize = 17.sp, fontFamily = TitrFont, textAlign = TextAlign.Center) }
}

@Composable
internal fun WizardNavButton(
    text: String,
    icon: ImageVector? = null,
    accentColor: Color = NeonGold,
    panelTop: Color = Color(0xFF0E1E46),
    textColor: Color = Color.White,
    rtl: Boolean = true,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(18.dp)
    // rtl sets the layout direction for the row, so with the default true the icon, which is
    // placed first, ends up on the right of the text.
    CompositionLocalProvider(LocalLayoutDirection provides if (rtl) LayoutDirection.Rtl else LayoutDirection.Ltr) {
        Row(
            modifier.heightIn(min = 52.dp).alpha(if (enabled) 1f else .45f)
                .background(Brush.verticalGradient(listOf(panelTop, Color(0xFF060C20))), shape)
                .border(1.5.dp, accentColor.copy(alpha = .8f), shape)
                .clip(shape).clickable(enabled, onClick = onClick).padding(horizontal = 16.dp, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            if (icon != null) Icon(icon, null, Modifier.size(22.dp), tint = accentColor)
            Text(text, color = textColor, fontSize = 16.sp, fontFamily = TitrFont)
        }
    }
}

@Composable
internal fun CustomStepButton(icon: ImageVector, modifier: Modifier = Modifier, color: Color = NeonGold, onClick: () -> Unit) {
    // The content description depends on which icon is passed: the Add icon gets one label, and
    // any other icon, including a custom one, gets the decrease label.
    Box(
        modifier.size(38.dp).clip(CircleShape).background(color.copy(alpha = .12f))
            .border(1.5.dp, color.copy(alpha = .7f), CircleShape).clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) { Icon(icon, if (icon == Icons.Default.Add) "بیشتر" else "کمتر", Modifier.size(22.dp), tint = color) }
}

@Composable
internal fun DayToolButton(icon: ImageVector, label: String, color: Color, active: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(14.dp)
    Column(Modifier.clip(shape).clickable(onClick = onClick).padding(4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        // active raises the fill opacity from 10% to 35% and the border to full, and the label
        // switches from white to the accent colour.
        Box(
            Modifier.size(44.dp).background(color.copy(alpha = if (active) .35f else .1f), shape)
                .border(1.5.dp, color.copy(alpha = if (active) 1f else .6f), shape),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, null, Modifier.size(24.dp), tint = color) }
        Spacer(Modifier.height(4.dp))
        Text(label, color = if (active) color else Color.White, fontSize = 11.sp, maxLines = 1)
    }
}

@Composable
internal fun TimerSquareButton(icon: ImageVector, label: String, color: Color, onClick: () -> Unit) {
    val shape = RoundedCornerShape(16.dp)
    // The fixed 86 dp width and one-line label keep a row of these buttons aligned whatever the
    // label length.
    Column(Modifier.width(86.dp).clip(shape).clickable(onClick = onClick).padding(4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            Modifier.size(58.dp).background(Color(0xFF0E1A3A), shape).border(1.5.dp, color.copy(alpha = .7f), shape),
            contentAlignment = Alignment.Center,
        ) { Icon(icon, null, Modifier.size(28.dp), tint = color) }
        Spacer(Modifier.height(4.dp))
        Text(label, color = color, fontSize = 11.sp, textAlign = TextAlign.Center, maxLines = 1)
    }
}

// ---------- settings rows ----------

/** یک سطر تنظیم عددی: برچسب و دکمه‌های کم/زیاد در بازهٔ [min]..[max]. */
@Composable
internal fun CfgLine(label: String, value: Int, onValueChange: (Int) -> Unit, min: Int = 0, max: Int = 20) {
    Row(Modifier.fillMaxWidth().heightIn(min = 44.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(label, Modifier.weight(1f), color = Color.White, fontSize = 13.sp, textAlign = TextAlign.Right)
        Spacer(Modifier.width(8.dp))
        // The steps stop at min and max, so with min 1 a value of 1 ignores minus. A value passed
        // in outside the range is shown as given, because only the buttons respect the bounds.
        CustomStepButton(Icons.Default.Remove) { if (value > min) onValueChange(value - 1) }
        Text(faDigits(value), Modifier.width(40.dp), color = NeonGold, fontSize = 20.sp, textAlign = TextAlign.Center)
        CustomStepButton(Icons.Default.Add) { if (value < max) onValueChange(value + 1) }
    }
}

@Composable
internal fun ActiveToggle(active: Boolean, onToggle: (Boolean) -> Unit) {
    Switch(
        active, onToggle,
        colors = SwitchDefaults.colors(
            checkedThumbColor = Color.White, checkedTrackColor = TeamGreen,
            uncheckedThumbColor = Muted, uncheckedTrackColor = Color(0xFF1A2444),
        ),
    )
}

/**
 * بازه‌های تعداد بازیکن ([CfgTier.min]..[CfgTier.max]) با مقدار [labelA] (و [labelB] اگر null نباشد).
 */
@Composable
internal fun TierEditor(tiers: SnapshotStateList<CfgTier>, labelA: String, labelB: String?, accent: Color) {
    // Each change writes a copy back at index i, which is how the SnapshotStateList registers the
    // change and triggers recomposition.
    tiers.forEachIndexed { i, t ->
        Column(
            Modifier.fillMaxWidth().padding(vertical = 4.dp).background(accent.copy(alpha = .08f), RoundedCornerShape(14.dp))
                .border(1.dp, accent.copy(alpha = .5f), RoundedCornerShape(14.dp)).padding(8.dp),
        ) {
            Text("بازهٔ ${faDigits(i + 1)}: ${faDigits(t.min)} تا ${faDigits(t.max)} بازیکن", Modifier.fillMaxWidth(), color = accent, fontSize = 13.sp, textAlign = TextAlign.Right)
            // The bounds tie the pair together: from runs from 1 up to this tier's max and to runs
            // from its min up to 60, so neither line can step past the other.
            CfgLine("از تعداد بازیکن", t.min, { tiers[i] = t.copy(min = it) }, 1, t.max)
            CfgLine("تا تعداد بازیکن", t.max, { tiers[i] = t.copy(max = it) }, t.min, 60)
            // The value lines use CfgLine's default range of 0 to 20.
            CfgLine(labelA, t.a, { tiers[i] = t.copy(a = it) })
            if (labelB != null) CfgLine(labelB, t.b, { tiers[i] = t.copy(b = it) })
            // The remove button is hidden when only one tier is left, so this editor never empties
            // a list that has tiers.
            if (tiers.size > 1) TextButton({ tiers.removeAt(i) }) { Text("حذف این بازه", color = TeamRed, fontSize = 12.sp) }
        }
    }
    // An empty list gets a first tier from 1 to 60 with value 1. Otherwise the new tier starts
    // right after the last one and copies its values, so a last tier of 1 to 10 gives a new tier
    // of 11 to 60.
    TextButton({ val l = tiers.lastOrNull(); tiers.add(if (l == null) CfgTier(1, 60, 1) else CfgTier(l.max + 1, 60.coerceAtLeast(l.max + 1), l.a, l.b)) }) {
        Text("+ افزودن بازه", color = accent, fontSize = 13.sp)
    }
}

// ---------- night table ----------

/**
 * سطر جدول شب: [label] با رنگ [color]، نام بازیگر، و هدف‌ها ([targets]؛ اگر خالی، [onNone]).
 * [done] یعنی سهم این سطر تمام شده است.
 */
@Composable
internal fun NightTableRow(
    label: String,
    actor: String,
    color: Color,
    done: Boolean,
    targets: String,
    enabled: Boolean = true,
    onNone: String = "",
    onClick: () -> Unit,
) {
    val shape = RoundedCornerShape(12.dp)
    // A disabled row fades to half opacity and ignores taps, and done raises the background tint
    // from 8% to 18% and adds the check icon.
    Row(
        Modifier.fillMaxWidth().padding(vertical = 3.dp).alpha(if (enabled) 1f else .5f)
            .background(color.copy(alpha = if (done) .18f else .08f), shape).border(1.dp, color.copy(alpha = .6f), shape)
            .clip(shape).clickable(enabled, onClick = onClick).padding(horizontal = 10.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Blank targets show onNone in the muted colour instead, and both texts go through
        // mixedText.
        Text(mixedText(targets.ifBlank { onNone }), Modifier.weight(1f), color = if (targets.isBlank()) Muted else Color.White, fontSize = 13.sp, maxLines = 2)
        if (done) Icon(Icons.Default.Check, "انجام شد", Modifier.size(18.dp), tint = color)
        Spacer(Modifier.width(8.dp))
        // The end-aligned column puts the label above the actor's name.
        Column(horizontalAlignment = Alignment.End) {
            Text(label, color = color, fontSize = 13.sp, fontFamily = TitrFont)
            Text(mixedText(actor), color = Color.White.copy(alpha = .8f), fontSize = 12.sp, maxLines = 1)
        }
    }
}
