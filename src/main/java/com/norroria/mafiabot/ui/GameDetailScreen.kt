/*
 * Shows one game to its moderator and moves it through its stages: waiting for players, prepared
 * roles that can be swapped or set, the role-reveal stage, alternating night and day, and the end.
 * GameDetailScreen keeps all screen state in remembered Compose state and passes pieces of it to
 * section composables and dialogs, some defined below and some elsewhere. Server work goes through
 * ApiClient. Role swaps, role picks, day elimination and ending the game call onChanged on
 * success, so the caller can supply a fresh GameStateResult, and closing a finished game calls
 * onDeleted. Night data (options, action log, kill preview) is reloaded by effects keyed on the
 * phase, the day number and the action log. NightSection publishes the pending night actions
 * through a shared holder that is not Compose state, and the phase row reads it.
 */
package com.norroria.mafiabot.ui

import android.content.Context
import android.media.MediaPlayer
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import com.norroria.mafiabot.R
import com.norroria.mafiabot.data.ApiClient
import com.norroria.mafiabot.data.DayGun
import com.norroria.mafiabot.data.GamePlayer
import com.norroria.mafiabot.data.GameRole
import com.norroria.mafiabot.data.GameStateResult
import com.norroria.mafiabot.data.NightActionEntry
import com.norroria.mafiabot.data.NightOption
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/** The preview's kills replace the selection; the messages and the ready flag show the result. A cancelled preview reports nothing. */
internal suspend fun loadNightPreview(godId: Long, game: GameStateResult, killSelection: SnapshotStateList<Int>,
    nightPreviewMessages: MutableState<List<String>>, nightPreviewReady: MutableState<Boolean>, onError: (String) -> Unit) {
    // The server returns the suggested kill ids and their messages as a pair. Clearing the list
    // first keeps earlier picks from mixing with the new suggestion. The effect that calls this
    // restarts whenever the night action log changes, which cancels any run still in flight; that
    // cancellation arrives here as a failure and is skipped.
    ApiClient.previewNight(godId, game.gameId).onSuccess { (ids, msgs) ->
        killSelection.clear(); killSelection.addAll(ids); nightPreviewMessages.value = msgs; nightPreviewReady.value = true
    }.onFailure { if (it !is CancellationException) onError(it.message ?: "خطا") }
}

/** The mafia shooter the server names, also when his role has no night action of its own. */
private fun shooterOf(game: GameStateResult, options: List<NightOption>) = options.find { it.playerId == ApiClient.lastNightShooterId }
    ?: game.players.find { it.id == ApiClient.lastNightShooterId }?.let { NightOption(it.id, it.displayName, it.roleTitle ?: "", it.roleTeam ?: "mafia", "", "shot", ApiClient.lastMafiaShots, 0) }

/**
 * Maps a team name to its colour: "mafia" gives red, "city" gives green, and anything else, null
 * included, gives purple.
 */
private fun teamColor(team: String?) = when (team) { "mafia" -> TeamRed; "city" -> TeamGreen; else -> TeamPurple }

/**
 * Draws from result on each recomposition and holds no copy of the game. With canControl false the
 * screen is read-only: rows take no taps, roles stay hidden and no action buttons or dialogs can
 * be opened.
 */
