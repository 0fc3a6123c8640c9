/*
 * Draws the app's screen area from state holders owned by the caller, and drives all navigation by
 * writing to the current Screen holder. The class form keys AnimatedContent on that screen, so a
 * change slides, fades and scales the old screen out and the new one in. It also overlays an alert
 * whenever the global error message is non-null. The top-level function instead paints a gradient
 * backdrop and maps the system back gesture to a parent screen. It then publishes About, history
 * and home callbacks plus history-availability flags through composition locals, and passes the
 * same holders on to MafiabotAppScreens.
 */
package com.norroria.mafiabot.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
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
 * Keeps references to the caller's state holders and owns no state of its own, so each write made
 * from the screens lands in the caller's holders. The holders reach MafiabotAppScreens by
 * position, and several share a type (three MutableState<Screen>, several MutableState<Boolean>),
 * so a swapped argument would still compile; any added or reordered parameter must follow the same
 * order at that call.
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
    // As an operator invoke, an instance is called like a composable function, for example
    // content().
    @Composable
    operator fun invoke() {
        // Reading through the delegate subscribes this composition to screenState, so a navigation
        // write recomposes it and gives AnimatedContent a new target.
        val screen by screenState
        // The entering screen starts a third of the width to the right and slides in over 460 ms,
        // while fading in over 380 ms and growing from 0.985 scale; the leaving one moves a
        // quarter of the width left over 360 ms, fading out over 300 ms and shrinking to 0.99. On
        // a 1080 px wide screen that is an entry offset of 360 px and an exit offset of -270 px.
        // While a transition runs both screens are composed, each getting its own targetScreen
        // along with the animation scope as this.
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
        // A delegated property cannot be smart-cast, so the value is copied into a local val that
        // the null check can narrow to String for the dialog text.
        var globalError by globalErrorState
        val errorMessage = globalError
        // The dialog exists in composition only while a message is set, whichever screen is
        // currently showing.
        if (errorMessage != null) {
            // Both a dismiss request and the OK button clear the message, which removes the dialog
            // on the next recomposition; setting a new message later shows it again.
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

/**
 * Composable variant that takes the same holders plus navigation-history state (navHistory,
 * navIndex, historyJump). It adds the backdrop, the system-back mapping and the composition
 * locals, then hands the holders to MafiabotAppScreens by name.
 */
@Composable
internal fun MafiabotAppContent(
    scope: CoroutineScope,
    screen: MutableState<Screen>,
    aboutReturnScreen: MutableState<Screen>,
    manualFlow: MutableState<Boolean>,
    selectedScenario: MutableState<GameScenario?>,
    gameDeletionReturnScreen: MutableState<Screen>,
    aboutText: MutableState<String>,
    globalError: MutableState<String?>,
    navHistory: MutableState<List<Screen>>,
    navIndex: MutableIntState,
    historyJump: MutableState<Boolean>,
    superAdminScreens: Set<Screen>,
    manualPlayerNames: SnapshotStateList<String>,
    selected: SnapshotStateMap<String, Int>,
    managerIsSuper: MutableState<Boolean>,
    homeBanner: MutableState<HomeBannerConfig>,
    ads: MutableState<List<AdConfig>>,
    tutorialLoading: MutableState<Boolean>,
    tutorialError: MutableState<String?>,
    tutorialScenarios: MutableState<List<GameScenario>>,
    openGameDeletion: MutableState<Boolean>,
    tutorialSelected: MutableState<GameScenario?>,
    loading: MutableState<Boolean>,
    godId: MutableLongState,
    myGames: MutableState<List<MyGame>>,
    activeRoles: MutableState<List<GameRole>>,
    scenarios: MutableState<List<GameScenario>>,
    players: MutableIntState,
    currentGame: MutableState<GameStateResult?>,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    managerRoles: MutableState<List<GameRole>>,
    adsMode: MutableState<String>,
    observers: MutableState<List<Observer>>,
    editingScenario: MutableState<GameScenario?>,
    editingRole: MutableState<GameRole?>,
) {
    // Children of the outer Box stack in declaration order, so the gradient box declared first
    // sits behind the screens.
    Box(Modifier.fillMaxSize()) {
        // The gradient runs top to bottom from PageBg through a fixed middle color and back to
        // PageBg, filling the whole area.
        Box(Modifier.fillMaxSize().background(Brush.verticalGradient(listOf(PageBg, Color(0xFF071533), PageBg))))

        // System back moves to the parent of the current screen.
        BackHandler(enabled = screen.value != Screen.HOME) {
            // The handler is disabled on HOME, so there system back falls through to the default
            // handling. Each case is a fixed parent except the ones that read other state, and any
            // screen not listed goes to HOME.
            screen.value = when (screen.value) {
                Screen.GAME_HUB, Screen.TUTORIAL, Screen.ADMIN_GATE, Screen.SETTINGS_MENU -> Screen.HOME
                // ABOUT returns to the screen recorded by openAbout, so About opened from any
                // screen goes back there.
                Screen.ABOUT -> aboutReturnScreen.value
                Screen.TUTORIAL_DETAIL -> Screen.TUTORIAL
                Screen.ROLE_CODE_LOGIN, Screen.SETTINGS_LOGIN -> Screen.SETTINGS_MENU
                Screen.ROLE_SCENARIO_HUB -> Screen.SETTINGS_MENU
                Screen.SCENARIO_MANAGER, Screen.ROLE_MANAGER -> Screen.ROLE_SCENARIO_HUB
                Screen.SCENARIO_EDIT -> Screen.SCENARIO_MANAGER
                Screen.SETTINGS_HOME -> Screen.SETTINGS_MENU
                Screen.ENTRY_MODE, Screen.MY_GAMES -> Screen.GAME_HUB
                Screen.MANUAL_PLAYERS -> Screen.ENTRY_MODE
                Screen.GAME_TYPE -> Screen.ENTRY_MODE
                // The scenario list is reached either from the manual-player path or from the
                // game-type path, and manualFlow picks which one back returns to.
                Screen.SCENARIO_SELECT -> if (manualFlow.value) Screen.MANUAL_PLAYERS else Screen.GAME_TYPE
                Screen.SETUP, Screen.MAFIA, Screen.CITY, Screen.INDEPENDENT -> Screen.GAME_TYPE
                // A null selectedScenario sends back to MAFIA, otherwise to the scenario list.
                Screen.REVIEW -> if (selectedScenario.value == null) Screen.MAFIA else Screen.SCENARIO_SELECT
                Screen.ADS_MANAGER, Screen.ABOUT_EDITOR, Screen.ACCESS_MANAGER, Screen.CHANGE_ROLE_CODE, Screen.CHANGE_SETTINGS_PASSWORD, Screen.OBSERVER_MANAGER -> Screen.SETTINGS_HOME
                Screen.FORGOT_SETTINGS_PASSWORD -> Screen.SETTINGS_LOGIN
                Screen.ROLE_EDIT -> Screen.ROLE_MANAGER
                Screen.GAME_DETAIL -> Screen.MY_GAMES
                // SUPERGOD_GAMES returns to whatever screen was stored in
                // gameDeletionReturnScreen.
                Screen.SUPERGOD_GAMES -> gameDeletionReturnScreen.value
                else -> Screen.HOME
            }
        }

        // Keyed on scope, so the lambda is rebuilt only when a different scope is passed; the
        // holders it uses are read through .value at call time, so it sees their current values.
        // It starts refreshAbout with the scope, text and error holders before switching screens.
        val openAbout = remember(scope) {
            {
                refreshAbout(scope, aboutText, globalError)
                // Recording the return screen only when not already on ABOUT keeps a repeat call
                // from storing ABOUT itself, which would make back from About stay on About.
                // Opened from SETTINGS_MENU, for example, the return screen becomes SETTINGS_MENU.
                if (screen.value != Screen.ABOUT) aboutReturnScreen.value = screen.value
                screen.value = Screen.ABOUT
            }
        }
        // Remembered with no keys, so these lambdas keep the holder objects from the first
        // composition and pass those to historyBack and historyForward; if a caller later supplies
        // new holder instances, the callbacks still use the first ones.
        val onHistoryBack = remember {
            {
                historyBack(screen, navHistory, navIndex, gameDeletionReturnScreen, historyJump)
            }
        }
        val onHistoryForward = remember {
            {
                historyForward(navIndex, navHistory, historyJump, screen)
            }
        }
        // Returns to HOME by a plain write to screen, the same mechanism every navigation here
        // uses.
        val goHome = remember { { screen.value = Screen.HOME } }
        // The two flags read navIndex and navHistory here, so this composition recomposes and
        // updates them when either changes. With three history entries and navIndex 2, back is
        // available and forward is not; with an empty history lastIndex is -1, so both are false
        // at index 0.
        CompositionLocalProvider(
            LocalOpenAbout provides openAbout,
            LocalHistoryBack provides onHistoryBack,
            LocalHistoryForward provides onHistoryForward,
            LocalGoHome provides goHome,
            LocalCanHistoryBack provides (navIndex.intValue > 0),
            LocalCanHistoryForward provides (navIndex.intValue < navHistory.value.lastIndex),
        ) {
            // Named arguments here, unlike the positional call in the class form, so a reordered
            // parameter list cannot swap holders of the same type.
            MafiabotAppScreens(
                screen = screen,
                superAdminScreens = superAdminScreens,
                scope = scope,
                manualPlayerNames = manualPlayerNames,
                selected = selected,
                managerIsSuper = managerIsSuper,
                homeBanner = homeBanner,
                ads = ads,
                tutorialLoading = tutorialLoading,
                tutorialError = tutorialError,
                tutorialScenarios = tutorialScenarios,
                aboutText = aboutText,
                globalError = globalError,
                aboutReturnScreen = aboutReturnScreen,
                openGameDeletion = openGameDeletion,
                tutorialSelected = tutorialSelected,
                loading = loading,
                godId = godId,
                myGames = myGames,
                manualFlow = manualFlow,
                activeRoles = activeRoles,
                selectedScenario = selectedScenario,
                scenarios = scenarios,
                players = players,
                currentGame = currentGame,
                gameDeletionReturnScreen = gameDeletionReturnScreen,
                managerId = managerId,
                managerPin = managerPin,
                managerRoles = managerRoles,
                adsMode = adsMode,
                observers = observers,
                editingScenario = editingScenario,
                editingRole = editingRole,
            )
        }
    }
}
