package com.norroria.mafiabot.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.norroria.mafiabot.data.AdConfig
import com.norroria.mafiabot.data.GameRole
import com.norroria.mafiabot.data.GameScenario
import com.norroria.mafiabot.data.GameStateResult
import com.norroria.mafiabot.data.HomeBannerConfig
import com.norroria.mafiabot.data.MyGame
import com.norroria.mafiabot.data.Observer

import kotlinx.coroutines.CoroutineScope

/**
 * Holds only references to state holders owned by the caller and keeps no state of its own. A
 * fresh instance on each recomposition therefore reads and writes the same values. Call it like a
 * composable function.
 */
@Suppress("FunctionName")
internal class MafiabotAppContent(
    private val screenState:                MutableState<Screen>,
    private val superAdminScreens:          Set<Screen>,
    private val scope:                      CoroutineScope,
    private val manualPlayerNames:          SnapshotStateList<String>,
    private val selected:                   SnapshotStateMap<String, Int>,
    private val managerIsSuperState:        MutableState<Boolean>,
    private val homeBannerState:            MutableState<HomeBannerConfig>,
    private val adsState:                   MutableState<List<AdConfig>>,
    private val tutorialLoadingState:       MutableState<Boolean>,
    private val tutorialErrorState:         MutableState<String?>,
    private val tutorialScenariosState:     MutableState<List<GameScenario>>,
    private val aboutTextState:             MutableState<String>,
    private val globalErrorState:           MutableState<String?>,
    private val aboutReturnScreenState:     MutableState<Screen>,
    private val openGameDeletionState:      MutableState<Boolean>,
    private val tutorialSelectedState:      MutableState<GameScenario?>,
    private val loadingState:               MutableState<Boolean>,
    private val godIdState:                 MutableLongState,
    private val myGamesState:               MutableState<List<MyGame>>,
    private val manualFlowState:            MutableState<Boolean>,
    private val activeRolesState:           MutableState<List<GameRole>>,
    private val selectedScenarioState:      MutableState<GameScenario?>,
    private val scenariosState:             MutableState<List<GameScenario>>,
    private val playersState:               MutableIntState,
    private val currentGameState:           MutableState<GameStateResult?>,
    private val gameDeletionReturnScreenState: MutableState<Screen>,
    private val managerIdState:             MutableState<Long>,
    private val managerPinState:            MutableState<String>,
    private val managerRolesState:          MutableState<List<GameRole>>,
    private val adsModeState:               MutableState<String>,
    private val observersState:             MutableState<List<Observer>>,
    private val editingScenarioState:       MutableState<GameScenario?>,
    private val editingRoleState:           MutableState<GameRole?>,
) {
    @Composable
    operator fun invoke() {
        // Reading through the delegate during composition makes a change to screenState recompose
        // this and start a transition.
        val screen by screenState
        // The entering screen slides in from a third of the width to the right, and the exiting
        // one moves a quarter of the width left. On a 1080 px wide screen that is +360 px in and
        // -270 px out. The content must use targetScreen, not screen: during a transition both the
        // old and new screens are composed, and each needs its own value. MafiabotAppScreens takes
        // its arguments by position in its own order. Several share a type, so swapping two of
        // them still compiles.
        AnimatedContent(
            targetState = screen,
            transitionSpec = {
                (slideInHorizontally(animationSpec = tween(460)) { fullWidth -> fullWidth / 3 } +
                        fadeIn(animationSpec = tween(380)) +
                        scaleIn(animationSpec = tween(420), initialScale = 0.985f)) togetherWith
                        (slideOutHorizontally(animationSpec = tween(360)) { fullWidth -> -fullWidth / 4 } +
                                fadeOut(animationSpec = tween(300), targetAlpha = 0f) +
                                scaleOut(animationSpec = tween(340), targetScale = 0.99f))
            },
            label = "premiumScreenTransition",
        ) { targetScreen ->
            MafiabotAppScreens(superAdminScreens, scope, manualPlayerNames, selected, managerIsSuperState, homeBannerState, adsState, screenState, tutorialLoadingState, tutorialErrorState, tutorialScenariosState, aboutTextState, globalErrorState, aboutReturnScreenState, openGameDeletionState, tutorialSelectedState, loadingState, godIdState, myGamesState, manualFlowState, activeRolesState, selectedScenarioState, scenariosState, playersState, currentGameState, gameDeletionReturnScreenState, managerIdState, managerPinState, managerRolesState, adsModeState, observersState, editingScenarioState, editingRoleState)(this, targetScreen)
        }
        var globalError by globalErrorState
        // Copied to a local because a delegated property cannot be smart-cast to non-null. The
        // dialog's lambdas also see this one message.
        val errorMessage = globalError
        if (errorMessage != null) {
            // Shown over whatever screen is active. Dismissing or pressing OK sets the error back
            // to null, which removes the dialog. A new non-null error replaces the text.
            AlertDialog(
                onDismissRequest = { globalError = null },
                title = { Text(Strings.homeErrorTitle) },
                text = { Text(errorMessage, fontFamily = Sans, fontSize = 14.sp, lineHeight = 20.sp) },
                confirmButton = { TextButton(onClick = { globalError = null }) { Text("OK", fontFamily = Sans, fontWeight = FontWeight.Black) } },
                shape = RoundedCornerShape(22.dp),
                containerColor = Panel)
        }
    }
}
