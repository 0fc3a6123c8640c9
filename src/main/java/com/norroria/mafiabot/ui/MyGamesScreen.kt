/*
 * Lists the god's games as cards and maps the server's status codes to Persian labels. Each card
 * sends its own MyGame to onOpen or onCloseGame. Refreshing is left to onRefresh, and the page
 * redraws only when a new games list is passed in.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.norroria.mafiabot.data.MyGame

/**
 * The status string is matched exactly, and an unknown code is shown as it came, unchanged.
 */
internal fun gameStatusLabel(status: String) = when (status) {
    "waiting" -> "در انتظار بازیکنان"; "full" -> "ظرفیت تکمیل"; "prepared" -> "نقش‌ها آماده ارسال"
    "started" -> "در حال اجرا"; "finished" -> "پایان‌یافته"; "closed" -> "بسته‌شده"; else -> status
}

// The god's games: code, status, players/capacity and date; open one, or close it.
@Composable
internal fun MyGamesScreen(games: List<MyGame>, onBack: () -> Unit, onRefresh: () -> Unit, onOpen: (MyGame) -> Unit, onCloseGame: (MyGame) -> Unit) {
    SimplePage("بازی‌های من", onBack) {
        RtlColumn {
            GoldButton("به‌روزرسانی", onClick = onRefresh)
            // The empty-list message replaces the cards; no other text is shown for an empty list.
            if (games.isEmpty()) PlayerLine("هنوز بازی‌ای نساخته‌اید.", TextMuted)
            games.forEach { g ->
                PlayerCard(if (g.status == "started") NeonGold else NeonBlue) {
                    PlayerLine("کد بازی: ${g.code}", NeonGold, 18)
                    PlayerLine("وضعیت: ${gameStatusLabel(g.status)}")
                    PlayerLine("بازیکنان: ${faDigits(g.playerCount)} / ${faDigits(g.capacity)}")
                    // The date appears only when createdAt is not blank. Its digits go through
                    // faDigits, so a value such as 1403/05/02 is shown in Persian digits.
                    if (g.createdAt.isNotBlank()) PlayerLine("تاریخ: ${faDigits(g.createdAt)}", TextMuted, 13)
                    Row(Modifier.fillMaxWidth(), Arrangement.spacedBy(8.dp)) {
                        Box(Modifier.weight(1f)) { GoldButton("ورود به بازی") { onOpen(g) } }
                        // The close button is left out for finished and closed games, so the open
                        // button then fills the row on its own.
                        if (g.status != "finished" && g.status != "closed") Box(Modifier.weight(1f)) { GoldButton("بستن بازی") { onCloseGame(g) } }
                    }
                }
            }
        }
    }
}
