/*
 * Calling it runs fetchPodcast with the captured scope and state. url is held as state rather than
 * a string, so each call sees the text as it stands at that moment.
 */
package com.syvefen.retreattimer

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/**
 * Bundles the dialog state so the fetch can be handed on as a no-argument callback.
 */
class PodcastFetchAction(
    private val scope: CoroutineScope,
    private val url: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val episodes: MutableState<List<Episode>>,
    private val ctx: Context,
    private val status: MutableState<String?>
) : Function0<Unit> {
    override fun invoke() = fetchPodcast(scope, url, loading, episodes, ctx, status)
}
