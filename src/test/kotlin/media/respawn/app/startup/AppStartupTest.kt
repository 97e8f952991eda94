/*
 * Runs AppStartup end to end against an ApiStandIn server that serves TLS on port 443 for the
 * app's host name, through a real ApiClient. The fetched config is cached in a preferences
 * DataStore file. One test fetches the config, stops the server, starts again and expects the
 * cached config with a network refresh failure. The other test has the server report a higher
 * minimum version and expects UpdateRequired. `settled` waits until startup is past its
 * cache-reading and loading states.
 */
package media.respawn.app.startup

import android.app.Application
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import media.respawn.shared.DistributionChannel
import media.respawn.shared.api.AppConfigApi
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiEnvironment
import media.respawn.shared.net.ClientIdentity
import media.respawn.shared.net.ClientPlatform
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.net.InstallId
import media.respawn.shared.net.InstallIdProvider
import media.respawn.shared.net.InstallIdStore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.api.ApiStandIn
import java.io.File
import java.net.InetAddress
import java.nio.file.Paths

/** Start-up against the API stand-in, reached by the app's own host name over TLS. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AppStartupTest {
    @get:Rule val folder = TemporaryFolder()

    /**
     * Started in the field initializer, so each test instance gets its own server. `stop()` shuts
     * it down after the test.
     */
    private val server = ApiStandIn().also { it.start(443, ApiStandIn.sslContext(Paths.get("target/standin.p12"), "standin"), InetAddress.getByName("app.example")) }
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * The client version 0.1.7 matches the AppVersion used to build AppStartup below.
     */
    private val client = ApiClient.create(
        ApiEnvironment.PRODUCTION,
        ClientIdentity("0.1.7", ClientPlatform.ANDROID, DistributionChannel.SITE, "Test"),
        InstallIdProvider(object : InstallIdStore {
            // Always returns a fixed id of the required length and ignores writes.
            override suspend fun read() = "a".repeat(InstallId.LENGTH)
            override suspend fun write(id: String) = Unit
        }),
        { null },
        { },
        { },
        ContractViolations { _, _, kind, _ -> error("contract violation $kind") },
    )

    @After
    fun stop() {
        scope.cancel()
        server.stop()
    }

    /**
     * The scope parameter lets the first run use a scope it can cancel on its own. The logger just
     * prints.
     */
    private fun startup(cacheFile: File, scope: CoroutineScope = this.scope) = AppStartup(
        AppVersion(0, 1, 7),
        { AppConfigApi(client).fetch() },
        DataStoreAppConfigCache(PreferenceDataStoreFactory.create(scope = scope) { cacheFile }),
        scope,
    ) { message, cause -> println("$message $cause") }

    /**
     * Blocks for up to 60 s until the first state that is neither ReadingCache nor Loading, and
     * returns it.
     */
    private fun AppStartup.settled(): StartupState = runBlocking {
        withTimeout(60_000) { state.first { it !is StartupState.ReadingCache && it !is StartupState.Loading } }
    }

    @Test
    fun configIsFetchedAndCachedForTheNextStart() {
        val cache = File(folder.root, "config.preferences_pb")
        // The first run's scope ends with it, as the process would, so its DataStore lets go of the file.
        val firstRun = CoroutineScope(SupervisorJob() + Dispatchers.IO)
        // The cast throws if the first run settles in any state other than Ready.
        val first = startup(cache, firstRun).apply { start() }.settled() as StartupState.Ready
        assertEquals(false, first.fromCache)
        firstRun.cancel()
        // With the server stopped, the second start can only reach the network and fail, so its
        // config has to come from the cache.
        server.stop()
        val second = startup(cache).apply { start() }
        // Waits for a Ready state that carries a refresh failure, skipping every earlier state.
        val offline = runBlocking { withTimeout(60_000) { second.state.first { (it as? StartupState.Ready)?.refreshFailure != null } } }
        // The cached config must equal the one fetched on the first run.
        assertEquals(StartupState.Ready(first.config, fromCache = true, refreshFailure = StartupFailure.Network), offline)
    }

    @Test
    fun aMinimumAboveTheInstalledVersionGatesTheStart() {
        // The server reports a minimum of 0.2.0, which is above the installed 0.1.7.
        server.read { minSupportedVersion = "0.2.0" }
        val state = startup(File(folder.root, "config.preferences_pb")).apply { start() }.settled()
        // The gate's decision is based on the freshly fetched config, hence `fromCache = false`.
        assertEquals(StartupState.UpdateRequired(AppVersion(0, 1, 7), AppVersion(0, 2, 0), fromCache = false), state)
    }
}
