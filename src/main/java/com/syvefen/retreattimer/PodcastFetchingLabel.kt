/*
 * Supplies the label inside a fetch button. While the shared fetching flag is true, it shows a
 * small white spinner, an 8 dp gap and "Fetching…". Otherwise it shows only "Fetch episodes".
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

internal class PodcastFetchingLabel(
    private val fetching: MutableState<Boolean>
) {
    @Composable
    operator fun invoke(
        buttonScope: RowScope
    ) {
        // Reading fetching.value during composition subscribes this label to the flag. Flipping
        // the flag elsewhere swaps the contents on the next recomposition.
        if (fetching.value) {
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = Color.White,
                strokeWidth = 2.dp
            )
            Spacer(Modifier.width(8.dp))
            Text(text = "Fetching…")
        } else {
            Text(text = "Fetch episodes")
        }
    }
}
