// Stands in for the site's API server (for local runs and tests): the entry class, host routing, HTTP plumbing and the storage host.
package stubs.api

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import com.sun.net.httpserver.HttpsConfigurator
import com.sun.net.httpserver.HttpsServer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import java.security.KeyStore
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

/**
 * The stand-in for the site's API server. One instance holds one in-memory [state], seeded from
 * `stubs/api/seed.json` on the class path (or [seedJson]).
 *
 * Hosts (by the Host header): `app.example` and `test.app.example` serve `/api/v1/...`, the OAuth
 * provider's page and the site's small web pages; `storage.apphost.example` (and
 * `test-storage.apphost.example`) serve `/app/android/<file>` from the state's `apkDir` and `/media/<id>` (uploads and
 * seed placeholders). Any other host (e.g. `127.0.0.1:port`) is served as the app host, with the
 * storage paths too.
 */
class ApiStandIn(apkDir: Path? = null, seedJson: String? = null) {
    val state: State = State(seedJson ?: defaultSeed(), apkDir)
    private var server: HttpServer? = null
    private val routes = Routes().apply {
        authRoutes(); contentRoutes(); commentRoutes(); participationRoutes()
        profileRoutes(); notificationRoutes(); editorRoutes(); gameAndQuizRoutes()
    }

    /** Starts on [port] (0 = any free port) of [address], over TLS when [ssl] is given; returns the bound port. */
    @Synchronized
    fun start(port: Int = 0, ssl: SSLContext? = null, address: InetAddress = InetAddress.getLoopbackAddress()): Int {
        check(server == null) { "already started" }
        val s = if (ssl != null) HttpsServer.create(InetSocketAddress(address, port), 64).also { it.httpsConfigurator = HttpsConfigurator(ssl) }
        else HttpServer.create(InetSocketAddress(address, port), 64)
        s.createContext("/") { ex -> handle(ex) }
        s.executor = Executors.newFixedThreadPool(8) { r -> Thread(r, "api-stand-in").also { it.isDaemon = true } }
        s.start()
        // The JDK server here may miss the first connection it accepts (a TLS client then waits for the server hello
        // until its timeout); one throwaway connection takes that place.
        java.net.Socket(s.address.address, s.address.port).close()
        server = s
        return s.address.port
    }

    @Synchronized
    fun stop() {
        val s = server ?: return
        server = null
        s.stop(0)
        (s.executor as? java.util.concurrent.ExecutorService)?.let { it.shutdownNow(); it.awaitTermination(2, TimeUnit.SECONDS) }
    }

    /** Runs [block] on the state under the lock that requests take. */
    fun <T> read(block: State.() -> T): T = synchronized(state) { state.block() }

    private fun handle(ex: HttpExchange) {
        try {
            val body = ex.requestBody.readBytes()
            val host = (ex.requestHeaders.getFirst("Host") ?: "").substringBefore(':').lowercase()
            val rawPath = ex.requestURI.rawPath ?: "/"
            val query = parseQuery(ex.requestURI.rawQuery)
            val reply: Reply = when {
                host.endsWith("storage.apphost.example") -> storage(rawPath, ex.requestMethod)
                rawPath.startsWith("/api/v1/") -> api(ex, host, rawPath.removePrefix("/api/v1/"), query, body)
                (rawPath.startsWith("/app/android/") || rawPath.startsWith("/media/")) && !host.endsWith("app.example") ->
                    storage(rawPath, ex.requestMethod)
                else -> synchronized(state) { web(state, ex.requestMethod, rawPath, query, originOf(host), body) }
            }
            send(ex, reply)
        } catch (t: Throwable) {
            runCatching { send(ex, errorReply(ApiError(500, "INTERNAL", t.toString()))) }
        } finally {
            ex.close()
        }
    }

    private fun api(ex: HttpExchange, host: String, path: String, query: Map<String, List<String>>, body: ByteArray): Reply {
        val segments = path.split('/').filter { it.isNotEmpty() }.map { URLDecoder.decode(it.replace("+", "%2B"), Charsets.UTF_8) }
        val call = Call(state, ex.requestMethod.uppercase(), segments, query, ex.requestHeaders.entries.associate { it.key.lowercase() to it.value.joinToString(",") }, body, originOf(host))
        return synchronized(state) {
            try {
                state.faults.take(call.method, path)?.let { throw it }
                if (segments != listOf("app-config")) state.checkVersion(call.headers["x-app-version"])
                call.resolveViewer()
                val (route, params) = routes.match(call.method, segments)
                call.params = params
                toReply(route.handler(call))
            } catch (e: ApiError) {
                errorReply(e)
            }
        }
    }

