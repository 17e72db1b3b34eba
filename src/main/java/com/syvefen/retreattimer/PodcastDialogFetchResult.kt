/*
 * Fetches episodes from the trimmed URL and turns any thrown exception into a failed Result.
 */
package com.syvefen.retreattimer

import androidx.compose.runtime.MutableState

internal fun podcastDialogFetchResult(url: MutableState<String>): Result<List<Episode>> {
    return runCatching {
        PodcastClient.fetch(url.value.trim())
    }
}
