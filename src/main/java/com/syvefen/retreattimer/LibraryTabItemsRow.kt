/*
 * Draws one row of the library list. It casts the item at the given index to a DharmaTalk, builds
 * open, schedule and remove actions for it, and hands them to TalkRow. Each action is remembered
 * by its keys, so it is rebuilt only when the context, the talk or, for scheduling, the callback
 * changes.
 */
package com.syvefen.retreattimer

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

class LibraryTabItemsRow(
    private val items: List<*>,
    private val ctx: Context,
    private val onGoToSchedule: () -> Unit,
    private val timeRequest: MutableState<TimeRequest?>,
    private val talks: MutableState<List<DharmaTalk>>
) {
    @Composable
    operator fun invoke(
        lazyItemScope: LazyItemScope,
        index: Int
    ) {
        // The cast throws a ClassCastException if that index holds anything other than a
        // DharmaTalk.
        val talk = items[index] as DharmaTalk
        val onOpen = remember(ctx, talk) {
            PlayTalkAction(ctx, talk)
        }
        val onSchedule = remember(ctx, onGoToSchedule, talk) {
            ScheduleTalkAction(talk, ctx, onGoToSchedule, timeRequest)
        }
        val onDelete = remember(ctx, talk) {
            RemoveTalkAction(talk, ctx, talks)
        }
        TalkRow(talk, onOpen, onSchedule, onDelete)
    }
}