    private fun storage(rawPath: String, method: String): Reply {
        if (method != "GET" && method != "HEAD") return Reply(405, text = "method not allowed")
        if (rawPath.startsWith("/app/android/")) {
            val name = URLDecoder.decode(rawPath.removePrefix("/app/android/"), Charsets.UTF_8)
            val dir = synchronized(state) { state.apkDir } ?: return Reply(404, text = "no apk folder")
            if (name.isEmpty() || name.contains('/') || name.startsWith(".")) return Reply(404, text = "not found")
            val f = dir.resolve(name).toFile()
            if (!f.isFile) return Reply(404, text = "not found")
            return Reply(200, raw = f.readBytes(), contentType = "application/vnd.android.package-archive")
        }
        if (rawPath.startsWith("/media/")) {
            val (bytes, type) = synchronized(state) { state.mediaBytes(rawPath.removePrefix("/media/")) } ?: return Reply(404, text = "not found")
            return Reply(200, raw = bytes, contentType = type, headers = mapOf("Cache-Control" to "public, max-age=86400"))
        }
        return Reply(404, text = "not found")
    }

    private fun send(ex: HttpExchange, r: Reply) {
        val h = ex.responseHeaders
        r.headers.forEach { (k, v) -> h.set(k, v) }
        h.set("X-Request-ID", UUID.randomUUID().toString())
        val bytes: ByteArray? = when {
            r.json != null -> { h.set("Content-Type", "application/json; charset=utf-8"); r.json.toString().toByteArray() }
            r.html != null -> { h.set("Content-Type", "text/html; charset=utf-8"); r.html.toByteArray() }
            r.text != null -> { h.set("Content-Type", "text/plain; charset=utf-8"); r.text.toByteArray() }
            r.raw != null -> { h.set("Content-Type", r.contentType ?: "application/octet-stream"); r.raw }
            else -> null
        }
        if (bytes == null || bytes.isEmpty() || r.status == 204 || ex.requestMethod == "HEAD") {
            if (bytes != null && ex.requestMethod == "HEAD") h.set("Content-Length", bytes.size.toString())
            ex.sendResponseHeaders(r.status, -1)
        } else {
            ex.sendResponseHeaders(r.status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
    }

    companion object {
        fun defaultSeed(): String =
            ApiStandIn::class.java.getResourceAsStream("/stubs/api/seed.json")?.use { String(it.readBytes(), Charsets.UTF_8) }
                ?: error("stubs/api/seed.json is not on the class path")

        /** An SSLContext from a PKCS12 key store (the build makes one with keytool for the three host names). */
        fun sslContext(keystore: Path, password: String): SSLContext {
            val ks = KeyStore.getInstance("PKCS12")
            Files.newInputStream(keystore).use { ks.load(it, password.toCharArray()) }
            val kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
            kmf.init(ks, password.toCharArray())
            return SSLContext.getInstance("TLS").also { it.init(kmf.keyManagers, null, null) }
        }

        /**
         * Standalone: `ApiStandIn [--port N] [--keystore file.p12] [--password pw] [--apk-dir dir] [--seed file.json] [--http]`,
         * or system properties stubs.api.port / .keystore / .password / .apkDir / .seed. Port 443 by default
         * (8080 with --http); without a key store it serves plain HTTP.
         */
        @JvmStatic
        fun main(args: Array<String>) {
            val opts = mutableMapOf<String, String>()
            var i = 0
            while (i < args.size) {
                val a = args[i]
                if (a == "--http") { opts["http"] = "true"; i++; continue }
                require(a.startsWith("--") && i + 1 < args.size) { "usage: ApiStandIn [--port N] [--keystore file] [--password pw] [--apk-dir dir] [--seed file] [--http]" }
                opts[a.removePrefix("--")] = args[i + 1]; i += 2
            }
            fun opt(name: String, prop: String) = opts[name] ?: System.getProperty("stubs.api.$prop")
            val keystore = opt("keystore", "keystore")?.takeIf { opts["http"] == null }
            val port = opt("port", "port")?.toInt() ?: if (keystore != null) 443 else 8080
            val seed = opt("seed", "seed")?.let { File(it).readText() }
            val standIn = ApiStandIn(opt("apk-dir", "apkDir")?.let { Paths.get(it) }, seed)
            standIn.state.echoMail = true
            val ssl = keystore?.let { sslContext(Paths.get(it), opt("password", "password") ?: "changeit") }
            val bound = standIn.start(port, ssl)
            println("API stand-in listening on ${if (ssl != null) "https" else "http"} port $bound (hosts app.example, test.app.example, storage.apphost.example)")
            Runtime.getRuntime().addShutdownHook(Thread { standIn.stop() })
            Thread.currentThread().join()
        }
    }
}

/** A reply: JSON, HTML, text or raw bytes. */
class Reply(
    val status: Int = 200, val json: JsonElement? = null, val headers: Map<String, String> = emptyMap(),
    val html: String? = null, val text: String? = null, val raw: ByteArray? = null, val contentType: String? = null,
)

/** Any non-2xx answer of the API, sent as the error envelope. */
class ApiError(
    val status: Int, val code: String, message: String, val issues: List<Pair<String, String>> = emptyList(),
    val reason: String? = null, val current: JsonElement? = null, val retryAfter: Long? = null,
) : RuntimeException(message)

fun errorReply(e: ApiError): Reply = Reply(
    e.status,
    obj(
        "code" to e.code, "message" to (e.message ?: e.code),
        "issues" to if (e.issues.isEmpty()) null else e.issues.map { obj("path" to it.first, "message" to it.second) },
        "reason" to e.reason, "current" to e.current,
    ),
    headers = e.retryAfter?.let { mapOf("Retry-After" to maxOf(1L, it).toString()) } ?: emptyMap(),
)

private fun toReply(v: Any?): Reply = when (v) {
    is Reply -> v
    is JsonElement -> Reply(200, v)
    null, is Unit -> Reply(204)
    else -> Reply(200, j(v))
}

fun parseQuery(raw: String?): Map<String, List<String>> {
    if (raw.isNullOrEmpty()) return emptyMap()
    val m = LinkedHashMap<String, MutableList<String>>()
    raw.split('&').filter { it.isNotEmpty() }.forEach { kv ->
        val k = URLDecoder.decode(kv.substringBefore('='), Charsets.UTF_8)
        val v = URLDecoder.decode(kv.substringAfter('=', ""), Charsets.UTF_8)
        m.getOrPut(k) { mutableListOf() }.add(v)
    }
    return m
}

fun originOf(host: String): String = if (host == "test.app.example") "https://test.app.example" else "https://app.example"

fun storageOrigin(origin: String): String =
    if (origin.contains("test.app.example")) "https://test-storage.apphost.example" else "https://storage.apphost.example"

fun sha256Hex(bytes: ByteArray): String = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

/** One API request: method, path segments, query, headers, body, and the viewer resolved from the bearer token. */
class Call(
    val st: State, val method: String, val segments: List<String>, val query: Map<String, List<String>>,
    val headers: Map<String, String>, val body: ByteArray, val origin: String,
) {
    var params: Map<String, String> = emptyMap()
    var viewer: User? = null
    var session: Session? = null

    fun p(name: String): String = params.getValue(name)
    fun q(name: String): String? = query[name]?.lastOrNull()?.takeIf { it.isNotEmpty() }
    fun qAll(name: String): List<String> = query[name].orEmpty().flatMap { it.split(',') }.filter { it.isNotBlank() }
    fun header(name: String): String? = headers[name.lowercase()]

    val json: JsonObject by lazy {
        val text = body.toString(Charsets.UTF_8)
        val el = runCatching { kotlinx.serialization.json.Json.parseToJsonElement(text.ifBlank { "{}" }) }.getOrNull()
        el as? JsonObject ?: throw ApiError(400, "BAD_REQUEST", "The body is not a JSON object")
    }

    fun resolveViewer() {
        val auth = header("authorization") ?: return
        val token = auth.removePrefix("Bearer ").trim()
        val s = st.sessionByToken(token) ?: throw ApiError(401, "UNAUTHORIZED", "The session has ended")
        s.updatedAt = st.now()
        session = s
        viewer = st.users.getValue(s.userId)
    }

    fun user(): User = viewer ?: throw ApiError(401, "UNAUTHORIZED", "Sign in first")
    fun siteUrl(path: String) = origin + path
}

class Route(val method: String, val pattern: List<String>, val handler: Call.() -> Any?) {
    val literals = pattern.count { !it.startsWith("{") }
}

class Routes {
    private val all = mutableListOf<Route>()
    private fun add(m: String, p: String, h: Call.() -> Any?) { all += Route(m, p.split('/'), h) }
    fun get(p: String, h: Call.() -> Any?) = add("GET", p, h)
    fun post(p: String, h: Call.() -> Any?) = add("POST", p, h)
    fun put(p: String, h: Call.() -> Any?) = add("PUT", p, h)
    fun patch(p: String, h: Call.() -> Any?) = add("PATCH", p, h)
    fun delete(p: String, h: Call.() -> Any?) = add("DELETE", p, h)

    fun match(method: String, segments: List<String>): Pair<Route, Map<String, String>> {
        val hits = all.mapNotNull { r ->
            if (r.pattern.size != segments.size) return@mapNotNull null
            val params = HashMap<String, String>()
            for (i in segments.indices) {
                val p = r.pattern[i]
                if (p.startsWith("{")) {
                    if (segments[i].isBlank()) return@mapNotNull null
                    params[p.trim('{', '}')] = segments[i]
                } else if (p != segments[i]) return@mapNotNull null
            }
            r to params
        }
        if (hits.isEmpty()) throw ApiError(404, "NOT_FOUND", "No such endpoint")
        val best = hits.maxOf { it.first.literals }
        val top = hits.filter { it.first.literals == best }
        return top.firstOrNull { it.first.method == method }
            ?: hits.filter { it.first.method == method }.maxByOrNull { it.first.literals }
            ?: throw ApiError(405, "METHOD_NOT_ALLOWED", "Method $method is not allowed here")
    }
}

/** Failures a run can ask for: the next matching request answers with [error] instead. */
class Faults {
    private class Fault(val method: String?, val pathPrefix: String, var times: Int, val error: ApiError)
    private val queue = mutableListOf<Fault>()

    /** The next [times] requests whose method matches ([method] null = any) and whose path (after /api/v1/) starts with [pathPrefix] fail. */
    fun failNext(method: String?, pathPrefix: String, status: Int, code: String, retryAfter: Long? = null, times: Int = 1) {
        queue += Fault(method, pathPrefix, times, ApiError(status, code, "Injected failure", retryAfter = retryAfter))
    }

    fun clear() = queue.clear()

    internal fun take(method: String, path: String): ApiError? {
        val f = queue.firstOrNull { (it.method == null || it.method == method) && path.startsWith(it.pathPrefix) } ?: return null
        if (--f.times <= 0) queue.remove(f)
        return f.error
    }
}

fun validation(vararg issues: Pair<String, String>): ApiError =
    ApiError(422, "VALIDATION_FAILED", issues.joinToString("; ") { it.second }, issues.toList())

fun notFound(what: String = "Not found"): ApiError = ApiError(404, "NOT_FOUND", what)
fun forbidden(what: String = "Forbidden"): ApiError = ApiError(403, "FORBIDDEN", what)

/** `{items, nextCursor}` over [all] with an offset cursor; `limit` from the query (1..100) or [size]. */
fun <T> Call.page(all: List<T>, size: Int = 20, vararg extra: Pair<String, Any?>, render: (T) -> Any?): JsonObject {
    val limit = (q("limit")?.toIntOrNull() ?: size).coerceIn(1, 100)
    val from = q("cursor")?.let { decodeCursor(it) } ?: 0
    val slice = all.drop(from).take(limit)
    val next = if (from + limit < all.size) encodeCursor(from + limit) else null
    return obj("items" to slice.map(render), "nextCursor" to next, *extra)
}

fun encodeCursor(offset: Int): String = java.util.Base64.getUrlEncoder().withoutPadding().encodeToString("o:$offset".toByteArray())
fun decodeCursor(c: String): Int =
    runCatching { String(java.util.Base64.getUrlDecoder().decode(c)) }.getOrNull()
        ?.takeIf { it.startsWith("o:") }?.removePrefix("o:")?.toIntOrNull()?.takeIf { it >= 0 }
        ?: throw ApiError(400, "CURSOR_EXPIRED", "The cursor is no longer valid")

/** Reads a JSON string field that must be present and non-blank, or fails with a validation issue at body.<name>. */
fun JsonObject.need(name: String, prefix: String = "body."): String =
    str(name)?.takeIf { it.isNotBlank() } ?: throw validation("$prefix$name" to "Заполните поле")

fun JsonElement?.isNullish() = this == null || this is JsonNull
