/*
 * Draws a full-width outlined button in the library list whose only effect is to set showPodcast
 * to true. The caller owns that state and decides what to show when it changes. Its layout and
 * styling are identical to the kDrive button.
 */
package com.syvefen.retreattimer

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** ライブラリ: Podcast ボタン（アウトラインボタン）。LazyItemScope 拡張（item 内）。 */
@Composable
internal fun LazyItemScope.LibraryPodcastButton(
    showPodcast: MutableState<Boolean>
) {
    // The border is the default outlined border copied with width 2dp, and the content is the
    // shared podcastLabel.
    OutlinedButton(
        onClick = { showPodcast.value = true },
        modifier = Modifier.fillMaxWidth().height(52.dp),
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = Accent),
        border = ButtonDefaults.outlinedButtonBorder.copy(width = 2.dp),
        content = podcastLabel
    )
}
