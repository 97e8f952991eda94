// What the AppMetrica stand-in (io.appmetrica.analytics in stubs/appmetrica) was told, for tests and the start command.
package standin.appmetrica

import io.appmetrica.analytics.AppMetricaConfig

object AppMetricaStandIn {
    /** One reported event: its name and attributes. */
    data class Event(val name: String, val attributes: Map<String, String?>)

    private val lock = Any()
    private val events = mutableListOf<Event>()

    /** The config of the last activation, or null before any. */
    @Volatile
    var config: AppMetricaConfig? = null
        private set

    /** Whether the app turned on activity auto tracking. */
    @Volatile
    var autoTracking: Boolean = false
        internal set

    internal fun activated(config: AppMetricaConfig) {
        this.config = config
    }

    internal fun reported(name: String, attributes: Map<String, String?>) {
        synchronized(lock) { events += Event(name, attributes) }
    }

    /** The events reported since the start or the last [reset], oldest first. */
    fun events(): List<Event> = synchronized(lock) { events.toList() }

    /** Forgets the activation and every event, as a fresh process would. */
    fun reset() {
        synchronized(lock) { events.clear() }
        config = null
        autoTracking = false
    }
}
