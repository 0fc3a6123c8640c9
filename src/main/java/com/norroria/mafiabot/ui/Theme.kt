package com.norroria.mafiabot.ui

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import com.norroria.mafiabot.R

// رنگ‌های تم: سرمه‌ای تیره با نئون طلایی و آبی
internal val Bg = Color(0xFF050914)
internal val PageBg = Color(0xFF08102A)
internal val Panel = Color(0xFF0E1A3A)
internal val NeonGold = Color(0xFFFFC83D)
internal val NeonBlue = Color(0xFF3FB6FF)
internal val TeamRed = Color(0xFFFF4D6A)
internal val TeamGreen = Color(0xFF3DDC97)
internal val TeamPurple = Color(0xFFB98CFF)
internal val Muted = Color(0xFF8791B0)
internal val TextMuted = Color(0xB3FFFFFF)

// فونت تیتر فارسی و فونت متن
internal val TitrFont = FontFamily(Font(R.font.b_titr_bold))
internal val Sans = FontFamily.SansSerif