@Composable
internal fun GameDetailScreen(godId: Long, result: GameStateResult, canControl: Boolean, onBack: () -> Unit,
    onError: (String) -> Unit, onChanged: () -> Unit, onDeleted: () -> Unit) {
    val game = result
    val gid = game.gameId
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    // Timer settings are stored under keys that carry the game id ("duration_" and "mute_" plus
    // the id), so each game keeps its own speech length and mute choice.
    val speechPrefs = remember { context.getSharedPreferences("speech_timer", Context.MODE_PRIVATE) }
    // Shorthand for mutableStateOf. Each use below is wrapped in remember, so the values survive
    // recomposition but are lost when the screen leaves the composition.
    fun <T> st(v: T) = mutableStateOf(v)
    val roleCatalog = remember { st<List<GameRole>>(emptyList()) }
    val rolePopupPlayerId = remember { st<Int?>(null) }
    val rolePopupClosing = remember { st(false) }
    val rolePick = remember { st<GamePlayer?>(null) }
    val swapFirst = remember { st<Int?>(null) }
    val nightOptions = remember { st<List<NightOption>>(emptyList()) }
    val nightActionsLog = remember { st<List<NightActionEntry>>(emptyList()) }
    val checkResult = remember { st<String?>(null) }
    val targetDialogShot = remember { st(false) }
    val targetOption = remember { st<NightOption?>(null) }
    val showConfig = remember { st(false) }
    val killSelection = remember { mutableStateListOf<Int>() }
    val nightPreviewMessages = remember { st<List<String>>(emptyList()) }
    val nightPreviewReady = remember { st(false) }
    val nightPending = remember { st<List<String>>(emptyList()) }
    // A plain Ref holder, not Compose state: NightSection overwrites element during its own
    // composition without scheduling another recomposition. Readers see the list from
    // NightSection's latest pass.
    val nightPendingLive = remember { Ref.ObjectRef<List<String>>().apply { element = emptyList() } }
    val showNightResultConfirmation = remember { st(false) }
    val nightResultSubmitting = remember { st(false) }
    val confirmNight = remember { st(false) }
    val showEndGameMenu = remember { st(false) }
    val showRoles = remember { st(false) }
    val showTimer = remember { st(false) }
    val showVote = remember { st(false) }
    val showScenarioInfo = remember { st(false) }
    val votes = remember { mutableStateMapOf<Int, Int>() }
    val eliminationSelection = remember { mutableStateListOf<Int>() }
    val dayGuns = remember { st<List<DayGun>>(emptyList()) }
    val gunBurnOn = remember { st(false) }
    val gunShooter = remember { st<DayGun?>(null) }
    val reminders = remember { st<List<String>>(emptyList()) }
    // The default is 60. The countdown below subtracts one per 1000 ms delay, so this is a number
    // of seconds, and remaining starts equal to it.
    val speechDuration = remember { mutableIntStateOf(speechPrefs.getInt("duration_$gid", 60)) }
    val speechRemaining = remember { mutableIntStateOf(speechDuration.intValue) }
    val speechRunning = remember { st(false) }
    val speechFinished = remember { st(false) }
    // Stage flags are checked in this order. A winner or the "finished" status counts as ended
    // whatever the phase, and "waiting" and "full" both count as waiting.
    val ended = game.winner != null || game.status == "finished"
    val waiting = game.status == "waiting" || game.status == "full"
    val prepared = game.status == "prepared"
    // The reveal stage is any other status while no phase is set yet, that is, after roles are
    // confirmed and before the first night or day.
    val revealStage = !ended && !waiting && !prepared && game.phase == null
    // The two requests run one after the other. A failed request leaves its previous value in
    // place, so a stale list can stay on screen without any error.
    val reloadNight: suspend () -> Unit = {
        ApiClient.nightOptions(godId, gid).onSuccess { nightOptions.value = it }
        ApiClient.nightActionsList(godId, gid).onSuccess { nightActionsLog.value = it }
    }

    // The role catalog is fetched once per entry into the composition. It feeds the role popup
    // lookup, the prepared-role picker and the scenario info dialog, and it stays empty if the
    // call fails.
    LaunchedEffect(Unit) { ApiClient.getActiveRoles().onSuccess { roleCatalog.value = it } }
    // Keyed on phase and day number, so each new night or day refetches. On a day, dayGuns returns
    // the gun list and the burn flag as a pair, and reminders are reduced to their text. Failures
    // are ignored here.
    LaunchedEffect(game.phase, game.dayNo) {
        if (game.phase == "night") reloadNight()
        if (game.phase == "day") {
            ApiClient.dayGuns(godId, gid).onSuccess { (m, b) -> dayGuns.value = m; gunBurnOn.value = b }
            ApiClient.dayReminders(godId, gid).onSuccess { r -> reminders.value = r.map { it.text } }
        }
    }
    // LaunchedEffect compares keys with equals, so the preview reruns only when the phase changes
    // or reloadNight stores a log with different entries. The same entries fetched again do not
    // refetch the preview.
    LaunchedEffect(game.phase, nightActionsLog.value) {
        if (game.phase == "night" && canControl) loadNightPreview(godId, game, killSelection, nightPreviewMessages, nightPreviewReady, onError)
    }
    // The speech timer counts down each second while running; at zero it rings once unless muted.
    LaunchedEffect(speechRunning.value) {
        // Setting speechRunning to false changes this effect's key, which cancels the loop at its
        // delay, so pausing keeps the remaining count. Starting again resumes from that count. For
        // example, a 60-second duration gives 60 ticks before the bell.
        while (speechRunning.value && speechRemaining.intValue > 0) {
            delay(1000)
            speechRemaining.intValue -= 1
            if (speechRemaining.intValue == 0) {
                speechFinished.value = true
                if (!speechPrefs.getBoolean("mute_$gid", false))
                    // MediaPlayer.create can return null, in which case nothing plays. The
                    // completion listener releases the player after its single playback.
                    MediaPlayer.create(context, R.raw.timer_bell)?.run { setOnCompletionListener { it.release() }; start() }
                // The loop stops here, and a restart runs no ticks while remaining is still 0.
                speechRunning.value = false
            }
        }
    }

    // Ended takes priority over the phase, so a finished game never shows a night or day label.
    val phaseLabel = when { ended -> "پایان بازی"; game.phase == "night" -> "شب"; game.phase == "day" -> "روز"; else -> "پیش از شروع" }
    SimplePage("بازی", onBack, sideTitle = game.code) {
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Column(Modifier.fillMaxWidth()) {
            // The day number is added only when it is present and above zero, formatted with
            // faDigits.
            Text(phaseLabel + (game.dayNo?.takeIf { it > 0 }?.let { " • روز ${faDigits(it)}" } ?: ""),
                color = NeonGold, fontSize = 16.sp, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
            game.winner?.let { Text("برنده: ${teamLabel(it)}", color = teamColor(it), fontSize = 20.sp, fontFamily = TitrFont,
                modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center) }
            Spacer(Modifier.height(8.dp))
            if (canControl && revealStage) Text("برای دیدن نقش، روی نام بازیکن نگه دارید.", color = TextMuted, fontSize = 12.sp)
            if (canControl && prepared) Text("برای جابجایی نقش دو بازیکن، روی هر دو بزنید.", color = TextMuted, fontSize = 12.sp)
            // Players table: seat, name, role (when shown), alive or out.
            game.players.forEachIndexed { i, p ->
                val marked = p.id in eliminationSelection || p.id == swapFirst.value
                val tap = when {
                    !canControl || ended -> Modifier
                    // pointerInput is keyed on the game and the player id, so the awaitRoleTap
                    // detector restarts with a fresh game state instead of keeping a stale one.
                    revealStage && p.revealed < 2 -> Modifier.pointerInput(game, p.id) {
                        awaitRoleTap({ scope.launch { openRoleReveal(godId, game, p, onChanged, rolePopupPlayerId, onError) } }, rolePopupPlayerId)
                    }
                    // The first tap stores the player and highlights the row through marked. The
                    // second tap clears the pending choice and swaps, so tapping seat 3 and then
                    // seat 5 sends those two players' ids. Tapping the same player twice only
                    // cancels the choice.
                    prepared -> Modifier.clickable {
                        val first = swapFirst.value
                        if (first == null) swapFirst.value = p.id else {
                            swapFirst.value = null
                            if (first != p.id) scope.launch {
                                ApiClient.swapPreparedRoles(godId, gid, first, p.id).onSuccess { onChanged() }.onFailure { onError(it.message ?: "خطا") }
                            }
                        }
                    }
                    // On a day, tapping a living player toggles them in the elimination selection
                    // used by the vote and confirm dialogs. Dead players cannot be selected.
                    game.phase == "day" && p.isAlive -> Modifier.clickable {
                        if (p.id in eliminationSelection) eliminationSelection.remove(p.id) else eliminationSelection.add(p.id)
                    }
                    else -> Modifier
                }
                // Rows in the elimination selection, and the pending swap row, get the dark red
                // background.
                Row(Modifier.fillMaxWidth().padding(vertical = 2.dp)
                    .background(if (marked) Color(0xFF5A1022) else Color(0xFF13275A).copy(alpha = .6f), RoundedCornerShape(12.dp))
                    .then(tap).padding(horizontal = 10.dp, vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // The seat number is the player's position in the list plus one, not the
                    // player id.
                    Text(faDigits(i + 1), color = NeonGold, fontSize = 14.sp, modifier = Modifier.width(26.dp))
                    Text(mixedText(p.displayName), color = if (p.isAlive) Color.White else Muted, fontSize = 15.sp,
                        maxLines = 1, modifier = Modifier.weight(1f))
                    // The moderator sees roles during prepared and after the end, and at other
                    // times only while showRoles is on.
                    if (canControl && (showRoles.value || prepared || ended)) p.roleTitle?.let {
                        Text(it, color = teamColor(p.roleTeam), fontSize = 13.sp, modifier = Modifier.padding(horizontal = 6.dp))
                    }
                    // During the reveal stage, players with revealed at 2 or more get the seen
                    // mark. The empty text for the others keeps the column in place.
                    if (revealStage) Text(if (p.revealed >= 2) "دیده شد" else "", color = TeamGreen, fontSize = 11.sp, modifier = Modifier.padding(horizontal = 6.dp))
                    // Alive or out is shown only once roles exist, that is, outside waiting and
                    // prepared.
                    if (!waiting && !prepared) Text(if (p.isAlive) "زنده" else "بیرون", color = if (p.isAlive) TeamGreen else TeamRed, fontSize = 12.sp)
                    if (canControl && waiting) TextButton({ scope.launch { removeWaitingPlayer(godId, game, p, onChanged, onError) } }) { Text("حذف", color = TeamRed) }
                    if (canControl && prepared) TextButton({ rolePick.value = p }) { Text("نقش", color = NeonGold) }
                }
            }
            Spacer(Modifier.height(10.dp))
            // One primary control is shown for each stage. Night and day get their full sections
            // instead of a single button.
            if (canControl && !ended) {
                when {
                    waiting -> GoldButton("شروع بازی") { scope.launch { startGameAction(godId, game, canControl, onChanged, onError) } }
                    prepared -> GoldButton("تأیید و ارسال نقش‌ها") { scope.launch { confirmPreparedGame(godId, game, onChanged, onError) } }
                    // This button also reads as start game, but in the reveal stage it calls
                    // beginCycleRefresh rather than startGameAction.
                    revealStage -> GoldButton("شروع بازی") { scope.launch { beginCycleRefresh(godId, game, onChanged, onError) } }
                    game.phase == "night" -> NightSection(godId, game, nightOptions, nightActionsLog, targetDialogShot, targetOption, showConfig,
                        killSelection, scope, onError, nightPreviewMessages, nightPreviewReady, nightPendingLive)
                    game.phase == "day" -> {
                        reminders.value.forEach { Text("• $it", color = Color(0xFFFFC857), fontSize = 13.sp, modifier = Modifier.fillMaxWidth()) }
                        if (dayGuns.value.isNotEmpty()) GameDetailGuns(gunBurnOn, dayGuns, game, gunShooter)
                        // The shooter panel appears only while a gun holder is chosen. Its error
                        // callback forwards only non-null messages.
                        gunShooter.value?.let { g -> GameDetailRtlContent(g, game, scope, godId, { it?.let(onError) }, dayGuns, gunBurnOn, onChanged, gunShooter) }
                        Spacer(Modifier.height(6.dp))
                        DayBottomBarContent(showRoles, showTimer, showVote, showScenarioInfo, confirmNight).Content()
                    }
                }
                // The phase row appears whenever a phase is set, in both night and day, and
                // receives the pending list that NightSection wrote.
                if (game.phase != null) PhaseRowContent(game, nightPendingLive, nightPending, showNightResultConfirmation, confirmNight, showEndGameMenu)
            }
            // Closing a finished game calls onDeleted instead of onChanged, so the caller can
            // leave the screen rather than reload it.
            if (canControl && ended) GoldButton("بستن بازی") {
                scope.launch { ApiClient.closeGame(godId, gid).onSuccess { onDeleted() }.onFailure { onError(it.message ?: "خطا") } }
            }
        }
        }
    }

    // ── dialogs ──
    val popupPlayer = rolePopupPlayerId.value?.let { id -> game.players.find { it.id == id } }
    // An empty onDismissRequest means back presses and taps outside leave the popup open. It
    // closes only through its own callback, which marks it as closing and then calls
    // hideRolePopup. The catalog role is matched by trimmed title.
    if (popupPlayer != null) Dialog(onDismissRequest = {}) {
        RolePopupHost(popupPlayer, game, popupPlayer.roleDescription ?: "", {
            rolePopupClosing.value = true
            scope.launch { hideRolePopup(godId, game, popupPlayer, onChanged, rolePopupPlayerId, onError, rolePopupClosing) }
        }, roleCatalog.value.find { it.title.trim() == popupPlayer.roleTitle?.trim() }, rolePopupClosing)
    }
    // Picking a role closes the picker before the request starts, so a failure shows only through
    // onError.
    rolePick.value?.let { p ->
        AlertDialog(onDismissRequest = { rolePick.value = null }, { TextButton({ rolePick.value = null }) { Text("انصراف") } },
            title = { Text("نقش ${p.displayName}") },
            text = { Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
                roleCatalog.value.forEach { r ->
                    TextButton({
                        rolePick.value = null
                        scope.launch { ApiClient.setPreparedRole(godId, gid, p.id, r.id).onSuccess { onChanged() }.onFailure { onError(it.message ?: "خطا") } }
                    }) { Text(r.title, color = teamColor(r.team)) }
                }
            } })
    }
    // One dialog serves both the mafia shot and any single actor. While it is closed it leaves the
    // composition, which resets its remembered picks.
    if (targetDialogShot.value || targetOption.value != null)
        NightTargetDialog(godId, game, targetDialogShot, targetOption, nightOptions, nightActionsLog, checkResult, scope, onError, reloadNight)
    // Lists every night option. Multi-act actors get a slot count and an on/off switch; the others
    // get only the switch.
    if (showConfig.value) AlertDialog(onDismissRequest = { showConfig.value = false }, { TextButton({ showConfig.value = false }) { Text("بستن") } },
        title = { Text("تنظیم اکت‌های شب") },
        text = { Column(Modifier.heightIn(max = 420.dp).verticalScroll(rememberScrollState())) {
            nightOptions.value.forEach { o ->
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("${o.roleTitle} (${o.displayName})", Modifier.weight(1f), fontSize = 13.sp)
                    // Multi-act actors send the slot count together with the disabled flag; other
                    // actors send only the flag. The night data is reloaded whether or not the
                    // call failed, so the list shows what the server holds.
                    val set: (Int, Boolean) -> Unit = { n, off -> scope.launch {
                        (if (o.multiAct) ApiClient.configureNightActor(godId, gid, o.playerId, n, off)
                         else ApiClient.setCitizenNightDisabled(godId, gid, o.playerId, off)).onFailure { onError(it.message ?: "خطا") }
                        reloadNight()
                    } }
                    if (o.multiAct) {
                        // The count never goes below 1: at 1, minus sends 1 again.
                        TextButton({ set((o.slotsTotal - 1).coerceAtLeast(1), o.disabled) }) { Text("−") }
                        Text(faDigits(o.slotsTotal), color = NeonGold)
                        TextButton({ set(o.slotsTotal + 1, o.disabled) }) { Text("+") }
                    }
                    // Toggling sends the current count unchanged and the inverted flag.
                    TextButton({ set(o.slotsTotal, !o.disabled) }) { Text(if (o.disabled) "غیرفعال" else "فعال", color = if (o.disabled) TeamRed else TeamGreen) }
                }
            }
        } })
    // The people going out are the players whose ids are in killSelection, which the preview fills
    // and the moderator can edit. The announcement text changes when nobody is out.
    if (showNightResultConfirmation.value) Dialog(onDismissRequest = { showNightResultConfirmation.value = false }) {
        val outs = game.players.filter { it.id in killSelection }
        val announce = if (outs.isEmpty()) "دیشب کسی از بازی بیرون نرفت." else "دیشب ${outs.joinToString("، ") { it.displayName }} از بازی بیرون رفت."
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
            NightResultConfirmContent(nightPending, outs, announce, scope, godId, game, onChanged, onError, nightResultSubmitting,
                killSelection, showNightResultConfirmation, nightActionsLog)
        }
    }
    // The vote host writes to the same votes map and elimination selection that the day confirm
    // reads.
    if (showVote.value) Dialog(onDismissRequest = { showVote.value = false }) { VoteHost(game, votes, eliminationSelection, showVote) }
    if (showTimer.value) Dialog(onDismissRequest = { showTimer.value = false }) {
        SpeechTimerHost(speechDuration, speechRemaining, speechRunning, speechFinished, speechPrefs, game, showTimer)
    }
    if (showScenarioInfo.value) Dialog(onDismissRequest = { showScenarioInfo.value = false }) { GameDetailScenarioRtl(game, roleCatalog, showScenarioInfo) }
    // Confirming the day lists the selected players by name and leads into the night through
    // dayEliminate.
    if (confirmNight.value) {
        val names = game.players.filter { it.id in eliminationSelection }.joinToString("، ") { it.displayName }
        AlertDialog(onDismissRequest = { confirmNight.value = false },
            { TextButton({
                confirmNight.value = false
                scope.launch {
                    // The gun burn runs first when it is on. Its failure is reported, but the
                    // elimination is still sent afterwards.
                    if (gunBurnOn.value) ApiClient.gunBurn(godId, gid).onFailure { onError(it.message ?: "خطا") }
                    // Sends a snapshot of the selection, which may be an empty list. Only on
                    // success are the selection and the votes cleared before onChanged.
                    ApiClient.dayEliminate(godId, gid, eliminationSelection.toList()).onSuccess {
                        eliminationSelection.clear(); votes.clear(); onChanged()
                    }.onFailure { onError(it.message ?: "خطا") }
                }
            }) { Text("تأیید و رفتن به شب") } },
            dismissButton = { TextButton({ confirmNight.value = false }) { Text("انصراف") } },
            text = { CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                GameDetailDayGunContent(dayGuns, game, eliminationSelection, names, gunBurnOn) } })
    }
    // Each winner button shares finish, which closes the menu and calls onChanged only on success.
    // On a failure the menu stays open.
    if (showEndGameMenu.value) {
        val finish = { showEndGameMenu.value = false; onChanged() }
        AlertDialog(onDismissRequest = { showEndGameMenu.value = false }, { TextButton({ showEndGameMenu.value = false }) { Text("انصراف") } },
            title = { Text("اتمام بازی — برنده؟") },
            text = { Column {
                TextButton({ scope.launch { endGameCity(godId, game, finish, onError) } }) { Text("برد شهر", color = TeamGreen) }
                TextButton({ scope.launch { endGameMafia(godId, game, finish, onError) } }) { Text("برد مافیا", color = TeamRed) }
                TextButton({ scope.launch { endGameIndependent(godId, game, finish, onError) } }) { Text("برد مستقل", color = TeamPurple) }
            } })
    }
}

