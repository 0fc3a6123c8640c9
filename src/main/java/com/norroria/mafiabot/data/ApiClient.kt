/*
 * Turns each server action of the game app into a suspending function: the function builds a
 * JSONObject payload and passes it with an action name to call, which runs CallBlock on the IO
 * dispatcher to POST it and returns the checked reply, which the function then maps into model
 * objects. Every public function returns a Result, so network errors, server error replies and
 * missing required reply fields all reach the caller as failures instead of thrown exceptions.
 * Failures raised by CallBlock carry user-facing text chosen by errorMessage from the server's
 * error code. The object also keeps shared mutable state: pending custom multi and cfg settings
 * that createOnlineGame reads, and the last mafia shooter and shot count that nightOptions
 * records.
 */
package com.norroria.mafiabot.data

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URI

/**
 * Client for the game server's actions. Each call sends its payload to the server
 * and wraps the parsed reply in a Result.
 */
// Client the app uses to talk to the bot server.
// Every request goes through one call() method.
object ApiClient {
    // Returns the day guns of the game and whether burning is available.
    suspend fun dayGuns(telegramId: Long, gameId: Int): Result<Pair<List<DayGun>, Boolean>> = runCatching {
        // call throws on any transport, status or "ok" failure, and runCatching turns that into a
        // failed Result, so the parsing below only ever runs on a reply the server accepted.
        val j = call("day_guns", JSONObject().put("telegram_id", telegramId).put("game_id", gameId))
        val arr = j.optJSONArray("guns")
        // When "guns" is missing, arr is null and the range is 0 until 0, so the lambda holding
        // arr!! never runs and the result is an empty list instead of an exception. Example: a
        // reply of {"burn":true} yields (emptyList(), true).
        val items = (0 until (arr?.length() ?: 0)).map {
            val o = arr!!.getJSONObject(it)
            // Every gun field is optional. An entry with only holder_id and holder_name reads as
            // an unused gun of the default type, with one shot of one left and a living holder. A
            // missing holder_id becomes 0.
            DayGun(
                holderId = o.optInt("holder_id"),
                holderName = o.optString("holder_name"),
                type = o.optString("type", "جنگی"),
                alive = o.optBoolean("alive", true),
                used = o.optBoolean("used", false),
                usedOn = o.optString("used_on", ""),
                shots = o.optInt("shots", 1),
                shotsLeft = o.optInt("shots_left", 1),
            )
        }
        // The burn flag defaults to false, so a reply that leaves it out means burning is
        // unavailable.
        items to j.optBoolean("burn", false)
    }

    /**
     * The reply gives the gun type, which is an empty string when missing, and the killed flag,
     * which is false when missing. A reply with neither field still succeeds as ("", false).
     */
    suspend fun gunUse(telegramId: Long, gameId: Int, holderId: Int, targetId: Int): Result<Pair<String, Boolean>> =
        runCatching {
            val j = call("gun_use", JSONObject().put("telegram_id", telegramId).put("game_id", gameId)
                .put("holder_id", holderId).put("target_id", targetId))
            j.optString("type") to j.optBoolean("killed", false)
        }

    /**
     * "burned" is read with optJSONArray, so a missing array gives an empty list through the same
     * empty-range guard as dayGuns. getInt throws on a non-numeric entry, and that fails the whole
     * Result.
     */
    suspend fun gunBurn(telegramId: Long, gameId: Int): Result<List<Int>> = runCatching {
        val arr = call("gun_burn", JSONObject().put("telegram_id", telegramId).put("game_id", gameId))
            .optJSONArray("burned")
        (0 until (arr?.length() ?: 0)).map { arr!!.getInt(it) }
    }

    /**
     * Wraps CallBlock in withContext(Dispatchers.IO) so the blocking HttpURLConnection work never
     * runs on the caller's dispatcher. The caller's coroutine suspends until the reply is read and
     * checked. Every public function in ApiClient funnels through here.
     */
    private suspend fun call(action: String, payload: JSONObject): JSONObject =
        withContext(Dispatchers.IO, CallBlock(action, payload))

