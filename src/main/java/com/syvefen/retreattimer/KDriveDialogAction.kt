/*
 * Wraps the kDrive dialog's close logic as a reusable () -> Unit. It captures the scope, states
 * and context when constructed, and forwards all seven to closeKDriveDialog in the same order on
 * each invoke.
 */
package com.syvefen.retreattimer

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

/** KDriveDialog 内のラムダ本体を呼び出すアクション（`() -> Any`）。 */
class KDriveDialogAction(
    val scope: CoroutineScope,
    val status: MutableState<String?>,
    val loading: MutableState<Boolean>,
    val showKDrive: MutableState<Boolean>,
    val ctx: Context,
    val talks: MutableState<List<DharmaTalk>>,
    val files: MutableState<List<RemoteFile>>
) : () -> Unit {
    override fun invoke() = closeKDriveDialog(
        scope, status, loading, showKDrive, ctx, talks, files
    )
}
