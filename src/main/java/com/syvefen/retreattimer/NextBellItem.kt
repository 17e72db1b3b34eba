/*
 * Lazy list item showing the next-bell line; reading both bells and tick state makes it recompose
 * when either one changes.
 */
package com.syvefen.retreattimer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class NextBellItem(
    private val bells: MutableState<List<BellTime>>,
    private val tick: MutableState<Long>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        NextBellLine(bells.value, tick.value)
    }
}
