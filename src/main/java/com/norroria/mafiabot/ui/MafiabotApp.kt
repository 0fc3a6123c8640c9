/*
 * Creates every app-wide piece of state, loads the home banner and ads once, and passes everything
 * positionally into MafiabotAppSurfaceContent. That holder records each screen change in a
 * back/forward history and then hands the state on to MafiabotAppContent. historyBack and
 * historyForward move through that history and set historyJump, so the recording effect does not
 * push the jump as a new entry. requireGodId and GodIdDialog hold an action until a Telegram id is
 * stored, asking for the id and saving it to Prefs when it is missing. The composition locals
 * carry navigation callbacks and a minimum panel height down the tree, with defaults that mean
 * none.
 */
package com.norroria.mafiabot.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import com.norroria.mafiabot.data.AdConfig
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.GameRole
import com.norroria.mafiabot.data.GameScenario
import com.norroria.mafiabot.data.GameStateResult
import com.norroria.mafiabot.data.HomeBannerConfig
import com.norroria.mafiabot.data.MyGame
import com.norroria.mafiabot.data.Observer
import com.norroria.mafiabot.data.Prefs
import kotlinx.coroutines.CoroutineScope

internal object Strings {
    const val homeErrorTitle = "خطا"
}

/**
 * A composable outside a provider gets null callbacks, false for the can-go flags and 0 dp.
 */
internal val LocalOpenAbout = compositionLocalOf<(() -> Unit)?> { null }
internal val LocalHistoryBack = compositionLocalOf<(() -> Unit)?> { null }
internal val LocalHistoryForward = compositionLocalOf<(() -> Unit)?> { null }
internal val LocalGoHome = compositionLocalOf<(() -> Unit)?> { null }
internal val LocalCanHistoryBack = compositionLocalOf { false }
internal val LocalCanHistoryForward = compositionLocalOf { false }
internal val LocalPanelMinHeight = compositionLocalOf<Dp> { 0.dp }

// Root of the app (MainActivity sets it): owns every state holder and hands them to MafiabotAppSurface.
@Composable
internal fun MafiabotApp() {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    // The screen shown now. Changing it triggers history recording in MafiabotAppSurfaceContent.
    val screen = remember { mutableStateOf(Screen.HOME) }
    val aboutReturnScreen = remember { mutableStateOf(Screen.HOME) }
    val manualFlow = remember { mutableStateOf(false) }
    val selectedScenario = remember { mutableStateOf<GameScenario?>(null) }
    val gameDeletionReturnScreen = remember { mutableStateOf(Screen.SETTINGS_HOME) }
    val aboutText = remember { mutableStateOf("") }
    val globalError = remember { mutableStateOf<String?>(null) }
    // History starts as the home screen alone, with the index on it, so the first recording pass
    // adds nothing.
    val navHistory = remember { mutableStateOf(listOf(Screen.HOME)) }
    val navIndex = remember { mutableIntStateOf(0) }
    // Set only by historyBack and historyForward, and cleared by the next recording pass.
    val historyJump = remember { mutableStateOf(false) }
    // The screens behind the settings login (SETTINGS_HOME and what it opens).
    val superAdminScreens = remember {
        setOf(Screen.SETTINGS_HOME, Screen.ACCESS_MANAGER, Screen.CHANGE_ROLE_CODE, Screen.CHANGE_SETTINGS_PASSWORD,
            Screen.OBSERVER_MANAGER, Screen.ADS_MANAGER, Screen.ABOUT_EDITOR, Screen.SUPERGOD_GAMES)
    }
    val manualPlayerNames = remember { mutableStateListOf<String>() }
    val selected = remember { mutableStateMapOf<String, Int>() }
    val managerIsSuper = remember { mutableStateOf(false) }
    val homeBanner = remember { mutableStateOf(HomeBannerConfig()) }
    val ads = remember { mutableStateOf(emptyList<AdConfig>()) }
    val tutorialLoading = remember { mutableStateOf(false) }
    val tutorialError = remember { mutableStateOf<String?>(null) }
    val tutorialScenarios = remember { mutableStateOf(emptyList<GameScenario>()) }
    val openGameDeletion = remember { mutableStateOf(false) }
    val tutorialSelected = remember { mutableStateOf<GameScenario?>(null) }
    val loading = remember { mutableStateOf(false) }
    // A stored id of 0 counts as no id, and GodIdDialog then asks for one.
    val godId = remember { mutableLongStateOf(Prefs.getTelegramId(context)) }
    val myGames = remember { mutableStateOf(emptyList<MyGame>()) }
    val activeRoles = remember { mutableStateOf(emptyList<GameRole>()) }
    val scenarios = remember { mutableStateOf(emptyList<GameScenario>()) }
    val players = remember { mutableIntStateOf(10) }
    val currentGame = remember { mutableStateOf<GameStateResult?>(null) }
    val managerId = remember { mutableStateOf(0L) }
    val managerPin = remember { mutableStateOf("") }
    val managerRoles = remember { mutableStateOf(emptyList<GameRole>()) }
    val adsMode = remember { mutableStateOf("random") }
    val observers = remember { mutableStateOf(emptyList<Observer>()) }
    val editingScenario = remember { mutableStateOf<GameScenario?>(null) }
    val editingRole = remember { mutableStateOf<GameRole?>(null) }

    // The home banner and the app's ads are loaded once at start.
    LaunchedEffect(Unit) {
        refreshHomeBanner(scope, homeBanner)
        // A failed ads request leaves the empty list, so home shows only the invitation and the
        // banner.
        ApiClient.appBanners().onSuccess { ads.value = it }
    }
    MaterialTheme(colorScheme = darkColorScheme(primary = NeonGold, surface = Panel, background = Bg)) {
        // The surface holder is built and invoked on every recomposition; all of its state lives
        // in the remembered holders above.
        MafiabotAppSurface(scope, screen, aboutReturnScreen, manualFlow, selectedScenario, gameDeletionReturnScreen, aboutText, globalError, navHistory, navIndex, historyJump, superAdminScreens, manualPlayerNames, selected, managerIsSuper, homeBanner, ads, tutorialLoading, tutorialError, tutorialScenarios, openGameDeletion, tutorialSelected, loading, godId, myGames, activeRoles, scenarios, players, currentGame, managerId, managerPin, managerRoles, adsMode, observers, editingScenario, editingRole)()
        // Composed on every screen, so a requireGodId call from anywhere brings up the prompt.
        GodIdDialog(godId)
    }
}

