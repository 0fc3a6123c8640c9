/*
 * Lays out a vertically scrolling page: a header image with tap areas, an optional title bar, a
 * neon panel holding the caller's content, and a skyline footer. Content scales the header and
 * footer with maxWidth, then subtracts them, the title bar and both system-bar insets from
 * maxHeight to get minPanel. With fillPanel the panel is stretched to that height; otherwise its
 * measured height is kept in state and the shortfall becomes a spacer above the footer. Content
 * inside the panel reads its own minimum height from LocalPanelMinHeight.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.AbsoluteAlignment
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norroria.mafiabot.R

/**
 * Runs content with the receiving ColumnScope as its receiver and adds no layout of its own.
 */
@Composable
private fun ColumnScope.SimplePageContent(content: @Composable ColumnScope.() -> Unit) { content() }

/**
 * بدنهٔ SimplePage: هدر، نوار عنوان، پَنَل محتوا و تصویر پایین صفحه.
 */
internal class SimplePageContent(
    private val sideTitle: String?,
    private val title: String,
    private val fillPanel: Boolean,
    private val onBack: () -> Unit,
    private val content: @Composable ColumnScope.() -> Unit
) {
    /**
     * Needs a BoxWithConstraintsScope receiver because every size below is computed from its
     * maxWidth and maxHeight.
     */
    @Composable
    fun BoxWithConstraintsScope.Content() {
        val w = maxWidth
        // Header and footer scale with width: on a 360dp wide screen headerH is 67.5dp and footerH
        // is about 111.1dp.
        val headerH = w * 0.1875f
        val footerH = w * 0.30859375f
        // When this is null, no about tap area is placed over the header.
        val openAbout = LocalOpenAbout.current
        val topInset = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
        val bottomInset = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

        // 64dp is reserved whenever a title bar is drawn; the value is 0 only in the case where
        // the when below draws nothing.
        val titleH = if (sideTitle != null || title.isNotBlank()) 64.dp else 0.dp
        val panelSpace = maxHeight - topInset - bottomInset - headerH - footerH - titleH
        // Example: maxHeight 800dp, insets of 24dp and 48dp and a width of 360dp give a panelSpace
        // of about 485.4dp and a minPanel of about 467.4dp; on short screens the floor keeps the
        // panel at 120dp.
        val minPanel = (panelSpace - 18.dp).coerceAtLeast(120.dp)

        // The whole page scrolls, so a tall panel or the 120dp floor pushes the footer down
        // instead of clipping it.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            // The box height includes the status bar inset, so the header image starts below the
            // status bar.
            Box(Modifier.fillMaxWidth().height(topInset + headerH)) {
                // نوار وضعیت
                if (topInset > 0.dp) {
                    Image(
                        painterResource(R.drawable.page_top_edge), null,
                        Modifier.fillMaxWidth().height(topInset),
                        contentScale = ContentScale.FillBounds
                    )
                }
                Image(
                    painterResource(R.drawable.page_header), null,
                    Modifier.fillMaxWidth().height(headerH).align(Alignment.BottomCenter),
                    contentScale = ContentScale.FillBounds
                )
                // محو‌شدن تدریجی هدر در بدنه: گرادیان شفاف → PageBg
                Box(
                    Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(18.dp)
                        .background(
                            Brush.verticalGradient(listOf(Color.Transparent, PageBg))
                        )
                )
                // ناحیهٔ لمسیِ دربارهٔ نقاب روی هدر
                if (openAbout != null) {
                    // AbsoluteAlignment and absoluteOffset measure from the physical left edge in
                    // any layout direction; at a width of 360dp the area starts near 207.4dp and
                    // is about 126.6dp wide.
                    Box(
                        Modifier.align(AbsoluteAlignment.TopLeft)
                            .absoluteOffset(w * 0.5761719f, topInset)
                            .size(w * 0.3515625f, headerH)
                            .clickable(onClickLabel = "درباره نقاب", onClick = openAbout)
                    )
                }
                // دکمه برگشت — گوشهٔ بالا-چپ
                Box(
                    Modifier.align(AbsoluteAlignment.TopLeft)
                        .absoluteOffset(w * 0.034179688f, topInset + w * 0.036132812f)
                        .size(w * 0.08496094f).clip(CircleShape)
                        .semantics { contentDescription = "بازگشت" }
                        .clickable(onClickLabel = "بازگشت", role = Role.Button, onClick = onBack)
                )
                // At a width of 360dp this sits 46.8dp from the left edge and 10.8dp below the
                // inset.
                HistoryBar(Modifier.align(AbsoluteAlignment.TopLeft).absoluteOffset(w * 0.13f, topInset + w * 0.03f))
            }

            // پنل کپسولی هدر
            val pillMod: (Modifier) -> Modifier = remember {
                { mod ->
                    mod.heightIn(min = 48.dp)
                        .shadow(
                            elevation = 10.dp, shape = RoundedCornerShape(50),
                            ambientColor = NeonGold.copy(alpha = 0.6f),
                            spotColor = NeonGold.copy(alpha = 0.6f)
                        )
                        .background(
                            Brush.verticalGradient(listOf(Color(0xFF1A1408), Color.Black)),
                            RoundedCornerShape(50)
                        )
                        .border(
                            2.dp,
                            Brush.horizontalGradient(listOf(Color(0xFFB88400), Color(0xFFFFE27A), Color(0xFFB88400))),
                            RoundedCornerShape(50)
                        )
                        .padding(horizontal = 14.dp, vertical = 8.dp)
                }
            }

            when {
                sideTitle == null && title.isBlank() -> Unit // بدون نوار عنوان
                // Without a side title, the single pill is inset 44dp on each side and its text is
                // centred.
                sideTitle == null -> Box(
                    pillMod(Modifier.fillMaxWidth().padding(horizontal = 44.dp).height(56.dp)),
                    contentAlignment = Alignment.Center
                ) {
                    Text(title, color = Color.White, fontSize = 24.sp, fontFamily = TitrFont, textAlign = TextAlign.Center)
                }
                else -> Row(
                    Modifier.fillMaxWidth().padding(horizontal = 16.dp).height(56.dp),
                    horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top
                ) {
                    // Both pills have weight 1, so title and sideTitle split the row width, less
                    // the 10dp gap, equally; maxLines = 1 keeps long text to a single line in the
                    // 56dp row.
                    Box(pillMod(Modifier.weight(1f)), contentAlignment = Alignment.Center) {
                        Text(
                            title, color = Color.White, fontSize = 21.sp, fontFamily = TitrFont,
                            textAlign = TextAlign.Center, maxLines = 1
                        )
                    }
                    Box(pillMod(Modifier.weight(1f)), contentAlignment = Alignment.Center) {
                        Text(
                            mixedText(sideTitle), color = NeonGold, fontSize = 17.sp,
                            fontFamily = TitrFont, textAlign = TextAlign.Center, maxLines = 1
                        )
                    }
                }
            }
            // This 8dp gap is added even when no title bar is shown.
            Spacer(Modifier.height(8.dp))

            // پَنَل: در حالتِ fill، با heightIn(min) بلند بماند؛
            // در غیر این صورت، با onSizeChanged ارتفاعِ طبیعی‌اش اندازه‌گیری می‌شود.
            val density = LocalDensity.current
            // Starts at 0dp, so until onSizeChanged first reports, the filler below equals the
            // whole minPanel; because the new value is read during composition, it causes a
            // recomposition.
            var panelH by remember { mutableStateOf(0.dp) }
            // Fill mode sets a minimum height and never measures, so panelH stays 0 there, and
            // fillerH ignores it.
            val fillMod = if (fillPanel) Modifier.heightIn(min = minPanel)
                          else Modifier.onSizeChanged { with(density) { panelH = it.height.toDp() } }
            Column(
                neonPanel(Modifier.fillMaxWidth().padding(horizontal = 10.dp).then(fillMod)).padding(horizontal = 10.dp, vertical = 12.dp),
                horizontalAlignment = Alignment.End
            ) {
                // کمینهٔ ارتفاع برای محتوای درون پَنَل
                val panelMin = minPanel - 24.dp
                // The 24dp subtracted equals the 12dp vertical padding above and below, so with a
                // minPanel of 467.4dp the content receives 443.4dp.
                CompositionLocalProvider(LocalPanelMinHeight provides panelMin) { content() }
            }

            // فاصله تا تصویر پایین؛ در حالت عادی کمبودِ ارتفاع پَنَل نسبت به minPanel هم پر می‌شود.
            val fillerH = if (fillPanel) 0.dp else (minPanel - panelH).coerceAtLeast(0.dp)
            // Example: a measured panel of 300dp against a minPanel of 467.4dp gives a filler of
            // 167.4dp and a spacer of 177.4dp; a panel taller than minPanel gets only the 10dp.
            Spacer(Modifier.height(10.dp + fillerH))

            Box(Modifier.fillMaxWidth().height(footerH)) {
                Image(
                    painterResource(R.drawable.skyline_clean), null, Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )
                // A 24dp fade from PageBg to transparent over the top of the skyline blends it
                // into the page background.
                Box(
                    Modifier.fillMaxWidth().height(24.dp)
                        .background(Brush.verticalGradient(listOf(PageBg, Color.Transparent)))
                )
            }
            // رنگ یکدست ناحیهٔ نوار ناوبری
            if (bottomInset > 0.dp) {
                // Only when a navigation bar inset exists: a solid strip of that height ends the
                // column, so at the end of the scroll the footer sits above the bar.
                Box(
                    Modifier.fillMaxWidth().height(bottomInset)
                        .background(Color(0xFF05070F))
                )
            }
        }
    }
}
