// Stands in under Robolectric for a step of the system's start of an app process: before it makes the Application,
// Android points java.io.tmpdir at the app's cache dir, so that each app has a temp dir of its own. Robolectric left
// the JVM's (/tmp), which every start and every app-start test JVM on the machine shares; Coil keeps its disk cache
// there (coil3_disk_cache), and a run was shown an earlier run's upload under the same address. Robolectric gives
// each app start a fresh data dir, so the cache dir is fresh per run. The app code is not changed.
// Used by the start command and the app's tests (src/test/resources/robolectric.properties).
package host

import android.app.AppComponentFactory
import android.app.Application
import android.content.pm.ApplicationInfo
import java.io.File
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector

@Implements(AppComponentFactory::class)
class AppTempDir {
    @RealObject
    private lateinit var real: AppComponentFactory

    /** The app's cache dir (made, as an installed app has one) becomes java.io.tmpdir; then the Application is made. */
    @Implementation
    fun instantiateApplication(cl: ClassLoader, className: String): Application {
        val bound = ReflectionHelpers.getField<Any>(RuntimeEnvironment.getActivityThread(), "mBoundApplication")
        val cache = File(ReflectionHelpers.getField<ApplicationInfo>(bound, "appInfo").dataDir, "cache").apply { mkdirs() }
        System.setProperty("java.io.tmpdir", cache.path)
        return reflector(Factory::class.java, real).instantiateApplication(cl, className)
    }

    @ForType(AppComponentFactory::class)
    interface Factory {
        @Direct
        fun instantiateApplication(cl: ClassLoader, className: String): Application
    }
}
