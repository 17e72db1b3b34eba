/*
 * Lazy list item showing the add-bell button. Pressing it posts a TimeRequest prefilled with the
 * current hour and minute in multi-strike mode, and its callback appends a new bell and hands the
 * list to persist.
 */
package com.syvefen.retreattimer

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class AddBellItem(
    private val ctx: Context,
    private val bells: MutableState<List<BellTime>>,
    private val timeRequest: MutableState<TimeRequest?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        AddBellButton(isEmpty = bells.value.isEmpty(), onAdd = {
            val (h, m) = nowHourMinute()
            timeRequest.value = TimeRequest(h, m, singleStrike = false) { hr, mn, single ->
                addBell(ctx, bells, hr, mn, single)
            }
        })
    }

    private fun addBell(context: Context, state: MutableState<List<BellTime>>, hour: Int, minute: Int, single: Boolean) {
        // New bells always start enabled and take a fresh id from BellStore.nextId.
        persist(context, state, state.value + BellTime(BellStore.nextId(context), hour, minute, enabled = true, singleStrike = single))
    }
}
