package com.norroria.mafiabot.data

import org.json.JSONArray
import org.json.JSONObject

object ApiClient {

    /** Убрать наблюдателя по id. */
    suspend fun removeObserver(telegramId: Long, pin: String, observerId: Long): Result<Unit> =
        runCatching {
            val payload = JSONObject()
                .put("telegram_id", telegramId)
                .put("pin", pin)
                .put("observer_id", observerId)
            call(action = "remove_observer", payload = payload)
            // The reply is discarded; only an exception from call turns this into a failure.
            Unit
        }

    // === Настройка главного экрана ===========================================================

    suspend fun getHomeBanner(): Result<HomeBannerConfig> = runCatching {
        val json = call("home_banner", JSONObject())
        // Missing fields give an empty URL and an inactive banner.
        HomeBannerConfig(
            imageUrl = json.optString("image_url", ""),
            active = json.optBoolean("active", false),
        )
    }

    suspend fun saveHomeBanner(
        telegramId: Long, pin: String,
        imageBase64: String, imageMime: String,
    ): Result<Unit> = runCatching {
        val payload = JSONObject().put("telegram_id", telegramId).put("pin", pin)
            .put("image_base64", imageBase64).put("image_mime", imageMime)
        call("save_home_banner", payload)
        Unit
    }

    suspend fun deleteHomeBanner(telegramId: Long, pin: String): Result<Unit> = runCatching {
        val payload = JSONObject().put("telegram_id", telegramId).put("pin", pin)
        call("delete_home_banner", payload)
        Unit
    }

    // === Настройка рекламы ===================================================================

    /** Слоты рекламы + глобальный режим показа. */
    suspend fun listAds(telegramId: Long, pin: String): Result<AdsResult> = runCatching {
        val payload = JSONObject().put("telegram_id", telegramId).put("pin", pin)
        val json = call("list_ads", payload)
        // getJSONArray throws when "ads" is absent, so a reply without the array makes the whole
        // Result a failure rather than an empty list.
        val arr = json.getJSONArray("ads")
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
        // An absent mode falls back to "random".
        AdsResult(ads = ads, mode = json.optString("mode", "random"))
    }

    /**
     * Баннеры для главного экрана. Отсутствующий массив "ads" даёт пустой список;
     * каждый баннер помечается как показываемый на главном экране.
     */
    suspend fun appBanners(): Result<List<AdConfig>> = runCatching {
        val json = call("app_banners", JSONObject())
        // Unlike listAds, a missing array here yields an empty list instead of a failure.
        val arr = json.optJSONArray("ads") ?: JSONArray()
        (0 until arr.length()).map { i ->
            val o = arr.getJSONObject(i)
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
        val payload = JSONObject().put("telegram_id", telegramId).put("pin", pin).put("mode", mode)
        call("set_ads_mode", payload)
        Unit
    }

}
