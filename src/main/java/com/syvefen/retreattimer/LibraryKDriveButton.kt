/*
 * Draws a full-width outlined button in the library list. Its only effect is to set showKDrive to
 * true. The caller owns that state, so whatever observes it decides what appears.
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

/** ライブラリ: kDrive ボタン（アウトラインボタン）。LazyItemScope 拡張（item 内）。 */
@Composable
internal fun LazyItemScope.LibraryKDriveButton(
    showKDrive: MutableState<Boolean>
) {
    // The 52dp height, 16dp corners and Accent content colour match the podcast button. The border
    // copies the default outlined border with its width widened to 2dp, and the content is the
    // shared kDriveLabel.
    OutlinedButton(
        onClick = { showKDrive.value = true },
        modifier = Modifier.fillMaxWidth().height(52.dp),
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = Accent),
        border = ButtonDefaults.outlinedButtonBorder.copy(width = 2.dp),
        content = kDriveLabel
    )
}
