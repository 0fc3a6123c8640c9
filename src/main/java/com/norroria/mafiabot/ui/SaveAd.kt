/*
 * Sends an ad with its imageBase64 string and MIME type to the server under the manager's id and
 * pin, then refreshes the ad list; a failure sets globalError instead.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.AdConfig
import com.norroria.mafiabot.data.ApiClient
import kotlinx.coroutines.CoroutineScope

internal suspend fun saveAd(
    ad: AdConfig,
    imageBase64: String,
    mime: String,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    scope: CoroutineScope,
    managerIsSuper: MutableState<Boolean>,
    ads: MutableState<List<AdConfig>>,
    adsMode: MutableState<String>,
    globalError: MutableState<String?>
) {
    ApiClient.saveAd(managerId.value, managerPin.value, ad, imageBase64, mime)
        .onSuccess {
            // The refresh runs only after a successful save, so ads is reloaded after the server
            // has stored the change.
            refreshAds(scope, managerId, managerPin, managerIsSuper, ads, adsMode, globalError)
        }
        .onFailure { globalError.value = it.message ?: "خطا در ذخیره تبلیغ" }
}
