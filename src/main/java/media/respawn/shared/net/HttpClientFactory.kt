package media.respawn.shared.net

import io.ktor.client.HttpClient
import io.ktor.client.HttpClientConfig
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.HttpTimeout
import io.ktor.client.plugins.api.ClientPlugin
import io.ktor.client.plugins.api.createClientPlugin
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.plugins.defaultRequest
import io.ktor.http.HttpHeaders
import io.ktor.http.Url
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json
import media.respawn.shared.api.apiSerializersModule

/** The app-wide JSON configuration. */
public val apiJson: Json = Json {
    ignoreUnknownKeys = true
    exceptionsWithDebugInfo = false
    serializersModule = apiSerializersModule
}

/**
 * Builds the API [HttpClient]: every request goes through the same headers, timeouts, and
 * ContentNegotiation. `Authorization` is added from [tokenStore] per request.
 *
 * Redirects are not followed; an unexpected redirect surfaces as a plain 3xx response.
 */
public fun createApiHttpClient(
    environment: ApiEnvironment,
    identity: ClientIdentity,
    installIdProvider: InstallIdProvider,
    tokenStore: SessionTokenStore,
    timeouts: ApiTimeouts,
    engine: HttpClientEngine,
): HttpClient {
    // Parsed once per client. Port comparison fills in the scheme's default, so an explicit 443 on
    // https matches an omitted port, and host case is ignored.
    val apiRoot = Url(environment.apiRoot)
    val appHeaders = createClientPlugin("RespawnClientHeaders") {
        onRequest { request, _ ->
            // Identity and the session token are only attached to requests for this API, so they never
            // reach a third-party host.
            if (!request.url.build().hasSameOrigin(apiRoot)) return@onRequest
            request.headers.append("X-App-Version", identity.appVersion)
            request.headers.append("X-Platform", identity.platform.id)
            request.headers.append("X-Channel", identity.channel.id)
            // The first request may wait here while the id is loaded or generated and persisted; a
            // malformed id throws and fails the request.
            request.headers.append("X-Install-Id", installIdProvider.get())
            // Replace the client's default User-Agent rather than adding a second value.
            request.headers[HttpHeaders.UserAgent] = identity.userAgent
            // The token is read on every request, so a refreshed or cleared token applies without
            // rebuilding the client. A null token sends no Authorization header.
            tokenStore.token()?.let { request.headers.append(HttpHeaders.Authorization, "Bearer $it") }
        }
    }
    return HttpClient(engine) { clientConfig(environment, timeouts, appHeaders) }
}

private fun HttpClientConfig<*>.clientConfig(environment: ApiEnvironment, timeouts: ApiTimeouts, appHeaders: ClientPlugin<Unit>) {
    // Let every status through to the caller's typed decode.
    expectSuccess = false
    // Without this, a 3xx would be followed automatically instead of reaching the caller as a
    // response.
    followRedirects = false
    // Relative request paths resolve against the API root, which is what lets them pass the
    // same-origin check and receive the headers.
    defaultRequest { url(environment.apiRoot) }
    install(HttpTimeout) {
        connectTimeoutMillis = timeouts.connectMillis
        socketTimeoutMillis = timeouts.socketMillis
        requestTimeoutMillis = timeouts.requestMillis
    }
    install(ContentNegotiation) { json(apiJson) }
    install(appHeaders)
}

/** True when this URL targets the same scheme/host/port as [other], the precondition for
 *  trusting it with our identity and token. */
private fun Url.hasSameOrigin(other: Url): Boolean =
    protocol.name == other.protocol.name &&
        host.equals(other.host, ignoreCase = true) &&
        port == other.port
