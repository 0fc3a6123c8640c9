/*
 * Keeps one Telegram id as a Long in a private SharedPreferences file, which both methods reach
 * through the same file name and key.
 */
package com.norroria.mafiabot.data

import android.content.Context

// Bewaart het Telegram-id in een eigen SharedPreferences-bestand.
object Prefs {
    private const val FILE = "mafiabot_prefs"
    private const val KEY_TELEGRAM_ID = "telegram_id"

    /**
     * Yields 0 until an id has been stored.
     */
    fun getTelegramId(context: Context): Long =
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).getLong(KEY_TELEGRAM_ID, 0L)

    fun setTelegramId(context: Context, id: Long) {
        context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit().putLong(KEY_TELEGRAM_ID, id).apply()
    }
}