/**
 * Holds references to the root's state and composes the screen content. Its parameters are
 * positional and several share a type, so their order must match the call in MafiabotApp.
 */
@Suppress("FunctionName")
internal class MafiabotAppSurfaceContent(
    private val scope: CoroutineScope,
    private val screen: MutableState<Screen>,
    private val aboutReturnScreen: MutableState<Screen>,
    private val manualFlow: MutableState<Boolean>,
    private val selectedScenario: MutableState<GameScenario?>,
    private val gameDeletionReturnScreen: MutableState<Screen>,
    private val aboutText: MutableState<String>,
    private val globalError: MutableState<String?>,
    private val navHistory: MutableState<List<Screen>>,
    private val navIndex: MutableIntState,
    private val historyJump: MutableState<Boolean>,
    private val superAdminScreens: Set<Screen>,
    private val manualPlayerNames: SnapshotStateList<String>,
    private val selected: SnapshotStateMap<String, Int>,
    private val managerIsSuper: MutableState<Boolean>,
    private val homeBanner: MutableState<HomeBannerConfig>,
    private val ads: MutableState<List<AdConfig>>,
    private val tutorialLoading: MutableState<Boolean>,
    private val tutorialError: MutableState<String?>,
    private val tutorialScenarios: MutableState<List<GameScenario>>,
    private val openGameDeletion: MutableState<Boolean>,
    private val tutorialSelected: MutableState<GameScenario?>,
    private val loading: MutableState<Boolean>,
    private val godId: MutableLongState,
    private val myGames: MutableState<List<MyGame>>,
    private val activeRoles: MutableState<List<GameRole>>,
    private val scenarios: MutableState<List<GameScenario>>,
    private val players: MutableIntState,
    private val currentGame: MutableState<GameStateResult?>,
    private val managerId: MutableState<Long>,
    private val managerPin: MutableState<String>,
    private val managerRoles: MutableState<List<GameRole>>,
    private val adsMode: MutableState<String>,
    private val observers: MutableState<List<Observer>>,
    private val editingScenario: MutableState<GameScenario?>,
    private val editingRole: MutableState<GameRole?>,
) {
    @Composable
    operator fun invoke() {
        // Each new screen is recorded after the current history entry (dropping the forward part),
        // except a move made by historyBack/historyForward, which only clears historyJump.
        val current = screen.value
        // Keyed on the current screen, so this runs once per change. Outside a jump, an entry that
        // differs from the one at the index drops the forward entries and is added at the end. For
        // example, with [HOME, A, B] at index 1, opening C gives [HOME, A, C] at index 2.
        LaunchedEffect(current) {
            if (historyJump.value) historyJump.value = false
            else if (navHistory.value.getOrNull(navIndex.intValue) != current) {
                navHistory.value = navHistory.value.take(navIndex.intValue + 1) + current
                navIndex.intValue = navHistory.value.lastIndex
            }
        }
        MafiabotAppContent(scope, screen, aboutReturnScreen, manualFlow, selectedScenario, gameDeletionReturnScreen, aboutText, globalError, navHistory, navIndex, historyJump, superAdminScreens, manualPlayerNames, selected, managerIsSuper, homeBanner, ads, tutorialLoading, tutorialError, tutorialScenarios, openGameDeletion, tutorialSelected, loading, godId, myGames, activeRoles, scenarios, players, currentGame, managerId, managerPin, managerRoles, adsMode, observers, editingScenario, editingRole)
    }
}

