package com.syvefen.retreattimer

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.content.ContextCompat

/** Fires when a bell alarm goes off: forwards the bell id, the single-strike flag
 *  and any talk extras to [BellService] as a foreground service, then asks
 *  [BellScheduler] to reschedule all bells. */
class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        // A missing id is forwarded as -1 unchanged.
        val id = intent.getLongExtra("bell_id", -1L)
        val svc = Intent(ctx, BellService::class.java).apply {
            putExtra("bell_id", id)
            putExtra("single_strike",
                intent.getBooleanExtra("single_strike", false))
            // Talk extras are copied only when present, so the service sees them absent rather
            // than null.
            intent.getStringExtra("talk_uri")?.let { putExtra("talk_uri", it) }
            intent.getStringExtra("talk_title")?.let { putExtra("talk_title", it) }
        }
        // A foreground start obliges BellService to call startForeground soon after starting.
        ContextCompat.startForegroundService(ctx, svc)
        BellScheduler.rescheduleAll(ctx)
    }
}
