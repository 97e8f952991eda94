package media.respawn.app.analytics

/** The one interface of the analytics SDK: only this module knows who is behind it. */
internal interface AnalyticsSdk {
    /**
     * SdkAnalytics calls this once, on construction, before any report.
     */
    fun activate()
    fun report(name: String, attributes: Map<String, String>)
}
