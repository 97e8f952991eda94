package media.respawn.shared.net

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

/**
 * Supplies this install's id for the `X-Install-Id` header: generate once, persist, reuse.
 */
public class InstallIdProvider(
    private val store: InstallIdStore,
    private val generate: () -> String = { InstallId.generate() },
) {
    private val mutex = Mutex()
    private var cached: String? = null

    /** The stored or newly generated id; concurrent callers share one load-or-generate. */
    public suspend fun get(): String = mutex.withLock {
        // The lock is held across store I/O, so concurrent first callers never generate two ids.
        // Only success is cached; a failure is retried on the next call.
        cached ?: loadOrCreate().also { cached = it }
    }

    private suspend fun loadOrCreate(): String {
        store.read()?.let { stored ->
            // A malformed persisted value fails loudly instead of being silently forwarded.
            check(InstallId.isValid(stored)) { "Stored install id is malformed: '$stored'" }
            return stored
        }
        val fresh = generate()
        // Refuse to persist anything outside the id format.
        check(InstallId.isValid(fresh)) { "Generated install id is malformed: '$fresh'" }
        // Persist before returning so the same id is reused later.
        store.write(fresh)
        return fresh
    }
}
