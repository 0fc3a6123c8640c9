/*
 * Uploads a new home banner image, given as Base64 with its MIME type, using the manager's
 * credentials, then refreshes the banner state and reports the outcome through globalErrorState.
 */
package com.norroria.mafiabot.ui

import androidx.compose.runtime.MutableState
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.HomeBannerConfig
import kotlinx.coroutines.CoroutineScope

internal suspend fun saveHomeBannerAndReport(
    imageBase64: String,
    mime: String,
    managerIdState: MutableState<Long>,
    managerPinState: MutableState<String>,
    scope: CoroutineScope,
    homeBannerState: MutableState<HomeBannerConfig>,
    globalErrorState: MutableState<String?>,
) {
    val managerId = managerIdState.value
    val managerPin = managerPinState.value
    // The image data is not stored locally; homeBannerState is updated only through
    // refreshHomeBanner after the server reports success.
    ApiClient.saveHomeBanner(managerId, managerPin, imageBase64, mime)
        .onSuccess {
            refreshHomeBanner(scope, homeBannerState)
            globalErrorState.value = "بنر صفحه اول ذخیره شد"
        }
        .onFailure { err ->
            globalErrorState.value = err.message ?: "خطا در ذخیره بنر صفحه اول"
        }
}
