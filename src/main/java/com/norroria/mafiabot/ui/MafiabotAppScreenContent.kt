/*
 * Maps the current Screen to one composable and turns each of its callbacks into writes on hoisted
 * state or calls to helper functions. Every piece of state arrives as a Compose state holder, so
 * assigning screen.value changes which branch renders on the next recomposition. Work that needs a
 * coroutine either receives scope or is started with scope.launch here. Some branches record a
 * return screen (aboutReturnScreen, gameDeletionReturnScreen) before navigating, and the screens
 * they open read it later. The game setup flow shares selected, manualPlayerNames, players,
 * selectedScenario and manualFlow across several branches.
 */
package com.norroria.mafiabot.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.snapshots.SnapshotStateMap
import com.norroria.mafiabot.data.AdConfig
import com.norroria.mafiabot.data.GameRole
import com.norroria.mafiabot.data.GameScenario
import com.norroria.mafiabot.data.GameStateResult
import com.norroria.mafiabot.data.HomeBannerConfig
import com.norroria.mafiabot.data.MyGame
import com.norroria.mafiabot.data.Observer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Draws the view for the current screen and wires up its callbacks. Super-admin screens
// fall back to the settings login while the manager is not a super admin.
@Composable
internal fun AnimatedContentScope.MafiabotAuthenticatedApp(
    currentScreen: Screen,
    superAdminScreens: Set<Screen>,
    scope: CoroutineScope,
    godId: MutableLongState,
    managerId: MutableState<Long>,
    managerPin: MutableState<String>,
    managerRoles: MutableState<List<GameRole>>,
    managerIsSuper: MutableState<Boolean>,
    screen: MutableState<Screen>,
    selected: SnapshotStateMap<String, Int>,
    manualPlayerNames: SnapshotStateList<String>,
    scenarios: MutableState<List<GameScenario>>,
    homeBanner: MutableState<HomeBannerConfig>,
    ads: MutableState<List<AdConfig>>,
    adsMode: MutableState<String>,
    observers: MutableState<List<Observer>>,
    aboutText: MutableState<String>,
    tutorialScenarios: MutableState<List<GameScenario>>,
    tutorialSelected: MutableState<GameScenario?>,
    tutorialLoading: MutableState<Boolean>,
    tutorialError: MutableState<String?>,
    myGames: MutableState<List<MyGame>>,
    openGameDeletion: MutableState<Boolean>,
    gameDeletionReturnScreen: MutableState<Screen>,
    aboutReturnScreen: MutableState<Screen>,
    loading: MutableState<Boolean>,
    editingRole: MutableState<GameRole?>,
    editingScenario: MutableState<GameScenario?>,
    currentGame: MutableState<GameStateResult?>,
    globalError: MutableState<String?>,
    activeRoles: MutableState<List<GameRole>>,
    selectedScenario: MutableState<GameScenario?>,
    players: MutableIntState,
    manualFlow: MutableState<Boolean>,
) {
    // takeIf keeps the screen only when it is outside superAdminScreens or managerIsSuper is true;
    // otherwise it yields null and the Elvis operator substitutes SETTINGS_LOGIN. For example,
    // ADS_MANAGER with managerIsSuper false renders the settings login. screen.value itself is not
    // rewritten, so once managerIsSuper turns true the same stored screen renders.
    when (currentScreen.takeIf { candidate -> candidate !in superAdminScreens || managerIsSuper.value } ?: Screen.SETTINGS_LOGIN) {
        // The About callback stores HOME in aboutReturnScreen before switching screens, because
        // ABOUT's back button navigates to whatever that state holds. refreshAbout receives scope,
        // and ABOUT shows the current aboutText.value until that state changes.
        Screen.HOME -> HomeScreen(
            banner = homeBanner.value,
            ads = ads.value,
            onTutorial = {
                openTutorial(scope, screen, tutorialLoading, tutorialError, tutorialScenarios)
            },
            onPlayGame = { screen.value = Screen.GAME_HUB },
            onSettings = { screen.value = Screen.SETTINGS_MENU },
            onAbout = {
                refreshAbout(scope, aboutText, globalError)
                aboutReturnScreen.value = Screen.HOME
                screen.value = Screen.ABOUT
            },
        )
        // Logout clears managerIsSuper, so the check at the top of the when sends super-admin
        // screens back to the login. It also clears openGameDeletion, which SETTINGS_LOGIN
        // receives as startGameDeletion.
        Screen.SETTINGS_MENU -> SettingsMenuScreen(
            onBack = { screen.value = Screen.HOME },
            onAbout = {
                refreshAbout(scope, aboutText, globalError)
                aboutReturnScreen.value = Screen.SETTINGS_MENU
                screen.value = Screen.ABOUT
            },
            onRoleCode = { screen.value = Screen.ROLE_CODE_LOGIN },
            onLogout = {
                managerIsSuper.value = false
                openGameDeletion.value = false
                screen.value = Screen.SETTINGS_LOGIN
            },
        )
        // Reload reuses openTutorial with the same states as the HOME entry. onOpen stores the
        // scenario in tutorialSelected before navigating, because TUTORIAL_DETAIL reads only that
        // state.
        Screen.TUTORIAL -> ScenarioTutorialScreen(
            scenarios = tutorialScenarios.value,
            loading = tutorialLoading.value,
            error = tutorialError.value,
            onBack = { screen.value = Screen.HOME },
            onReload = {
                openTutorial(scope, screen, tutorialLoading, tutorialError, tutorialScenarios)
            },
            onOpen = { scenario ->
                tutorialSelected.value = scenario
                screen.value = Screen.TUTORIAL_DETAIL
            },
        )
        // tutorialSelected.value is nullable and is passed unchanged, so the detail screen must
        // handle a missing scenario.
        Screen.TUTORIAL_DETAIL -> ScenarioTutorialDetailScreen(
            scenario = tutorialSelected.value,
            onBack = { screen.value = Screen.TUTORIAL },
        )
        // Entering is wrapped in requireGodId with the navigation as its block. The games list
        // goes through loadMyGames, which also receives screen and godId.
        Screen.GAME_HUB -> GameHubScreen(
            loading = loading.value,
            godId = godId.longValue,
            onEnter = { requireGodId { screen.value = Screen.ENTRY_MODE } },
            onMyGames = { loadMyGames(scope, godId, myGames, screen, globalError) },
            onInvolved = {},
            onBackHome = { screen.value = Screen.HOME },
        )
        // Back goes to the value stored by the caller: HOME, SETTINGS_MENU or ROLE_SCENARIO_HUB.
        // SETTINGS_HOME's about action opens ABOUT_EDITOR instead and does not set it.
        Screen.ABOUT -> AboutScreen(
            text = aboutText.value,
            onBack = {
                screen.value = aboutReturnScreen.value
            },
        )
        // manualFlow is set before loadForEntryMode runs, and SCENARIO_SELECT, REVIEW and
        // GAME_DETAIL read it later. Both buttons pass the same states and Screen.MANUAL_COUNT, so
        // manualFlow is the only difference between them.
        Screen.ENTRY_MODE -> EntryModeScreen(
            loading = loading.value,
            onBack = { screen.value = Screen.GAME_HUB },
            onManual = {
                manualFlow.value = true
                loadForEntryMode(scope, loading, selected, activeRoles, selectedScenario, scenarios, screen, globalError, Screen.MANUAL_COUNT)
            },
            onAutomatic = {
                manualFlow.value = false
                loadForEntryMode(scope, loading, selected, activeRoles, selectedScenario, scenarios, screen, globalError, Screen.MANUAL_COUNT)
            },
        )
        // The count stays within 5 to 30: + acts only below 30 and − only above 5, so tapping + at
        // 30 leaves 30. onNext rebuilds manualPlayerNames as players.intValue empty strings, e.g.
        // 8 gives eight "" slots, and any names entered earlier are discarded.
        Screen.MANUAL_COUNT -> ManualPlayerCountScreen(
            count = players.intValue,
            onBack = { screen.value = Screen.ENTRY_MODE },
            onIncrement = { if (players.intValue < 30) players.intValue += 1 },
            onDecrement = { if (players.intValue > 5) players.intValue -= 1 },
            onNext = {
                manualPlayerNames.clear()
                repeat(players.intValue) { manualPlayerNames.add("") }
                screen.value = Screen.GAME_TYPE
            },
        )
        // The slot list stays between 1 and 30 entries. Removing always drops the last slot.
        Screen.MANUAL_PLAYERS -> ManualPlayersScreen(
            names = manualPlayerNames,
            onBack = { screen.value = Screen.MANUAL_COUNT },
            onAddSlot = { if (manualPlayerNames.size < 30) manualPlayerNames.add("") },
            onRemoveSlot = { if (manualPlayerNames.size > 1) manualPlayerNames.removeAt(manualPlayerNames.lastIndex) },
            onNext = {
                if (manualPlayerNames.any { it.trim().isEmpty() }) {
                    // Any name that is blank after trimming blocks progress and sets a fixed error
                    // message. For example, names ["Ali", "  "] fail because the second one trims
                    // to "". The screen does not change in that case.
                    globalError.value = "لطفاً نام همه بازیکنان را وارد کنید."
                } else {
                    // Adding or removing slots can change the count, so players is resynced to the
                    // list size. For example, a count of 8 plus two added slots gives 10.
                    players.intValue = manualPlayerNames.size
                    screen.value = Screen.REVIEW
                }
            },
        )
        // GAME_TYPE goes to scenario selection or, through openMafiaRoles, to the role counts.
        Screen.GAME_TYPE -> GameTypeScreen(
            onBack = { screen.value = Screen.MANUAL_COUNT },
            onNext = { screen.value = Screen.SCENARIO_SELECT },
            onChoose = { openMafiaRoles(activeRoles, selected, selectedScenario, screen) },
        )
        // The count checked against a scenario is the names list size in the manual flow and
        // players otherwise. The capacity error message interpolates scenario.capacity and that
        // same count. chooseScenario receives every state it may need to update, including screen.
        Screen.SCENARIO_SELECT -> ScenarioSelectScreen(
            scenarios = scenarios.value,
            onBack = { screen.value = Screen.GAME_TYPE },
            playerCount = if (manualFlow.value) manualPlayerNames.size else players.intValue,
            onSelect = { chooseScenario(it, selected, selectedScenario, players, activeRoles, manualFlow, screen) },
            onCapacityError = { scenario ->
                globalError.value = "این سناریو برای ${scenario.capacity} پلیر است؛ تعداد انتخاب\u200cشده شما ${if (manualFlow.value) manualPlayerNames.size else players.intValue} پلیر است."
            },
        )
        // Uses the same 5 to 30 bounds as MANUAL_COUNT. onNext clears selectedScenario, so
        // REVIEW's back button treats the game as custom and returns to MAFIA.
        Screen.SETUP -> SetupScreen(
            players = players.intValue,
            onIncrement = { if (players.intValue < 30) players.intValue += 1 },
            onDecrement = { if (players.intValue > 5) players.intValue -= 1 },
            onBack = { screen.value = Screen.GAME_TYPE },
            onNext = {
                selectedScenario.value = null
                screen.value = Screen.MAFIA
            },
        )
        // Three screens share one composable. counts is the same SnapshotStateMap instance that
        // REVIEW later receives. onStart delegates to reviewOrManualPlayers with the flow flag,
        // the names, the scenario, the count and screen.
        Screen.MAFIA, Screen.CITY, Screen.INDEPENDENT -> CustomScenarioScreen(
            players = players.intValue,
            onPlayersChange = { players.intValue = it },
            roles = activeRoles.value,
            counts = selected,
            onError = { globalError.value = it },
            onBack = { screen.value = Screen.GAME_TYPE },
            onStart = { reviewOrManualPlayers(manualFlow, manualPlayerNames, selectedScenario, players, screen) },
        )
        // manualNames is a trimmed copy of the names in the manual flow and an empty list
        // otherwise. scenario is null for custom games.
        Screen.REVIEW -> ReviewScreen(
            godId = godId.longValue,
            players = players.intValue,
            roles = activeRoles.value,
            counts = selected,
            scenario = selectedScenario.value,
            banner = homeBanner.value,
            ads = ads.value,
            manualNames = if (manualFlow.value) manualPlayerNames.map { it.trim() } else emptyList(),
            onBack = {
                screen.value = if (manualFlow.value) {
                    // The back target depends only on selectedScenario: non-null returns to
                    // SCENARIO_SELECT and null returns to MAFIA.
                    if (selectedScenario.value != null) Screen.SCENARIO_SELECT else Screen.MAFIA
                } else {
                    if (selectedScenario.value != null) Screen.SCENARIO_SELECT else Screen.MAFIA
                }
            },
            onStart = {
                if (manualFlow.value) {
                    // The value ReviewScreen passes to onStart fills the same openGame slot that
                    // MY_GAMES fills with a game id.
                    openGame(scope, godId, currentGame, screen, globalError, it)
                } else {
                    // Outside the manual flow, no game is opened here. Control simply returns to
                    // the hub.
                    screen.value = Screen.GAME_HUB
                }
            },
        )
        // Choosing the settings login resets managerIsSuper and openGameDeletion in the same way
        // as logout. The deletions entry hands gameDeletionReturnScreen and the manager
        // credentials to returnToAdminGate.
        Screen.ADMIN_GATE -> AdminGateScreen(
            onBack = { screen.value = Screen.HOME },
            onRoleScenario = { screen.value = Screen.ROLE_SCENARIO_HUB },
            onSettingsLogin = {
                managerIsSuper.value = false
                openGameDeletion.value = false
                screen.value = Screen.SETTINGS_LOGIN
            },
            onGameDeletions = { returnToAdminGate(gameDeletionReturnScreen, scope, managerId, managerPin, myGames, screen, globalError) },
        )
        // Login hands the entered id and pin to signInManager together with the manager state it
        // can fill and screen.
        Screen.ROLE_CODE_LOGIN -> RoleCodeLoginScreen(
            onBack = { screen.value = Screen.SETTINGS_MENU },
            onLogin = { id, pin ->
                signInManager(id, pin, managerId, managerPin, managerIsSuper, scope, managerRoles, scenarios, screen, globalError)
            },
        )
        // The super login helper receives godId and openGameDeletion in addition to the manager
        // states. startGameDeletion passes the current flag to the view.
        Screen.SETTINGS_LOGIN -> SettingsLoginScreen(
            onBack = { screen.value = Screen.SETTINGS_MENU },
            onForgot = { screen.value = Screen.FORGOT_SETTINGS_PASSWORD },
            onLogin = { id, pin ->
                signInSuperManager(id, pin, managerId, managerPin, managerIsSuper, godId, openGameDeletion, scope, myGames, screen, globalError)
            },
            startGameDeletion = openGameDeletion.value,
        )
        // Refresh helpers are started before navigation, so each manager screen first renders
        // whatever ads, aboutText or observers already hold. Only refreshAds receives
        // managerIsSuper and adsMode.
        Screen.SETTINGS_HOME -> SettingsHomeScreen(
            onBack = { screen.value = Screen.SETTINGS_MENU },
            onGameDeletions = {
                returnToSettings(gameDeletionReturnScreen, scope, managerId, managerPin, myGames, screen, globalError)
            },
            onRefreshAds = {
                refreshAds(scope, managerId, managerPin, managerIsSuper, ads, adsMode, globalError)
                screen.value = Screen.ADS_MANAGER
            },
            onAboutEditor = {
                refreshAbout(scope, aboutText, globalError)
                screen.value = Screen.ABOUT_EDITOR
            },
            onAccess = { screen.value = Screen.ACCESS_MANAGER },
            onObservers = {
                refreshObservers(scope, managerId, managerPin, observers, globalError)
                screen.value = Screen.OBSERVER_MANAGER
            },
            onChangeRoleCode = { screen.value = Screen.CHANGE_ROLE_CODE },
            onChangePassword = { screen.value = Screen.CHANGE_SETTINGS_PASSWORD },
        )
        // Back leads to SETTINGS_MENU rather than to ADMIN_GATE, which opens this hub. Each
        // manager entry refreshes its list with the stored managerId and managerPin first.
        Screen.ROLE_SCENARIO_HUB -> RoleScenarioHubScreen(
            onBack = { screen.value = Screen.SETTINGS_MENU },
            onRoleManager = {
                refreshManagerRoles(scope, managerId, managerPin, managerRoles, globalError)
                screen.value = Screen.ROLE_MANAGER
            },
            onScenarioManager = {
                refreshScenarios(scope, managerId, managerPin, scenarios, globalError)
                screen.value = Screen.SCENARIO_MANAGER
            },
            onAbout = {
                refreshAbout(scope, aboutText, globalError)
                aboutReturnScreen.value = Screen.ROLE_SCENARIO_HUB
                screen.value = Screen.ABOUT
            },
        )
        // A new scenario starts as id 0, an empty name, capacity 10 and 10 auto-added
        // citizens.
        Screen.SCENARIO_MANAGER -> ScenarioManagerScreen(
            scenarios = scenarios.value,
            onBack = { screen.value = Screen.ROLE_SCENARIO_HUB },
            onRefresh = { refreshScenarios(scope, managerId, managerPin, scenarios, globalError) },
            onCreate = {
                editingScenario.value = GameScenario(id = 0, name = "", capacity = 10, selectedRoles = 0, autoCitizens = 10, roles = emptyList())
                screen.value = Screen.SCENARIO_EDIT
            },
            onEdit = {
                editingScenario.value = it
                screen.value = Screen.SCENARIO_EDIT
            },
            onDelete = { scenario ->
                openScenario(scenario, scope, managerId, managerPin, scenarios, globalError)
            },
            onToggle = { scenario, active ->
                setScenarioActive(scenario, active, scope, managerId, managerPin, scenarios, globalError)
            },
            onUploadImage = { scenario, b64, mime ->
                uploadScenarioImage(scenario, b64, mime, scope, managerId, managerPin, scenarios, globalError)
            },
        )
        // A null editingScenario falls back to the same blank default that onCreate builds. Only
        // roles whose active flag is true are offered. onSave receives the scenario, its rules and
        // screen.
        Screen.SCENARIO_EDIT -> ScenarioEditScreen(
            scenario = editingScenario.value ?: GameScenario(id = 0, name = "", capacity = 10, selectedRoles = 0, autoCitizens = 10, roles = emptyList()),
            roles = managerRoles.value.filter { it.active },
            onBack = { screen.value = Screen.SCENARIO_MANAGER },
            onSave = { scenario, rules ->
                saveScenarioRoles(scenario, rules, scope, managerId, managerPin, scenarios, globalError, screen)
            },
        )
        // A new role starts as id 0 with an empty title and description, team "city", and active
        // set to true. isSuperAdmin passes the current flag to the view.
        Screen.ROLE_MANAGER -> RoleManagerScreen(
            roles = managerRoles.value,
            isSuperAdmin = managerIsSuper.value,
            onBack = { screen.value = Screen.ROLE_SCENARIO_HUB },
            onRefresh = { refreshManagerRoles(scope, managerId, managerPin, managerRoles, globalError) },
            onCreate = {
                editingRole.value = GameRole(id = 0, title = "", team = "city", description = "", active = true)
                screen.value = Screen.ROLE_EDIT
            },
            onEdit = {
                editingRole.value = it
                screen.value = Screen.ROLE_EDIT
            },
            onToggle = { role, active ->
                setRoleActive(role, active, scope, managerId, managerPin, managerRoles, globalError)
            },
            onAccess = { screen.value = Screen.ACCESS_MANAGER },
            onChangeRoleCode = { screen.value = Screen.CHANGE_ROLE_CODE },
            onObservers = {
                refreshObservers(scope, managerId, managerPin, observers, globalError)
                screen.value = Screen.OBSERVER_MANAGER
            },
            onDelete = { role ->
                editRole(role, scope, managerId, managerPin, managerRoles, globalError)
            },
        )
        // A null editingRole falls back to the same blank role used by onCreate, so the edit view
        // always gets a non-null role.
        Screen.ROLE_EDIT -> RoleEditScreen(
            role = editingRole.value ?: GameRole(id = 0, title = "", team = "city", description = "", active = true),
            onBack = { screen.value = Screen.ROLE_MANAGER },
            onSave = { role ->
                deleteRole(role, scope, managerId, managerPin, managerRoles, globalError, screen)
            },
        )
        // Grant passes an id and pin, and revoke passes only an id. Both use the stored manager
        // credentials. Back returns to SETTINGS_HOME even when the screen was opened from
        // ROLE_MANAGER.
        Screen.ACCESS_MANAGER -> AccessManagerScreen(
            onBack = { screen.value = Screen.SETTINGS_HOME },
            onGrant = { id, pin ->
                confirmGameDeletion(id, pin, scope, managerId, managerPin, globalError)
            },
            onRevoke = { id ->
                deleteGame(id, scope, managerId, managerPin, globalError)
            },
        )
        // This branch launches the suspend action directly in scope rather than handing scope to a
        // helper. It passes screen so the action can navigate.
        Screen.CHANGE_ROLE_CODE -> ChangeRoleCodeScreen(
            onBack = { screen.value = Screen.SETTINGS_HOME },
            onChange = { code ->
                scope.launch { changeEditCodeAction(code, managerId, managerPin, globalError, screen) }
            },
        )
        // The current and new passwords are handed, together with the credentials, to a suspend
        // action launched in scope.
        Screen.CHANGE_SETTINGS_PASSWORD -> ChangeSettingsPasswordScreen(
            onBack = { screen.value = Screen.SETTINGS_HOME },
            onChange = { current, next ->
                scope.launch { changePasswordAction(current, next, managerId, managerPin, globalError, screen) }
            },
        )
        // Recovery needs no manager credentials. It reports only through globalError.
        Screen.FORGOT_SETTINGS_PASSWORD -> ForgotSettingsPasswordScreen(
            onBack = { screen.value = Screen.SETTINGS_LOGIN },
            onRecover = {
                scope.launch { requestPasswordResetAction(it, globalError) }
            },
        )
        // The add and remove actions are launched in scope and also receive scope, so they can
        // start further coroutines. Both update the observers state.
        Screen.OBSERVER_MANAGER -> ObserverManagerScreen(
            observers = observers.value,
            onBack = { screen.value = Screen.SETTINGS_HOME },
            onAdd = { id, label ->
                scope.launch { addObserverAction(id, label, managerId, managerPin, scope, observers, globalError) }
            },
            onRemove = { id ->
                scope.launch { removeObserverAction(id, managerId, managerPin, scope, observers, globalError) }
            },
        )
        // The view edits a string that starts from aboutText.value. The save action receives
        // aboutText so it can store the result.
        Screen.ABOUT_EDITOR -> AboutEditorScreen(
            text = aboutText.value,
            onBack = { screen.value = Screen.SETTINGS_HOME },
            onSave = { text -> scope.launch { saveAboutTextAndReport(text, managerId, managerPin, aboutText, globalError) } },
        )
        // Every banner and ad action is launched in scope and receives the stored credentials. The
        // ad actions also receive managerIsSuper, ads and adsMode. onRemoveAd identifies an ad by
        // its index in the ads list.
        Screen.ADS_MANAGER -> AdsManagerScreen(
            ads = ads.value,
            mode = adsMode.value,
            onBack = { screen.value = Screen.SETTINGS_HOME },
            onSetMode = { mode ->
                scope.launch { setAdsModeAndReport(mode, managerId, managerPin, adsMode, globalError) }
            },
            banner = homeBanner.value,
            onSaveBanner = { b64, mime ->
                scope.launch { saveHomeBannerAndReport(b64, mime, managerId, managerPin, scope, homeBanner, globalError) }
            },
            onDeleteBanner = { scope.launch { deleteHomeBannerAndReport(managerId, managerPin, scope, homeBanner, globalError) } },
            onSaveAd = { ad, b64, mime ->
                scope.launch { saveAd(ad, b64, mime, managerId, managerPin, scope, managerIsSuper, ads, adsMode, globalError) }
            },
            onRemoveAd = { index ->
                scope.launch { deleteAd(index, managerId, managerPin, scope, managerIsSuper, ads, adsMode, globalError) }
            },
        )
        // Opening passes the selected game's id to openGame. Closing is launched in scope and also
        // receives scope, myGames and screen.
        Screen.MY_GAMES -> MyGamesScreen(
            games = myGames.value,
            onBack = { screen.value = Screen.GAME_HUB },
            onRefresh = { loadMyGames(scope, godId, myGames, screen, globalError) },
            onOpen = { openGame(scope, godId, currentGame, screen, globalError, it.id) },
            onCloseGame = {
                scope.launch { closeGame(it, godId, currentGame, scope, myGames, screen, globalError) }
            },
        )
        // Back reads gameDeletionReturnScreen, which is handed to returnToAdminGate and
        // returnToSettings. This screen shares the myGames state with MY_GAMES.
        Screen.SUPERGOD_GAMES -> SuperGodGamesScreen(
            games = myGames.value,
            onBack = { screen.value = gameDeletionReturnScreen.value },
            onRefresh = { refreshSuperGodGames(scope, managerId, managerPin, myGames, globalError) },
            onDelete = { scope.launch { deleteGamePermanently(it, managerId, managerPin, currentGame, myGames, globalError) } },
        )
        // The detail view renders only while currentGame holds a result; otherwise a HomeScreen
        // with no banner, no ads and no-op callbacks is drawn, and screen.value stays GAME_DETAIL.
        // canControl follows manualFlow. onDeleted navigates first and then reloads the games
        // list.
        Screen.GAME_DETAIL -> currentGame.value?.let { game ->
            GameDetailScreen(
                godId = godId.longValue,
                result = game,
                canControl = manualFlow.value,
                onBack = { screen.value = Screen.MY_GAMES },
                onError = { globalError.value = it },
                onChanged = { refreshCurrentGame(currentGame, scope, godId, screen, globalError) },
                onDeleted = {
                    screen.value = Screen.MY_GAMES
                    loadMyGames(scope, godId, myGames, screen, globalError)
                },
            )
        } ?: HomeScreen(null, emptyList(), {}, {}, {}, {})
    }
}
