/*
 * Binds a talk, a context, a tab callback and the pending time-request state. Each invoke forwards
 * them to scheduleLibraryTalk as ctx, tab, reqTime, t.
 */
package com.syvefen.retreattimer

import android.content.Context
import androidx.compose.runtime.MutableState

/** `scheduleLibraryTalk(...)` を呼ぶトークのスケジュールアクション（`() -> Unit`）。 */
internal class ScheduleTalkAction(
    private val t: DharmaTalk,
    private val ctx: Context,
    private val tab: () -> Unit,
    private val reqTime: MutableState<TimeRequest?>
) : () -> Unit {
    override fun invoke() = scheduleLibraryTalk(ctx, tab, reqTime, t)
}
