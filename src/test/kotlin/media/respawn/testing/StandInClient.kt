/*
 * Starts an ApiStandIn on a free loopback port and builds the app's ApiClient for the production
 * environment, with an OkHttp interceptor that rewrites every request to plain HTTP on the
 * loopback host and that port, keeping its path and query. With signedInAs, a session for that
 * seeded user is created in the server state and its token is handed to the client on each call.
 * close shuts the client before stopping the server.
 */
package media.respawn.testing

import io.ktor.client.engine.okhttp.OkHttp
import kotlinx.coroutines.Dispatchers
import media.respawn.shared.DistributionChannel
import media.respawn.shared.net.ApiClient
import media.respawn.shared.net.ApiEnvironment
import media.respawn.shared.net.ApiTimeouts
import media.respawn.shared.net.ClientIdentity
import media.respawn.shared.net.ClientPlatform
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.net.InstallId
import media.respawn.shared.net.InstallIdProvider
import media.respawn.shared.net.InstallIdStore
import okhttp3.Interceptor
import stubs.api.ApiStandIn
import java.io.Closeable

/**
 * The API stand-in on a free port, and the app's own [ApiClient] reaching it by plain HTTP; with
 * [signedInAs] (a seeded user's id) the client calls with a session of that user.
 */
internal class StandInClient(signedInAs: String? = null) : Closeable {
    val server = ApiStandIn()
    private val port = server.start(0, null)
    /**
     * getValue throws NoSuchElementException when the id is not a seeded user, so construction
     * fails.
     */
    private val token = signedInAs?.let { server.state.newSession(server.state.users.getValue(it), null).token }
    val violations = ContractViolations { _, _, _, _ -> }

    val client: ApiClient = ApiClient.create(
        ApiEnvironment.PRODUCTION,
        ClientIdentity("0.1.7", ClientPlatform.ANDROID, DistributionChannel.SITE, "Test"),
        InstallIdProvider(object : InstallIdStore {
            // A fixed install id of exactly InstallId.LENGTH characters; write discards whatever
            // it is given.
            override suspend fun read() = "a".repeat(InstallId.LENGTH)
            override suspend fun write(id: String) = Unit
        }),
        { token },
        { },
        { },
        violations,
        ApiTimeouts(),
        OkHttp.create {
            addInterceptor(
                Interceptor { chain ->
                    val url = chain.request().url.newBuilder().scheme("http").host("127.0.0.1").port(port).build()
                    chain.proceed(chain.request().newBuilder().url(url).build())
                },
            )
        },
        Dispatchers.IO,
    )

    override fun close() {
        client.close()
        server.stop()
    }
}
