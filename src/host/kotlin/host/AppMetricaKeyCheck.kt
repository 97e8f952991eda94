// Stands in for one check of the AppMetrica SDK under Robolectric: its API key check
// (io.appmetrica.analytics.impl.b0 in SDK 7.6.0). The build carries the redacted placeholder key
// "YOUR_APPMETRICA_API_KEY", which the real check refuses by throwing from AppMetricaConfig's builder;
// this check lets it through, and the rest of the real SDK runs. The app code is not changed.
// Used by the start command and the app's start tests:
// @Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK]); only this
// class is instrumented (instrumenting the SDK's whole obfuscated package fails bytecode verification).
package host

import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject

@Implements(className = AppMetricaKeyCheck.CHECK, isInAndroidSdk = false)
class AppMetricaKeyCheck {
    @RealObject
    private lateinit var real: Any

    /** The check's verdict: valid, with no message. */
    @Implementation
    fun a(apiKey: String): Any {
        val verdict = Class.forName(VERDICT, false, real.javaClass.classLoader)
        val check = Class.forName(CHECK_INTERFACE, false, real.javaClass.classLoader)
        return verdict.getDeclaredConstructor(check, Boolean::class.javaPrimitiveType, String::class.java)
            .apply { isAccessible = true }
            .newInstance(real, true, "")
    }

    companion object {
        private const val PACKAGE = "io.appmetrica.analytics.impl"
        const val CHECK = "$PACKAGE.b0"
        private const val CHECK_INTERFACE = "$PACKAGE.Nn"
        private const val VERDICT = "$PACKAGE.Ln"
    }
}
