/*
 * Renders a bell's time in large bold serif text in the Ink color.
 */
package com.syvefen.retreattimer

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

internal class ScheduleRowBellText(
    private val bell: BellTime
) {
    @Composable
    operator fun invoke(
        textButtonScope: RowScope
    ) {
        // bell.time() supplies the text as is, with no formatting here. A disabled bell keeps Ink
        // but at 0.35 alpha.
        Text(
            text = bell.time(),
            // Disabled bells are shown faded.
            color = if (bell.enabled) Ink else Ink.copy(alpha = 0.35f),
            fontSize = 32.sp,
            fontWeight = FontWeight.Bold,
            fontFamily = FontFamily.Serif
        )
    }
}
