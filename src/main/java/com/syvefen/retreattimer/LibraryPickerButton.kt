/*
 * Draws a full-width filled button in the library list that launches the supplied picker with
 * PICKABLE_TYPES as its input. The picked Uri, or null if the user picks nothing, goes to the
 * callback the launcher was registered with, not to this function.
 */
package com.syvefen.retreattimer

import android.net.Uri
import androidx.activity.compose.ManagedActivityResultLauncher
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** ライブラリ: ファイル選択ボタン。LazyItemScope 拡張（item 内）。 */
@Composable
internal fun LazyItemScope.LibraryPickerButton(
    picker: ManagedActivityResultLauncher<Array<String>, Uri?>
) {
    // Uses the same 52dp height and 16dp corners as the outlined library buttons, but with a
    // filled Accent container and no border override.
    Button(
        onClick = { picker.launch(PICKABLE_TYPES) },
        modifier = Modifier.fillMaxWidth().height(52.dp),
        shape = RoundedCornerShape(16.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Accent),
        content = pickerLabel
    )
}
