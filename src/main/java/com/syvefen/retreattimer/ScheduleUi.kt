/*
 * Composables for the schedule tab: bell rows, the add button, the next-bell line, and setting
 * cards for reliability, the Bluetooth keep-alive and talk volume. Rows only report taps through
 * callbacks. Changes to bells and alarms happen in the callers, while the cards write preferences
 * and start services directly. The cards take the tick from RetreatApp, so they run again every 30
 * s and reread system state such as permissions.
 */
package com.syvefen.retreattimer

import android.content.Intent
import android.net.Uri
import android.os.PowerManager
import android.provider.Settings
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.NotificationsActive
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Slider
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
fun AddBellButton(isEmpty: Boolean, onAdd: () -> Unit) {
    Button(onAdd, Modifier.fillMaxWidth().padding(vertical = 8.dp), colors = ButtonDefaults.buttonColors(containerColor = Accent)) {
        Text(if (isEmpty) "Add your first bell" else "Add a bell")
    }
}

@Composable
fun ScheduleRow(bell: BellTime, onToggle: () -> Unit, onEdit: () -> Unit, onDelete: () -> Unit, onTest: () -> Unit) {
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Row(Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically) {
            TextButton(onEdit) { ScheduleRowBellText(bell)(this) }
            // Talk bells show their talk title in place of the strike kind.
            Text(bell.talkTitle ?: if (bell.singleStrike) "Single strike" else "Full bell", Modifier.weight(1f), Ink, 13.sp)
            // The switch's new value is not passed on; onToggle flips the bell itself.
            Switch(bell.enabled, { onToggle() })
            IconButton(onTest) { Icon(Icons.Filled.NotificationsActive, "Test", tint = Accent) }
            IconButton(onDelete) { Icon(Icons.Filled.Delete, "Delete", tint = Ink) }
        }
    }
}

/** Names the next enabled bell and how long until it. */
@Composable
fun NextBellLine(bells: List<BellTime>, tick: Long) {
    // tick is used as the current time, and the enabled bell with the soonest next time wins.
    val next = bells.filter { it.enabled }.minByOrNull { nextTime(it, tick) }
    // Minutes are rounded up, e.g. 61 s away gives 2; 90 minutes shows as 1 h 30 min.
    val min = next?.let { (nextTime(it, tick) - tick + 59_999) / 60_000 }
    Text(if (next == null) "No bell is set" else "Next bell at ${next.time()}, in ${min!! / 60} h ${min % 60} min",
        Modifier.padding(vertical = 12.dp), Ink, 18.sp, fontWeight = FontWeight.Bold)
}

@Composable
private fun SettingCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    Card(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        Column(Modifier.padding(16.dp)) {
            Text(title, color = Ink, fontWeight = FontWeight.Bold)
            content()
        }
    }
}

@Composable
private fun Check(ok: Boolean, yes: String, no: String, fix: String, action: String) {
    val ctx = LocalContext.current
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(if (ok) "✓ $yes" else "✗ $no", Modifier.weight(1f), if (ok) GoodGreen else WarnAmber, 13.sp)
        // The package URI points the settings screen at this app.
        if (!ok) TextButton({ ctx.startActivity(Intent(action, Uri.parse("package:" + ctx.packageName))) }) { Text(fix) }
    }
}

/** Whether the bells can ring on time: exact alarms allowed, battery optimisation off. */
@Composable
fun ReliabilityCard(tick: Long) {
    // tick is not read, but a new value makes Compose run this again, so both checks reflect
    // settings changed while the user was away.
    val ctx = LocalContext.current
    SettingCard("Reliability") {
        Check(BellScheduler.exactAllowed(ctx),
            "Exact alarms allowed", "Exact alarms not allowed", "Allow", Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM)
        Check(ctx.getSystemService(PowerManager::class.java)?.isIgnoringBatteryOptimizations(ctx.packageName) == true,
            "Battery optimisation off", "Battery optimisation on", "Turn off", Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS)
    }
}

@Composable
fun KeepSpeakerAwakeCard(tick: Long) {
    val ctx = LocalContext.current
    // Read from preferences once; after that the switch keeps the preference and the service in
    // step.
    var on by remember { mutableStateOf(prefs(ctx).getBoolean("keep_awake", false)) }
    SettingCard("Keep the speaker awake") {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Text(bluetoothOutput(ctx)?.let { "Bluetooth output: ${it.productName}" } ?: "No Bluetooth output connected",
                Modifier.weight(1f), Ink, 13.sp)
            // Each flip saves the choice and starts or stops KeepAliveService together.
            Switch(on, { on = it; prefs(ctx).edit().putBoolean("keep_awake", it).apply(); KeepAliveService.set(ctx, it) })
        }
    }
}

/** The volume of talks played by bells, shown while a bell plays a talk. */
@Composable
fun TalkVolumeCard(bells: List<BellTime>, talks: List<DharmaTalk>, tick: Long) {
    // The card appears whenever any bell is a talk bell.
    if (bells.none { it.isTalk }) return
    val ctx = LocalContext.current
    var pct by remember { mutableFloatStateOf(talkVolume(ctx).toFloat()) }
    SettingCard("Talk volume: ${pct.toInt()}%") {
        // Each move stores the percent rounded down; BellService reads it when a talk starts, so a
        // talk already playing keeps its volume.
        Slider(pct, { pct = it; prefs(ctx).edit().putInt("talk_volume", it.toInt()).apply() }, valueRange = 0f..100f)
    }
}
