// Gives Coil's compose painter the main thread's dispatcher that a phone's composition has. The compose test
// environment that runs the app here (the start command's and the app's start tests' compose rule) gives
// compositions a continuation interceptor that is not a CoroutineDispatcher; Coil (coil3.compose, 3.6.3) then runs
// an image request unconfined, and it resumes on the decoder's thread and writes the painter's state from there,
// while a recomposition may write the same state (a changed request found in the memory cache): «Unsupported
// concurrent change during composition». On a phone the composition's dispatcher is AndroidUiDispatcher, and Coil
// goes back to it once the request has left the main thread, so the painter's state is only written on the main
// thread; this shadow hands Coil that dispatcher where the composition has none. The app code is not changed.
// Used by the start command and every Robolectric test (robolectric.properties):
// shadows = [CoilPainterDispatch::class], instrumentedPackages = [CoilPainterDispatch.DISPATCH].
package host

import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.util.reflector.Static
import kotlin.coroutines.ContinuationInterceptor

@Implements(className = CoilPainterDispatch.DISPATCH, isInAndroidSdk = false)
class CoilPainterDispatch {
    companion object {
        const val DISPATCH = "coil3.compose.internal.DeferredDispatchKt"

        /** Coil's own launch, in the painter's scope with the main thread's dispatcher where the scope has none. */
        @JvmStatic
        @Implementation
        fun launchWithDeferredDispatch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job {
            val phone = scope.takeIf { it.coroutineContext[ContinuationInterceptor] is CoroutineDispatcher }
                ?: CoroutineScope(scope.coroutineContext + AndroidUiDispatcher.Main)
            return reflector(Coil::class.java).launchWithDeferredDispatch(phone, block)
        }
    }

    @ForType(className = DISPATCH)
    private interface Coil {
        @Static
        @Direct
        fun launchWithDeferredDispatch(scope: CoroutineScope, block: suspend CoroutineScope.() -> Unit): Job
    }
}
