/*
 * Deletes the ad in one slot using the manager id and pin read from state, then refreshes the ad
 * list; a failure sets globalError instead.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.AdConfig
import com.norroria.mafiabot.data.ApiClient
import kotlinx.coroutines.CoroutineScope

internal suspend fun deleteAd(
    slot: Int,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    scope: CoroutineScope,
    managerIsSuper: MutableState<Boolean>,
    ads: MutableState<List<AdConfig>>,
    adsMode: MutableState<String>,
    globalError: MutableState<String?>
) {
    ApiClient.deleteAd(managerId.value, managerPin.value, slot)
        .onSuccess {
            // The refresh happens only on success, so a failed delete leaves ads unchanged.
            refreshAds(scope, managerId, managerPin, managerIsSuper, ads, adsMode, globalError)
        }
        .onFailure { globalError.value = it.message ?: "خطا در حذف تبلیغ" }
}
