package com.norroria.mafiabot.data

import org.json.JSONArray
import org.json.JSONObject

// Suspending calls that save and change roles, manage role managers, and add or list observers.
// Each call wraps its result in Result.
object ApiClient {

    // ── Roles ─────────────────────────────────────────────────────────────────

    suspend fun saveRole(telegramId: Long, pin: String, role: GameRole): Result<Unit> = runCatching {
        // Any exception from call or from building the payload comes back as a failed Result
        // instead of being thrown.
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
        // The current password is sent under the "pin" key, the same field the other calls use for
        // the caller's pin.
        call(
            action = "change_role_edit_code",
            payload = JSONObject()
                .put("telegram_id", telegramId)
                .put("pin", password)
                .put("new_code", newCode)
        )
    }

    suspend fun changeSettingsPassword(
        telegramId: Long, password: String, newPassword: String
    ): Result<Unit> = runCatching {
        call(
            action = "change_settings_password",
            payload = JSONObject()
                .put("telegram_id", telegramId)
                .put("pin", password)
                .put("new_password", newPassword)
        )
    }

    // ── Delegate role managers ────────────────────────────────────────────────

    suspend fun grantRoleManager(
        telegramId: Long, pin: String, managerId: Long, managerPin: String
    ): Result<Unit> = runCatching {
        // The caller's pin and the new manager's pin go in the same request.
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

        // This is the only call here whose response is read. The others discard it and report
        // success.
        val resp = call("list_observers", json)
        // A missing "observers" key or a non-array value throws JSONException, which runCatching
        // turns into a failed Result. An empty array yields an empty list.
        val arr: JSONArray = resp.getJSONArray("observers")
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
            // id and telegram_id are required, so one entry lacking either fails the whole list. A
            // missing label becomes "".
            Observer(
                id          = o.getInt("id"),
                telegramId  = o.getLong("telegram_id"),
                label       = o.optString("label", "")
            )
        }
    }

    suspend fun addObserver(
        telegramId: Long, pin: String, observerId: Long, label: String
    ): Result<Unit> = runCatching {
        call(
            action = "add_observer",
            payload = JSONObject()
                .put("telegram_id", telegramId)
                .put("pin", pin)
                .put("observer_id", observerId)
                .put("label", label)
        )
    }

}
