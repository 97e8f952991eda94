package media.respawn.app.analytics

import media.respawn.shared.analytics.Analytics
import media.respawn.shared.analytics.AnalyticsEvent

/** Activates the SDK on creation and reports every tracked event to it. */
internal class SdkAnalytics(private val sdk: AnalyticsSdk) : Analytics {
    init {
        // Activation runs on construction, so every track call goes to an activated SDK.
        sdk.activate()
    }

    override fun track(event: AnalyticsEvent) {
        sdk.report(event.name, event.attributes)
    }
}
