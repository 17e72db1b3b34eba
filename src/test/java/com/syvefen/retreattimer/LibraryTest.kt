/*
 * Covers the Library tab: importing a talk through the system file picker, playing it through
 * BellService with the now-playing controls, scheduling it as a talk bell, and removing it. Most
 * tests write a file into libraryDir and recreate the activity so that the list is read from disk
 * again. The shadow application only records service starts, so the tests build BellService from
 * the recorded intent and start it themselves.
 */
package com.syvefen.retreattimer

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LibraryTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so it returns the current activity even after scenario.recreate() has replaced it.
     */
    private val ctx get() = rule.activity

    /**
     * Writes five bytes under name, recreates the activity so the tab lists the file, and returns
     * the file for later checks.
     */
    private fun openLibraryWith(name: String): File {
        val f = File(libraryDir(ctx), name).apply { writeText("audio") }
        rule.activityRule.scenario.recreate()
        rule.onNodeWithText("Library").performClick()
        return f
    }

    @Test fun importCopiesThePickedFileAndCancelChangesNothing() {
        val picked = File(ctx.cacheDir, "Metta Talk.mp3").apply { writeText("audio") }
        rule.onNodeWithText("Library").performClick()
        rule.onNodeWithText("Import a talk from a file").performClick()
        // The picker request is recorded instead of shown, and it must ask for audio MIME types
        // only.
        val req = shadowOf(ctx).nextStartedActivityForResult
        assertEquals(listOf("audio/*"), req.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES)!!.toList())
        // The cancelled result must add nothing. The final loadTalks check proves this by finding
        // exactly one talk.
        shadowOf(ctx).receiveResult(req.intent, Activity.RESULT_CANCELED, null)
        rule.onNodeWithText("Import a talk from a file").performClick()
        shadowOf(ctx).receiveResult(shadowOf(ctx).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
        // Waits because the row may appear only after the copy completes.
        rule.waitUntil(5000) { rule.onAllNodesWithText("Metta Talk").fetchSemanticsNodes().isNotEmpty() }
        // The talk's uri points at the copy in libraryDir, not at the picked file. The title is
        // the name without its extension.
        assertEquals(listOf(DharmaTalk(Uri.fromFile(File(libraryDir(ctx), "Metta Talk.mp3")).toString(), "Metta Talk")), loadTalks(ctx))
    }

    @Test fun playShowsTheNowPlayingBarThatActsOnThePlayer() {
        val uri = Uri.fromFile(openLibraryWith("Body Scan.mp3")).toString()
        // Registers the file as a 60 s clip, because ShadowMediaPlayer cannot prepare a data
        // source it has no info for.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(uri), ShadowMediaPlayer.MediaInfo(60_000, 0))
        rule.onNodeWithContentDescription("Play now").performClick()
        val svc = Robolectric.buildService(BellService::class.java, shadowOf(ctx.application).nextStartedService).create().startCommand(0, 1)
        assertEquals(ctx.getString(R.string.playing_text, "Body Scan"), shadowOf(shadowOf(svc.get()).lastForegroundNotification).contentText)
        // player is a static field, so the test reads the same instance that the bar's buttons act
        // on.
        val p = BellService.player!!
        rule.onNodeWithContentDescription("Forward 10 s").performClick()
        ShadowLooper.idleMainLooper()
        // Forward adds 10 s. The range leaves room for time that passes while the looper idles.
        assertTrue(p.currentPosition in 10_000..11_000)
        rule.onNodeWithContentDescription("Pause").performClick()
        assertFalse(p.isPlaying)
        rule.onNodeWithContentDescription("Play").assertExists()
        rule.onNodeWithContentDescription("Stop").performClick()
        // Stop ends the service itself, not just the playback.
        assertEquals(BellService::class.java.name, shadowOf(ctx.application).nextStoppedService.component!!.className)
        svc.destroy()
        // Once the service is gone, the talk row stays but the bar and its Stop button vanish.
        rule.onNodeWithText("Body Scan", useUnmergedTree = true).assertExists()
        rule.onNodeWithContentDescription("Stop").assertDoesNotExist()
    }

    @Test fun scheduleAsksATimeWithoutStrikeAndShowsTheTalkBell() {
        val uri = Uri.fromFile(openLibraryWith("Dana.mp3")).toString()
        rule.onNodeWithContentDescription("Schedule talk").performClick()
        // A talk asks only for a time; the strike choice of an ordinary bell is not offered.
        rule.onNodeWithText("Single strike").assertDoesNotExist()
        rule.onNodeWithText("OK").performClick()
        rule.onNodeWithText("Dana").assertExists()
        rule.onNodeWithText("Add a bell").assertExists()
        val (h, m) = nowHourMinute()
        // Saved as bell id 1 at the current time, enabled, without single strike, carrying the
        // talk's uri and title.
        assertEquals(listOf(BellTime(1, h, m, true, false, uri, "Dana")), BellStore.load(ctx))
        assertEquals(1, shadowOf(ctx.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms.size)
    }

    @Test fun removeDeletesTheFileAndTheRow() {
        val f = openLibraryWith("Sila.mp3")
        rule.onNodeWithContentDescription("Remove").performClick()
        rule.onNodeWithText("Sila").assertDoesNotExist()
        // Remove deletes the file on disk as well as the row.
        assertFalse(f.exists())
    }
}
