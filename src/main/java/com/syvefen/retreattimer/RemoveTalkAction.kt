/*
 * Binds a talk, a context and the talks state. Each invoke forwards them to removeLibraryTalk in
 * the order ctx, talks, t, which differs from the constructor order.
 */
package com.syvefen.retreattimer

import android.content.Context
import androidx.compose.runtime.MutableState

/** `removeLibraryTalk(...)` を呼ぶトークの削除アクション（`() -> Unit`）。 */
internal class RemoveTalkAction(
    private val t: DharmaTalk,
    private val ctx: Context,
    private val talks: MutableState<List<DharmaTalk>>
) : () -> Unit {
    override fun invoke() = removeLibraryTalk(ctx, talks, t)
}
