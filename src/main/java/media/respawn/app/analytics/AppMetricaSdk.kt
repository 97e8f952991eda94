/*
 * Forwards activation and events to the static AppMetrica API, using the given application and
 * configuration.
 */
package media.respawn.app.analytics

import android.app.Application

import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig

/** The live SDK over AppMetrica. */
internal class AppMetricaSdk(
    private val application: Application,
    private val config: AppMetricaConfig,
) : AnalyticsSdk {
    override fun activate() {
        AppMetrica.activate(application, config)
        // Enabled only after activation, with the same application.
        AppMetrica.enableActivityAutoTracking(application)
    }

    override fun report(name: String, attributes: Map<String, String>) {
        AppMetrica.reportEvent(name, attributes)
    }
}
