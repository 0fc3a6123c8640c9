/*
 * Draws the steps of game setup as pages laid over a design image, so the buttons sit where the
 * image shows them. Each page only passes its callbacks on, and the caller decides which screen
 * comes next. Callers pass loading to the hub and entry-mode pages, which disables their actions
 * while it is true.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.times

// The designed pages of the way from Home to a new game: hub, entry mode, player count, game type.
@Composable
internal fun GameHubScreen(loading: Boolean, godId: Long, onEnter: () -> Unit, onMyGames: () -> Unit, onInvolved: () -> Unit, onBackHome: () -> Unit) =
    DesignImagePage(
        Designs.GameHub, if (loading) "در حال دریافت..." else "بازی",
        listOf(
            DesignAction("ساخت بازی جدید", if (godId != 0L) "شناسه شما: ${faDigits(godId.toString())}" else null, !loading, onEnter),
            DesignAction("بازی‌های من", null, !loading, onMyGames),
            DesignAction("بازی‌های دیگر", "به‌زودی", false, onInvolved),
        ),
        onBackHome,
    )

// onManual has the names entered by hand; onAutomatic leaves the names to Telegram joins.
@Composable
internal fun EntryModeScreen(loading: Boolean, onBack: () -> Unit, onManual: () -> Unit, onAutomatic: () -> Unit) =
    DesignImagePage(
        Designs.EntryMode, if (loading) "در حال دریافت..." else "ورود بازیکنان",
        listOf(
            DesignAction("ورود با تلگرام", "با کد بازی در تلگرام", !loading, onAutomatic),
            DesignAction("ثبت دستی نام‌ها", "نام‌ها را خودتان بنویسید", !loading, onManual),
        ),
        onBack,
    )

/**
 * All positions are in the design image's units, and m turns them into screen offsets.
 */
@Composable
internal fun ManualPlayerCountScreen(count: Int, onBack: () -> Unit, onIncrement: () -> Unit, onDecrement: () -> Unit, onNext: () -> Unit) =
    DesignImagePage(Designs.PlayerCount, "تعداد بازیکنان", onBack = onBack) { m ->
        DesignButton(m, "کمتر", 110, 960, 210, 140, onClick = onDecrement)
        // The label box runs from x 330 to 694 and from y 960 to 1100. That fills the gap between
        // "fewer" (110 to 320) and "more" (704 to 914), at the same 140-unit height as those
        // buttons.
        Box(Modifier.absoluteOffset(m.x(330), m.y(960)).size(364 * m.u, m.y(1100) - m.y(960)), Alignment.Center) {
            // The count is laid out right to left, in the same direction as the page.
            Rtl { ManualPlayerCountLabel(LocalDensity.current, count, m) }
        }
        DesignButton(m, "بیشتر", 704, 960, 210, 140, onClick = onIncrement)
        // "Continue" sits lower, at y 1210, and is centered: 285 + 547 = 832 is about as far from
        // the right edge as 285 is from the left.
        DesignButton(m, "ادامه", 285, 1210, 547, 160, onClick = onNext)
    }

// onNext: the ready scenarios; onChoose: a custom set of roles.
@Composable
internal fun GameTypeScreen(onBack: () -> Unit, onNext: () -> Unit, onChoose: () -> Unit) =
    DesignImagePage(Designs.GameType, onBack = onBack) { m ->
        DesignButton(m, "", 285, 945, 547, 160, onClick = onNext)
        // Both buttons have empty text, because GameTypeScreenContent draws the labels over them.
        DesignButton(m, "", 285, 1210, 547, 165, onClick = onChoose)
        val d = LocalDensity.current
        // Design units become sp: a size is multiplied by m.u to get pixels and then turned into
        // sp with the current density. Text therefore scales with the image.
        GameTypeScreenContent({ with(d) { (it * m.u).toSp() } }, m).Content()
    }
