/*
 * Builds the body of a podcast dialog: a URL field, a fetch button, an optional status line and a
 * scrolling list of episodes, each with a download control. The caller owns all the state and the
 * fetch and download actions; this code only reads them, except that typing writes to urlState.
 * Each episode's row also reads the shared DownloadState collections. Saved status is matched by
 * episode title, while in-flight and error status are matched by episode URL.
 */
package com.syvefen.retreattimer

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

@Composable
internal fun PodcastDialogContent(
    urlState: MutableState<String>,
    fetchingState: MutableState<Boolean>,
    statusState: MutableState<String?>,
    episodesState: MutableState<List<Episode>>,
    existingTitles: Set<String>,
    fetch: () -> Unit,
    download: (Episode) -> Unit
) {
    // The height cap keeps the dialog bounded, so a long episode list scrolls inside the inner
    // column instead of growing the dialog.
    Column(modifier = Modifier.heightIn(max = 460.dp)) {
        OutlinedTextField(
            value = urlState.value,
            onValueChange = { urlState.value = it },
            label = { Text("Podcast RSS URL") },
            placeholder = { Text("https://feeds.example.com/show.xml") },
            singleLine = true,
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(Modifier.height(8.dp))
        // The button is disabled while fetchingState is true or the URL is blank, so a second
        // fetch cannot start while one is running.
        Button(
            onClick = { fetch() },
            enabled = !fetchingState.value && urlState.value.isNotBlank(),
            modifier = Modifier.fillMaxWidth(),
            colors = ButtonDefaults.buttonColors(containerColor = Accent)
        ) {
            // The value returned by PodcastFetchingLabel is invoked with the button's row scope as
            // its receiver.
            PodcastFetchingLabel(fetchingState)(this)
        }
        // The spacer sits inside the let, so a null status leaves no gap.
        statusState.value?.let { s ->
            Spacer(Modifier.height(8.dp))
            Text(s, color = Ink.copy(alpha = 0.7f), fontSize = 12.sp)
        }
        // When the list is empty, both the list and its spacer are skipped.
        if (episodesState.value.isNotEmpty()) {
            Spacer(Modifier.height(8.dp))
            Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                episodesState.value.forEach { ep ->
                    // Already on disk, or downloaded during this session
                    val saved = ep.title in existingTitles
                        || DownloadState.justAdded.contains(ep.title)
                    // In-flight and error lookups use the episode URL, while the saved check above
                    // uses its title.
                    val downloading = ep.url in DownloadState.inFlight
                    // A null result means the episode has no recorded error.
                    val errorMsg = DownloadState.errors[ep.url]
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // weight(1f) gives the text column the remaining width, so the trailing
                        // indicator or button keeps its size beside a long title.
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                text = ep.title,
                                color = Ink,
                                fontSize = 14.sp,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis
                            )
                            // A blank duration string is dropped, so it adds no empty piece to the
                            // info line.
                            val dur = formatDuration(ep.durationMs).takeIf { it.isNotBlank() }
                            // The size is shown only for positive byte counts, so zero or negative
                            // sizes are omitted.
                            val sizeStr = formatSize(ep.sizeBytes).takeIf { ep.sizeBytes > 0 }
                            // If both parts exist, they are joined as "duration  ·  size". If only
                            // one exists, no separator appears. If neither exists, info is empty
                            // and no line is drawn.
                            val info = listOfNotNull(dur, sizeStr).joinToString("  ·  ")
                            // An error message takes the place of the duration and size line.
                            if (errorMsg != null) {
                                Text(
                                    text = "Failed: $errorMsg — tap to retry",
                                    color = WarnAmber,
                                    fontSize = 11.sp
                                )
                            } else if (info.isNotEmpty()) {
                                Text(
                                    text = info,
                                    color = Ink.copy(alpha = 0.5f),
                                    fontSize = 11.sp
                                )
                            }
                        }
                        when {
                            // The order sets precedence: an in-flight download shows a spinner
                            // even for an episode that is already saved. Only episodes that are
                            // neither downloading nor saved get the button, including failed ones,
                            // so the button is how a retry happens.
                            downloading -> CircularProgressIndicator(
                                modifier = Modifier.size(22.dp),
                                strokeWidth = 2.dp,
                                color = Accent
                            )
                            // The check mark shows only when the episode is saved and not in
                            // flight.
                            saved -> Text(
                                "✓",
                                color = GoodGreen,
                                fontWeight = FontWeight.Bold,
                                modifier = Modifier.padding(end = 12.dp)
                            )
                            else -> IconButton(
                                onClick = { download(ep) },
                                content = {
                                    Icon(
                                        imageVector = Icons.Filled.Download,
                                        contentDescription = "Download",
                                        tint = Accent
                                    )
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}
