/*
 * Runs both Library import dialogs end to end against a local KDriveStub HTTP server: a kDrive
 * share listing and a podcast feed. Each test types a URL and waits for the fetch to show rows. It
 * then makes one download fail by hiding or leaving out the file on disk, and makes a second one
 * succeed. Done must add that talk to the library, with its bytes in libraryDir. parseDuration,
 * KDriveClient.parseShareUrl and podcastDialogFetchResult are also called directly.
 */
package com.syvefen.retreattimer

import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.hasText
import org.robolectric.shadows.ShadowLooper
import com.syvefen.retreattimer.stubs.KDriveStub
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class ImportTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    @get:Rule val tmp = TemporaryFolder()
    private val share by lazy { tmp.newFolder("share") }
    /**
     * Lazy, so the server starts when a test first uses it. Creating it also points
     * KDriveClient.apiBase at the local server.
     */
    private val stub by lazy { KDriveStub(share).also { KDriveClient.apiBase = it.base } }

    @After fun stop() = stub.stop()

    /**
     * button picks the dialog, url goes into its only text field, and go starts the fetch. onNode
     * fails unless exactly one node takes text input.
     */
    private fun open(button: String, url: String, go: String) {
        rule.onNodeWithText("Library").performClick()
        rule.onNodeWithText(button).performClick()
        rule.onNode(hasSetTextAction()).performTextInput(url)
        rule.onNodeWithText(go).performClick()
    }
    /**
     * Polls for up to 5 s. Each round idles the main looper so that work the fetch posted back to
     * the main thread runs and the text can appear.
     */
    private fun waitFor(text: String) = rule.waitUntil(5000) {
        ShadowLooper.idleMainLooper()
        rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun kDriveListsTheShareAudioSavesRetriesAndDone() {
        // Only this file counts as audio, even with its upper-case extension: notes.txt is text,
        // and Old.mp3 is a folder that the stub lists as a dir entry.
        File(share, "Anapanasati.MP3").writeText("audio")
        File(share, "notes.txt").writeText("text")
        File(share, "Old.mp3").mkdir()
        open("Import from kDrive", stub.shareLink + "/files", "Connect")
        waitFor("1 audio files found")
        rule.onNodeWithText("5 B").assertExists()
        // The listing still shows the file, but the stub now answers its download with 404.
        File(share, "Anapanasati.MP3").renameTo(File(share, "away"))
        rule.onNodeWithContentDescription("save").performClick()
        waitFor("Failed: HTTP 404 — tap to retry")
        // The stub keys ids by File path, so the old id finds the file again once it has its old
        // name back, and the retry succeeds.
        File(share, "away").renameTo(File(share, "Anapanasati.MP3"))
        rule.onNodeWithContentDescription("save").performClick()
        waitFor("✓")
        rule.onNodeWithText("Done").performClick()
        rule.onNodeWithText("Anapanasati").assertExists()
        // The copy keeps the share's file name, extension case included. The row above showed the
        // name without its extension.
        assertEquals("audio", File(libraryDir(rule.activity), "Anapanasati.MP3").readText())
    }

    @Test fun kDriveShowsWhyItCannotConnect() {
        open("Import from kDrive", "https://example.com/app/share/1/abc", "Connect")
        waitFor("Not a kDrive share link")
        // Changing the share UUID gives a link that parses but that the stub does not know, so the
        // error comes from the server.
        rule.onNode(hasSetTextAction()).performTextReplacement(stub.shareLink.replace("beef", "f00d"))
        rule.onNodeWithText("Connect").performClick()
        waitFor("HTTP 404")
        // A parsed link gives the drive id and UUID as a pair. A plain-http link gives null.
        assertEquals("1" to KDriveStub.UUID, KDriveClient.parseShareUrl(stub.shareLink))
        assertNull(KDriveClient.parseShareUrl(stub.shareLink.replace("https:", "http:")))
    }

    @Test fun podcastListsEpisodesDownloadsRetriesAndDone() {
        File(share, "ep1.mp3").writeBytes(ByteArray(2048))
        // Of the three items, the last has no enclosure and is not listed, which is why 2 episodes
        // are expected. The second points at a file that does not exist.
        File(share, "feed.xml").writeText("""<rss xmlns:itunes="http://www.itunes.com/dtds/podcast-1.0.dtd"><channel>
            <item><title>Ep. 1 Metta</title><enclosure url="${stub.base}/files/ep1.mp3" length="2048"/><itunes:duration>1:02:03</itunes:duration></item>
            <item><title>Ep 2</title><enclosure url="${stub.base}/files/gone.mp3" length="0"/><itunes:duration>75</itunes:duration></item>
            <item><title>Notes</title></item></channel></rss>""")
        open("Import from a podcast", "${stub.base}/files/feed.xml", "Fetch episodes")
        waitFor("2 episodes")
        // 2048 bytes show as 2 KB. The second row shows only 1:15 (75 s) and no size, because its
        // length is 0.
        rule.onNodeWithText("1:02:03  ·  2 KB").assertExists()
        rule.onNodeWithText("1:15").assertExists()
        // Download buttons follow feed order, so index 1 is the missing file and fails.
        rule.onAllNodesWithContentDescription("Download")[1].performClick()
        waitFor("Failed: HTTP 404 — tap to retry")
        rule.onAllNodesWithContentDescription("Download")[0].performClick()
        waitFor("✓")
        rule.onNodeWithText("Done").performClick()
        rule.onNodeWithText("Ep. 1 Metta").assertExists()
        // The file is named after the episode title plus .mp3, and its length shows all 2048 bytes
        // arrived.
        assertEquals(2048L, File(libraryDir(rule.activity), "Ep. 1 Metta.mp3").length())
    }

    @Test fun podcastDurationFormatsAndABrokenFeed() {
        // Worked values: 12:34 is 12×60+34 = 754 s and 1:02:03 is 3600+120+3 = 3723 s, given in
        // ms. Unparseable text and null both give 0.
        assertEquals(listOf(75_000L, 754_000L, 3_723_000L, 0L, 0L), listOf("75", "12:34", "1:02:03", "soon", null).map(::parseDuration))
        File(share, "broken.xml").writeText("<rss><channel><item>")
        // The unterminated feed must come back as a failed Result rather than throw. The URL is
        // padded with spaces, as a user might type it.
        assertTrue(podcastDialogFetchResult(mutableStateOf(" ${stub.base}/files/broken.xml ")).isFailure)
    }
}
