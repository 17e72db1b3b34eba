/*
 * Renders the body of a dialog where the user enters a kDrive folder share URL, starts a connect
 * and saves files from the list it shows. The dialog keeps no state of its own: the caller owns
 * every MutableState holder, and the connect button passes them all to connectKDrive through
 * launchConnect. Any value later put into files, status or config recomposes this view. Each file
 * row reads DownloadState's justAdded, inFlight and errors to choose between a spinner, a check
 * mark and a save button. The save button calls downloadKDrive with the same config and status
 * holders.
 */
package com.syvefen.retreattimer

import android.content.Context

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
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

import kotlinx.coroutines.CoroutineScope

/**
 * Reading .value on the passed holders during composition subscribes this function to them, so
 * changes made elsewhere redraw the dialog. existingTitles is matched against display names, not
 * file ids.
 */
@Composable
internal fun KDriveDialogContent(
    scope: CoroutineScope,
    context: Context,
    url: MutableState<String>,
    connecting: MutableState<Boolean>,
    status: MutableState<String?>,
    config: MutableState<KDriveConfig?>,
    files: MutableState<List<RemoteFile>>,
    existingTitles: Set<String>,
) {
    // The 460 dp cap keeps the dialog bounded, and the inner file column scrolls within whatever
    // height is left.
    Column(
        modifier = Modifier.heightIn(max = 460.dp),
    ) { // Paste the kDrive folder URL.
        // The value is read once, so the text field and the button's enabled check see the same
        // text in one composition.
        val urlText = url.value
        OutlinedTextField(
            value = urlText,
            onValueChange = { url.value = it },
            modifier = Modifier.fillMaxWidth(),
            label = { Text("kDrive folder share URL") },
            placeholder = { Text("https://infomaniak.com/drive/...") },
            singleLine = true,
        )
        Spacer(modifier = Modifier.height(8.dp))
        // The button is enabled only when no connect is running and the URL has non-whitespace
        // text. A URL of "   " keeps it disabled, and tapping again during a connect cannot start
        // a second one.
        Button(
            onClick = { launchConnect(scope, status, connecting, url, context, config, files) },
            modifier = Modifier.fillMaxWidth(),
            enabled = !connecting.value && urlText.isNotBlank(),
            colors = ButtonDefaults.buttonColors(containerColor = Accent),
        ) {
            ConnectButtonLabel(connecting)
        }
        // The value is copied to a local so the null check can smart cast it, which a MutableState
        // property read does not allow.
        val statusText = status.value
        if (statusText != null) {
            Spacer(modifier = Modifier.height(8.dp))
            Text(
                text = statusText, fontSize = 12.sp, color = Ink.copy(alpha = 0.7f)
            )
        }
        // The spacer and the scrolling list appear only once files has entries, so an empty list
        // leaves just the status line.
        if (files.value.isNotEmpty()) {
            Spacer(modifier = Modifier.height(8.dp))
            Column(
                modifier = Modifier.verticalScroll(rememberScrollState()),
            ) {
                for (file in files.value) {
                    // Only the last extension is dropped: "notes.tar.gz" shows as "notes.tar". A
                    // name like ".env" would become blank, so it keeps its full name.
                    // Title is the file name without its extension
                    val displayName = file.name.substringBeforeLast('.').ifBlank { file.name }
                    // Already in the library or added during this session
                    val isSaved = existingTitles.contains(displayName)
                            || DownloadState.justAdded.contains(displayName)
                    // In-flight and error state are keyed by file.id, while saved state is keyed
                    // by displayName. Two files whose names match once the extension is dropped
                    // therefore share one check mark.
                    val isDownloading = DownloadState.inFlight.contains(file.id)
                    val errMsg = DownloadState.errors[file.id]
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 4.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Column(modifier = Modifier.weight(1f)) {
                            Text(
                                displayName,
                                fontSize = 14.sp,
                                color = Ink,
                                maxLines = 2,
                                overflow = TextOverflow.Ellipsis,
                            )
                            // An error message takes the place of the size line. The retry works
                            // through the branches below: a failed file that is neither in flight
                            // nor saved falls through to the save button.
                            Text(
                                text = if (errMsg != null) "Failed: $errMsg — tap to retry" else formatSize(
                                    file.size
                                ),
                                fontSize = 11.sp,
                                color = if (errMsg != null) WarnAmber else Ink.copy(alpha = 0.5f),
                            )
                        }
                        // In-flight is checked before saved, so a file being fetched shows the
                        // spinner even if its title already exists.
                        if (isDownloading) {
                            CircularProgressIndicator(
                                modifier = Modifier.size(22.dp),
                                color = Accent,
                                strokeWidth = 2.dp,
                            )
                        } else if (isSaved) {
                            Text(
                                "✓",
                                modifier = Modifier.padding(end = 12.dp),
                                color = GoodGreen,
                                fontWeight = FontWeight.Bold,
                            )
                        } else {
                            IconButton(
                                onClick = {
                                    downloadKDrive(
                                        context,
                                        config,
                                        status,
                                        file
                                    )
                                },
                            ) {
                                // "save" is the content description that accessibility services
                                // read out for this icon.
                                Icon(Icons.Default.Favorite, "save")
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * This wrapper keeps the onClick lambda short and forwards its arguments to connectKDrive
 * unchanged, in a different order from its own parameter list.
 */
private fun launchConnect(
    scope: CoroutineScope,
    status: MutableState<String?>,
    connecting: MutableState<Boolean>,
    url: MutableState<String>,
    context: Context,
    config: MutableState<KDriveConfig?>,
    files: MutableState<List<RemoteFile>>,
) {
    connectKDrive(scope, status, connecting, url, context, config, files)
}
