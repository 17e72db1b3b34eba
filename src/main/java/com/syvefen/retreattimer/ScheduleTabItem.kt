/*
 * Renders one schedule row for a bell and wires its toggle, edit, delete and test actions. Each
 * change builds a new list from bells.value, matching the bell by id, and hands it to persist.
 */
package com.syvefen.retreattimer

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ScheduleTabItem(
    private val items: List<BellTime>,
    private val ctx: Context,
    private val bells: MutableState<List<BellTime>>,
    private val timeRequest: MutableState<TimeRequest?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // bell comes from the items list given at construction, while the handlers read
        // bells.value when they run, so they match by id rather than by index.
        val bell = items[index]
        // Test plays a talk bell through BellService, titled "Dharma talk" if it has no title, and
        // any other bell through BellAudio in its strike mode.
        ScheduleRow(
            bell = bell,
            onToggle = {
                persist(ctx, bells, bells.value.map { if (it.id == bell.id) it.copy(enabled = !it.enabled) else it })
            },
            // Prefill the picker with the bell's existing time; the callback
            // stores the chosen hour, minute and strike mode for this bell.
            onEdit = {
                timeRequest.value = TimeRequest(bell.hour, bell.minute, if (bell.isTalk) null else bell.singleStrike) { hr, mn, single ->
                    persist(ctx, bells,
                        bells.value.map {
                            if (it.id == bell.id) it.copy(hour = hr, minute = mn, singleStrike = single)
                            else it
                        })
                }
            },
            onDelete = {
                persist(ctx, bells, bells.value.filterNot { it.id == bell.id })
            },
            onTest = {
                if (bell.isTalk) BellService.playTalk(ctx, bell.talkUri!!, bell.talkTitle ?: "Dharma talk")
                else BellAudio.playTestSelected(ctx, bell.singleStrike)
            },
        )
    }
}
