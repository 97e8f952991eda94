package media.respawn.shared.analytics

/**
 * The client analytics boundary.
 *
 * One call: [track]. [AnalyticsEvent] is the catalog of what the app reports;
 * features depend on this interface.
 */
interface Analytics {
    /** Records [event]. */
    fun track(event: AnalyticsEvent)
}
