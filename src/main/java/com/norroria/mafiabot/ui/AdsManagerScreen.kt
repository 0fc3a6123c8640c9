/*
 * Builds the admin page for the ad display mode, the home banner and the ad slots. Every change
 * leaves through callbacks. Mode and banner actions fire at once, while each slot editor keeps a
 * local draft and reports it through onSaveAd only when its save button is pressed. Below the
 * saved slots sits one blank editor for the lowest free slot from 1 to 10, so new ads fill gaps
 * first. When all ten slots are taken, no blank editor is shown.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Image
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norroria.mafiabot.data.AdConfig
import com.norroria.mafiabot.data.HomeBannerConfig

/** Ad slots 1..10 (the server's range), the play mode and the home banner. */
@Composable
internal fun AdsManagerScreen(
    ads: List<AdConfig>, mode: String, onBack: () -> Unit, onSetMode: (String) -> Unit, banner: HomeBannerConfig,
    onSaveBanner: (String, String) -> Unit, onDeleteBanner: () -> Unit,
    onSaveAd: (AdConfig, String, String) -> Unit, onRemoveAd: (Int) -> Unit,
) {
    // A picked banner is saved at once with its Base64 text and MIME type, with no confirm step.
    val pickBanner = rememberImagePicker(onSaveBanner)
    AdminPage("تبلیغات و بنر", onBack) {
        AdminHeading("حالت نمایش تبلیغ‌ها")
        // The stored values are "random" and "sequential"; only the labels are shown.
        AdminChoice(listOf("random" to "تصادفی", "sequential" to "به ترتیب اسلات"), mode, onSetMode)
        AdminHeading("بنر صفحه اول")
        AdImage(banner.imageUrl)
        // The banner counts as shown only when it is active and has an image URL.
        Text(if (banner.active && banner.imageUrl.isNotEmpty()) "بنر فعال است" else "بنری نمایش داده نمی‌شود", color = TextMuted, fontSize = 12.sp)
        GoldButton("انتخاب و آپلود بنر", onClick = pickBanner)
        AdminAction("حذف بنر صفحه اول", TeamRed, onDeleteBanner)
        // key(ad.slot) keeps each editor's remembered draft tied to its slot when the list changes
        // order or length.
        ads.forEach { ad -> key(ad.slot) { AdSlotEditor(ad, true, onSaveAd, onRemoveAd) } }
        (1..10).firstOrNull { s -> ads.none { it.slot == s } }?.let { key("new$it") { AdSlotEditor(AdConfig(slot = it), false, onSaveAd, onRemoveAd) } }
    }
}

@Composable
private fun AdImage(url: String) {
    // An empty URL draws nothing.
    if (url.isNotEmpty()) RemoteThumb(url, Icons.Default.Image, NeonBlue, Modifier.fillMaxWidth().height(120.dp).clip(RoundedCornerShape(12.dp)))
}

@Composable
private fun AdSlotEditor(ad: AdConfig, saved: Boolean, onSaveAd: (AdConfig, String, String) -> Unit, onRemoveAd: (Int) -> Unit) {
    // These states are keyed on ad. When a changed AdConfig arrives for this slot, the draft,
    // caption, dates and picked image reset to it, dropping unsaved edits.
    val edit = remember(ad) { mutableStateOf(ad) }
    val caption = remember(ad) { mutableStateOf(ad.caption) }
    val starts = remember(ad) { mutableStateOf(ad.startsAt) }
    val ends = remember(ad) { mutableStateOf(ad.endsAt) }
    val image = remember(ad) { mutableStateOf<Pair<String, String>?>(null) }
    // The picked image only waits here until save; picking alone uploads nothing.
    val pick = rememberImagePicker { b64, mime -> image.value = b64 to mime }
    // Each switch replaces edit with a copy of this snapshot, with one flag changed.
    val a = edit.value
    AdminHeading(if (saved) "اسلات ${faDigits(ad.slot)}" else "تبلیغ جدید در اسلات ${faDigits(ad.slot)}", NeonBlue)
    // This shows the saved image, not a newly picked one.
    AdImage(ad.imageUrl)
    AdminField("متن زیر تبلیغ", caption)
    AdminSwitch("فعال", a.active) { edit.value = a.copy(active = it) }
    AdminSwitch("هنگام ورود بازیکن", a.atJoin) { edit.value = a.copy(atJoin = it) }
    AdminSwitch("هنگام نمایش نقش", a.atRole) { edit.value = a.copy(atRole = it) }
    AdminSwitch("پایان بازی", a.atEnd) { edit.value = a.copy(atEnd = it) }
    AdminSwitch("صفحه اول برنامه", a.atHome) { edit.value = a.copy(atHome = it) }
    // The dates are free text; the format in the label is not checked here.
    AdminField("تاریخ شروع (YYYY-MM-DD)", starts)
    AdminField("تاریخ پایان (YYYY-MM-DD)", ends)
    AdminAction(if (image.value == null) "انتخاب عکس تبلیغ" else "عکس انتخاب شد؛ انتخاب دوباره", NeonBlue, pick)
    GoldButton("ذخیره اسلات ${faDigits(ad.slot)}") {
        // The text fields are trimmed at save. With no new image picked, empty strings are passed
        // for the image data and type. For example, a caption-only change sends ("", "").
        onSaveAd(a.copy(caption = caption.value.trim(), startsAt = starts.value.trim(), endsAt = ends.value.trim()), image.value?.first ?: "", image.value?.second ?: "")
    }
    // A blank, unsaved slot offers no delete.
    if (saved) AdminAction("حذف تبلیغ این اسلات", TeamRed) { onRemoveAd(ad.slot) }
}
