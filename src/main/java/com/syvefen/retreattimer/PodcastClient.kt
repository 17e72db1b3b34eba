/*
 * Reads an RSS feed into Episode values and fetches it for the podcast dialog without blocking the
 * UI. fetch parses the whole document with the DOM parser and keeps only items that have an
 * enclosure URL. parseDuration turns the duration text into milliseconds by multiplying the
 * running total by 60 per part, so 1:02:03 gives 3723000 ms; a non-numeric part makes the whole
 * result 0. downloadEpisode hands an episode to saveToLibrary. The file name is the title with
 * slashes made underscores, plus the extension after the last dot of the URL's last path segment,
 * with the query removed, or mp3 when there is none. For example, ep12.m4a?x=1 gives m4a.
 */
package com.syvefen.retreattimer

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.w3c.dom.Element
import javax.xml.parsers.DocumentBuilderFactory

object PodcastClient {
    /** The feed's items that have an enclosure. */
    fun fetch(url: String): List<Episode> {
        // The default parser is not namespace-aware, so prefixed tags such as itunes:duration are
        // matched by their literal name.
        val items = httpGet(url).use { DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(it) }.getElementsByTagName("item")
        return (0 until items.length).mapNotNull { i ->
            val e = items.item(i) as Element
            fun text(tag: String) = e.getElementsByTagName(tag).item(0)?.textContent?.trim()
            // Items without an enclosure, or whose enclosure has an empty url, are dropped.
            val enc = e.getElementsByTagName("enclosure").item(0) as Element? ?: return@mapNotNull null
            // The fallback title keeps the item's feed position, counting from 1.
            Episode(text("title") ?: "Episode ${i + 1}", enc.getAttribute("url").ifEmpty { return@mapNotNull null },
                parseDuration(text("itunes:duration")), enc.getAttribute("length").toLongOrNull() ?: 0)
        }
    }
}

/** itunes:duration in seconds, MM:SS or HH:MM:SS, as milliseconds; 0 when unreadable. */
fun parseDuration(s: String?): Long = 1000 * (s?.split(':')?.fold(0L) { a, p -> a * 60 + (p.toLongOrNull() ?: return 0) } ?: 0)

fun fetchPodcast(
    scope: CoroutineScope, url: MutableState<String>, loading: MutableState<Boolean>, episodes: MutableState<List<Episode>>,
    ctx: Context, status: MutableState<String?>,
) {
    loading.value = true
    status.value = null
    scope.launch {
        // Parsing runs on the IO dispatcher; the results are applied back on the scope's
        // dispatcher.
        val r = withContext(Dispatchers.IO) { podcastDialogFetchResult(url) }
        loading.value = false
        // An empty feed counts as success and gets its own message.
        r.onSuccess { episodes.value = it; status.value = if (it.isEmpty()) "No episodes found" else "${it.size} episodes" }
            .onFailure { episodes.value = emptyList(); status.value = "Could not fetch the feed: ${it.message}" }
    }
}

/** Saves an episode's enclosure into the library under its title. */
fun downloadEpisode(ctx: Context, ep: Episode) = saveToLibrary(ctx, ep.url, ep.title.replace('/', '_') + "." +
    ep.url.substringBefore('?').substringAfterLast('/').substringAfterLast('.', "mp3"), ep.title, { httpGet(ep.url) })