/** The night: the table (mafia shot, then each actor in wake order), the result panel. */
@Composable
private fun NightSection(godId: Long, game: GameStateResult, nightOptions: MutableState<List<NightOption>>,
    nightActionsLog: MutableState<List<NightActionEntry>>, targetDialogShot: MutableState<Boolean>,
    targetOption: MutableState<NightOption?>, showConfig: MutableState<Boolean>, killSelection: SnapshotStateList<Int>,
    scope: CoroutineScope, onError: (String) -> Unit, nightPreviewMessages: MutableState<List<String>>,
    nightPreviewReady: MutableState<Boolean>, nightPendingLive: Ref.ObjectRef<List<String>>) {
    // Options are ordered with GameDetailThenBy over GameDetailCompareByFirst on the mafia test,
    // then by nightRank.
    val options = nightOptions.value.sortedWith(GameDetailThenBy(GameDetailCompareByFirst { it.roleTeam == "mafia" }) { it.nightRank })
    // The shooter comes from the options when the named player is there. Otherwise it is built
    // from the player list, so the shot block still has a shooter.
    val shooter = shooterOf(game, options)
    // The allowed number of mafia shots comes from ApiClient's last stored value, not from this
    // game object.
    val mafiaShots = ApiClient.lastMafiaShots
    val log = nightActionsLog.value
    val shots = log.filter { it.actionType == "mafia_shot" }
    val actors = options.filter { it.canNightAct }
    // Pending means an enabled, configured actor with free slots, labelled by role and name, plus
    // one mafia shot entry while fewer shots are logged than allowed. For example, with 1 shot
    // allowed and none logged, the entry is there; after one shot is logged it drops out.
    nightPendingLive.element = actors.filter { !it.disabled && it.configured && it.slotsUsed < it.slotsTotal }.map { "${it.roleTitle} (${it.displayName})" } +
        (if (shooter != null && shots.size < mafiaShots) listOf("شات مافیا") else emptyList())
    // detectNightTableTaps on the header opens the slot configuration dialog.
    Column(Modifier.fillMaxWidth().pointerInput(Unit) { detectNightTableTaps { showConfig.value = true } }) {
        Text("جدول شب", color = NeonGold, fontSize = 18.sp, fontFamily = TitrFont)
        Text("برای تنظیم اکت‌های چندگانه، روی عنوان جدول نگه دارید.", color = TextMuted, fontSize = 11.sp)
    }
    // The third argument is true while any actor of kind "investor" is enabled and still has free
    // slots.
    ShotBlock(shooter, mafiaShots, actors.any { it.actionKind == "investor" && !it.disabled && it.slotsUsed < it.slotsTotal },
        shots.joinToString("، ") { it.targetName }, "انتخاب نشده", nightActionsLog, targetDialogShot)
    actors.forEach { o ->
        val mine = log.filter { it.actorName == o.displayName && it.actionType != "mafia_shot" }
        NightTableRow(o.roleTitle, o.displayName, teamColor(o.roleTeam), o.slotsUsed >= o.slotsTotal,
            mine.joinToString("، ") { it.targetName }, enabled = !o.disabled, onNone = "انتخاب نشده") {
            // An unconfigured multi-act actor opens the configuration first. Every other actor
            // opens the target dialog.
            if (o.multiAct && !o.configured) showConfig.value = true else targetOption.value = o
        }
    }
    Spacer(Modifier.height(8.dp))
    // NightActionsPanel builds a holder, and the trailing call composes it.
    NightActionsPanel(game, killSelection, scope, godId, onError, nightPreviewMessages, nightPreviewReady)()
}

