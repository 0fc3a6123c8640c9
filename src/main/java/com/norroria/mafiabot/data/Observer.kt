package com.norroria.mafiabot.data

// Toeschouwer, gekoppeld aan een Telegram-id.
data class Observer(val id: Int, val telegramId: Long, val label: String)
