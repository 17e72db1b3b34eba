/*
 * Shared data types, colours, labels and small time and size helpers used across the screens and
 * services. nextTime is the one rule that both the alarm scheduler and the next-bell line rely on,
 * and prefs names the single preferences file that every store reads.
 */
package com.syvefen.retreattimer

import android.content.Context
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import java.util.Calendar

/** A daily bell; a talk bell plays [talkUri] instead of ringing. */
data class BellTime(
    val id: Long, val hour: Int, val minute: Int, val enabled: Boolean, val singleStrike: Boolean,
    val talkUri: String? = null, val talkTitle: String? = null,
) {
    /**
     * A bell is a talk bell exactly when it has a talk URI, whatever its title.
     */
    val isTalk get() = talkUri != null
    /**
     * Zero-padded 24-hour form, e.g. hour 7 and minute 5 give 07:05.
     */
    fun time() = "%02d:%02d".format(hour, minute)
}

/** Asks the time dialog for a time; [singleStrike] null hides the strike switch (talk bells). */
class TimeRequest(val hour: Int, val minute: Int, val singleStrike: Boolean?, val onPick: (Int, Int, Boolean) -> Unit)

data class DharmaTalk(val uri: String, val title: String)
data class RemoteFile(val id: Long, val name: String, val size: Long, val isDir: Boolean)
data class Episode(val title: String, val url: String, val durationMs: Long, val sizeBytes: Long)
data class KDriveConfig(val driveId: String, val shareUuid: String, val rootId: Long)

val Accent = Color(0xFF2E5E4E)
val Ink = Color(0xFF1F2A26)
val WarnAmber = Color(0xFFB26A00)
val GoodGreen = Color(0xFF2E7D32)

val AUDIO_EXTS = setOf("mp3", "m4a", "aac", "ogg", "opus", "wav", "flac")
val PICKABLE_TYPES = arrayOf("audio/*")

val pickerLabel: @Composable RowScope.() -> Unit = { Text("Import a talk from a file") }
val kDriveLabel: @Composable RowScope.() -> Unit = { Text("Import from kDrive") }
val podcastLabel: @Composable RowScope.() -> Unit = { Text("Import from a podcast") }

/**
 * Settings, bells, ids and alarm records all live in this one private file.
 */
fun prefs(ctx: Context) = ctx.getSharedPreferences("retreat", Context.MODE_PRIVATE)

fun nowHourMinute(): Pair<Int, Int> = Calendar.getInstance().let { it[Calendar.HOUR_OF_DAY] to it[Calendar.MINUTE] }

/** The bell's next time after [now]: today if still ahead, else tomorrow. */
fun nextTime(bell: BellTime, now: Long): Long = Calendar.getInstance().run {
    timeInMillis = now
    set(Calendar.HOUR_OF_DAY, bell.hour); set(Calendar.MINUTE, bell.minute); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    // Seconds and milliseconds are zeroed first. With now at 07:30, a 07:00 bell lands on
    // tomorrow; a bell at exactly now also goes to tomorrow, since the test is <=.
    if (timeInMillis <= now) add(Calendar.DAY_OF_MONTH, 1)
    timeInMillis
}

fun formatSize(bytes: Long): String = when {
    // 1572864 bytes gives 1.5 MB; between 1024 bytes and 1 MB the KB value is truncated, e.g. 1536
    // gives 1 KB.
    bytes >= 1 shl 20 -> "%.1f MB".format(bytes / 1048576.0)
    bytes >= 1 shl 10 -> "${bytes shr 10} KB"
    else -> "$bytes B"
}

fun formatDuration(ms: Long): String {
    val s = ms / 1000
    return when {
        // Under one second gives an empty string; 3725000 ms gives 1:02:05 and 65000 ms gives
        // 1:05.
        s <= 0 -> ""
        s >= 3600 -> "%d:%02d:%02d".format(s / 3600, s / 60 % 60, s % 60)
        else -> "%d:%02d".format(s / 60, s % 60)
    }
}
