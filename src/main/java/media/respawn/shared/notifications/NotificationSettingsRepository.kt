package media.respawn.shared.notifications

import kotlin.coroutines.coroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import media.respawn.shared.api.ContractOperation
import media.respawn.shared.api.NotificationChannelId
import media.respawn.shared.api.NotificationTypeId
import media.respawn.shared.api.models.NotificationSettings
import media.respawn.shared.api.models.NotificationSettingsUpdate
import media.respawn.shared.api.models.NotificationSettingsUpdatePreferences
import media.respawn.shared.api.models.PreferencesChannel
import media.respawn.shared.api.models.PreferencesType
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.net.RateLimitGate

/**
 * Loads the notification settings, saves changes as a diff against the confirmed state and
 * links or unlinks Telegram.
 *
 * A value the server answers differently from the one sent is not accepted as truth but
 * reported as a contract violation.
 */
public class NotificationSettingsRepository(
    private val source: NotificationSource,
    private val violations: ContractViolations,
    private val scope: CoroutineScope,
) {
    /** Confirmed by the last GET or PATCH; the basis for display and for the diff. */
    private var confirmed: NotificationMatrix? = null

    /** The job running [save]; while it is active, new clicks are picked up by it. */
    private var saver: Job? = null

    /** The job running [refresh]; a second load is dropped while this is active. */
    private var loader: Job? = null

    /** The clicks the server has not confirmed yet, cell by cell the latest intention. */
    private val chosen = linkedMapOf<NotificationCell, Boolean>()

    /** The last rejected request; cleared by [dismissFailure]. */
    private var failure: ApiResult.Failure? = null

    private val mutableState =
        MutableStateFlow<NotificationSettingsLoad>(NotificationSettingsLoad.Loading)

    /**
     * The load status; once loaded, the clicks not yet confirmed are laid over it as
     * optimistic values.
     */
    public val state: StateFlow<NotificationSettingsLoad> = mutableState.asStateFlow()

    /** Rate-limits the requests to the source. */
    private val gate = RateLimitGate(scope)

    /**
     * This guards confirmed, chosen, failure, saver and loader. It is never held across a request.
     */
    private val lock = Mutex()

    /** Runs the work started by [refresh], [set] and [dismissFailure]; [clear] ends it. */
    private val session = SessionWork(scope)

    /**
     * Loads the settings, unless a load is already under way.
     *
     * The loading state is only shown while nothing is confirmed yet; a failure over loaded
     * settings keeps them on display.
     */
    public fun refresh(): Unit = inSession {
        // Only one load runs at a time. The loader job is recorded under the lock so that a
        // concurrent refresh sees it.
        lock.withLock {
            if (loader?.isActive != true) {
                if (confirmed == null) mutableState.value = NotificationSettingsLoad.Loading
                loader = coroutineContextJob()
            } else return@inSession
        }

        // The request runs outside the lock, so clicks and saves go on while it is loading.
        val result = matrix(gate.call { source.settings() }, ContractOperation.GET_NOTIFICATION_SETTINGS)
        lock.withLock {
            when (result) {
                is ApiResult.Success -> {
                    // The freshly fetched truth is the basis of every diff from here on.
                    confirmed = result.value
                    publish()
                }
                is ApiResult.Failure -> if (confirmed == null) {
                    mutableState.value = NotificationSettingsLoad.Failed(result)
                } else {
                    failure = result
                    publish()
                }
            }
        }
    }

    /**
     * Remembers the click and saves in the background, only ever one save at a time.
     *
     * A click while nothing is loaded is not recorded. A cell the loaded settings don't have
     * is rejected with [IllegalArgumentException].
     */
    public operator fun set(cell: NotificationCell, enabled: Boolean): Unit = inSession {
        lock.withLock {
            val settings = confirmed ?: return@inSession
            require(cell in settings.enabled) { "$cell is not a cell of the settings" }
            chosen[cell] = enabled
            publish()
            // The running save re-reads chosen under this lock before it finishes, so this click
            // is sent by it. Checking and setting saver in one critical section means a click
            // never lands between the loop's last check and its exit.
            if (saver?.isActive == true) return@inSession
            saver = coroutineContextJob()
        }
        save()
    }

    /** Acknowledges a rejected request. */
    public fun dismissFailure(): Unit = inSession {
        lock.withLock {
            failure = null
            publish()
        }
    }

    /** The link that connects Telegram, or the failure of the request. */
    public suspend fun linkTelegram(): TelegramLinking = when (
        val result = gate.call { source.linkTelegram() }
    ) {
        is ApiResult.Success -> TelegramLinking.Open(result.value.url)
        is ApiResult.Failure -> TelegramLinking.Failed(result)
    }

    /** Null on success, after which the settings are loaded again; otherwise the failure. */
    public suspend fun unlinkTelegram(): ApiResult.Failure? {
        val result = gate.call { source.unlinkTelegram() }
        return when (result) {
            is ApiResult.Success -> {
                // This only starts the load in the session and does not wait for it.
                refresh()
                null
            }
            is ApiResult.Failure -> result
        }
    }

    /** Ends the session and resets the cache to loading, under the lock. */
    public suspend fun clear(): Unit = lock.withLock {
        // Everything is reset under the lock the session work also takes, so no step of it sees a
        // half-reset cache.
        session.end()
        confirmed = null
        chosen.clear()
        loader = null
        saver = null
        failure = null
        mutableState.value = NotificationSettingsLoad.Loading
    }

    private suspend fun save() {
        while (true) {
            val diff = lock.withLock {
                val confirmed = confirmed
                    ?: error("Changes are only made to loaded settings")
                // Meanwhile a click may have returned to the already confirmed value - then there
                // is nothing to send for it.
                chosen.entries.removeAll { (cell, wished) -> confirmed.isEnabled(cell) == wished }
                if (chosen.isEmpty()) {
                    // Clearing saver in the same critical section that found chosen empty lets the
                    // next click start a new save.
                    saver = null
                    publish()
                    return
                }
                // This is a snapshot, because chosen keeps changing under later clicks while the
                // request is in flight.
                chosen.toMap()
            }

            val request = NotificationSettingsUpdate(
                preferences = diff.map { (cell, wished) ->
                    NotificationSettingsUpdatePreferences(
                        type = type(cell.type),
                        channel = channel(cell.channel),
                        enabled = wished,
                    )
                },
            )

            val wire = gate.call { source.updateSettings(request) }
            // A value that came back different from the one requested is a violation, not the truth.
            val result = applying(matrix(wire, ContractOperation.UPDATE_NOTIFICATION_SETTINGS), diff)
            lock.withLock {
                when (result) {
                    is ApiResult.Success -> confirmed = result.value
                    is ApiResult.Failure -> {
                        // Drops the sent clicks that were not changed since; newer ones are tried again.
                        diff.forEach { (cell, wished) -> if (chosen[cell] == wished) chosen.remove(cell) }
                        failure = result
                        // If unsent clicks remain, the loop goes on with the next attempt, and the
                        // failure stays shown.
                        if (chosen.isEmpty()) {
                            saver = null
                            publish()
                            return
                        }
                    }
                }
                publish()
            }
        }
    }

    /** Lays the clicks not yet confirmed over the status as optimistic values. Call under the lock. */
    private fun publish() {
        // Before the first load nothing is published, so the status stays Loading or Failed.
        val settings = confirmed ?: return
        // Only clicks on cells of the confirmed matrix are laid over it.
        val merged = buildMap {
            putAll(settings.enabled)
            // A newer load may lack a cell clicked earlier. Such a click is kept in chosen but not
            // shown.
            chosen.forEach { (cell, wished) -> if (cell in settings.enabled) put(cell, wished) }
        }
        mutableState.value = NotificationSettingsLoad.Loaded(
            matrix = settings.copy(enabled = merged),
            saving = chosen.isNotEmpty(),
            failure = failure,
        )
    }

    /**
     * This returns at once; the block runs later in the session.
     */
    private fun inSession(block: suspend () -> Unit) {
        session.launch(block)
    }

    /**
     * Work started through inSession runs in a coroutine that has a Job, so this is the job of
     * that session work.
     */
    private suspend fun coroutineContextJob(): Job = checkNotNull(coroutineContext[Job])

    /** Turns the settings into a matrix; a broken one is reported as a contract violation. */
    private fun matrix(
        result: ApiResult<NotificationSettings>,
        operation: ContractOperation,
    ): ApiResult<NotificationMatrix> = when (result) {
        is ApiResult.Success -> when (val matrix = NotificationMatrix.of(result.value)) {
            is NotificationMatrix.Result.Valid -> ApiResult.Success(matrix.matrix)
            is NotificationMatrix.Result.Broken ->
                violations.violation(operation, HTTP_OK, matrix.reason)
        }
        is ApiResult.Failure -> result
    }

    /** [result], unless it came back contradictory to what was sent. */
    private fun applying(
        result: ApiResult<NotificationMatrix>,
        requested: Map<NotificationCell, Boolean>,
    ): ApiResult<NotificationMatrix> {
        if (result !is ApiResult.Success) return result
        // Only the first contradicting cell is reported.
        val (cell, wished) = requested.entries
            .firstOrNull { (cell, wished) -> result.value.enabled[cell] != wished }
            ?: return result
        return violations.violation(
            ContractOperation.UPDATE_NOTIFICATION_SETTINGS,
            HTTP_OK,
            "NotificationSettings answered to PATCH has ${cell.type.raw}×${cell.channel.raw} " +
                "${result.value.enabled[cell]}, not the $wished sent",
        )
    }

    /**
     * A cell without a contract counterpart makes the save throw IllegalStateException instead of
     * sending a partial update.
     */
    private fun type(id: NotificationTypeId) =
        PreferencesType.fromValue(id.raw)
            ?: error("The contract has no settings of the type ${id.raw}")

    private fun channel(id: NotificationChannelId) =
        PreferencesChannel.fromValue(id.raw)
            ?: error("The contract has no settings of the channel ${id.raw}")

    private companion object {
        // The status reported with contract violations: the request succeeded, but its body was
        // unusable.
        const val HTTP_OK = 200
    }
}
