// Stand-in for AndroidX's androidx.activity.ComponentActivity: a Context whose onCreate the host calls;
// setContent keeps the content that the host's main shows in a window.
package androidx.activity

import android.content.Context
import android.os.Bundle
import androidx.compose.runtime.Composable

open class ComponentActivity : Context() {
    internal var content: (@Composable () -> Unit)? = null

    open fun onCreate(savedInstanceState: Bundle?) {}
}