    /**
     * errorMessage matches the code with String equality, so the match is exact and case-sensitive: a
     * code with different casing or surrounding whitespace falls through to the else branch and gets
     * the generic server-connection message, as do an empty string and any code not listed. A new
     * server code therefore shows that generic text until a branch is added for it. "invalid_extra"
     * and "extra_required" share one message, so the user can't tell them apart. Each code appears in
     * only one branch. A duplicate label would compile, but only its first branch would ever match.
     * The messages are Persian text shown to the user as-is. Being internal, errorMessage is visible
     * only inside this module.
     */
    // Maps a server error code to the message shown to the user.
    internal fun errorMessage(code: String): String = when (code) {
        "invalid_telegram_id" -> "Telegram ID نامعتبر است."
        "weak_password" -> "پسورد باید حداقل ۶ کاراکتر باشد."
        "invalid_recovery_email" -> "ایمیل واردشده معتبر نیست."
        "invalid_phase" -> "الان زمان این عملیات نیست."
        "no_guns_left" -> "از این نوع تفنگ دیگر باقی نمانده است."
        "invalid_target" -> "هدف انتخاب‌شده معتبر نیست."
        "invalid_actor" -> "این بازیکن الان اکشن شب ندارد."
        "manager_not_allowed" -> "دسترسی نامعتبر است."
        "unauthorized" -> "کلید اپ نامعتبر است."
        "duplicate_role" -> "این نقش قبلاً ثبت شده."
        "role_not_found" -> "نقش پیدا نشد."
        "no_alive_mafia" -> "مافیای زنده‌ای برای شات وجود ندارد."
        "one_gun_per_player" -> "هر بازیکن فقط یک تفنگ می‌گیرد."
        "save_scenario_failed" -> "ذخیره سناریو انجام نشد."
        "settings_login_invalid" -> "Telegram ID یا پسورد تنظیمات نامعتبر است."
        "manual_players_failed" -> "ثبت بازیکنان دستی انجام نشد."
        "gunsmith_self" -> "تفنگدار نمی‌تواند به خودش تفنگ بدهد."
        "invalid_status" -> "وضعیت بازی برای این عملیات مناسب نیست."
        "invalid_scenario_name" -> "نام سناریو معتبر نیست."
        "target_must_be_eliminated" -> "هدف این اکت باید از بازیکن‌های خارج‌شده باشد."
        "role_code_invalid" -> "کد ادیت نقش‌ها نامعتبر است."
        "invalid_ad_mode" -> "حالت پخش تبلیغ نامعتبر است."
        "invalid_ad_slot" -> "شماره تبلیغ نامعتبر است."
        "invalid_winner" -> "نتیجه بازی نامعتبر است."
        "invalid_scenario_roles" -> "نقش‌های سناریو معتبر نیست."
        "invalid_image" -> "تصویر پوستر معتبر نیست."
        "ability_already_used" -> "این نقش توانایی‌اش را قبلاً استفاده کرده است."
        "actor_disabled" -> "اکشن این بازیکن غیرفعال است."
        "already_revealed" -> "نقش این بازیکن قبلاً بسته شده است."
        "baker_cannot_feed_self" -> "نانوا نمی‌تواند به خودش نان بدهد."
        "delete_scenario_failed" -> "حذف سناریو انجام نشد."
        "doctor_self_used" -> "دکتر سهمیه سیو خودش را در این بازی استفاده کرده است."
        "duplicate_scenario" -> "سناریویی با این نام قبلاً ثبت شده است."
        "invalid_extra", "extra_required" -> "اول گزینه یا حدس این اکت را انتخاب کنید."
        "forbidden" -> "دسترسی ندارید."
        "game_not_found" -> "بازی پیدا نشد."
        "invalid_manual_players" -> "نام همه بازیکنان را کامل وارد کنید."
        "invalid_shooter" -> "این بازیکن نمی‌تواند شات مافیا بزند."
        "no_players" -> "هیچ بازیکنی در بازی نیست."
        "nothing_stolen" -> "دزد امشب توانایی‌ای ندزدیده است."
        "poison_used" -> "سم عطار قبلاً استفاده شده است."
        "recovery_mail_failed" -> "ارسال ایمیل بازیابی انجام نشد. دوباره تلاش کنید."
        "same_target_two_nights" -> "این نقش نمی‌تواند دو شب پشت سر هم روی یک نفر اکت بزند."
        "scenario_not_found" -> "سناریو پیدا نشد."
        "server_error" -> "خطای سرور؛ دوباره تلاش کنید."
        "mafia_cannot_block_mafia" -> "مافیاها توانایی هم‌تیمی خودشان را نمی‌بندند."
        "investor_self" -> "سرمایه‌گذار نمی‌تواند روی خودش سرمایه‌گذاری کند."
        "supergod_only" -> "فقط سوپرگاد اجازه دارد."
        "poison_bread_used" -> "نان مسموم قبلاً داده شده است."
        "self_protect_used" -> "بادیگارد یک بار خودش را محافظت کرده و دیگر نمی‌تواند."
        "supergod_cannot_be_observer" -> "سوپرگاد نمی‌تواند ناظر باشد."
        "no_gun" -> "این بازیکن تفنگ فعالی ندارد."
        "invalid_pin" -> "PIN باید بین ۴ تا ۸ رقم باشد."
        "invalid_roles" -> "نقش‌های انتخابی نامعتبر است."
        "role_disabled" -> "این نقش غیرفعال است."
        "too_many_roles" -> "تعداد نقش‌ها از ظرفیت بیشتر است."
        "supergod_is_player" -> "شما بازیکن همین بازی هستید و اجازه مدیریت آن را ندارید."
        "simple_citizen_reserved" -> "شهروند ساده قابل ویرایش نیست."
        "reveal_incomplete" -> "هنوز نقش همه بازیکن‌ها دیده نشده است."
        "invalid_role" -> "اطلاعات نقش نامعتبر است."
        "no_slots_left" -> "ظرفیت اکشن این نقش امشب تمام شده است."
        "simple_citizen_auto" -> "شهروند ساده به‌صورت خودکار از ظرفیت باقی‌مانده محاسبه می‌شود."
        "player_not_found" -> "بازیکن پیدا نشد."
        "recovery_email_not_allowed" -> "بازیابی پسورد فقط با ایمیل ثبت‌شده سوپر ادمین امکان‌پذیر است."
        "target_not_alive" -> "این بازیکن دیگر در بازی نیست."
        "invalid_capacity" -> "تعداد بازیکن نامعتبر است."
        "swap_failed" -> "جابجایی نقش انجام نشد."
        "invalid_manager" -> "شناسه یا PIN گاد نامعتبر است."
        "invalid_observer" -> "شناسه ناظر نامعتبر است."
        "strong_bread_used" -> "نان قوی قبلاً داده شده است."
        else -> "خطا در ارتباط با سرور."
    }

    /**
     * No credentials are sent. getJSONArray throws when "roles" is missing, so unlike dayGuns an
     * absent array becomes a failed Result, not an empty list.
     */
    suspend fun getActiveRoles(): Result<List<GameRole>> = runCatching {
        val arr = call("active_roles", JSONObject()).getJSONArray("roles")
        parseRoles(arr)
    }

    /**
     * Same shape as getActiveRoles: the request carries no credentials, and a missing "scenarios"
     * array fails the call. Each entry, including its nested roles, is mapped by parseScenarios.
     */
    suspend fun getActiveScenarios(): Result<List<GameScenario>> = runCatching {
        val arr = call("active_scenarios", JSONObject()).getJSONArray("scenarios")
        parseScenarios(arr)
    }

    /**
     * Manager variant of the scenario list, authenticated with telegram_id and pin. The server's
     * reply goes through the same parseScenarios mapping.
     */
    suspend fun listScenarios(telegramId: Long, pin: String): Result<List<GameScenario>> = runCatching {
        val payload = JSONObject().put("telegram_id", telegramId).put("pin", pin)
        val arr = call("list_scenarios", payload).getJSONArray("scenarios")
        parseScenarios(arr)
    }

    /**
     * Returns the scenario_id from the reply. getInt throws when that key is absent, so a reply
     * without it is a failure even though call already accepted it.
     */
    suspend fun saveScenario(
        telegramId: Long,
        pin: String,
        scenario: GameScenario,
        roles: Map<Int, Int>
    ): Result<Int> = runCatching {
        // 1. Сначала фильтруем нулевые количества
        val validRoles = roles.filter { it.value > 0 }
        // 2. Потом используем валидные роли для заполнения JSON
        val rolesJson = JSONObject().apply {
            // JSON object keys are strings, so each Int role id is stringified. The value > 0
            // filter above also drops negative counts. Example: {3:2, 5:0, 7:-1} is sent as
            // {"3":2}.
            validRoles.forEach { (roleId, qty) ->
                put(roleId.toString(), qty)
            }
        }
        // name, capacity and description are copied from scenario as they are. Any check on them
        // is left to the server, whose error code errorMessage turns into the failure text.
        val payload = JSONObject()
            .put("telegram_id", telegramId)
            .put("pin", pin)
            .put("scenario_id", scenario.id)
            .put("name", scenario.name)
            .put("capacity", scenario.capacity)
            .put("roles", rolesJson)
            .put("description", scenario.description)

        // multi is always added, as {} when the scenario has none. createOnlineGame, by contrast,
        // leaves its multi key out when empty.
        val multiJson = JSONObject().apply {
            scenario.multi.forEach { (rid, c) -> put(rid.toString(), c) }
        }
        payload.put("multi", multiJson)

        // An unparsable cfg is silently left out of the payload
        if (scenario.cfg.isNotBlank()) {
            // put runs only after JSONObject(scenario.cfg) parses, so the payload never holds a
            // half-built cfg. Text that is valid JSON but not an object, such as "[1]", also
            // throws and is skipped.
            runCatching { payload.put("cfg", JSONObject(scenario.cfg)) }
        }

        val json = call("save_scenario", payload)
        // The reply's scenario_id is the Int this Result carries to the caller.
        json.getInt("scenario_id")
    }

    /**
     * The reply body is ignored. The trailing Unit makes the Result a Result<Unit>, and success
     * means only that call did not throw.
     */
    suspend fun deleteRole(telegramId: Long, pin: String, roleId: Int): Result<Unit> = runCatching {
        val payload = JSONObject().put("telegram_id", telegramId).put("pin", pin).put("role_id", roleId)
        call("delete_role", payload)
        Unit
    }

