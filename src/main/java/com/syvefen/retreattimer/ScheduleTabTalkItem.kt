/*
 * Lazy-list item that passes the current bells, the talk list and the tick to TalkVolumeCard.
 * Reading both states here makes it recompose when either changes.
 */
package com.syvefen.retreattimer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class ScheduleTabTalkItem(
    private val talks: List<DharmaTalk>,
    private val bells: MutableState<List<BellTime>>,
    private val tick: MutableState<Long>
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope
    ) {
        TalkVolumeCard(bells.value, talks, tick.value)
    }
}
