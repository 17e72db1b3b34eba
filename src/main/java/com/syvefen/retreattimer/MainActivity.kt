/*
 * Hosts the whole UI in one activity: RetreatApp holds the app-wide Compose state and switches
 * between a schedule tab and a library tab, with a now-playing bar below and dialogs on top. The
 * bell and talk lists are read from storage once. After that, the code that changes them keeps
 * them in sync: persist, reloads after imports and downloads, or goToSchedule after a talk is
 * scheduled. A 30-second tick drives the countdown and the status cards. A single TimeRequest
 * state lets any row ask for a time through TimeDialog.
 */
package com.syvefen.retreattimer

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.FastForward
import androidx.compose.material.icons.filled.FastRewind
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Switch
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TimePicker
import androidx.compose.material3.rememberTimePickerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { RetreatApp() }
    }
}

@Composable
fun RetreatApp() {
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // 0 is the schedule tab; any other value shows the library.
    val tab = remember { mutableStateOf(0) }
    // Loaded on first composition only; later changes arrive through persist or goToSchedule.
    val bells = remember { mutableStateOf(BellStore.load(ctx)) }
    val talks = remember { mutableStateOf(loadTalks(ctx)) }
    val timeRequest = remember { mutableStateOf<TimeRequest?>(null) }
    val showKDrive = remember { mutableStateOf(false) }
    val showPodcast = remember { mutableStateOf(false) }
    // The tick is the current time handed to the schedule items, refreshed every 30 s so the
    // countdown and cards recompute while the screen is open.
    val tick = remember { mutableStateOf(System.currentTimeMillis()) }
    // LaunchedEffect(Unit) starts once and is cancelled when RetreatApp leaves composition.
    LaunchedEffect(Unit) { while (true) { delay(30_000); tick.value = System.currentTimeMillis() } }
    // The callback reloads the talks once the copy has finished.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.OpenDocument()) { importTalk(ctx, it) { talks.value = loadTalks(ctx) } }
    // Remembered so the same lambda is passed on each recomposition; it reloads bells because
    // scheduleLibraryTalk writes to BellStore directly.
    val goToSchedule = remember { { bells.value = BellStore.load(ctx); tab.value = 0 } }
    MaterialTheme {
        Surface {
            Column(Modifier.fillMaxSize()) {
                TabRow(tab.value) { RetreatAppTabs(tab)() }
                if (tab.value == 0) LazyColumn(Modifier.weight(1f).padding(horizontal = 16.dp)) {
                    item { NextBellItem(bells, tick)(this) }
                    // Keying rows by bell id keeps each row's state with its bell when bells are
                    // added or deleted.
                    items(bells.value.size, ItemKeyAt({ it.id }, bells.value), ItemContentTypeAt(NullItemKey, bells.value)) {
                        ScheduleTabItem(bells.value, ctx, bells, timeRequest)(this, it)
                    }
                    item { AddBellItem(ctx, bells, timeRequest)(this) }
                    item { ScheduleTabTalkItem(talks.value, bells, tick)(this) }
                    item { ScheduleTabReliabilityItem(tick)(this) }
                    item { KeepSpeakerAwakeItem(tick)(this) }
                } else LazyColumn(Modifier.weight(1f).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                    item { LibraryPickerButton(picker) }
                    item { LibraryKDriveButton(showKDrive) }
                    item { LibraryPodcastButton(showPodcast) }
                    // Talk rows have no key, so they are identified by position.
                    items(talks.value.size, contentType = LibraryTabItemsContentType(NullItemKey, talks.value)) {
                        LibraryTabItemsRow(talks.value, ctx, goToSchedule, timeRequest, talks)(this, it)
                    }
                }
                // Sits below both tabs, so the playback controls stay visible on either.
                NowPlayingBar()
            }
            // At most one time dialog exists; a non-null request shows it, and clearing the state
            // closes it.
            timeRequest.value?.let { TimeDialog(it, timeRequest) }
            // Each import dialog keeps its own state in remember, so closing and reopening starts
            // it empty.
            if (showKDrive.value) KDriveDialog(scope, ctx, showKDrive, talks)
            if (showPodcast.value) PodcastDialog(scope, ctx, showPodcast, talks)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun TimeDialog(req: TimeRequest, state: MutableState<TimeRequest?>) {
    // Opens at the requested time, in 24-hour mode.
    val time = rememberTimePickerState(req.hour, req.minute, is24Hour = true)
    // A null singleStrike, as for talk bells, starts false, and its switch stays hidden.
    var single by remember { mutableStateOf(req.singleStrike == true) }
    // Tapping outside counts as Cancel: the request is cleared and onPick is not called. OK clears
    // the state before onPick, so the callback may set a new request.
    AlertDialog({ state.value = null },
        confirmButton = { TextButton({ state.value = null; req.onPick(time.hour, time.minute, single) }) { Text("OK") } },
        dismissButton = { TextButton({ state.value = null }) { Text("Cancel") } },
        text = {
            Column {
                if (req.singleStrike != null) Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("Single strike", Modifier.weight(1f))
                    Switch(single, { single = it })
                }
                TimePicker(time)
            }
        })
}

@Composable
private fun KDriveDialog(scope: CoroutineScope, ctx: Context, show: MutableState<Boolean>, talks: MutableState<List<DharmaTalk>>) {
    val url = remember { mutableStateOf("") }
    val connecting = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf<String?>(null) }
    val config = remember { mutableStateOf<KDriveConfig?>(null) }
    val files = remember { mutableStateOf(emptyList<RemoteFile>()) }
    val done = KDriveDialogAction(scope, status, connecting, show, ctx, talks, files)
    AlertDialog({ done() }, { TextButton({ done() }) { Text("Done") } }, title = { Text("kDrive") },
        text = { KDriveDialogContent(scope, ctx, url, connecting, status, config, files, talks.value.map { it.title }.toSet()) })
}

@Composable
private fun PodcastDialog(scope: CoroutineScope, ctx: Context, show: MutableState<Boolean>, talks: MutableState<List<DharmaTalk>>) {
    val url = remember { mutableStateOf("") }
    val fetching = remember { mutableStateOf(false) }
    val status = remember { mutableStateOf<String?>(null) }
    val episodes = remember { mutableStateOf(emptyList<Episode>()) }
    // Closing reloads the talks so that episodes downloaded in the meantime appear in the library.
    val done = { show.value = false; talks.value = loadTalks(ctx) }
    // Each episode download goes through downloadEpisode and is keyed by its URL in DownloadState.
    AlertDialog(done, { TextButton(done) { Text("Done") } }, title = { Text("Podcast") },
        text = {
            PodcastDialogContent(url, fetching, status, episodes, talks.value.map { it.title }.toSet(),
                PodcastFetchAction(scope, url, fetching, episodes, ctx, status)) { downloadEpisode(ctx, it) }
        })
}

/** The talk now playing, with play/pause, back and forward 10 s, and stop. */
@Composable
private fun NowPlayingBar() {
    // nowTitle is set only while a talk plays, so bell rings never show this bar; reading the
    // state here recomposes the bar when playback starts or ends.
    val title = BellService.nowTitle.value ?: return
    val ctx = LocalContext.current
    Row(Modifier.fillMaxWidth().background(Accent).padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), Color.White, maxLines = 1)
        // togglePause also updates playing, which switches the icon.
        IconButton({ BellService.togglePause() }) { NowPlayingPlayPauseIcon(BellService.playing.value)() }
        IconButton({ BellService.skip(-10_000) }) { Icon(Icons.Filled.FastRewind, stringResource(R.string.back10), tint = Color.White) }
        IconButton({ BellService.skip(10_000) }) { Icon(Icons.Filled.FastForward, stringResource(R.string.fwd10), tint = Color.White) }
        // Stopping the service runs onDestroy, which releases the player and clears nowTitle,
        // hiding the bar.
        IconButton({ BellService.stop(ctx) }) { Icon(Icons.Filled.Stop, stringResource(R.string.stop), tint = Color.White) }
    }
}
