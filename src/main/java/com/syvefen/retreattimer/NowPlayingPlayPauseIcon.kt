/*
 * Draws the now-playing toggle icon at 28 dp in white.
 */
package com.syvefen.retreattimer

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

internal class NowPlayingPlayPauseIcon(
    private val playing: Boolean
) {
    @Composable
    operator fun invoke() {
        // The glyph shows what a tap would do rather than the current state: it is pause while
        // playing and play otherwise. The content description is chosen by the same flag, so it
        // always matches the glyph.
        Icon(
            imageVector = if (playing) Icons.Filled.Pause else Icons.Filled.PlayArrow,
            contentDescription = if (playing) "Pause" else "Play",
            modifier = Modifier.size(28.dp),
            tint = Color.White
        )
    }
}
