// Stands in for the Telegram Mafia bot's game server: the data the stand-in starts with.
// Super-admin: Telegram id 1000, settings password "admin1234", recovery e-mail admin@example.com.
// Role-editor code: "roles123". Nine roles (mafia/city/independent), one with a night action of
// each kind: block, save, check, kill, gun (gunsmith, multi-act), revive. One scenario using them.
package com.norroria.mafiabot.server

import org.json.JSONObject

object StartingData {
    const val SUPER_ID = 1000L
    const val SETTINGS_PASSWORD = "admin1234"
    const val RECOVERY_EMAIL = "admin@example.com"
    const val ROLE_CODE = "roles123"

    fun load(s: ServerState) {
        s.superId = SUPER_ID
        s.password = SETTINGS_PASSWORD
        s.recoveryEmail = RECOVERY_EMAIL
        s.roleCode = ROLE_CODE
        s.aboutText = "این اپ ابزار گرداننده بازی مافیا است و با سرور ربات تلگرام کار می‌کند."
        fun role(title: String, team: String, desc: String, kind: String? = null, act: String = "", multi: Boolean = false) =
            Role(s.nextId(), title, team, desc, hasNight = kind != null, multiAct = multi, actionDescription = act,
                actionKind = kind ?: "other", displayOrder = s.roles.size + 1).also { s.roles[it.id] = it }
        val godfather = role("پدرخوانده", "mafia", "رئیس مافیا؛ استعلامش منفی است.")
        val silencer = role("ساکت‌کن", "mafia", "هر شب یک نفر را ساکت می‌کند؛ او روز بعد حرف نمی‌زند.", "block", "یک نفر را ساکت کند")
        role("مافیای ساده", "mafia", "عضو تیم مافیا بدون توانایی شب.")
        val doctor = role("دکتر", "city", "هر شب یک نفر را نجات می‌دهد.", "save", "یک نفر را سیو کند")
        val detective = role("کارآگاه", "city", "هر شب تیم یک نفر را استعلام می‌کند.", "check", "یک نفر را استعلام کند")
        val sniper = role("تک‌تیرانداز", "city", "شب به یک نفر شلیک می‌کند.", "kill", "به یک نفر شلیک کند")
        val gunsmith = role("تفنگدار", "city", "شب به بازیکنان تفنگ جنگی یا مشقی می‌دهد.", "gun", "به یک نفر تفنگ بدهد", multi = true)
        role("کنستانتین", "city", "یک بازیکن خارج‌شده را به بازی برمی‌گرداند.", "revive", "یک نفر را برگرداند")
        role("قاتل سریالی", "independent", "مستقل؛ هر شب یک نفر را می‌کشد.", "kill", "یک نفر را بکشد")
        val sc = Scenario(
            s.nextId(), "کلاسیک ۱۰ نفره", 10,
            listOf(godfather, silencer, doctor, detective, sniper, gunsmith).associate { it.id to 1 },
            multi = mapOf(gunsmith.id to 2),
            cfg = JSONObject().put("mafia_shots", 1).put("gun_burn", true),
            description = "پدرخوانده و ساکت‌کن در برابر دکتر، کارآگاه، تک‌تیرانداز، تفنگدار و چهار شهروند ساده.",
        )
        s.scenarios[sc.id] = sc
    }
}
