package media.respawn.shared.net

import com.sun.net.httpserver.HttpServer
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp
import java.net.InetSocketAddress
import okhttp3.Interceptor

/**
 * Test helper: a loopback HTTP server that answers every request with one fixed reply, and an
 * OkHttp engine that sends the API origin's requests to it (path and headers unchanged).
 */
class FixedReplyServer(
    private val status: Int,
    private val body: String,
    private val headers: Map<String, String> = emptyMap(),
) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            headers.forEach { (name, value) -> exchange.responseHeaders.add(name, value) }
            exchange.responseHeaders.add("Content-Type", "application/json")
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, if (bytes.isEmpty()) -1 else bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    fun engine(): HttpClientEngine = OkHttp.create {
        addInterceptor(
            Interceptor { chain ->
                val url = chain.request().url.newBuilder().scheme("http").host("127.0.0.1").port(server.address.port).build()
                chain.proceed(chain.request().newBuilder().url(url).build())
            },
        )
    }

    override fun close() = server.stop(0)
}
