/*
 * Draws the Schedule and Library tabs from one shared integer state. Index 0 selects Schedule and
 * index 1 selects Library. Clicking a tab writes its index back into the state.
 */
package com.syvefen.retreattimer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Schedule
import androidx.compose.material3.Icon
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember

internal class RetreatAppTabs(
    private val tab: MutableState<Int>
) {
    @Composable
    operator fun invoke() {
        // The delegated read subscribes to the state, so the highlighted tab follows changes made
        // anywhere else.
        val currentTab by tab
        // remember with no keys creates this click lambda once and then reuses the same instance
        // on every recomposition.
        val showSchedule = remember {
            { tab.value = 0 }
        }
        Tab(
            selected = currentTab == 0,
            onClick = showSchedule,
            text = {
                Text("Schedule")
            },
            icon = {
                Icon(imageVector = Icons.Filled.Schedule, contentDescription = "Schedule")
            }
        )
        val showLibrary = remember {
            { tab.value = 1 }
        }
        Tab(
            selected = currentTab == 1,
            onClick = showLibrary,
            text = {
                Text("Library")
            },
            icon = {
                Icon(imageVector = Icons.Filled.LibraryMusic, contentDescription = "Library")
            }
        )
    }
}
