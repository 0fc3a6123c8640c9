/*
 * Renders the role card for one player inside a game popup: role title, role image, seat number,
 * team badge, role description and a confirm button. The player's team key sets the badge label
 * and the fallback description. One fixed accent color tints the shadows, borders, image backdrop,
 * badge and button. The caller owns closing: the button calls closeRolePopup, and while the shared
 * rolePopupClosing flag is true the button is disabled.
 */
package com.norroria.mafiabot.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.norroria.mafiabot.data.GamePlayer
import com.norroria.mafiabot.data.GameRole
import com.norroria.mafiabot.data.GameStateResult

@Composable
fun GameDetailPopupContent(
    popupPlayer: GamePlayer,
    game: GameStateResult,
    roleDetails: String,
    closeRolePopup: () -> Unit,
    roleInfo: GameRole?,
    rolePopupClosing: MutableState<Boolean>,
) {
    val shape = RoundedCornerShape(32.dp)
    // A player with no team is treated as "city", so both the badge and the fallback description
    // take the citizen branch.
    val tc = popupPlayer.roleTeam ?: "city"
    val tColor = Color(0xFF3A5BA8)
    // Only the exact keys "mafia" and "city" get their own labels. Any other team string falls
    // through to the third label.
    val tLabel = if (tc == "mafia") "گروه مافیا" else if (tc == "city") "گروه شهروندان" else "گروه مستقل"
    // The seat number is the 1-based list position matched by id, so a player at index 2 shows 3.
    // If the id is not in the list, indexOfFirst returns -1, playerNo becomes 0, and the
    // seat-number text is not shown.
    val playerNo = game.players.indexOfFirst { it.id == popupPlayer.id } + 1

    // The shadow is applied before the background, so it draws around the rounded gradient shape.
    // The border fades from the accent lightened 30% toward white down to the plain accent.
    Column(
        Modifier
            .fillMaxWidth(0.9f)
            .shadow(18.dp, shape, ambientColor = tColor, spotColor = tColor)
            .background(Brush.verticalGradient(listOf(Color(0xFF101C40), Color(0xFF050B1E))), shape)
            .border(2.dp, Brush.verticalGradient(listOf(lerp(tColor, Color.White, 0.3f), tColor)), shape)
            .padding(horizontal = 20.dp, vertical = 22.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            popupPlayer.roleTitle ?: "نقش نامشخص",
            color = Color.White, fontSize = 30.sp, textAlign = TextAlign.Center
        )
        Spacer(Modifier.height(14.dp))

        // The circle's radial gradient runs from the accent darkened 25% at the center to 70%
        // darkened at the edge. The final clip keeps the remote image inside the circle.
        Box(
            Modifier
                .size(150.dp)
                .shadow(14.dp, CircleShape, ambientColor = tColor, spotColor = tColor)
                .background(
                    Brush.radialGradient(listOf(
                        lerp(tColor, Color.Black, 0.25f),
                        lerp(tColor, Color.Black, 0.7f)
                    )),
                    CircleShape
                )
                .border(3.dp, NeonGold, CircleShape)
                .clip(CircleShape),
            contentAlignment = Alignment.Center
        ) {
            // A null or blank image URL skips the remote thumbnail and shows a white person icon
            // at 80dp instead.
            val img = roleInfo?.imageUrl ?: ""
            if (img.isNotBlank()) RemoteThumb(img, Icons.Default.Person, tColor, Modifier.fillMaxSize())
            else Icon(Icons.Default.Person, null, Modifier.size(80.dp), tint = Color.White)
        }

        Spacer(Modifier.height(10.dp))
        if (playerNo > 0) Text("شماره بازیکن: ${faDigits(playerNo)}", color = Color.White.copy(alpha = 0.6f), fontSize = 14.sp)

        Spacer(Modifier.height(8.dp))
        Text(
            tLabel,
            Modifier
                .background(tColor.copy(alpha = 0.15f), RoundedCornerShape(50))
                .border(1.dp, tColor.copy(alpha = 0.6f), RoundedCornerShape(50))
                .padding(horizontal = 22.dp, vertical = 6.dp),
            color = tColor, fontSize = 16.sp
        )

        Spacer(Modifier.height(14.dp))
        // If roleDetails is empty or whitespace only, it is replaced by defaultRoleDescription,
        // built from the role title (empty string if missing) and the team key. The text area is
        // capped at 220dp and scrolls vertically when the text is longer.
        Text(
            roleDetails.ifBlank { defaultRoleDescription(popupPlayer.roleTitle ?: "", tc) },
            Modifier
                .fillMaxWidth()
                .heightIn(max = 220.dp)
                .verticalScroll(rememberScrollState()),
            color = Color.White.copy(alpha = 0.9f), fontSize = 14.sp, lineHeight = 24.sp,
            textAlign = TextAlign.Right,
        )

        Spacer(Modifier.height(18.dp))
        val btnShape = RoundedCornerShape(50)
        // The clip comes before clickable, so the touch ripple stays inside the pill shape. The
        // gradient runs from the accent lightened 10% to the accent darkened 35%.
        Box(
            Modifier
                .fillMaxWidth()
                .height(54.dp)
                .background(
                    Brush.verticalGradient(listOf(
                        lerp(tColor, Color.White, 0.1f),
                        lerp(tColor, Color.Black, 0.35f)
                    )),
                    btnShape
                )
                .clip(btnShape)
                .clickable(enabled = !rolePopupClosing.value) { closeRolePopup() },
            contentAlignment = Alignment.Center
        ) {
            // While rolePopupClosing is true, the box ignores taps and the label shows dots. This
            // means closeRolePopup cannot be called again until the flag turns false.
            Text(
                if (rolePopupClosing.value) "..." else "متوجه شدم",
                color = Color.White, fontSize = 19.sp
            )
        }
    }
}
