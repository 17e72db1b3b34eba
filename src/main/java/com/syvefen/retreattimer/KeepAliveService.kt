/*
 * Runs a foreground loop on the main thread's Handler that plays a single strike of the chosen
 * bell at 10% volume on the Bluetooth output every four minutes. Each strike uses its own
 * MediaPlayer, which releases itself on completion.
 */
package com.syvefen.retreattimer

import android.app.Service
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.core.content.ContextCompat

/** Keeps a Bluetooth speaker from sleeping: a brief quiet strike on its output every few minutes. */
class KeepAliveService : Service() {
    private val handler = Handler(Looper.getMainLooper())
    private val beep = object : Runnable {
        override fun run() {
            // When no player can be made, the strike is skipped, but the repost below still keeps
            // the loop going.
            MediaPlayer.create(this@KeepAliveService, BellAudio.sound(this@KeepAliveService, true))?.apply {
                preferBluetoothOutput(this@KeepAliveService)
                val g = gainScalar(QUIET_PCT)
                setVolume(g, g)
                setOnCompletionListener { it.release() }
                start()
            }
            handler.postDelayed(this, PERIOD_MS)
        }
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        startForeground(2, notice(this, "keepalive", R.string.keepalive_channel, R.string.keepalive_channel_desc,
            getString(R.string.keepalive_title), getString(R.string.keepalive_text)))
        // Removing before posting keeps a repeated start from running two loops at once.
        handler.removeCallbacks(beep)
        handler.post(beep)
        // START_STICKY lets the system restart the loop after killing the service; the intent is
        // never read, so a null one does no harm.
        return START_STICKY
    }

    override fun onDestroy() = handler.removeCallbacks(beep)

    companion object {
        // Four minutes, 240000 ms.
        const val PERIOD_MS = 4 * 60_000L
        const val QUIET_PCT = 10

        fun set(ctx: Context, on: Boolean) {
            val i = Intent(ctx, KeepAliveService::class.java)
            if (on) ContextCompat.startForegroundService(ctx, i) else ctx.stopService(i)
        }
    }
}
