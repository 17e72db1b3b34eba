/*
 * Captures a context and a talk, so each invoke asks BellService to play that talk's uri under its
 * title.
 */
package com.syvefen.retreattimer

import android.content.Context

/** `BellService.playTalk` を呼ぶトークの再生アクション（`() -> Unit`）。 */
internal class PlayTalkAction(
    private val ctx: Context,
    private val t: DharmaTalk
) : () -> Unit {
    override fun invoke() {
        BellService.playTalk(ctx, t.uri, t.title)
    }
}