    /**
     * active is sent as a JSON boolean. The reply carries nothing the client reads.
     */
    suspend fun toggleScenario(
        telegramId: Long,
        pin: String,
        scenarioId: Int,
        active: Boolean
    ): Result<Unit> = runCatching {
        val payload = JSONObject()
            .put("telegram_id", telegramId)
            .put("pin", pin)
            .put("scenario_id", scenarioId)
            .put("active", active)
        call("toggle_scenario", payload)
        Unit
    }

    suspend fun saveScenarioImage(
        telegramId: Long,
        pin: String,
        scenarioId: Int,
        imageBase64: String,
        imageMime: String
    ): Result<String> = runCatching {
        // The picture travels inline as a base64 string with its MIME type, inside the same JSON
        // body as every other call.
        val payload = JSONObject()
            .put("telegram_id", telegramId)
            .put("pin", pin)
            .put("scenario_id", scenarioId)
            .put("image_base64", imageBase64)
            .put("image_mime", imageMime)
        val json = call("save_scenario_image", payload)
        // A reply without image_url still succeeds, with an empty string as the URL.
        json.optString("image_url", "")
    }

    /**
     * The return type is inferred as Result<Unit> from the trailing Unit.
     */
    suspend fun deleteScenario(
        telegramId: Long,
        pin: String,
        scenarioId: Int,
    ) = runCatching {
        call(
            "delete_scenario",
            JSONObject().put("telegram_id", telegramId).put("pin", pin).put("scenario_id", scenarioId),
        )
        Unit
    }

    suspend fun getAboutText(): Result<String> = runCatching {
        val response = call("get_about", JSONObject())
        // A missing "text" yields "", so callers cannot tell an empty about text from an absent
        // one.
        response.optString("text", "")
    }

    /**
     * Like deleteScenario, this relies on the trailing Unit for its inferred Result<Unit> type.
     */
    suspend fun saveAboutText(
        telegramId: Long,
        pin: String,
        text: String,
    ) = runCatching {
        call(
            "save_about",
            JSONObject()
                .put("telegram_id", telegramId)
                .put("pin", pin)
                .put("text", text),
        )
        Unit
    }

    /**
     * Only the code is sent. On success the Telegram id comes from the reply, and getLong throws
     * when it is missing.
     */
    suspend fun roleEditorLogin(code: String): Result<Long> = runCatching {
        val response = call("role_editor_login", JSONObject().put("code", code))
        response.getLong("telegram_id")
    }

    /**
     * The password is sent under the "pin" key, the same key the other manager calls use for their
     * credential. Success is simply the absence of a failure.
     */
    suspend fun settingsLogin(
        telegramId: Long,
        password: String,
    ) = runCatching {
        call(
            "settings_login",
            JSONObject().put("telegram_id", telegramId).put("pin", password),
        )
        Unit
    }

    /**
     * Sends only the email address, with no Telegram id or credential.
     */
    suspend fun requestSettingsPasswordReset(email: String) = runCatching {
        call("request_settings_reset", JSONObject().put("email", email))
        Unit
    }

    /**
     * is_supergod defaults to false, so a login reply without the flag is treated as an ordinary
     * manager.
     */
    suspend fun managerLogin(
        telegramId: Long,
        pin: String,
    ): Result<ManagerLoginResult> = runCatching {
        val response = call(
            "manager_login",
            JSONObject().put("telegram_id", telegramId).put("pin", pin),
        )
        ManagerLoginResult(isSuperGod = response.optBoolean("is_supergod", false))
    }

    suspend fun listRoles(
        telegramId: Long,
        pin: String,
    ): Result<List<GameRole>> = runCatching {
        // Authenticated counterpart of getActiveRoles. Its reply is mapped by the same parseRoles.
        val response = call(
            "list_roles",
            JSONObject().put("telegram_id", telegramId).put("pin", pin),
        )
        parseRoles(response.getJSONArray("roles"))
    }

    // Suspending calls that save and change roles, manage role managers, and add or list observers.
    // Each call wraps its result in Result.
    // ── Roles ─────────────────────────────────────────────────────────────────

    suspend fun saveRole(telegramId: Long, pin: String, role: GameRole): Result<Unit> = runCatching {
        // Sends every GameRole field except active, which toggleRole changes. The reply JSONObject
        // that call returns is dropped, because the expected Result<Unit> makes the lambda return
        // Unit.
        call(
            action = "save_role",
            payload = JSONObject()
                .put("telegram_id", telegramId)
                .put("pin", pin)
                .put("role_id", role.id)
                .put("title", role.title)
                .put("team", role.team)
                .put("description", role.description)
                .put("has_night_action", role.hasNightAction)
                .put("multi_act", role.multiAct)
                .put("action_description", role.actionDescription)
                .put("action_count", role.actionCount)
                .put("action_kind", role.actionKind)
                .put("display_order", role.displayOrder)
                .put("image_url", role.imageUrl)
        )
    }

    suspend fun toggleRole(
        telegramId: Long, pin: String, roleId: Int, active: Boolean
    ): Result<Unit> = runCatching {
        // active is sent as a JSON boolean under role_id. The reply is dropped, as in saveRole.
        call(
            action = "toggle_role",
            payload = JSONObject()
                .put("telegram_id", telegramId)
                .put("pin", pin)
                .put("role_id", roleId)
                .put("active", active)
        )
    }

    suspend fun changeRoleEditCode(
        telegramId: Long, password: String, newCode: String
    ): Result<Unit> = runCatching {
        // The current password goes under "pin" and the replacement under "new_code". Nothing from
        // the reply is read.
        call(
            action = "change_role_edit_code",
            payload = JSONObject()
                .put("telegram_id", telegramId)
                .put("pin", password)
                .put("new_code", newCode)
        )
    }

    suspend fun changeSettingsPassword(
        managerId: Long, currentPassword: String, newPassword: String
    ): Result<Unit> = runCatching {
        // managerId fills the telegram_id key that other calls fill from telegramId. The current
        // password goes under "pin" and the new one under "new_password".
        call(
            action = "change_settings_password",
            payload = JSONObject()
                .put("telegram_id", managerId)
                .put("pin", currentPassword)
                .put("new_password", newPassword)
        )
    }

    // ── Delegate role managers ────────────────────────────────────────────────

    suspend fun grantRoleManager(
        telegramId: Long, pin: String, managerId: Long, managerPin: String
    ): Result<Unit> = runCatching {
        // The caller's own credentials authenticate the request. managerId and managerPin describe
        // the delegate being granted.
        call(
            action = "grant_role_manager",
            payload = JSONObject()
                .put("telegram_id", telegramId)
                .put("pin", pin)
                .put("manager_id", managerId)
                .put("manager_pin", managerPin)
        )
    }

    suspend fun revokeRoleManager(
        telegramId: Long, pin: String, managerId: Long
    ): Result<Unit> = runCatching {
        // Mirrors grantRoleManager but sends no PIN for the delegate, only its id.
        call(
            action = "revoke_role_manager",
            payload = JSONObject()
                .put("telegram_id", telegramId)
                .put("pin", pin)
                .put("manager_id", managerId)
        )
    }

    // ── Observers ─────────────────────────────────────────────────────────────

