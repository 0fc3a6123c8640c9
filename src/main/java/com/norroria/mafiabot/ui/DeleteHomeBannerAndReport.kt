/*
 * Deletes the home banner with the manager ID and PIN read from state, then reports the result
 * through globalErrorState, which gets a confirmation text on success and the error text on
 * failure.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.HomeBannerConfig
import kotlinx.coroutines.CoroutineScope

internal suspend fun deleteHomeBannerAndReport(
    managerIdState: MutableState<Long>,
    managerPinState: MutableState<String>,
    scope: CoroutineScope,
    homeBannerState: MutableState<HomeBannerConfig>,
    globalErrorState: MutableState<String?>,
) {
    val managerId = managerIdState.value
    val managerPin = managerPinState.value
    // On success, the banner state is refreshed through refreshHomeBanner with the given scope
    // before the message is written.
    ApiClient.deleteHomeBanner(managerId, managerPin)
        .onSuccess {
            refreshHomeBanner(scope, homeBannerState)
            globalErrorState.value = "بنر صفحه اول حذف شد"
        }
        .onFailure { err ->
            globalErrorState.value = err.message ?: "خطا در حذف بنر صفحه اول"
        }
}