/**
 * Steps one entry back, doing nothing at the first entry.
 */
internal fun historyBack(
    screen: MutableState<Screen>,
    navHistory: MutableState<List<Screen>>,
    navIndex: MutableIntState,
    gameDeletionReturnScreen: MutableState<Screen>,
    historyJump: MutableState<Boolean>,
) {
    if (navIndex.intValue <= 0) return
    navIndex.intValue -= 1
    val target = navHistory.value[navIndex.intValue]
    // Back into the game deletion list: its own back returns to the screen that opened it.
    if (target == Screen.SUPERGOD_GAMES) navHistory.value.getOrNull(navIndex.intValue - 1)?.let { gameDeletionReturnScreen.value = it }
    // Flags a jump only when the screen really changes. The recording effect runs only on a
    // change, so a flag set for the same screen would stay true and swallow the next real
    // navigation.
    historyJump.value = target != screen.value
    screen.value = target
}

internal fun historyForward(
    navIndex: MutableIntState,
    navHistory: MutableState<List<Screen>>,
    historyJump: MutableState<Boolean>,
    screen: MutableState<Screen>,
) {
    // Does nothing at the last entry; otherwise mirrors historyBack, with the same jump flag rule.
    if (navIndex.intValue >= navHistory.value.lastIndex) return
    navIndex.intValue += 1
    val target = navHistory.value[navIndex.intValue]
    historyJump.value = target != screen.value
    screen.value = target
}

// Named-argument form, called from the MafiabotAppContent function: draws the animated screen change.
@Composable
internal fun MafiabotAppScreens(
    screen: MutableState<Screen>,
    superAdminScreens: Set<Screen>,
    scope: CoroutineScope,
    manualPlayerNames: SnapshotStateList<String>,
    selected: SnapshotStateMap<String, Int>,
    managerIsSuper: MutableState<Boolean>,
    homeBanner: MutableState<HomeBannerConfig>,
    ads: MutableState<List<AdConfig>>,
    tutorialLoading: MutableState<Boolean>,
    tutorialError: MutableState<String?>,
    tutorialScenarios: MutableState<List<GameScenario>>,
    aboutText: MutableState<String>,
    globalError: MutableState<String?>,
    aboutReturnScreen: MutableState<Screen>,
    openGameDeletion: MutableState<Boolean>,
    tutorialSelected: MutableState<GameScenario?>,
    loading: MutableState<Boolean>,
    godId: MutableLongState,
    myGames: MutableState<List<MyGame>>,
    manualFlow: MutableState<Boolean>,
    activeRoles: MutableState<List<GameRole>>,
    selectedScenario: MutableState<GameScenario?>,
    scenarios: MutableState<List<GameScenario>>,
    players: MutableIntState,
    currentGame: MutableState<GameStateResult?>,
    gameDeletionReturnScreen: MutableState<Screen>,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    managerRoles: MutableState<List<GameRole>>,
    adsMode: MutableState<String>,
    observers: MutableState<List<Observer>>,
    editingScenario: MutableState<GameScenario?>,
    editingRole: MutableState<GameRole?>,
) {
    // Builds a MafiabotAppContent holder with these arguments in this order and invokes it at
    // once. Several arguments share a type, so a reordering would still compile and wire the wrong
    // state.
    MafiabotAppContent(screen, superAdminScreens, scope, manualPlayerNames, selected, managerIsSuper, homeBanner, ads, tutorialLoading, tutorialError, tutorialScenarios, aboutText, globalError, aboutReturnScreen, openGameDeletion, tutorialSelected, loading, godId, myGames, manualFlow, activeRoles, selectedScenario, scenarios, players, currentGame, gameDeletionReturnScreen, managerId, managerPin, managerRoles, adsMode, observers, editingScenario, editingRole)()
}