    suspend fun listObservers(telegramId: Long, pin: String): Result<List<Observer>> = runCatching {
        val json = JSONObject()
            .put("telegram_id", telegramId)
            .put("pin", pin)

        val resp = call("list_observers", json)
        // getJSONArray makes the observers array mandatory, so a reply without it fails.
        val arr: JSONArray = resp.getJSONArray("observers")
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // id and telegram_id are required and throw when absent. label falls back to "".
            Observer(
                id          = o.getInt("id"),
                telegramId  = o.getLong("telegram_id"),
                label       = o.optString("label", "")
            )
        }
    }

    suspend fun addObserver(
        managerId: Long, managerPin: String, userId: Long, label: String
    ): Result<Unit> = runCatching {
        // userId is sent under observer_id, alongside the manager's own id and PIN.
        call(
            action = "add_observer",
            payload = JSONObject()
                .put("telegram_id", managerId)
                .put("pin", managerPin)
                .put("observer_id", userId)
                .put("label", label)
        )
    }

    /** Убрать наблюдателя по id. */
    suspend fun removeObserver(managerId: Long, managerPin: String, userId: Long): Result<Unit> =
        runCatching {
            // userId goes under observer_id, the same key addObserver fills with a user id. It is
            // not the Observer.id field that listObservers parses.
            val payload = JSONObject()
                .put("telegram_id", managerId)
                .put("pin", managerPin)
                .put("observer_id", userId)
            call(action = "remove_observer", payload = payload)
            Unit
        }

    // === Настройка главного экрана ===========================================================

    suspend fun getHomeBanner(): Result<HomeBannerConfig> = runCatching {
        // No credentials are needed. A missing image_url gives "" and active defaults to false, so
        // an empty reply reads as an inactive banner without an image.
        val json = call("home_banner", JSONObject())
        HomeBannerConfig(
            imageUrl = json.optString("image_url", ""),
            active = json.optBoolean("active", false),
        )
    }

    suspend fun saveHomeBanner(
        telegramId: Long, pin: String,
        imageBase64: String, imageMime: String,
    ): Result<Unit> = runCatching {
        // Uploads the banner as base64 with its MIME type, in the same form as saveScenarioImage,
        // but reads nothing back.
        val payload = JSONObject().put("telegram_id", telegramId).put("pin", pin)
            .put("image_base64", imageBase64).put("image_mime", imageMime)
        call("save_home_banner", payload)
        Unit
    }

    suspend fun deleteHomeBanner(telegramId: Long, pin: String): Result<Unit> = runCatching {
        // Only the caller's credentials are sent. There is no slot or id, so the call acts on the
        // one home banner.
        val payload = JSONObject().put("telegram_id", telegramId).put("pin", pin)
        call("delete_home_banner", payload)
        Unit
    }

    // === Настройка рекламы ===================================================================

    /** Слоты рекламы + глобальный режим показа. */
    suspend fun listAds(telegramId: Long, pin: String): Result<AdsResult> = runCatching {
        val payload = JSONObject().put("telegram_id", telegramId).put("pin", pin)
        val json = call("list_ads", payload)
        val arr = json.getJSONArray("ads")
        // slot is required. The display flags have mixed defaults: active and at_role default to
        // true, while at_join, at_end and at_home default to false.
        val ads = (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            AdConfig(
                slot = o.getInt("slot"),
                caption = o.optString("caption", ""),
                imageUrl = o.optString("image_url", ""),
                active = o.optBoolean("active", true),
                atJoin = o.optBoolean("at_join", false),
                atRole = o.optBoolean("at_role", true),
                atEnd = o.optBoolean("at_end", false),
                atHome = o.optBoolean("at_home", false),
                startsAt = o.optString("starts_at", ""),
                endsAt = o.optString("ends_at", ""),
            )
        }
        // The global display mode falls back to "random" when the reply leaves it out.
        AdsResult(ads = ads, mode = json.optString("mode", "random"))
    }

    /**
     * Баннеры для главного экрана. Отсутствующий массив "ads" даёт пустой список;
     * каждый баннер помечается как показываемый на главном экране.
     */
    suspend fun appBanners(): Result<List<AdConfig>> = runCatching {
        val json = call("app_banners", JSONObject())
        val arr = json.optJSONArray("ads") ?: JSONArray()
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // at_join, at_role and at_end are not read here, so those AdConfig fields keep the
            // constructor's own defaults. atHome is forced to true whatever the server sends.
            AdConfig(
                slot = o.getInt("slot"),
                caption = o.optString("caption", ""),
                imageUrl = o.optString("image_url", ""),
                active = o.optBoolean("active", true),
                atHome = true,
                startsAt = o.optString("starts_at", ""),
                endsAt = o.optString("ends_at", ""),
            )
        }
    }

    /** Переключить режим показа рекламы. */
    suspend fun setAdsMode(telegramId: Long, pin: String, mode: String): Result<Unit> = runCatching {
        // mode is sent as given. Values the server rejects come back as a failure whose text comes
        // from errorMessage.
        val payload = JSONObject().put("telegram_id", telegramId).put("pin", pin).put("mode", mode)
        call("set_ads_mode", payload)
        Unit
    }

    @Volatile
    var pendingCustomMulti: Map<String, Int> = emptyMap()
    /**
     * JSON object text for createOnlineGame's "cfg". A blank value means none, and text that fails
     * to parse is skipped there.
     */
    @Volatile
    var pendingCustomCfg: String = ""

    /**
     * Сохраняет рекламу на бэкенд: слот, подпись, флаги показа и период,
     * плюс картинку (image_base64 / image_mime), если она передана.
     */
    suspend fun saveAd(
        telegramId: Long, pin: String, ad: AdConfig,
        imageBase64: String?, imageMime: String?,
    ): Result<Unit> = runCatching {
        // ad.imageUrl is not part of the payload. A new picture can only arrive through the base64
        // arguments below.
        val payload = JSONObject()
            .put("telegram_id", telegramId)
            .put("pin", pin)
            .put("slot", ad.slot)
            .put("caption", ad.caption)
            .put("active", ad.active)
            .put("at_join", ad.atJoin)
            .put("at_role", ad.atRole)
            .put("at_end", ad.atEnd)
            .put("at_home", ad.atHome)
            .put("starts_at", ad.startsAt)
            .put("ends_at", ad.endsAt)
        // Each image field is checked on its own. A save without a new picture sends neither key,
        // and a MIME type alone can be sent without data.
        if (!imageBase64.isNullOrBlank()) payload.put("image_base64", imageBase64)
        if (!imageMime.isNullOrBlank()) payload.put("image_mime", imageMime)
        call("save_ad", payload)
        Unit
    }

    /** Удаляет рекламу из слота на бэкенде. */
    suspend fun deleteAd(telegramId: Long, pin: String, slot: Int): Result<Unit> = runCatching {
        // The ad is identified only by its slot number.
        call("delete_ad", JSONObject()
            .put("telegram_id", telegramId).put("pin", pin).put("slot", slot))
        Unit
    }

    /** Создаёт онлайн-игру по сценарию на бэкенде. */
    suspend fun createScenarioGame(telegramId: Long, scenarioId: Int): Result<CreateGameResult> = runCatching {
        // No PIN is sent, only the creator's Telegram id and the scenario id.
        val p = JSONObject().put("telegram_id", telegramId).put("scenario_id", scenarioId)
        val r = call("create_game", p)
        // game_id, code, capacity, selected_roles and auto_citizens are required and throw when
        // absent. game_token is optional and falls back to "".
        CreateGameResult(
            gameId = r.getInt("game_id"), code = r.getString("code"),
            capacity = r.getInt("capacity"), selectedRoles = r.getInt("selected_roles"),
            autoCitizens = r.getInt("auto_citizens"), gameToken = r.optString("game_token", ""),
        )
    }

    /**
     * Создаёт онлайн-игру с кастомными ролями на бэкенде.
     * Роли с нулевым количеством не отправляются; отложенные настройки
     * (multi, cfg) добавляются, если заданы. Неразборчивый cfg пропускается.
     */
    suspend fun createOnlineGame(
        telegramId: Long,
        capacity: Int,
        roles: Map<String, Int>,
    ): Result<CreateGameResult> = runCatching {
        val rolesObj = JSONObject()
        // Role keys are sent as the given strings, unlike saveScenario's stringified Int ids.
        // Example: {"a":2,"b":0} becomes {"a":2}.
        val nonEmpty = roles.filter { it.value > 0 }
        nonEmpty.forEach { (type, count) -> rolesObj.put(type, count) }
        val p = JSONObject()
            .put("telegram_id", telegramId)
            .put("capacity", capacity)
            .put("roles", rolesObj)
        // The pending multi map is added only when it has entries. Otherwise the key is left out
        // of the payload.
        if (pendingCustomMulti.isNotEmpty()) {
            val m = JSONObject(); pendingCustomMulti.forEach { (t, c) -> m.put(t, c) }
            p.put("multi", m)
        }
        if (pendingCustomCfg.isNotBlank()) {
            // As in saveScenario, cfg is added only after it parses as a JSON object, and a parse
            // failure is swallowed.
            runCatching { p.put("cfg", JSONObject(pendingCustomCfg)) }
        }
        // Uses the same create_game action as createScenarioGame. This payload carries capacity
        // and roles where that one carries scenario_id.
        val r = call("create_game", p)
        CreateGameResult(
            gameId = r.getInt("game_id"), code = r.getString("code"),
            capacity = r.getInt("capacity"), selectedRoles = r.getInt("selected_roles"),
            autoCitizens = r.getInt("auto_citizens"), gameToken = r.optString("game_token", ""),
        )
    }

    /** Мои игры. */
    suspend fun myGames(telegramId: Long): Result<List<MyGame>> = runCatching {
        val r = call("my_games", JSONObject().put("telegram_id", telegramId))
        val arr = r.getJSONArray("games")
        // List(size) builds the result directly from the array length. A bad element throws and
        // fails the whole list.
        List(arr.length()) { i ->
            val o = arr.getJSONObject(i)
            // id, code, capacity and status are required. created_at defaults to "" and
            // player_count to 0.
            MyGame(
                id = o.getInt("id"), code = o.getString("code"),
                capacity = o.getInt("capacity"), status = o.getString("status"),
                createdAt = o.optString("created_at", ""),
                playerCount = o.optInt("player_count", 0),
            )
        }
    }

    // ── Supergod / moderation ─────────────────────────────────────────────────

    suspend fun superGodGames(telegramId: Long, password: String): Result<List<MyGame>> = runCatching {
        // The password goes under "pin", as in the other supergod calls.
        val json = call(
            "supergod_games",
            JSONObject().apply {
                put("telegram_id", telegramId)
                put("pin", password)
            }
        )
        val arr = json.getJSONArray("games")
        val list = mutableListOf<MyGame>()
        // Uses the same per-game mapping and defaults as myGames, built with a loop instead of
        // List(size).
        for (i in 0 until arr.length()) {
            val o = arr.getJSONObject(i)
            list.add(MyGame(
                id = o.getInt("id"),
                code = o.getString("code"),
                capacity = o.getInt("capacity"),
                status = o.getString("status"),
                createdAt = o.optString("created_at", ""),
                playerCount = o.optInt("player_count", 0),
            ))
        }
        list
    }

    suspend fun deleteGamePermanently(telegramId: Long, password: String, gameId: Int): Result<Unit> = runCatching {
        // Sends the supergod password with the game id. The reply body is ignored.
        call(
            "delete_game_permanently",
            JSONObject().apply {
                put("telegram_id", telegramId)
                put("pin", password)
                put("game_id", gameId)
            }
        )
        Unit
    }

    suspend fun closeGame(telegramId: Long, gameId: Int): Result<Unit> = runCatching {
        // Carries no PIN, only the caller's Telegram id and the game id.
        call(
            "close_game",
            JSONObject().apply {
                put("telegram_id", telegramId)
                put("game_id", gameId)
            }
        )
        Unit
    }

    suspend fun gameState(telegramId: Long, gameId: Int): Result<GameStateResult> = runCatching {
        val json = call(
            "game_state",
            JSONObject().apply {
                put("telegram_id", telegramId)
                put("game_id", gameId)
            }
        )
        // Reply mapping, including the required "game" object, is done by parseGameState.
        parseGameState(json)
    }

    suspend fun startGame(telegramId: Long, gameId: Int): Result<StartGameResult> = runCatching {
        val json = call(
            "start_game",
            JSONObject().apply {
                put("telegram_id", telegramId)
                put("game_id", gameId)
            }
        )
        // players is required. needs_confirmation defaults to false, so a reply without it does
        // not ask for the confirmPreparedGame step.
        val players = parsePlayers(json.getJSONArray("players"))
        val needsConfirmation = json.optBoolean("needs_confirmation", false)
        StartGameResult(players, needsConfirmation)
    }

    suspend fun setPreparedRole(
        telegramId: Long,
        gameId: Int,
        playerId: Int,
        roleId: Int,
    ): Result<List<GamePlayer>> = runCatching {
        // Assigns roleId to one player and returns the full updated player list from the reply.
        val json = call(
            "set_prepared_role",
            JSONObject().apply {
                put("telegram_id", telegramId)
                put("game_id", gameId)
                put("player_id", playerId)
                put("role_id", roleId)
            }
        )
        parsePlayers(json.getJSONArray("players"))
    }

    suspend fun swapPreparedRoles(
        telegramId: Long,
        gameId: Int,
        playerId: Int,
        otherPlayerId: Int,
    ): Result<List<GamePlayer>> = runCatching {
        // Sends both player ids. The reply's full player list is returned, not just the two
        // swapped players.
        val json = call(
            "swap_prepared_roles",
            JSONObject().apply {
                put("telegram_id", telegramId)
                put("game_id", gameId)
                put("player_id", playerId)
                put("other_player_id", otherPlayerId)
            }
        )
        parsePlayers(json.getJSONArray("players"))
    }

    suspend fun confirmPreparedGame(telegramId: Long, gameId: Int): Result<List<GamePlayer>> = runCatching {
        // players is required in the reply, so the returned list is the server's state after
        // confirmation.
        val json = call(
            "confirm_prepared_game",
            JSONObject().put("telegram_id", telegramId).put("game_id", gameId)
        )
        parsePlayers(json.getJSONArray("players"))
    }

    suspend fun updateWaitingGameCapacity(
        telegramId: Long,
        gameId: Int,
        capacity: Int
    ): Result<Int> = runCatching {
        // Returns the capacity the reply holds, not the argument, and getInt throws when it is
        // absent.
        call(
            "update_waiting_game_capacity",
            JSONObject()
                .put("telegram_id", telegramId)
                .put("game_id", gameId)
                .put("capacity", capacity)
        ).getInt("capacity")
    }

    suspend fun setManualPlayers(
        telegramId: Long,
        gameId: Int,
        names: List<String>
    ): Result<List<GamePlayer>> = runCatching {
        // The names keep their list order in the JSON array. An empty list is sent as [].
        val namesJson = JSONArray().also { arr ->
            names.forEach { arr.put(it) }
        }
        val json = call(
            "set_manual_players",
            JSONObject()
                .put("telegram_id", telegramId)
                .put("game_id", gameId)
                .put("names", namesJson)
        )
        parsePlayers(json.getJSONArray("players"))
    }

    suspend fun removeWaitingPlayer(
        telegramId: Long,
        gameId: Int,
        playerId: Int
    ): Result<List<GamePlayer>> = runCatching {
        // Returns the remaining players as listed in the reply.
        val json = call(
            "remove_waiting_player",
            JSONObject()
                .put("telegram_id", telegramId)
                .put("game_id", gameId)
                .put("player_id", playerId)
        )
        parsePlayers(json.getJSONArray("players"))
    }

    suspend fun revealStep(
        telegramId: Long,
        gameId: Int,
        playerId: Int
    ): Result<Pair<Int, GameRole?>> = runCatching {
        val json = call(
            "reveal_step",
            JSONObject()
                .put("telegram_id", telegramId)
                .put("game_id", gameId)
                .put("player_id", playerId)
        )
        // optStringOrNull also turns a blank title into null. An empty role_title therefore yields
        // no role, just like a missing one.
        val roleTitle = json.optStringOrNull("role_title")
        // The server only sends the role when it is revealed to this player
        val role = if (roleTitle != null) GameRole(
            0,
            roleTitle,
            "",
            json.optStringOrNull("role_description") ?: "",
            true
        ) else null
        // The revealed count is required. The pair is (revealed, role), with role null when no
        // title came back.
        json.getInt("revealed") to role
    }

    suspend fun beginCycle(telegramId: Long, gameId: Int): Result<GameRuntimeUpdate> = runCatching {
        val json = call(
            "begin_cycle",
            JSONObject()
                .put("telegram_id", telegramId)
                .put("game_id", gameId)
        )
        // Only phase is read from the reply, and the player list is always empty here. Callers get
        // no player data from this call.
        GameRuntimeUpdate(
            emptyList(),
            json.optStringOrNull("phase"),
            null
        )
    }

    suspend fun dayEliminate(
        telegramId: Long,
        gameId: Int,
        eliminatedPlayerIds: List<Int>
    ): Result<GameRuntimeUpdate> = runCatching {
        // Ids keep their list order in the array. An empty list sends [].
        val idsJson = JSONArray().also { arr ->
            eliminatedPlayerIds.forEach { arr.put(it) }
        }
        val json = call(
            "day_eliminate",
            JSONObject()
                .put("telegram_id", telegramId)
                .put("game_id", gameId)
                .put("eliminated_player_ids", idsJson)
        )
        // The reply is mapped by parseRuntimeUpdate, which tolerates a missing players array.
        parseRuntimeUpdate(json)
    }

    /**
     * Written by nightOptions on every successful reply: null when shooter_player_id is missing or
     * JSON null, otherwise its value.
     */
    @Volatile var lastNightShooterId: Int? = null
    /**
     * Also written by nightOptions, clamped to 1..4, and starts at 1 before the first call.
     */
    @Volatile var lastMafiaShots: Int = 1

    /**
     * sequence is sent as shot_no and defaults to 1, so a single mafia shot needs no explicit
     * number.
     */
    suspend fun nightShot(godId: Long, gameId: Int, shooterId: Int, targetId: Int, sequence: Int = 1): Result<Unit> = runCatching {
        val p = JSONObject()
            .put("telegram_id", godId).put("game_id", gameId)
            .put("actor_player_id", shooterId).put("target_player_id", targetId)
            .put("shot_no", sequence)
        call("night_shot", p)
        Unit
    }

    /**
     * status carries the reply's "extra" field, and actorId its player_id.
     */
    data class DayReminder(val type: String, val actorId: Int, val text: String, val status: String)

    suspend fun dayReminders(telegramId: Long, gameId: Int): Result<List<DayReminder>> = runCatching {
        val p = JSONObject().put("telegram_id", telegramId).put("game_id", gameId)
        val res = call("day_reminders", p)
        /**
         * A missing reminders array yields an empty list instead of a failure.
         */
        val arr = res.optJSONArray("reminders") ?: JSONArray()
        (0 until arr.length()).map { idx ->
            val o = arr.getJSONObject(idx)
            // type defaults to "note". player_id defaults to 0 and text and extra to "".
            DayReminder(
                type    = o.optString("type", "note"),
                actorId = o.optInt("player_id"),
                text    = o.optString("text"),
                status  = o.optString("extra")
            )
        }
    }

    suspend fun nightActionClear(
        godId: Long, gameId: Int, actorId: Int,
        stolen: Boolean = false, shot: Boolean = false
    ): Result<Unit> = runCatching {
        // Both flags are always sent, as false unless the caller sets them.
        val p = JSONObject()
            .put("telegram_id", godId).put("game_id", gameId)
            .put("actor_player_id", actorId)
            .put("stolen", stolen).put("shot", shot)
        call("night_action_clear", p); Unit
    }

    suspend fun setCitizenNightDisabled(telegramId: Long, gameId: Int, actorId: Int, disabled: Boolean): Result<Unit> = runCatching {
        // disabled is sent as a JSON boolean for the given actor. The reply is discarded.
        val p = JSONObject()
            .put("telegram_id", telegramId).put("game_id", gameId)
            .put("actor_player_id", actorId).put("disabled", disabled)
        call("set_citizen_night_disabled", p); Unit
    }

    // ---------- список ролей для ночной секретки ----------
    data class NightOption(
        val playerId: Int,
        val displayName: String,
        val roleTitle: String,
        val roleTeam: String,
        val actionDescription: String,
        val actionKind: String,
        val slotsTotal: Int,
        val slotsUsed: Int,
        val multiAct: Boolean,
        val configured: Boolean,
        val disabled: Boolean,
        val canNightAct: Boolean,
        val nightRank: Int,
        val extraKind: String,
        val stolen: Boolean,
        val extraChoices: List<String>,
        val targetMode: String
    )

    suspend fun nightOptions(telegramId: Long, gameId: Int): Result<List<com.norroria.mafiabot.data.NightOption>> = runCatching {
        val p = JSONObject().put("telegram_id", telegramId).put("game_id", gameId)
        /**
         * Both values are stored below before "options" is read. A reply lacking options therefore
         * still updates lastNightShooterId and lastMafiaShots before the call fails.
         */
        val res = call("night_options", p)
        // запоминаем стрелка мафии и число выстрелов (1..4) из ответа сервера
        lastNightShooterId = if (res.isNull("shooter_player_id")) null else res.optInt("shooter_player_id")
        /**
         * The count is clamped: a missing value gives 1, 0 becomes 1 and 7 becomes 4.
         */
        lastMafiaShots = res.optInt("mafia_shots", 1).coerceIn(1, 4)
        val arr = res.getJSONArray("options")
        (0 until arr.length()).map { idx ->
            val o = arr.getJSONObject(idx)
            val choices = o.optJSONArray("extra_choices")
            // The fully qualified name builds the package-level NightOption, not the nested class
            // of the same name inside ApiClient.
            com.norroria.mafiabot.data.NightOption(
                playerId          = o.getInt("player_id"),
                displayName       = o.optString("display_name", ""),
                roleTitle         = o.optString("role_title", ""),
                roleTeam          = o.optString("role_team", ""),
                actionDescription = o.optString("action_description", ""),
                actionKind        = o.optString("action_kind", "other"),
                slotsTotal        = o.optInt("slots_total", 1),
                slotsUsed         = o.optInt("slots_used", 0),
                multiAct          = o.optBoolean("multi_act", false),
                configured        = o.optBoolean("configured", true),
                disabled          = o.optBoolean("disabled", false),
                canNightAct       = o.optBoolean("can_night_act", true),
                nightRank         = o.optInt("night_rank", -1),
                extraKind         = o.optString("extra_kind", ""),
                stolen            = o.optBoolean("stolen", false),
                extraChoices      = if (choices != null) (0 until choices.length()).map { choices.optString(it) } else emptyList(),
                targetMode        = o.optString("target_mode", "alive")
            )
        }
    }

    // Calls that manage waiting roles, manual players, night actors and night actions.
    // Each function builds a JSON payload, sends it through the shared call helper
    // and turns the reply into a Result.
    suspend fun waitingRoles(telegramId: Long, gameId: Int): Result<Map<String, Int>> = runCatching {
        // Read-only query of the game's waiting roles by telegram_id and game_id.
        val j = call("waiting_roles", JSONObject().put("telegram_id", telegramId).put("game_id", gameId))
        val arr = j.getJSONArray("roles")
        // Titles become map keys. If two entries share a title, the later qty replaces the earlier
        // one, so [{"title":"x","qty":1},{"title":"x","qty":2}] gives {x=2}.
        buildMap {
            for (i in 0 until arr.length()) {
                val o = arr.getJSONObject(i)
                put(o.getString("title"), o.getInt("qty"))
            }
        }
    }

    suspend fun addWaitingRole(telegramId: Long, gameId: Int, roleId: Int): Result<Unit> = runCatching {
        // Adds one role by id. The reply is ignored, as in the other Result<Unit> calls.
        call("add_waiting_role", JSONObject()
            .put("telegram_id", telegramId)
            .put("game_id", gameId)
            .put("role_id", roleId))
    }

    suspend fun addManualPlayer(
        telegramId: Long, gameId: Int, name: String, roleId: Int
    ): Result<Unit> = runCatching {
        // Sends the player name with the role to give that player.
        val payload = JSONObject()
            .put("telegram_id", telegramId)
            .put("game_id", gameId)
            .put("name", name)
            .put("role_id", roleId)
        call("add_manual_player", payload)
    }

    suspend fun configureNightActor(
        telegramId: Long, gameId: Int, actorId: Int, count: Int, disabled: Boolean
    ): Result<Unit> = runCatching {
        // count and disabled are always sent for the actor.
        call("configure_night_actor", JSONObject()
            .put("telegram_id", telegramId)
            .put("game_id", gameId)
            .put("actor_player_id", actorId)
            .put("count", count)
            .put("disabled", disabled))
    }

    suspend fun nightAction(
        godId: Long,
        gameId: Int,
        actorId: Int,
        targetId: Int,
        sequence: Int? = null,
        variant: String? = null,
        stolen: Boolean = false
    ): Result<NightActionResult> = runCatching {
        val payload = JSONObject()
            .put("telegram_id", godId)
            .put("game_id", gameId)
            .put("actor_player_id", actorId)
            .put("target_player_id", targetId)
        // sequence is sent under the "slot" key and left out when null.
        if (sequence != null) payload.put("slot", sequence)
        // A null, empty or whitespace-only variant is left out of the payload entirely, so the
        // server never receives a blank value.
        if (!variant.isNullOrBlank()) payload.put("extra", variant)
        // stolen appears in the payload only when true. A false value is left out.
        if (stolen) payload.put("stolen", true)
        val j = call("night_action", payload)
        // The slot defaults to 1. check_team is null when missing or blank, through
        // optStringOrNull.
        NightActionResult(
            j.optInt("slot", 1),
            j.optStringOrNull("check_team")
        )
    }

    suspend fun nightActionsList(telegramId: Long, gameId: Int): Result<List<NightActionEntry>> = runCatching {
        // Read-only query of the night's recorded actions.
        val j = call("night_actions_list", JSONObject().put("telegram_id", telegramId).put("game_id", gameId))
        val arr = j.getJSONArray("actions")
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // actor_key and target_key are required strings. Names and the role title default to
            // "", the slot to 1 and the action type to "other".
            NightActionEntry(
                actorKey    = o.getString("actor_key"),
                actorName   = o.optString("actor_name", ""),
                roleTitle   = o.optString("role_title", ""),
                actionSlot  = o.optInt("action_slot", 1),
                actionType  = o.optString("action_type", "other"),
                targetKey   = o.getString("target_key"),
                targetName  = o.optString("target_name", ""),
            )
        }
    }

    // return (killed list, messages)
    suspend fun previewNight(
        telegramId: Long,
        gameId: Int,
    ): Result<Pair<List<Int>, List<String>>> =
        try {
            // try/catch on Throwable gives the same Result shape that runCatching gives the other
            // functions.
            val json = call(
                action = "night_preview",
                payload = JSONObject().put("telegram_id", telegramId).put("game_id", gameId),
            )

            // Both arrays are required, and a missing one throws into the catch below.
            val ids = json.getJSONArray("killed_player_ids")
            val messages = json.getJSONArray("messages")

            val list = (0 until ids.length()).map { ids.getInt(it) }
            val msgs = (0 until messages.length()).map { messages.getString(it) }

            // The pair is (killed player ids, messages), each in the reply's order.
            Result.success(list to msgs)
        } catch (t: Throwable) {
            Result.failure(t)
        }

    suspend fun resolveNight(
        telegramId: Long,
        gameId: Int,
        killedPlayerIds: List<Int>,
    ): Result<GameRuntimeUpdate> =
        try {
            // The ids keep the caller's order. An empty list sends [], which is still a valid
            // request body.
            val arr = JSONArray()
            killedPlayerIds.forEach { arr.put(it) }

            val json = call(
                action = "resolve_night",
                payload = JSONObject()
                    .put("telegram_id", telegramId)
                    .put("game_id", gameId)
                    .put("killed_player_ids", arr),
            )

            // Same mapping as dayEliminate, so a reply without players yields an empty list.
            Result.success(parseRuntimeUpdate(json))
        } catch (t: Throwable) {
            Result.failure(t)
        }

    suspend fun endGame(
        telegramId: Long,
        gameId: Int,
        winner: String?,
    ): Result<Unit> =
        try {
            // A null winner is sent as "", so the key is always present.
            val json = JSONObject()
                .put("telegram_id", telegramId)
                .put("game_id", gameId)
                .put("winner", winner ?: "")

            call(action = "end_game", payload = json)
            Result.success(Unit)
        } catch (t: Throwable) {
            Result.failure(t)
        }

    private fun parseScenarios(arr: JSONArray): List<GameScenario> =
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)

            // A scenario without "roles" gets an empty list. Each present entry must hold a nested
            // "role" object, or getJSONObject throws.
            val rolesArr = o.optJSONArray("roles") ?: JSONArray()
            val roles = (0 until rolesArr.length()).map { j ->
                val ro = rolesArr.getJSONObject(j)
                val roleObj = ro.getJSONObject("role")
                ScenarioRole(
                    role = parseRole(roleObj),
                    qty = ro.optInt("qty", 1),
                )
            }

            // selected_roles falls back to the sum of qty. Roles with qty 2 and 3 give 5. In
            // multi, keys that are not integers are dropped, so {"4":2,"x":3} gives {4=2}. cfg is
            // kept as the object's JSON text, or "" when absent.
            GameScenario(
                id = o.getInt("id"),
                name = o.getString("name"),
                capacity = o.getInt("capacity"),
                selectedRoles = o.optInt("selected_roles", roles.sumOf { it.qty }),
                autoCitizens = o.optInt("auto_citizens", 0),
                roles = roles,
                active = o.optBoolean("active", true),
                imageUrl = o.optString("image_url", ""),
                description = o.optString("description", ""),
                multi = o.optJSONObject("multi")?.let { obj ->
                    obj.keys().asSequence()
                        .mapNotNull { key -> key.toIntOrNull()?.let { it to obj.optInt(key, 1) } }
                        .toMap()
                } ?: emptyMap(),
                cfg = o.optJSONObject("cfg")?.toString() ?: "",
            )
        }

    /**
     * id, title and team are required. The other fields fall back to the same defaults that
     * parseRoles uses.
     */
    private fun parseRole(o: JSONObject): GameRole =
        GameRole(
            id = o.getInt("id"),
            title = o.getString("title"),
            team = o.getString("team"),
            description = o.optString("description", ""),
            active = o.optBoolean("active", true),
            hasNightAction = o.optBoolean("has_night_action", false),
            multiAct = o.optBoolean("multi_act", false),
            actionDescription = o.optString("action_description", ""),
            actionCount = o.optInt("action_count", 1),
            actionKind = o.optString("action_kind", "other"),
            displayOrder = o.optInt("display_order", 0),
            imageUrl = o.optString("image_url", ""),
        )

    /**
     * Applies the same field mapping and defaults as parseRole to each element of the array.
     */
    private fun parseRoles(arr: JSONArray): List<GameRole> =
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            GameRole(
                id = o.getInt("id"),
                title = o.getString("title"),
                team = o.getString("team"),
                description = o.optString("description", ""),
                active = o.optBoolean("active", true),
                hasNightAction = o.optBoolean("has_night_action", false),
                multiAct = o.optBoolean("multi_act", false),
                actionDescription = o.optString("action_description", ""),
                actionCount = o.optInt("action_count", 1),
                actionKind = o.optString("action_kind", "other"),
                displayOrder = o.optInt("display_order", 0),
                imageUrl = o.optString("image_url", ""),
            )
        }

    private fun parsePlayers(arr: JSONArray): List<GamePlayer> =
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // id is required. eliminated_day becomes null unless present and non-null. The role
            // fields go through optStringOrNull, so a blank value becomes null.
            GamePlayer(
                id = o.getInt("id"),
                telegramId = o.optLong("telegram_id", 0L),
                displayName = o.optString("display_name", ""),
                isAlive = o.optBoolean("is_alive", true),
                eliminatedDay = if (o.has("eliminated_day") && !o.isNull("eliminated_day")) o.optInt(
                    "eliminated_day"
                ) else null,
                revealed = o.optInt("revealed", 0),
                roleTitle = o.optStringOrNull("role_title"),
                roleTeam = o.optStringOrNull("role_team"),
                roleDescription = o.optStringOrNull("role_description"),
            )
        }

    private fun parseRuntimeUpdate(json: JSONObject): GameRuntimeUpdate {
        // has guards the optional array. A reply without players yields an empty list, not a
        // failure.
        val players = if (json.has("players")) {
            parsePlayers(json.getJSONArray("players"))
        } else {
            emptyList()
        }

        // Blank or missing phase and winner both become null.
        return GameRuntimeUpdate(
            players = players,
            phase = json.optStringOrNull("phase"),
            winner = json.optStringOrNull("winner"),
        )
    }

    private fun parseGameState(json: JSONObject): GameStateResult {
        // The nested "game" object and the top-level players array are required. phase, day_no,
        // winner and scenario_description may be missing.
        val gameObj = json.getJSONObject("game")
        return GameStateResult(
            gameId = gameObj.getInt("id"),
            code = gameObj.getString("code"),
            capacity = gameObj.getInt("capacity"),
            status = gameObj.getString("status"),
            players = parsePlayers(json.getJSONArray("players")),
            phase = json.optStringOrNull("phase"),
            dayNo = if (json.has("day_no") && !json.isNull("day_no")) json.optInt("day_no") else null,
            winner = json.optStringOrNull("winner"),
            scenarioDescription = json.optStringOrNull("scenario_description"),
        )
    }
}

