/*
 * Builds the AppMetrica configuration: data sending and crash, native crash and ANR reporting are
 * on; location, advertising identifier, revenue and app-open tracking are off; logs are optional.
 */
package media.respawn.app.analytics

import io.appmetrica.analytics.AppMetricaConfig

import java.util.Locale

import media.respawn.shared.DistributionChannel
import media.respawn.shared.net.ApiEnvironment

/**
 * Each key is set on both the app and error environments, so events and crashes carry the same
 * tags.
 */
private const val CHANNEL = "channel"
private const val STAND = "stand"

/** The SDK configuration: events and errors are tagged with the channel and the stand. */
internal fun appMetricaConfigOf(
    apiKey: String,
    channel: DistributionChannel,
    environment: ApiEnvironment,
    logs: Boolean,
): AppMetricaConfig {
    // Lowercased with the root locale, so the tag does not follow the forced default locale.
    val stand = environment.name.lowercase(Locale.ROOT)
    return AppMetricaConfig
        .newConfigBuilder(apiKey)
        .withDataSendingEnabled(true)
        .withLocationTracking(false)
        .withAdvIdentifiersTracking(false)
        .withRevenueAutoTrackingEnabled(false)
        .withAppOpenTrackingEnabled(false)
        .withCrashReporting(true)
        .withNativeCrashReporting(true)
        .withAnrMonitoring(true)
        .withAppEnvironmentValue(CHANNEL, channel.id)
        .withAppEnvironmentValue(STAND, stand)
        .withErrorEnvironmentValue(CHANNEL, channel.id)
        .withErrorEnvironmentValue(STAND, stand)
        .apply { if (logs) withLogs() }
        .build()
}
