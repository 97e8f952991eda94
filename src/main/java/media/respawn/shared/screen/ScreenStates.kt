package media.respawn.shared.screen

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Holds one state object per screen, keyed by destination, each with its own
 * child scope. Once more than [capacity] states are held, the least recently
 * used one is dropped and its scope cancelled, so its running work stops at once.
 */
class ScreenStates<K : Any, V>(
    private val scope: CoroutineScope,
    private val capacity: Int,
    private val create: (K, CoroutineScope) -> V,
) {
    init {
        require(capacity > 0) { "Capacity must be positive: $capacity" }
    }

    // Insertion order doubles as recency order: every access re-appends its key,
    // so the eldest key is always the least recently used.
    private val holders = LinkedHashMap<K, Holder<V>>()

    /** The state for [key], created on first access and remembered until evicted. */
    operator fun get(key: K): V {
        // Removing and re-inserting moves the key to the end of the map; a plain put on an
        // existing key would leave it in its old place, so recency would not update.
        val existing = holders.remove(key)
        val holder = existing ?: newHolder(key)
        holders[key] = holder
        // The key just inserted is last and capacity is at least one, so it is never the one
        // evicted.
        while (holders.size > capacity) {
            val eldest = holders.keys.first()
            holders.remove(eldest)?.scope?.cancel("Screen state of $eldest dropped")
        }
        return holder.value
    }

    /** Every live state, least recently used first. */
    val values: List<V> get() = holders.values.map { it.value }

    private fun newHolder(key: K): Holder<V> {
        // The SupervisorJob is a child of the outer Job, so cancelling the outer scope stops every
        // screen, while one screen's failing work cancels neither its siblings nor the parent.
        val perScope = CoroutineScope(
            this.scope.coroutineContext + SupervisorJob(this.scope.coroutineContext[Job])
        )
        return Holder(create(key, perScope), perScope)
    }

    private class Holder<V>(val value: V, val scope: CoroutineScope)
}