/** optString, но возвращает null если пусто */
private fun JSONObject.optStringOrNull(name: String): String? =
    if (!has(name) || isNull(name)) null else optString(name, "").ifBlank { null }

/** The body of [ApiClient.call]: POSTs the payload with its "action" as JSON to the server URL and returns the reply. */
internal class CallBlock(private val action: String, private val payload: JSONObject) : suspend (CoroutineScope) -> JSONObject {
    override suspend fun invoke(scope: CoroutineScope): JSONObject {
        // Round-tripping through toString copies the payload, so adding "action" leaves the
        // caller's JSONObject unchanged. An "action" key already in the payload would be
        // overwritten.
        val body = JSONObject(payload.toString()).put("action", action).toString().toByteArray(Charsets.UTF_8)
        val (status, text) = try {
            (URI(System.getProperty("mafiabot.api", "http://127.0.0.1:8080/api")).toURL().openConnection() as HttpURLConnection).run {
                // Connection setup may wait up to 10 seconds and each read up to 30 seconds before
                // an IOException is raised.
                requestMethod = "POST"; doOutput = true; connectTimeout = 10_000; readTimeout = 30_000
                setRequestProperty("Content-Type", "application/json; charset=utf-8")
                // The body is written and its stream closed before responseCode is read, since the
                // request is only complete once the output is finished.
                outputStream.use { it.write(body) }
                val code = responseCode
                // Status 400 and above is read from errorStream, lower codes from inputStream. A
                // null stream becomes an empty string through orEmpty.
                val reply = (if (code >= 400) errorStream else inputStream)?.use { it.readBytes().toString(Charsets.UTF_8) }.orEmpty()
                // Releases the connection once the body has been read into memory.
                disconnect()
                code to reply
            }
        } catch (e: IOException) {
            // errorMessage("") falls to its else branch, so every IOException reaches the user as
            // the generic connection message, with the original kept as the cause.
            throw IOException(ApiClient.errorMessage(""), e)
        }
        // A reply that is not a JSON object counts as a failure without a code.
        val json = runCatching { JSONObject(text) }.getOrNull()
        // "ok" defaults to true, so a 2xx JSON object without it passes. A status of 400 or more,
        // a body that is not a JSON object, or "ok":false fails. Example: 200 with
        // {"ok":false,"error":"no_gun"} throws with that code's message, while 500 with plain text
        // throws the generic one.
        if (status >= 400 || json == null || !json.optBoolean("ok", true))
            throw IOException(ApiClient.errorMessage(json?.optString("error", "").orEmpty()))
        return json
    }
}
