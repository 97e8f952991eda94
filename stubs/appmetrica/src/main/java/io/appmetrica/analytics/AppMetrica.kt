// Stand-in for the AppMetrica SDK's AppMetrica facade (io.appmetrica.analytics), see stubs/appmetrica/README.md:
// activation and events are kept in memory (standin.appmetrica.AppMetricaStandIn) instead of being sent.
package io.appmetrica.analytics

import android.app.Application
import android.content.Context
import android.util.Log
import standin.appmetrica.AppMetricaStandIn

object AppMetrica {
    /** The last activation wins, as a second activate with another config would in the SDK. */
    @JvmStatic
    fun activate(context: Context, config: AppMetricaConfig) {
        AppMetricaStandIn.activated(config)
    }

    @JvmStatic
    fun enableActivityAutoTracking(application: Application) {
        AppMetricaStandIn.autoTracking = true
    }

    /**
     * Kept only after activation and while data sending is not turned off; otherwise dropped, as the SDK
     * drops events it cannot send.
     */
    @JvmStatic
    fun reportEvent(eventName: String, attributes: Map<String, Any?>?) {
        val config = AppMetricaStandIn.config
        if (config == null || config.dataSendingEnabled == false) {
            Log.w("AppMetrica", "Event $eventName dropped: the SDK is not activated or sending is off")
            return
        }
        AppMetricaStandIn.reported(eventName, attributes.orEmpty().mapValues { it.value?.toString() })
    }
}
