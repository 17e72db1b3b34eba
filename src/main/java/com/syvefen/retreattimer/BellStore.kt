/*
 * Stores the bell list as one JSON string in shared preferences, hands out increasing ids, and
 * turns the stored list into alarms. persist ties these together: it saves first, then updates the
 * Compose state, then calls rescheduleAll. rescheduleAll reads the list back from preferences, so
 * saving must come before rescheduling. The set of alarm ids kept in preferences lets each
 * reschedule cancel the alarms of bells that were disabled or deleted since the last run.
 */
package com.syvefen.retreattimer

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.compose.runtime.MutableState
import org.json.JSONArray
import org.json.JSONObject

/** The bells, kept as JSON in the app's preferences. */
object BellStore {
    fun load(ctx: Context): List<BellTime> {
        val a = JSONArray(prefs(ctx).getString("bells", "[]"))
        return List(a.length()) {
            a.getJSONObject(it).run {
                // A null talk field was left out of the JSON on save, so optString yields an empty
                // string, which ifEmpty turns back into null.
                BellTime(getLong("id"), getInt("hour"), getInt("minute"), getBoolean("enabled"), getBoolean("single"),
                    optString("talkUri").ifEmpty { null }, optString("talkTitle").ifEmpty { null })
            }
        }
    }

    fun save(ctx: Context, bells: List<BellTime>) {
        val a = JSONArray(bells.map {
            // put with a null value leaves the key out, which load reads back as null.
            JSONObject().put("id", it.id).put("hour", it.hour).put("minute", it.minute).put("enabled", it.enabled)
                .put("single", it.singleStrike).put("talkUri", it.talkUri).put("talkTitle", it.talkTitle)
        })
        prefs(ctx).edit().putString("bells", a.toString()).apply()
    }

    fun nextId(ctx: Context): Long {
        // Starts at 1; each call stores the counter plus one, so a deleted bell's id is not handed
        // out again.
        val id = prefs(ctx).getLong("next_id", 1)
        prefs(ctx).edit().putLong("next_id", id + 1).apply()
        return id
    }
}

/** Saves the bells, shows them and reschedules their alarms. */
fun persist(ctx: Context, state: MutableState<List<BellTime>>, list: List<BellTime>) {
    BellStore.save(ctx, list)
    state.value = list
    BellScheduler.rescheduleAll(ctx)
}

object BellScheduler {
    /** One exact alarm per enabled bell at its next time; the alarms of other bells are cancelled. */
    fun rescheduleAll(ctx: Context) {
        val am = ctx.getSystemService(AlarmManager::class.java) ?: return
        val old = prefs(ctx).getStringSet("alarms", emptySet())!!
        // Cancelling needs only a PendingIntent with the same request code and target; extras are
        // not compared, so no bell data is needed here.
        old.forEach { am.cancel(intent(ctx, it.toLong(), null)) }
        val bells = BellStore.load(ctx).filter { it.enabled }
        val exact = exactAllowed(ctx)
        for (b in bells) {
            // Each alarm is one-shot, set only for the bell's next occurrence.
            val at = nextTime(b, System.currentTimeMillis())
            if (exact) am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, intent(ctx, b.id, b))
            else am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, intent(ctx, b.id, b))
        }
        // Recording exactly the ids scheduled now is what lets the next call cancel them.
        prefs(ctx).edit().putStringSet("alarms", bells.map { it.id.toString() }.toSet()).apply()
    }

    /** Whether exact alarms may be set; always so before Android 12. */
    fun exactAllowed(ctx: Context) = Build.VERSION.SDK_INT < 31 || ctx.getSystemService(AlarmManager::class.java)?.canScheduleExactAlarms() == true

    /**
     * The bell id doubles as the request code, so each bell has its own PendingIntent, and
     * FLAG_UPDATE_CURRENT replaces the extras of an edited bell.
     */
    private fun intent(ctx: Context, id: Long, b: BellTime?) = PendingIntent.getBroadcast(ctx, id.toInt(),
        Intent(ctx, AlarmReceiver::class.java).putExtra("bell_id", id).putExtra("single_strike", b?.singleStrike == true)
            .putExtra("talk_uri", b?.talkUri).putExtra("talk_title", b?.talkTitle),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
}
