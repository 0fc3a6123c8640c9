/*
 * Builds the home page: four actions plus a banner band of slides that turn every five seconds or
 * on a tap, with dots that mark the current slide. The local invitation is always the first slide;
 * the active home banner and active ads marked for home follow when they have an image URL. Remote
 * images load off the main thread and draw once ready.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.absoluteOffset
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import com.norroria.mafiabot.R
import com.norroria.mafiabot.data.AdConfig
import com.norroria.mafiabot.data.HomeBannerConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

// The home page: its four actions and, in the banner band, the slides (the local invitation, the
// home banner and each active ad shown at home), turning every few seconds or on a tap, with dots.
@Composable
internal fun HomeScreen(banner: HomeBannerConfig?, ads: List<AdConfig>, onTutorial: () -> Unit, onPlayGame: () -> Unit, onSettings: () -> Unit, onAbout: () -> Unit) {
    // The invitation is always present, so the list is never empty and the modulo steps below
    // never divide by zero.
    val slides = listOf<HomeSlide>(HomeSlide.Invite) +
        listOfNotNull(banner?.takeIf { it.active && it.imageUrl.isNotBlank() }?.let { HomeSlide.Remote(it.imageUrl) }) +
        ads.filter { it.atHome && it.active && it.imageUrl.isNotBlank() }.map { HomeSlide.Remote(it.imageUrl) }
    val current = remember { mutableIntStateOf(0) }
    // Taking the modulo keeps the index in range when the slide list shrinks. For example, a
    // counter of 3 with 2 slides shows slide 1.
    val index = current.intValue % slides.size
    // Keyed on the slide count, so a change in the number of slides restarts the five-second
    // timer.
    LaunchedEffect(slides.size) { while (true) { delay(5000); current.intValue = (current.intValue + 1) % slides.size } }
    DesignImagePage(
        Designs.Home,
        actions = listOf(
            DesignAction("شروع بازی", onClick = onPlayGame), DesignAction("آموزش سناریوها", onClick = onTutorial),
            DesignAction("تنظیمات", onClick = onSettings), DesignAction("درباره ما", onClick = onAbout),
        ),
    ) { m ->
        Box(
            Modifier.absoluteOffset(m.x(40), m.y(HOME_BANNER.first)).size(944 * m.u, m.y(HOME_BANNER.last) - m.y(HOME_BANNER.first))
                .clip(RoundedCornerShape(22.dp)).clickable(onClickLabel = "اسلاید بعدی") { current.intValue = (index + 1) % slides.size },
        ) {
            // The fixed background stays under every slide and shows while a remote image is still
            // loading.
            Image(painterResource(R.drawable.home_slot2_bg), null, Modifier.fillMaxSize(), contentScale = ContentScale.FillBounds)
            when (val s = slides[index]) {
                HomeSlide.Invite -> Image(painterResource(R.drawable.ad_invite), "دعوت", Modifier.fillMaxSize(), contentScale = ContentScale.Crop)
                is HomeSlide.Remote -> {
                    val img by produceState<ImageBitmap?>(null, s.imageUrl) {
                        // A URL equal to the banner's goes through homeBannerImage; any other goes
                        // through loadHomeRemoteAdImage. Both run on the IO dispatcher, and the
                        // value stays null until one returns.
                        value = withContext(Dispatchers.IO) { if (s.imageUrl == banner?.imageUrl) homeBannerImage(banner) else loadHomeRemoteAdImage(s.imageUrl) }
                    }
                    img?.let { Image(it, null, Modifier.fillMaxSize(), contentScale = ContentScale.Crop) }
                }
            }
            Row(Modifier.align(Alignment.BottomCenter).fillMaxWidth().padding(8.dp), Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally)) {
                // One dot per slide; only the dot matching the shown index uses the active image.
                slides.indices.forEach { i ->
                    Image(painterResource(if (i == index) R.drawable.home_dot_active else R.drawable.home_dot_inactive), null, Modifier.size(10.dp))
                }
            }
        }
    }
}
