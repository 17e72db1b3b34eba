/*
 * Keeps the talk library as plain files in an app-private folder and fills it from any byte
 * source. saveToLibrary is the shared path for file picks, drive downloads and podcast episodes.
 * It records progress in DownloadState, copies on a worker thread into a temp file, then renames
 * that file into the library. loadTalks rebuilds the list from the folder, so callers reload it
 * after a save, or edit it in place after a delete.
 */
package com.syvefen.retreattimer

import android.content.Context
import android.net.Uri
import android.provider.OpenableColumns
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/** Downloads into the library, keyed by file id or URL; saved titles by title. */
object DownloadState {
    /**
     * Keys are a drive file id (Long), an episode URL (String) or a picked Uri.
     */
    val inFlight = mutableStateListOf<Any>()
    val errors = mutableStateMapOf<Any, String>()
    /**
     * Titles saved while the app runs; removeLibraryTalk takes a title out again.
     */
    val justAdded = mutableStateListOf<String>()
}

/** The library is this folder: one file a talk, titled by its name without extension. */
fun libraryDir(ctx: Context) = File(ctx.filesDir, "library").apply { mkdirs() }

/**
 * Sorted case-insensitively; the title keeps inner dots, e.g. a.b.mp3 becomes a.b.
 */
fun loadTalks(ctx: Context) = libraryDir(ctx).listFiles()!!.sortedBy { it.name.lowercase() }
    .map { DharmaTalk(Uri.fromFile(it).toString(), it.nameWithoutExtension) }

fun httpGet(url: String): InputStream {
    val c = URL(url).openConnection() as HttpURLConnection
    // Only status 200 is accepted; any other code fails as an IOException naming it.
    if (c.responseCode != 200) throw IOException("HTTP ${c.responseCode}")
    return c.inputStream
}

/** Copies [open]'s bytes into the library as [name], off the main thread. */
fun saveToLibrary(ctx: Context, key: Any, name: String, title: String, open: () -> InputStream, done: () -> Unit = {}) {
    DownloadState.inFlight += key
    // A retry clears the previous error for the same key before it starts.
    DownloadState.errors -= key
    thread {
        // Any failure, including open() throwing, lands in onFailure; on success, done runs on
        // this worker thread after the file is in place.
        runCatching {
            // Copying into a temp file first means the library never lists a half-written talk;
            // the rename happens only after a full copy.
            open().use { i ->
                val tmp = File.createTempFile("talk", null, ctx.cacheDir)
                tmp.outputStream().use { i.copyTo(it) }
                if (!tmp.renameTo(File(libraryDir(ctx), name))) throw IOException("cannot save $name")
            }
        }.onSuccess { DownloadState.justAdded += title; done() }
            .onFailure { DownloadState.errors[key] = it.message ?: it.toString() }
        // Cleared on success and failure alike.
        DownloadState.inFlight -= key
    }
}

/** Copies a picked file into the library; a cancelled pick (null) does nothing. */
fun importTalk(ctx: Context, uri: Uri?, done: () -> Unit) {
    uri ?: return
    // Falls back from the display name to the Uri's last path segment, then to the word talk.
    val name = ctx.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
        ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: uri.lastPathSegment ?: "talk"
    saveToLibrary(ctx, uri, name, name.substringBeforeLast('.'), { ctx.contentResolver.openInputStream(uri)!! }, done)
}

fun removeLibraryTalk(ctx: Context, talks: MutableState<List<DharmaTalk>>, t: DharmaTalk) {
    Uri.parse(t.uri).path?.let { File(it).delete() }
    DownloadState.justAdded -= t.title
    // Removes by data-class equality on uri and title.
    talks.value = talks.value - t
}

/** Asks a time, adds a talk bell there, then shows the Schedule tab through [tab]. */
fun scheduleLibraryTalk(ctx: Context, tab: () -> Unit, reqTime: MutableState<TimeRequest?>, t: DharmaTalk) {
    val (h, m) = nowHourMinute()
    // The talk bell is saved enabled and with singleStrike false; the dialog's strike value is
    // ignored.
    reqTime.value = TimeRequest(h, m, null) { hr, mn, _ ->
        BellStore.save(ctx, BellStore.load(ctx) + BellTime(BellStore.nextId(ctx), hr, mn, true, false, t.uri, t.title))
        // Runs after the save because rescheduleAll reloads the bells from preferences.
        BellScheduler.rescheduleAll(ctx)
        // This path bypasses persist, so the tab callback must reload the bell state; goToSchedule
        // in RetreatApp does so from BellStore.
        tab()
    }
}

@Composable
fun TalkRow(talk: DharmaTalk, onOpen: () -> Unit, onSchedule: () -> Unit, onDelete: () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(Modifier.padding(start = 16.dp), verticalAlignment = Alignment.CenterVertically) {
            Text(talk.title, Modifier.weight(1f), Ink)
            IconButton(onOpen) { Icon(Icons.Filled.PlayArrow, "Play now", tint = Accent) }
            IconButton(onSchedule) { Icon(Icons.Filled.Schedule, "Schedule talk", tint = Accent) }
            IconButton(onDelete) { Icon(Icons.Filled.Delete, "Remove", tint = Ink) }
        }
    }
}
