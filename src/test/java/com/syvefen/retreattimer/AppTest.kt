/*
 * Checks under Robolectric that MainActivity opens on the Schedule tab with no bells, and that the
 * bottom tabs switch between the Library and Schedule content.
 */
package com.syvefen.retreattimer

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startsOnScheduleAndSwitchesTabs() {
        // The rule starts a new activity for each test, so the empty-schedule text is what a first
        // launch shows.
        rule.onNodeWithText("No bell is set").assertExists()
        rule.onNodeWithText("Library").performClick()
        rule.onNodeWithText("Import a talk from a file").assertExists()
        rule.onNodeWithText("Schedule").performClick()
        rule.onNodeWithText("Add your first bell").assertExists()
    }
}
