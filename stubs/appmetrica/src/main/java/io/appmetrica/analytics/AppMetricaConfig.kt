// Stand-in for the AppMetrica SDK's AppMetricaConfig (io.appmetrica.analytics), see stubs/appmetrica/README.md:
// only the builder calls the app makes, kept as plain values. Unlike the SDK it takes any API key.
package io.appmetrica.analytics

/** What the app asked the SDK to do on activation. */
class AppMetricaConfig private constructor(
    val apiKey: String,
    val dataSendingEnabled: Boolean?,
    val locationTracking: Boolean?,
    val advIdentifiersTracking: Boolean?,
    val revenueAutoTrackingEnabled: Boolean?,
    val appOpenTrackingEnabled: Boolean?,
    val crashReporting: Boolean?,
    val nativeCrashReporting: Boolean?,
    val anrMonitoring: Boolean?,
    val appEnvironment: Map<String, String?>,
    val errorEnvironment: Map<String, String?>,
    val logs: Boolean,
) {
    class Builder internal constructor(private val apiKey: String) {
        private var dataSendingEnabled: Boolean? = null
        private var locationTracking: Boolean? = null
        private var advIdentifiersTracking: Boolean? = null
        private var revenueAutoTrackingEnabled: Boolean? = null
        private var appOpenTrackingEnabled: Boolean? = null
        private var crashReporting: Boolean? = null
        private var nativeCrashReporting: Boolean? = null
        private var anrMonitoring: Boolean? = null
        private val appEnvironment = linkedMapOf<String, String?>()
        private val errorEnvironment = linkedMapOf<String, String?>()
        private var logs = false

        fun withDataSendingEnabled(value: Boolean): Builder = apply { dataSendingEnabled = value }
        fun withLocationTracking(value: Boolean): Builder = apply { locationTracking = value }
        fun withAdvIdentifiersTracking(value: Boolean): Builder = apply { advIdentifiersTracking = value }
        fun withRevenueAutoTrackingEnabled(value: Boolean): Builder = apply { revenueAutoTrackingEnabled = value }
        fun withAppOpenTrackingEnabled(value: Boolean): Builder = apply { appOpenTrackingEnabled = value }
        fun withCrashReporting(value: Boolean): Builder = apply { crashReporting = value }
        fun withNativeCrashReporting(value: Boolean): Builder = apply { nativeCrashReporting = value }
        fun withAnrMonitoring(value: Boolean): Builder = apply { anrMonitoring = value }
        fun withAppEnvironmentValue(key: String, value: String?): Builder = apply { appEnvironment[key] = value }
        fun withErrorEnvironmentValue(key: String, value: String?): Builder = apply { errorEnvironment[key] = value }
        fun withLogs(): Builder = apply { logs = true }

        fun build(): AppMetricaConfig = AppMetricaConfig(
            apiKey, dataSendingEnabled, locationTracking, advIdentifiersTracking, revenueAutoTrackingEnabled,
            appOpenTrackingEnabled, crashReporting, nativeCrashReporting, anrMonitoring,
            appEnvironment.toMap(), errorEnvironment.toMap(), logs,
        )
    }

    companion object {
        @JvmStatic
        fun newConfigBuilder(apiKey: String): Builder = Builder(apiKey)
    }
}
