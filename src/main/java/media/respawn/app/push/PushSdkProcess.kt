package media.respawn.app.push

import media.respawn.shared.api.models.PushProvider
import ru.rustore.sdk.universalpush.providers.PushServiceProvider

/** Process-wide RuStore push state. */
internal object PushSdkProcess {
    /** The providers the SDK runs with in this process. */
    var providers: Map<PushProvider, PushServiceProvider>? = null

    /**
     * Volatile, unlike [providers].
     */
    @Volatile
    var ready = false
}
