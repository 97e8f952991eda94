package media.respawn.app.startup

import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex

import media.respawn.shared.api.models.AppRelease
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult

/**
 * Gates start-up until the server's minimum supported app version is known.
 *
 * [start] paints from the cached config immediately (marking it `fromCache` and kicking off a
 * remote fetch), or with no cached config shows [StartupState.Loading] and kicks off one fetch;
 * with no network that fetch fails, so a cold offline launch ends in [StartupState.Failed].
 */
internal class AppStartup(
    /** The running app's version. */
    private val installedVersion: AppVersion,
    private val source: AppConfigSource,
    private val cache: AppConfigCache,
    private val scope: CoroutineScope,
    /** The logging seam: receives a message and, where there is one, the throwable. */
    private val report: (String, Throwable?) -> Unit,
) {
    private val mutableState = MutableStateFlow<StartupState>(
        StartupState.ReadingCache,
    )
    private val mutableLatestRelease = MutableStateFlow<AppRelease?>(null)
    private val fetching = Mutex()
    private val started = AtomicBoolean(false)

    /**
     * The current gate decision, rendered by the root.
     */
    val state: StateFlow<StartupState> = mutableState.asStateFlow()

    /**
     * The newest published release from the last successful fetch (cache or remote).
     * `null` until a fetch carries one.
     */
    val latestRelease: StateFlow<AppRelease?> = mutableLatestRelease.asStateFlow()

    /**
     * Reads the cache, paints, then fetches — see the class docs.
     */
    fun start() {
        // A second call throws IllegalStateException.
        check(started.compareAndSet(false, true)) { "Start-up has already started" }
        scope.launch {
            when (val cached = cache.read()) {
                CachedConfig.None -> transition(StartupState.Loading)

                is CachedConfig.Present -> {
                    // Set before the transition so the cached release accompanies the cached
                    // state.
                    mutableLatestRelease.value = cached.latestRelease
                    transition(gated(cached.config, fromCache = true, refreshFailure = null))
                }

                is CachedConfig.Unreadable -> {
                    report("Saved app config is unreadable; starting as without one", cached.cause)
                    transition(StartupState.Loading)
                }
            }
            // Runs after every cache outcome, including a cached Ready, to refresh it.
            fetchOnce()
        }
    }

    /**
     * Re-attempts the remote fetch from [StartupState.Failed].
     */
    fun retry() {
        // In any other state a retry is ignored.
        if (mutableState.value is StartupState.Failed) refresh()
    }

    /**
     * Re-attempts the remote fetch when connectivity returns: from [StartupState.Failed], from a
     * [StartupState.Ready] whose refresh failed, or from an update gate decided from cache.
     */
    fun onNetworkAvailable() {
        val state = mutableState.value
        val pending = (state is StartupState.Failed) ||
            (state is StartupState.Ready && state.refreshFailure != null)
        // A gate decided from cache is re-checked against the server. A final gate never is.
        val gateFromCache = (state is StartupState.UpdateRequired) && state.fromCache
        if (pending || gateFromCache) refresh()
    }

    /**
     * An authenticated request came back `426 version_unsupported`: force the update gate. The
     * gate is final, so no later fetch reopens the app beneath it.
     */
    fun onVersionUnsupported() {
        report("The server no longer supports version $installedVersion (426)", null)
        // A 426 carries no minimum, so it is null. fromCache = false makes this gate final.
        transition(StartupState.UpdateRequired(installedVersion, null, fromCache = false))
    }

    private fun refresh() {
        scope.launch { fetchOnce() }
    }

    private suspend fun fetchOnce() {
        // A fetch already running makes this call return at once. Overlapping retry and network
        // calls are dropped, not queued.
        if (!fetching.tryLock()) return
        try {
            fetch()
        } finally {
            fetching.unlock()
        }
    }

    private suspend fun fetch() {
        // Clear any prior refresh failure before fetching again.
        mutableState.update { current ->
            when (current) {
                is StartupState.Failed -> StartupState.Loading
                is StartupState.Ready -> current.copy(refreshFailure = null)
                else -> current
            }
        }
        // The clearing step above never changes a final state, so this check still sees the gate
        // and skips the network call.
        if (state.value.isFinal()) return
        when (val result = source.fetch()) {
            is ApiResult.Success -> {
                val config = result.value.toStartupConfig()
                if (config == null) {
                    report(
                        "app-config: minSupportedVersion " +
                            "'${result.value.minSupportedVersion}' is not an app version",
                        null,
                    )
                    // The response was a 200, but its minimum could not be parsed, so it counts as
                    // a protocol failure.
                    applyRefreshFailure(StartupFailure.Protocol(HTTP_OK))
                    return
                }
                // The release is published before the state changes, so whoever renders the new
                // state sees it. A failed save is only reported and does not stop the transition.
                mutableLatestRelease.value = result.value.latestRelease
                save(config, result.value.latestRelease)
                transition(gated(config, fromCache = false, refreshFailure = null))
            }

            is ApiResult.Error -> {
                // A 426 here forces the update gate just like a runtime one.
                if (result.error.code == ApiErrorCode.VERSION_UNSUPPORTED) {
                    onVersionUnsupported()
                    return
                }
                report(
                    "app-config: ${result.error.status} ${result.error.rawCode}: " +
                        result.error.message,
                    null,
                )
                applyRefreshFailure(StartupFailure.Server(result.error.status, result.error.rawCode))
            }

            is ApiResult.ProtocolViolation -> {
                report(
                    "app-config: protocol violation, status ${result.status}: ${result.reason}",
                    null,
                )
                applyRefreshFailure(StartupFailure.Protocol(result.status))
            }

            is ApiResult.NetworkFailure -> {
                report("app-config: network failure", result.cause)
                applyRefreshFailure(StartupFailure.Network)
            }
        }
    }

    private suspend fun save(
        config: StartupConfig,
        latestRelease: AppRelease?,
    ) {
        try {
            // Only IOException is caught. Any other exception propagates out of fetch.
            cache.write(config, latestRelease)
        } catch (cause: IOException) {
            report("Could not save the app config", cause)
        }
    }

    private fun gated(
        config: StartupConfig,
        fromCache: Boolean,
        refreshFailure: StartupFailure?,
    ): StartupState {
        val minimum = config.minSupportedVersion
        return when {
            minimum == null -> StartupState.Ready(config, fromCache, refreshFailure)
            // The gate applies only when the installed version is below the minimum. Equal or
            // higher goes to Ready.
            installedVersion < minimum -> StartupState.UpdateRequired(installedVersion, minimum, fromCache)
            else -> StartupState.Ready(config, fromCache, refreshFailure)
        }
    }

    /**
     * Loading or ReadingCache becomes Failed. Ready keeps its config and carries the failure
     * instead.
     */
    private fun applyRefreshFailure(failure: StartupFailure) {
        mutableState.update { current ->
            when {
                // Never displace a gate, and never demote a configured state once a config
                // exists — the refresh failure rides along on it.
                current.isFinal() -> current
                current is StartupState.Ready -> current.copy(refreshFailure = failure)
                current is StartupState.UpdateRequired -> current
                else -> StartupState.Failed(failure)
            }
        }
    }

    /**
     * Applies [next] unless the state is final, as one atomic read-modify-write.
     */
    private fun transition(next: StartupState) {
        // update retries on contention, so a concurrent final gate is never overwritten.
        mutableState.update { current -> if (current.isFinal()) current else next }
    }

    /**
     * Only a server-decided gate is final. A gate decided from cache can still be lifted by a
     * fresh fetch.
     */
    private fun StartupState.isFinal(): Boolean = this is StartupState.UpdateRequired && !fromCache

    private companion object {
        const val HTTP_OK = 200
    }
}