// Positional form, made per animated screen in the MafiabotAppContent class: runs MafiabotAuthenticatedApp.
@Suppress("FunctionName")
internal class MafiabotAppScreens(
    private val superAdminScreens: Set<Screen>,
    private val scope: CoroutineScope,
    private val manualPlayerNames: SnapshotStateList<String>,
    private val selected: SnapshotStateMap<String, Int>,
    private val managerIsSuperState: MutableState<Boolean>,
    private val homeBannerState: MutableState<HomeBannerConfig>,
    private val adsState: MutableState<List<AdConfig>>,
    private val screenState: MutableState<Screen>,
    private val tutorialLoadingState: MutableState<Boolean>,
    private val tutorialErrorState: MutableState<String?>,
    private val tutorialScenariosState: MutableState<List<GameScenario>>,
    private val aboutTextState: MutableState<String>,
    private val globalErrorState: MutableState<String?>,
    private val aboutReturnScreenState: MutableState<Screen>,
    private val openGameDeletionState: MutableState<Boolean>,
    private val tutorialSelectedState: MutableState<GameScenario?>,
    private val loadingState: MutableState<Boolean>,
    private val godIdState: MutableLongState,
    private val myGamesState: MutableState<List<MyGame>>,
    private val manualFlowState: MutableState<Boolean>,
    private val activeRolesState: MutableState<List<GameRole>>,
    private val selectedScenarioState: MutableState<GameScenario?>,
    private val scenariosState: MutableState<List<GameScenario>>,
    private val playersState: MutableIntState,
    private val currentGameState: MutableState<GameStateResult?>,
    private val gameDeletionReturnScreenState: MutableState<Screen>,
    private val managerIdState: MutableState<Long>,
    private val managerPinState: MutableState<String>,
    private val managerRolesState: MutableState<List<GameRole>>,
    private val adsModeState: MutableState<String>,
    private val observersState: MutableState<List<Observer>>,
    private val editingScenarioState: MutableState<GameScenario?>,
    private val editingRoleState: MutableState<GameRole?>,
) {
    // Runs MafiabotAuthenticatedApp with the AnimatedContentScope as receiver. It passes
    // targetScreen rather than screenState, so each animating copy draws its own screen.
    @Composable
    operator fun invoke(animatedScope: AnimatedContentScope, targetScreen: Screen) = with(animatedScope) {
        MafiabotAuthenticatedApp(targetScreen, superAdminScreens, scope, godIdState, managerIdState, managerPinState, managerRolesState, managerIsSuperState, screenState, selected, manualPlayerNames, scenariosState, homeBannerState, adsState, adsModeState, observersState, aboutTextState, tutorialScenariosState, tutorialSelectedState, tutorialLoadingState, tutorialErrorState, myGamesState, openGameDeletionState, gameDeletionReturnScreenState, aboutReturnScreenState, loadingState, editingRoleState, editingScenarioState, currentGameState, globalErrorState, activeRolesState, selectedScenarioState, playersState, manualFlowState)
    }
}

// The step waiting for a Telegram id; GodIdDialog asks for the id when none is kept yet.
private val godIdWaiting = mutableStateOf<(() -> Unit)?>(null)

/**
 * Only the latest step is kept; a second call before the first runs replaces it. The step runs
 * from GodIdDialog on a later composition, not inside this call.
 */
internal fun requireGodId(then: () -> Unit) {
    godIdWaiting.value = then
}

/**
 * Runs the pending step once an id exists, or else asks for the id.
 */
@Composable
private fun GodIdDialog(godId: MutableLongState) {
    val then = godIdWaiting.value ?: return
    // With an id already stored, the step is cleared before it is called, so a recomposition
    // cannot run it twice.
    if (godId.longValue != 0L) {
        LaunchedEffect(then) { godIdWaiting.value = null; then() }
        return
    }
    val context = LocalContext.current
    // Input is cut to digits as it is typed.
    var text by remember { mutableStateOf("") }
    // Confirm is enabled only when the text parses to a number above 0, so empty text, 0 or a
    // value too large for a Long keep it disabled and toLong cannot throw. Dismissing drops the
    // pending step without running it.
    CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) { AlertDialog(
        onDismissRequest = { godIdWaiting.value = null },
        title = { Text("آیدی عددی تلگرام", fontFamily = TitrFont) },
        text = {
            OutlinedTextField(text, { v -> text = v.filter { it.isDigit() } }, singleLine = true,
                label = { Text("آیدی عددی تلگرام خود را وارد کنید", fontFamily = Sans) },
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        },
        confirmButton = {
            TextButton(enabled = (text.toLongOrNull() ?: 0L) > 0L, onClick = {
                val id = text.toLong()
                Prefs.setTelegramId(context, id)
                godId.longValue = id
                godIdWaiting.value = null
                then()
            }) { Text("ادامه", fontFamily = Sans, fontWeight = FontWeight.Black) }
        },
        dismissButton = { TextButton(onClick = { godIdWaiting.value = null }) { Text("انصراف", fontFamily = Sans) } },
        shape = RoundedCornerShape(22.dp),
        containerColor = Panel) }
}
