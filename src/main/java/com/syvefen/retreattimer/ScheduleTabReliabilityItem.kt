/*
 * Lazy-list item for the schedule tab that draws an 8 dp spacer above a ReliabilityCard.
 */
package com.syvefen.retreattimer

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal class ScheduleTabReliabilityItem(
    private val tick: MutableState<Long>
) {
    @Composable
    operator fun invoke(
        itemScope: LazyItemScope
    ) {
        Spacer(modifier = Modifier.height(8.dp))
        // Reading tick.value here makes this item recompose each time the tick state changes.
        ReliabilityCard(tick.value)
    }
}
