/*
 * Renders the connect button's content inside a row. While loading is true, it shows a small white
 * spinner, an 8dp gap and "Connecting…"; otherwise it shows only "Connect".
 */
package com.syvefen.retreattimer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** 接続ボタンのラベル（進捗インジケータ + テキスト）。RowScope 拡張。 */
@Composable
internal fun RowScope.ConnectButtonLabel(loading: MutableState<Boolean>) {
    // Reads loading.value during composition, so any change to the state recomposes the label into
    // the other branch.
    if (loading.value) {
        CircularProgressIndicator(
            Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp
        )
        Spacer(Modifier.width(8.dp))
        Text("Connecting…")
    } else Text("Connect")
}
