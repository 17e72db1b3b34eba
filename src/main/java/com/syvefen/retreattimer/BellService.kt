/*
 * Plays one sound in a foreground service: either a bell from the app's raw resources or a talk
 * from a URI. The companion object holds the single shared player, plus the observable title and
 * playing flags that the now-playing bar reads. Callers start the service through playTalk or
 * BellAudio.playTestSelected, which only set intent extras. onStartCommand then posts the
 * notification, drops any earlier player and starts the new one. Completion or stop leads to
 * onDestroy, whose release() clears the shared state, so a new start always replaces whatever was
 * sounding.
 */
package com.syvefen.retreattimer

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.os.IBinder
import androidx.compose.runtime.mutableStateOf
import androidx.core.content.ContextCompat

/** Rings a bell or plays a talk in the foreground, routed to Bluetooth when connected, then stops itself. */
class BellService : Service() {
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val uri = intent?.getStringExtra("talk_uri")
        val title = intent?.getStringExtra("talk_title") ?: "Dharma talk"
        val single = intent?.getBooleanExtra("single_strike", false) == true
        // startForeground comes first because the service was started with startForegroundService,
        // which expects the notification promptly even if playback then fails.
        startForeground(1, notice(this, "ringing", R.string.channel_ringing, R.string.channel_ringing_desc, getString(R.string.ringing_title),
            if (uri != null) getString(R.string.playing_text, title) else getString(if (single) R.string.ringing_text_one else R.string.ringing_text)))
        // Releasing here stops and forgets any sound left from an earlier start, and resets
        // nowTitle and playing before they are set again below.
        release()
        val p = if (uri != null) MediaPlayer.create(this, Uri.parse(uri)) else MediaPlayer.create(this, BellAudio.sound(this, single))
        // MediaPlayer.create returns null when the source cannot be prepared, and the service then
        // ends at once.
        if (p == null) { stopSelf(); return START_NOT_STICKY }
        p.preferBluetoothOutput(this)
        // Only talks get the stored volume percentage and a title; a bell leaves nowTitle null, so
        // the now-playing bar stays hidden for rings.
        if (uri != null) { val g = gainScalar(talkVolume(this)); p.setVolume(g, g); nowTitle.value = title }
        // stopSelf on completion ends in onDestroy, which releases the player and clears the
        // shared state.
        p.setOnCompletionListener { stopSelf() }
        player = p
        p.start()
        playing.value = true
        // START_NOT_STICKY means a sound cut off by a killed process is not resumed.
        return START_NOT_STICKY
    }

    override fun onDestroy() = release()

    companion object {
        var player: MediaPlayer? = null
        /** The talk shown in the now-playing bar, and whether it plays. */
        val nowTitle = mutableStateOf<String?>(null)
        val playing = mutableStateOf(false)

        fun playTalk(ctx: Context, uri: String, title: String) {
            ContextCompat.startForegroundService(ctx, Intent(ctx, BellService::class.java).putExtra("talk_uri", uri).putExtra("talk_title", title))
        }

        // isPlaying is read after toggling so that playing matches the player; nothing happens
        // when there is no player.
        fun togglePause() = player?.let { if (it.isPlaying) it.pause() else it.start(); playing.value = it.isPlaying }
        // Seeks relative to the current position and clamps to the track, e.g. at 4 s a skip of
        // -10000 lands on 0.
        fun skip(ms: Int) = player?.let { it.seekTo((it.currentPosition + ms).coerceIn(0, it.duration)) }
        fun stop(ctx: Context) = ctx.stopService(Intent(ctx, BellService::class.java))

        private fun release() {
            player?.release()
            player = null
            nowTitle.value = null
            playing.value = false
        }
    }
}

object BellAudio {
    /** The selected bell sound, full or one strike. */
    fun sound(ctx: Context, single: Boolean) = ctx.resources.getIdentifier(
        "bell_" + prefs(ctx).getString("bell_sound", "gong") + if (single) "_one" else "", "raw", ctx.packageName)

    fun playTestSelected(ctx: Context, single: Boolean) {
        ContextCompat.startForegroundService(ctx, Intent(ctx, BellService::class.java).putExtra("single_strike", single))
    }
}

fun talkVolume(ctx: Context) = prefs(ctx).getInt("talk_volume", 80)

/** Makes the notification channel and the notification of a foreground service. */
fun notice(ctx: Context, channel: String, name: Int, desc: Int, title: String, text: String): Notification {
    ctx.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
        NotificationChannel(channel, ctx.getString(name), NotificationManager.IMPORTANCE_LOW).apply { description = ctx.getString(desc) })
    return Notification.Builder(ctx, channel).setSmallIcon(R.drawable.ic_bell).setContentTitle(title).setContentText(text).build()
}
