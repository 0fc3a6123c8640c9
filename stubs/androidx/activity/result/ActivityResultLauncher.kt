// Stand-in for AndroidX's androidx.activity.result.ActivityResultLauncher.
package androidx.activity.result

abstract class ActivityResultLauncher<I> {
    abstract fun launch(input: I)
}
