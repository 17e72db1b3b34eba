/*
 * Lazy list item showing the keep-speaker-awake card; reading tick.value makes it recompose on
 * each tick change.
 */
package com.syvefen.retreattimer

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class KeepSpeakerAwakeItem(private val tick: MutableState<Long>) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        KeepSpeakerAwakeCard(tick.value)
    }
}