/** Target choice for the mafia shot or one actor; multi-act actors submit slot by slot. */
@Composable
private fun NightTargetDialog(godId: Long, game: GameStateResult, targetDialogShot: MutableState<Boolean>,
    targetOption: MutableState<NightOption?>, nightOptions: MutableState<List<NightOption>>,
    nightActionsLog: MutableState<List<NightActionEntry>>, checkResult: MutableState<String?>,
    scope: CoroutineScope, onError: (String) -> Unit, reloadNight: suspend () -> Unit) {
    // In shot mode targetOption is ignored, so the dialog always works on the mafia shot.
    val shot = targetDialogShot.value
    val o = if (shot) null else targetOption.value
    val sh = shooterOf(game, nightOptions.value)
    // These lists and maps are remembered without keys. They last while the dialog stays composed
    // and start empty when it opens again.
    val picks = remember { mutableStateListOf<Int>() }
    val gunOf = remember { mutableStateMapOf<Int, String>() }
    val extra = remember { mutableStateOf("") }
    val results = remember { mutableStateMapOf<Int, String>() }
    val busy = remember { mutableStateOf(false) }
    // For a gun-giving actor, each pick carries one of extraChoices, which the button beside the
    // name cycles through.
    val gunsmithRow = o?.extraKind == "gun"
    // A multi-act actor with no extra choices submits each tap at once as its own slot, so no
    // submit button is shown for it.
    val bySlot = o != null && o.multiAct && o.extraChoices.isEmpty()
    // The pick limit is the mafia shot count in shot mode, otherwise the actor's total slots.
    val max = if (shot) ApiClient.lastMafiaShots else (o?.slotsTotal ?: 1)
    val close = { targetDialogShot.value = false; targetOption.value = null; checkResult.value = null }
    // Candidates follow targetMode: "dead" and "eliminated" give only dead players, "any" and
    // "all" give everyone, and anything else, including the shot mode's null, gives the living.
    val candidates = game.players.filter { when (o?.targetMode) { "dead", "eliminated" -> !it.isAlive; "any", "all" -> true; else -> it.isAlive } }
    AlertDialog(close, {
        // After runNightActions the dialog closes only when checkResult stayed null, so an inquiry
        // result stays visible until it is closed by hand.
        if (!bySlot) TextButton({ scope.launch {
            runNightActions(shot, sh, godId, game, o, picks.toList(), gunsmithRow, gunOf, extra.value, onError, checkResult, nightActionsLog, nightOptions)
            if (checkResult.value == null) close()
        } }) { Text("ثبت") }
    }, dismissButton = { Row {
        // Clears on the server through refreshAfterNightClear, then drops the local picks.
        TextButton({ scope.launch { refreshAfterNightClear(shot, sh, godId, game, o, checkResult, nightActionsLog, nightOptions); picks.clear() } }) { Text("پاک‌کردن") }
        TextButton(close) { Text("بستن") }
    } }, title = { Text(if (shot) "شات مافیا" else "${o?.roleTitle} (${o?.displayName})") }, text = {
        CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
        Column(Modifier.heightIn(max = 460.dp).verticalScroll(rememberScrollState())) {
            o?.let { Text(it.actionDescription.ifBlank { actionKindLabel(it.actionKind) }, color = TextMuted, fontSize = 12.sp) }
            if (o != null && !gunsmithRow && o.extraChoices.isNotEmpty()) Row {
                o.extraChoices.forEach { c -> TextButton({ extra.value = c }) { Text(c, color = if (extra.value == c) NeonGold else Color.White) } }
            }
            candidates.forEach { p ->
                val slot = picks.indexOf(p.id)
                // Taps are disabled while a slot submission is in flight, so one tap cannot send
                // two slots.
                Row(Modifier.fillMaxWidth().clickable(enabled = !busy.value) {
                    if (bySlot && o != null) {
                        busy.value = true
                        // The slot number is the server's slotsUsed for this actor plus one, or
                        // the count of local results plus one when the actor is missing. For
                        // example, slotsUsed 2 gives slot 3. The reload callback refreshes the
                        // options so the next tap gets the next slot.
                        val s = (nightOptions.value.find { it.playerId == o.playerId }?.slotsUsed ?: results.size) + 1
                        scope.launch { submitNightAction(godId, game, o, p, s, results, { scope.launch { reloadNight() } }, onError, busy) }
                    } else if (slot >= 0) { picks.remove(p.id); gunOf.remove(p.id) }
                    else if (picks.size < max) { picks.add(p.id); if (gunsmithRow) o?.extraChoices?.firstOrNull()?.let { gunOf[p.id] = it } }
                }.padding(vertical = 6.dp), verticalAlignment = Alignment.CenterVertically) {
                    // Picks are numbered from 1 in tap order.
                    Text(if (slot >= 0) faDigits(slot + 1) else "", color = NeonGold, modifier = Modifier.width(22.dp))
                    Text(mixedText(p.displayName), color = if (slot >= 0) NeonGold else Color.White, modifier = Modifier.weight(1f))
                    if (gunsmithRow && slot >= 0 && gunOf[p.id] != null) TextButton({
                        val ch = o!!.extraChoices
                        // Moves to the next choice and wraps around. With choices a and b and b
                        // selected, index 1 + 1 = 2, and 2 % 2 = 0 selects a.
                        gunOf[p.id] = ch[(ch.indexOf(gunOf[p.id]) + 1) % ch.size]
                    }) { Text(gunOf[p.id] ?: "") }
                }
            }
            // Slot results are listed in slot order, whatever order the answers arrived in.
            results.toSortedMap().forEach { (s, t) -> Text("اکت ${faDigits(s)}: $t", color = NeonGold, fontSize = 13.sp) }
            checkResult.value?.let { Text("نتیجه استعلام: ${teamLabel(it)}", color = teamColor(it), fontSize = 16.sp) }
        }
        }
    })
}
