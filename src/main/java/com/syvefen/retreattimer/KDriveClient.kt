/*
 * Talks to the drive's public-share web API and feeds the results into the Compose state of the
 * import dialog. A share link is parsed into a drive id and a share uuid. init resolves the
 * share's root folder id into a KDriveConfig, listFiles reads that folder, and download opens one
 * file's bytes. data() checks the JSON envelope on every call except download, so API errors reach
 * the dialog's status line as IOException messages.
 */
package com.syvefen.retreattimer

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException

/** kDrive's public-share web API. */
object KDriveClient {
    /** The API's address: a setting, so that tests and the start can point it at a stand-in. */
    var apiBase = "https://kdrive.infomaniak.com"
    /**
     * Group 1 is the numeric drive id and group 2 the hex-and-dash uuid; a trailing path is
     * allowed but ignored, and matchEntire rejects extra text before or after.
     */
    private val SHARE = Regex("""https://kdrive\.infomaniak\.com/app/share/(\d+)/([0-9a-fA-F-]+)(/.*)?""")

    /** The drive id and share uuid of a share link, or null. */
    fun parseShareUrl(url: String) = SHARE.matchEntire(url)?.destructured?.let { (drive, uuid) -> drive to uuid }

    fun init(drive: String, uuid: String) =
        KDriveConfig(drive, uuid, (data("/2/app/$drive/share/$uuid/init") as JSONObject).getLong("file_id"))

    fun listFiles(c: KDriveConfig): List<RemoteFile> {
        // Lists only the direct children of the share's root; folder entries come back with isDir
        // set.
        val a = data(share(c) + "/files/${c.rootId}/files") as JSONArray
        return List(a.length()) {
            a.getJSONObject(it).run { RemoteFile(getLong("id"), getString("name"), optLong("size"), getString("type") == "dir") }
        }
    }

    /**
     * The caller owns the returned stream and must close it; saveToLibrary does so through use.
     */
    fun download(c: KDriveConfig, id: Long) = httpGet(apiBase + share(c) + "/files/$id/download")

    private fun share(c: KDriveConfig) = "/2/app/${c.driveId}/share/${c.shareUuid}"

    private fun data(path: String): Any {
        val j = JSONObject(httpGet(apiBase + path).use { it.readBytes().decodeToString() })
        // Any reply whose result is not success fails, with the error's description when there is
        // one, otherwise the raw result value.
        if (j.optString("result") != "success") throw IOException("kDrive replied: ${j.optJSONObject("error")?.optString("description") ?: j.optString("result")}")
        return j.get("data")
    }
}

fun connectKDrive(
    scope: CoroutineScope, status: MutableState<String?>, connecting: MutableState<Boolean>, url: MutableState<String>,
    context: Context, config: MutableState<KDriveConfig?>, files: MutableState<List<RemoteFile>>,
) {
    connecting.value = true
    status.value = null
    scope.launch {
        // The network work runs on the IO dispatcher; the state updates after it run back on the
        // scope's own dispatcher.
        val r = withContext(Dispatchers.IO) { resolveKDriveShare(url.value) }
        connecting.value = false
        // A failure also empties the file list, so no stale entries from an earlier share remain.
        r.onSuccess { (c, f) -> config.value = c; files.value = f; status.value = "${f.size} audio files found" }
            .onFailure { files.value = emptyList(); status.value = it.message ?: it.toString() }
    }
}

fun downloadKDrive(ctx: Context, config: MutableState<KDriveConfig?>, status: MutableState<String?>, file: RemoteFile) {
    val c = config.value ?: return
    // The title is the name before its last dot, or the whole name when that leaves nothing, as
    // for a file named .mp3; the file id keys the download state.
    saveToLibrary(ctx, file.id, file.name, file.name.substringBeforeLast('.').ifBlank { file.name }, { KDriveClient.download(c, file.id) })
}

/** Done: closes the dialog, clears its state and reloads the library. */
fun closeKDriveDialog(
    scope: CoroutineScope, status: MutableState<String?>, loading: MutableState<Boolean>, showKDrive: MutableState<Boolean>,
    ctx: Context, talks: MutableState<List<DharmaTalk>>, files: MutableState<List<RemoteFile>>,
) {
    showKDrive.value = false
    status.value = null
    loading.value = false
    files.value = emptyList()
    talks.value = loadTalks(ctx)
}
