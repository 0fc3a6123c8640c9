// Stand-in for AndroidX's androidx.activity.compose.rememberLauncherForActivityResult: launching runs
// the contract on the desktop (e.g. a file dialog) and hands its result to onResult.
@file:JvmName("ActivityResultRegistryKt")
package androidx.activity.compose

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState

class ManagedActivityResultLauncher<I, O> internal constructor(
    private val contract: State<ActivityResultContract<I, O>>,
    private val onResult: State<(O) -> Unit>,
) : ActivityResultLauncher<I>() {
    /**
     * onResult runs inside launch here; Android delivers it later, after the picker activity
     * returns.
     */
    override fun launch(input: I) = onResult.value(contract.value.runOnHost(input))
}

@Composable
fun <I, O> rememberLauncherForActivityResult(
    contract: ActivityResultContract<I, O>,
    onResult: (O) -> Unit,
): ManagedActivityResultLauncher<I, O> {
    val c = rememberUpdatedState(contract)
    val r = rememberUpdatedState(onResult)
    return remember { ManagedActivityResultLauncher(c, r) }
}
