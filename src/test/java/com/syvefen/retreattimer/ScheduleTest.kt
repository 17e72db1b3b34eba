/*
 * Covers the Schedule tab and the alarm path behind it. The UI edits bells and BellStore must hold
 * the result. AlarmReceiver turns an alarm into a BellService start, and BellScheduler and
 * nextTime place alarms. The tab also has reliability, Bluetooth keep-alive and talk-volume
 * controls. Robolectric's AlarmManager and application only record alarms and service starts, so
 * the tests check those records and run recorded services by hand through startService. The reopen
 * helper saves bells and recreates the activity so it loads them, and media makes the app's raw
 * sounds playable for ShadowMediaPlayer.
 */
package com.syvefen.retreattimer

import android.app.AlarmManager
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.ShadowAlarmManager
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class ScheduleTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val ctx get() = rule.activity
    private val app get() = shadowOf(ctx.application)
    /**
     * Only alarms still set are listed, so the size is the number of armed bells.
     */
    private fun alarms() = shadowOf(ctx.getSystemService(AlarmManager::class.java)).scheduledAlarms
    /**
     * Saves first so that the recreated activity reads the new list.
     */
    private fun reopen(vararg bells: BellTime) { BellStore.save(ctx, bells.toList()); rule.activityRule.scenario.recreate() }
    /**
     * Builds the android.resource uri of a raw sound and registers it as a one-second clip.
     */
    private fun media(res: Int) = "android.resource://${ctx.packageName}/$res".also {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(1000, 0))
    }
    /**
     * Takes the next recorded start and asserts it targets cls, then creates and starts that
     * service and returns it. It throws if no start was recorded.
     */
    private fun startService(cls: Class<out android.app.Service>) =
        Robolectric.buildService(cls, app.nextStartedService.also { assertEquals(cls.name, it.component!!.className) }).create().startCommand(0, 1).get()

    @Test fun addEditToggleTestAndDeleteABell() {
        rule.onNodeWithText("Add your first bell").performClick()
        // The only toggle inside the dialog is the single-strike switch; turning it on sets
        // BellTime's last flag.
        rule.onNode(isToggleable() and hasAnyAncestor(isDialog())).performClick()
        rule.onNodeWithText("OK").performClick()
        val (h, m) = nowHourMinute()
        // A new bell gets id 1, the current hour and minute, and enabled = true.
        assertEquals(listOf(BellTime(1, h, m, true, true)), BellStore.load(ctx))
        assertEquals(1, alarms().size)
        rule.activityRule.scenario.recreate()
        // Rows show the time zero-padded, so 6:05 reads as 06:05; tapping a row reopens it for
        // editing.
        rule.onNodeWithText("%02d:%02d".format(h, m)).performClick()
        rule.onNode(isToggleable() and hasAnyAncestor(isDialog())).performClick()
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("Full bell").assertExists()
        // With no Bluetooth line shown, the first toggle is the row's enable switch. Turning it
        // off saves enabled = false and cancels the alarm, leaving 0.
        rule.onAllNodes(isToggleable())[0].performClick()
        assertEquals(listOf(BellTime(1, h, m, false, false)), BellStore.load(ctx))
        assertEquals(0, alarms().size)
        rule.onNodeWithContentDescription("Test").performClick()
        // The default of true means a missing extra would fail this check, so the Test button must
        // pass single_strike = false explicitly.
        assertEquals(false, app.nextStartedService.getBooleanExtra("single_strike", true))
        rule.onNodeWithContentDescription("Delete").performClick()
        rule.onNodeWithText("Add your first bell").assertExists()
        assertEquals(emptyList<BellTime>(), BellStore.load(ctx))
    }

    @Test fun alarmRingsTheSelectedBellInTheForegroundThenStops() {
        val one = media(R.raw.bell_gong_one)
        reopen(BellTime(7, 6, 0, true, true))
        // The receiver is called directly and only records a start of BellService.
        AlarmReceiver().onReceive(ctx, Intent().putExtra("bell_id", 7L).putExtra("single_strike", true))
        val svc = startService(BellService::class.java)
        // The foreground notification text follows the single_strike extra.
        assertEquals(ctx.getString(R.string.ringing_text_one), shadowOf(shadowOf(svc).lastForegroundNotification).contentText)
        assertEquals(DataSource.toDataSource(one), shadowOf(BellService.player).dataSource)
        assertTrue(shadowOf(BellService.player).isReallyPlaying)
        // Two seconds pass the one-second clip, after which the service stops itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(shadowOf(svc).isStoppedBySelf)
        // One alarm is still held for the bell after it has rung.
        assertEquals(1, alarms().size)
    }

    @Test fun receiverForwardsTalkExtrasAndServiceStopsWhenThePlayerCannotBeMade() {
        AlarmReceiver().onReceive(ctx, Intent().putExtra("bell_id", 3L).putExtra("talk_uri", "file:///gone.mp3").putExtra("talk_title", "Gone"))
        val i = app.nextStartedService
        // The bell id and talk extras pass to the service intent unchanged.
        assertEquals(listOf(3L, "file:///gone.mp3", "Gone"), listOf(i.getLongExtra("bell_id", 0), i.getStringExtra("talk_uri"), i.getStringExtra("talk_title")))
        app.clearStartedServices()
        // An intent with no extras gives the service nothing it can play. It must stop itself and
        // leave player null.
        AlarmReceiver().onReceive(ctx, Intent())
        val svc = Robolectric.buildService(BellService::class.java, app.nextStartedService).create().startCommand(0, 1).get()
        assertTrue(shadowOf(svc).isStoppedBySelf)
        assertNull(BellService.player)
    }

    @Test fun eachEnabledBellGetsOneAlarmAtItsNextTime() {
        val now = System.currentTimeMillis()
        // One hour ahead of now, so the bell's next time falls within the next day.
        val cal = Calendar.getInstance().apply { timeInMillis = now + 3_600_000 }
        val a = BellTime(1, cal[Calendar.HOUR_OF_DAY], cal[Calendar.MINUTE], true, false)
        BellStore.save(ctx, listOf(a, a.copy(id = 2, enabled = false)))
        BellScheduler.rescheduleAll(ctx)
        // Exactly one alarm, at nextTime for the enabled bell; the disabled copy with id 2 gets
        // none.
        assertEquals(listOf(nextTime(a, now)), alarms().map { it.triggerAtTime })
        BellStore.save(ctx, emptyList())
        // Rescheduling an empty list cancels the alarm set before.
        BellScheduler.rescheduleAll(ctx)
        assertEquals(0, alarms().size)
    }

    @Test fun nextTimeIsTodayIfAheadElseTomorrow() {
        // A fixed local instant of 23:50:00.000.
        val now = Calendar.getInstance().apply { set(2026, 0, 31, 23, 50, 0); set(Calendar.MILLISECOND, 0) }.timeInMillis
        // 00:10 is earlier on the clock than 23:50, so it moves to tomorrow: 20 minutes later,
        // past midnight.
        assertEquals(now + 20 * 60_000, nextTime(BellTime(1, 0, 10, true, false), now))
        assertEquals(now + 5 * 60_000, nextTime(BellTime(1, 23, 55, true, false), now))
        // A bell at exactly now is not ahead, so it moves a full day of 86,400,000 ms.
        assertEquals(now + 86_400_000, nextTime(BellTime(1, 23, 50, true, false), now))
    }

    @Test fun nextBellLineNamesTheNextEnabledBell() {
        val (h, m) = nowHourMinute()
        // The bells are a disabled one at +1 h and enabled ones at +3 h and +2 h; % 24 wraps past
        // midnight. The line must name +2 h, the soonest enabled bell, and skip the nearer
        // disabled one.
        reopen(BellTime(1, (h + 1) % 24, m, false, false), BellTime(2, (h + 3) % 24, m, true, false), BellTime(3, (h + 2) % 24, m, true, false))
        rule.onNodeWithText("Next bell at %02d:%02d".format((h + 2) % 24, m), substring = true).assertExists()
    }

    @Test fun reliabilityCardOpensTheSettingsOfWhatIsMissing() {
        // The card offers Allow while exact alarms are not permitted. Allow opens the exact-alarm
        // settings for this package.
        rule.onNodeWithText("Allow").performClick()
        val i = shadowOf(ctx).nextStartedActivity
        assertEquals(listOf(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, "package:${ctx.packageName}"), listOf(i.action, i.dataString))
        ShadowAlarmManager.setCanScheduleExactAlarms(true)
        shadowOf(ctx.getSystemService(android.os.PowerManager::class.java)).setIgnoringBatteryOptimizations(ctx.packageName, true)
        // After both permissions are granted, a recreate turns each line into a tick and removes
        // the battery Turn off button.
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("✓ Exact alarms allowed").assertExists()
        rule.onNodeWithText("✓ Battery optimisation off").assertExists()
        rule.onNodeWithText("Turn off").assertDoesNotExist()
    }

    @Test fun keepSpeakerAwakePlaysAQuietSoundEveryFewMinutesOnBluetooth() {
        val am = shadowOf(ctx.getSystemService(AudioManager::class.java))
        // An A2DP sink makes the Bluetooth output line appear once the activity is recreated.
        am.addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build(), false)
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("Bluetooth output:", substring = true).assertExists()
        media(R.raw.bell_gong_one)
        val players = mutableListOf<ShadowMediaPlayer>()
        // Records every MediaPlayer the app creates, to count how many plays happen.
        ShadowMediaPlayer.setCreateListener { _, p -> players += p }
        // With Bluetooth shown, the first toggle is the keep-awake switch.
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.waitForIdle()
        val svc = startService(KeepAliveService::class.java)
        assertTrue(prefs(ctx).getBoolean("keep_awake", false))
        assertEquals(ctx.getString(R.string.keepalive_title), shadowOf(shadowOf(svc).lastForegroundNotification).contentTitle)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(KeepAliveService.PERIOD_MS))
        // After one PERIOD_MS there are two players: one made at start and one made by the
        // periodic play.
        assertEquals(2, players.size)
        // The volume is QUIET_PCT turned into a gain by gainScalar, the same mapping the talk
        // volume uses.
        assertEquals(gainScalar(KeepAliveService.QUIET_PCT), players[0].leftVolume)
        rule.onAllNodes(isToggleable())[0].performClick()
        rule.waitForIdle()
        // Switching it off stops KeepAliveService.
        assertEquals(KeepAliveService::class.java.name, app.nextStoppedService.component!!.className)
    }

    @Test fun bluetoothOutputIsTheFirstBluetoothSink() {
        assertNull(bluetoothOutput(ctx))
        val am = shadowOf(ctx.getSystemService(AudioManager::class.java))
        am.addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_WIRED_HEADPHONES).build(), false)
        am.addOutputDevice(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLE_SPEAKER).build(), false)
        // The wired headphones are skipped and the BLE speaker counts as Bluetooth, so the first
        // Bluetooth sink is returned.
        assertEquals(AudioDeviceInfo.TYPE_BLE_SPEAKER, bluetoothOutput(ctx)!!.type)
    }

    @Test fun talkVolumeSliderSetsTheVolumeOfTalkBells() {
        // The slider appears only when some bell carries a talk.
        rule.onNodeWithText("Talk volume", substring = true).assertDoesNotExist()
        reopen(BellTime(4, 6, 0, true, false, "file:///t.mp3", "Metta"))
        rule.onNodeWithText("Talk volume: 80%").assertExists()
        // SetProgress moves the slider straight to 40, read as a percent and replacing the default
        // 80.
        rule.onNode(SemanticsMatcher.keyIsDefined(SemanticsActions.SetProgress)).performSemanticsAction(SemanticsActions.SetProgress) { it(40f) }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///t.mp3"), ShadowMediaPlayer.MediaInfo(1000, 0))
        AlarmReceiver().onReceive(ctx, Intent().putExtra("bell_id", 4L).putExtra("talk_uri", "file:///t.mp3").putExtra("talk_title", "Metta"))
        startService(BellService::class.java)
        // The talk bell plays at gainScalar(40).
        assertEquals(gainScalar(40), shadowOf(BellService.player).leftVolume)
    }
}
