// Stands in for the site's API server (for local runs and tests): its in-memory state, the seed loader and JSON helpers.
package stubs.api

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.nio.file.Files
import java.nio.file.Path
import java.security.SecureRandom
import java.time.Duration
import java.time.Instant
import java.time.temporal.ChronoUnit
import java.util.Base64
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec
import javax.imageio.ImageIO

// ---- JSON helpers -------------------------------------------------------------------------------

/** Any Kotlin value as JSON: null, strings, numbers, booleans, Instants (ISO-8601), maps, lists, JSON. */
fun j(v: Any?): JsonElement = when (v) {
    null -> JsonNull
    is JsonElement -> v
    is String -> JsonPrimitive(v)
    is Number -> JsonPrimitive(v)
    is Boolean -> JsonPrimitive(v)
    is Instant -> JsonPrimitive(v.toString())
    is Map<*, *> -> JsonObject(LinkedHashMap<String, JsonElement>().also { m -> v.forEach { (k, x) -> m[k.toString()] = j(x) } })
    is Iterable<*> -> JsonArray(v.map(::j))
    is Array<*> -> JsonArray(v.map(::j))
    else -> error("not JSON: ${v::class}")
}

fun obj(vararg p: Pair<String, Any?>): JsonObject = JsonObject(LinkedHashMap<String, JsonElement>().also { m -> p.forEach { m[it.first] = j(it.second) } })
fun JsonObject.with(vararg p: Pair<String, Any?>): JsonObject = JsonObject(LinkedHashMap(this).also { m -> p.forEach { m[it.first] = j(it.second) } })
fun JsonObject.str(k: String): String? = (this[k] as? JsonPrimitive)?.takeIf { it.isString }?.contentOrNull
fun JsonObject.int(k: String): Int? = (this[k] as? JsonPrimitive)?.intOrNull
fun JsonObject.bool(k: String): Boolean? = (this[k] as? JsonPrimitive)?.booleanOrNull
fun JsonObject.o(k: String): JsonObject? = this[k] as? JsonObject
fun JsonObject.arr(k: String): List<JsonElement> = (this[k] as? JsonArray).orEmpty()
fun JsonObject.objs(k: String): List<JsonObject> = arr(k).filterIsInstance<JsonObject>()
fun JsonObject.strs(k: String): List<String> = arr(k).mapNotNull { (it as? JsonPrimitive)?.contentOrNull }
fun JsonObject.time(k: String): Instant? = str(k)?.let(::seedTime)

/** An ISO instant, or a time relative to now as the seed writes it: "-3d", "-5h", "+20d". */
fun seedTime(s: String): Instant {
    val m = Regex("^([+-]\\d+)([dhm])$").matchEntire(s) ?: return Instant.parse(s)
    val n = m.groupValues[1].toLong()
    val unit = when (m.groupValues[2]) { "d" -> ChronoUnit.DAYS; "h" -> ChronoUnit.HOURS; else -> ChronoUnit.MINUTES }
    return Instant.now().truncatedTo(ChronoUnit.SECONDS).plus(n, unit)
}

// ---- entities -----------------------------------------------------------------------------------

class User(val id: String, var email: String, var username: String, var name: String?) {
    var passwordHash: String? = null
    var role = "user"
    var emailVerified = false
    var bio: String? = null
    var jobTitle: String? = null
    var roleBadge: String? = null
    var avatar: String? = null
    var registeredAt: Instant = Instant.EPOCH
    var banned = false
    var deleted = false
    var yandexId: String? = null
    var deletionMode: String? = null
    var ugcAcceptedVersion: String? = null
    var ugcAcceptedAt: Instant? = null
    var telegram: String? = null
    val prefs = LinkedHashMap<String, Boolean>()
    val blocks = LinkedHashMap<String, Instant>()
    val subscriptions = LinkedHashMap<String, Instant>()
    val bookmarks = LinkedHashMap<String, Bookmark>()
    var bookmarkRevision = 0
    var bookmarkEpoch = randomToken(6)
    val testResults = HashMap<String, JsonObject>()
    val path get() = "/profile/$username"
}

class Bookmark(val postId: String, var revision: Int, var bookmarkedAt: Instant?, var updatedAt: Instant, var deleted: Boolean = false)

class Session(val id: String, val token: String, val userId: String, val createdAt: Instant, val expiresAt: Instant, val userAgent: String?, val pushTag: String) {
    var updatedAt: Instant = createdAt
    var revoked = false
    var pushDevice: JsonObject? = null
}

class Media(val id: String, val contentType: String, val bytes: ByteArray?, val width: Int?, val height: Int?, val alt: String?, val color: String? = null) {
    var video: JsonObject? = null
}

class Category(val id: String, val slug: String, val name: String, val description: String?, val icon: String?, val color: String?, val seoTitle: String?, val seoDescription: String?)
class Tag(val id: String, val slug: String, val name: String, val kind: String, val description: String?)

class Poll(val id: String, var question: String, val multipleChoice: Boolean) {
    var closed = false
    var revision = 1
    var options = mutableListOf<PollOption>()
    val votes = LinkedHashMap<String, List<String>>()
}

class PollOption(val id: String, var key: String, var name: String, var imageMediaId: String?)

/** Post fields and body as the editor writes them: PostFields and BlocksDocument(Input) JSON. */
class PostContent(val fields: JsonObject, val body: JsonObject)

class Version(val id: String, val createdAt: Instant, val createdBy: String?, val content: Any)

class Post(val id: String, var slug: String, val authorId: String, val createdAt: Instant, var content: PostContent) {
    var status = "draft"
    var rejectionReason: String? = null
    var revision = 1
    var draft: PostContent? = null
    var updatedAt: Instant = createdAt
    var publishedAt: Instant? = null
    var contentUpdatedAt: Instant? = null
    var scheduledAt: Instant? = null
    var deleted = false
    var featured = false
    var communityAuthored = false
    var autopost = true
    var profilePinnedAt: Instant? = null
    var views = 0
    var excerpt: String? = null
    var advertising: JsonObject? = null
    var poll: Poll? = null
    val votes = LinkedHashMap<String, String>()
    val reactions = LinkedHashMap<String, String>()
    val versions = mutableListOf<Version>()
    val presence = LinkedHashMap<String, Presence>()
    val live get() = status == "published" && !deleted
    val fields get() = content.fields
    val title get() = fields.str("title") ?: ""
    val categoryId get() = fields.str("categoryId")
    val tagIds get() = fields.strs("tagIds")
    val gameIds get() = fields.strs("gameIds")
}

class Presence(val instanceId: String, val userId: String, val since: Instant, var seenAt: Instant)

/** A test (quiz or personality): TestFields, results and questions in the editor's JSON form. */
class TestContent(val fields: JsonObject, val results: List<JsonObject>, val questions: List<JsonObject>)

class QuizTest(val id: String, var slug: String, val authorId: String, val createdAt: Instant, var content: TestContent) {
    var status = "draft"
    var rejectionReason: String? = null
    var revision = 1
    var updatedAt: Instant = createdAt
    var publishedAt: Instant? = null
    var deleted = false
    var autopost = true
    var views = 0
    val votes = LinkedHashMap<String, String>()
    val reactions = LinkedHashMap<String, String>()
    val versions = mutableListOf<Version>()
    val live get() = status == "published" && !deleted
    val title get() = content.fields.str("title") ?: ""
    val type get() = content.fields.str("type") ?: "quiz"
    val categoryId get() = content.fields.str("categoryId")
}

class Comment(val id: String, val targetKind: String, val targetId: String, val parentId: String?, val authorId: String, var content: String, val createdAt: Instant) {
    var attachment: JsonObject? = null
    var editedAt: Instant? = null
    var revision = 1
    var deleted = false
    val votes = LinkedHashMap<String, String>()
    val reactions = LinkedHashMap<String, String>()
}

class Notice(val id: String, val userId: String, val type: String, val createdAt: Instant, val target: JsonObject, val title: String?, val snippet: String?) {
    var readAt: Instant? = null
    val actors = mutableListOf<String>()
    val reactions = mutableListOf<String>()
}

/** A mail the site would send: [link] is the one link in it (verification, reset), [code] a deletion code. */
data class Mail(val to: String, val subject: String, val text: String, val link: String?, val code: String? = null, val at: Instant)

class OAuthFlow(val id: String, val purpose: String, val challenge: String, val state: String, val userId: String?, val origin: String, val at: Instant) {
    var code: String? = null
    var subject: String? = null
    var email: String? = null
    var name: String? = null
    var used = false
}

// ---- the state ----------------------------------------------------------------------------------

class State(seedJson: String, /** The APK storage host's folder; the newest APK in it is the latest release. */ var apkDir: Path?) {
    val seed: JsonObject = Json.parseToJsonElement(seedJson) as JsonObject
    val config: JsonObject = seed.o("config") ?: obj()
    val users = LinkedHashMap<String, User>()
    val sessions = LinkedHashMap<String, Session>()
    val media = LinkedHashMap<String, Media>()
    val categories = LinkedHashMap<String, Category>()
    val tags = LinkedHashMap<String, Tag>()
    val facets = LinkedHashMap<String, MutableList<JsonObject>>()
    val games = LinkedHashMap<String, JsonObject>()
    val posts = LinkedHashMap<String, Post>()
    val tests = LinkedHashMap<String, QuizTest>()
    val comments = LinkedHashMap<String, Comment>()
    val gifs = mutableListOf<JsonObject>()
    val polls = LinkedHashMap<String, Poll>()
    val notices = mutableListOf<Notice>()
    val reports = mutableListOf<JsonObject>()
    val engagement = mutableListOf<JsonObject>()
    val uploads = HashMap<String, String>() // media id -> uploader's user id

    /** Mails the site would send, oldest first. */
    val outbox = mutableListOf<Mail>()

    /** Push messages the site would send (the v2 data map), with the token(s) they would go to. */
    val pushes = mutableListOf<Pair<List<String>, Map<String, String>>>()
    val faults = Faults()
    var echoMail = false

    /** Shifts the stand-in's clock (e.g. to expire tokens). */
    var clockOffset: Duration = Duration.ZERO
    var minSupportedVersion: String? = config.str("minSupportedVersion")
    var ugcRulesVersion: String = config.str("ugcRulesVersion") ?: "1"
    var mailCooldownSeconds = 30L
    /** An explicit latest release (AppRelease JSON); when null it is read from the newest APK in the APK folder. */
    var latestRelease: JsonObject? = null

    val tokens = HashMap<String, Triple<String, String, Instant>>() // token -> (kind, userId, expires)
    val usedTokens = HashMap<String, String>() // used verification token -> userId
    val oauthFlows = LinkedHashMap<String, OAuthFlow>()
    val reauthGrants = HashMap<String, Pair<String, Instant>>()
    val deletionCodes = HashMap<String, Triple<String, Instant, Int>>() // userId -> (code, expires, attempts)
    val idempotency = HashMap<String, Pair<String, Any>>() // "user:op:key" -> (request hash, result id/receipt)
    val telegramLinks = HashMap<String, String>() // token -> userId
    val viewsSeen = HashMap<String, Instant>()
    val mailSentAt = HashMap<String, Instant>()
    val signInFailures = HashMap<String, MutableList<Instant>>()
    private var seq = 1000

    fun now(): Instant = Instant.now().plus(clockOffset).truncatedTo(ChronoUnit.MILLIS)
    fun newId(prefix: String) = "$prefix${++seq}"

    /** A five-character id (letters and digits) that post and test paths start with. */
    fun shortId(): String {
        while (true) {
            val id = (1..5).map { "abcdefghijklmnopqrstuvwxyz0123456789"[rnd.nextInt(36)] }.joinToString("")
            if (id !in posts && id !in tests) return id
        }
    }

    init { load() }

    private fun load() {
        val t0 = Instant.parse(config.str("seededAt") ?: "2025-01-01T00:00:00Z")
        seed.objs("media").forEach { m ->
            // A media with a video serves stubs/api/sample.mp4 (2 s, 128×72, H.264 and silent AAC, made with: ffmpeg -f lavfi
            // -i color=c=0x553344:s=128x72:r=10:d=2 -f lavfi -i anullsrc=r=8000:cl=mono -t 2 -c:v libx264 -preset veryslow
            // -crf 51 -pix_fmt yuv420p -c:a aac -b:a 8k -movflags +faststart sample.mp4); its poster is drawn as any seed picture.
            val video = m.o("video")
            val bytes = video?.let { State::class.java.getResourceAsStream("/stubs/api/sample.mp4")!!.use { it.readBytes() } }
            media[m.str("id")!!] = Media(m.str("id")!!, if (video != null) "video/mp4" else "image/png", bytes, m.int("width") ?: 1200, m.int("height") ?: 675, m.str("alt"), m.str("color") ?: "#607080")
                .also { it.video = video }
        }
        seed.objs("users").forEach { u ->
            val user = User(u.str("id")!!, u.str("email")!!, u.str("username")!!, u.str("name"))
            user.passwordHash = u.str("password")?.let(::hashPassword)
            user.role = u.str("role") ?: "user"
            user.emailVerified = u.bool("emailVerified") ?: true
            user.bio = u.str("bio"); user.jobTitle = u.str("jobTitle"); user.roleBadge = u.str("roleBadge")
            user.avatar = u.str("avatar"); user.yandexId = u.str("yandexId"); user.deletionMode = u.str("deletionMode")
            user.registeredAt = u.time("registeredAt") ?: t0
            user.banned = u.bool("banned") ?: false
            if (u.bool("rulesAccepted") != false) { user.ugcAcceptedVersion = ugcRulesVersion; user.ugcAcceptedAt = user.registeredAt }
            users[user.id] = user
        }
        seed.objs("categories").forEach { c ->
            categories[c.str("id")!!] = Category(c.str("id")!!, c.str("slug")!!, c.str("name")!!, c.str("description"), c.str("icon"), c.str("color"), c.str("seoTitle"), c.str("seoDescription"))
        }
        seed.objs("tags").forEach { t -> tags[t.str("id")!!] = Tag(t.str("id")!!, t.str("slug")!!, t.str("name")!!, t.str("kind") ?: "topic", t.str("description")) }
        seed.o("facets")?.forEach { (kind, list) -> facets[kind] = (list as JsonArray).map { it as JsonObject }.toMutableList() }
        seed.objs("games").forEach { g ->
            val date = g.str("releaseDate")?.let { d -> if (d.startsWith("+") || d.startsWith("-")) seedTime(d).toString().take(10) else d }
            games[g.str("id")!!] = g.with("releaseDate" to date)
        }
        seed.objs("gifs").forEach { g ->
            val id = g.str("id")!!
            media["gif-$id"] = Media("gif-$id", "image/gif", null, g.int("width") ?: 240, g.int("height") ?: 240, g.str("alt"), g.str("color") ?: "#c08040")
            gifs += g
        }
        seed.objs("posts").forEach { p ->
            val fields = obj(
                "title" to p.str("title"), "kicker" to p.str("kicker"), "coverMediaId" to p.str("coverMediaId"),
                "categoryId" to p.str("categoryId"), "tagIds" to p.strs("tagIds"), "gameIds" to p.strs("gameIds"),
                "seoTitle" to p.str("seoTitle"), "seoDescription" to p.str("seoDescription"), "seoKeywords" to null, "sourceUrl" to p.str("sourceUrl"),
            )
            val post = Post(p.str("id")!!, p.str("slug")!!, p.str("authorId")!!, p.time("publishedAt") ?: t0, PostContent(fields, p.o("body")!!))
            post.status = p.str("status") ?: "published"
            post.publishedAt = if (post.status == "published") post.createdAt else null
            post.updatedAt = post.createdAt
            post.views = p.int("views") ?: 0
            post.featured = p.bool("featured") ?: false
            post.communityAuthored = p.bool("communityAuthored") ?: false
            post.excerpt = p.str("excerpt")
            post.advertising = p.o("advertising")
            p.o("votes")?.forEach { (u, v) -> post.votes[u] = (v as JsonPrimitive).content }
            p.o("reactions")?.forEach { (u, v) -> post.reactions[u] = (v as JsonPrimitive).content }
            p.o("poll")?.let { pj ->
                val poll = Poll(pj.str("id")!!, pj.str("question")!!, pj.bool("multipleChoice") ?: false)
                pj.objs("options").forEach { poll.options += PollOption(it.str("id")!!, it.str("key") ?: it.str("id")!!, it.str("name")!!, it.str("imageMediaId")) }
                pj.o("votes")?.forEach { (u, v) -> poll.votes[u] = (v as JsonArray).map { (it as JsonPrimitive).content } }
                post.poll = poll; polls[poll.id] = poll
            }
            post.versions += Version(newId("v"), post.createdAt, post.authorId, post.content)
            posts[post.id] = post
        }
        seed.objs("tests").forEach { t ->
            val test = QuizTest(t.str("id")!!, t.str("slug")!!, t.str("authorId")!!, t.time("publishedAt") ?: t0,
                TestContent(t.o("fields")!!, t.objs("results"), t.objs("questions")))
            test.status = t.str("status") ?: "published"
            test.publishedAt = if (test.status == "published") test.createdAt else null
            test.views = t.int("views") ?: 0
            test.versions += Version(newId("v"), test.createdAt, test.authorId, test.content)
            tests[test.id] = test
        }
        seed.objs("comments").forEach { c ->
            val target = c.o("target")!!
            val cm = Comment(c.str("id")!!, target.str("kind")!!, target.str("id")!!, c.str("parentId"), c.str("authorId")!!, c.str("content") ?: "", c.time("createdAt") ?: t0)
            c.o("votes")?.forEach { (u, v) -> cm.votes[u] = (v as JsonPrimitive).content }
            comments[cm.id] = cm
        }
    }

    // ---- accounts and sessions ----

    fun userByEmail(email: String) = users.values.firstOrNull { !it.deleted && it.email.equals(email.trim(), ignoreCase = true) }
    fun userByRef(ref: String) = users[ref]?.takeIf { !it.deleted } ?: users.values.firstOrNull { !it.deleted && it.username.equals(ref, ignoreCase = true) }

    fun sessionByToken(token: String): Session? =
        sessions.values.firstOrNull { it.token == token && !it.revoked && it.expiresAt.isAfter(now()) && users[it.userId]?.deleted == false }

    fun newSession(user: User, userAgent: String?): Session {
        val t = now()
        val s = Session(newId("s"), randomToken(32), user.id, t, t.plus(Duration.ofDays(30)), userAgent, randomToken(12))
        sessions[s.id] = s
        return s
    }

    fun issueToken(kind: String, userId: String, ttl: Duration): String {
        val token = randomToken(24)
        tokens[token] = Triple(kind, userId, now().plus(ttl))
        return token
    }

    /** The user of a live [kind] token, consuming it; null when unknown, used or expired. */
    fun takeToken(kind: String, token: String): String? {
        val (k, userId, exp) = tokens[token] ?: return null
        if (k != kind) return null
        tokens.remove(token)
        return userId.takeIf { exp.isAfter(now()) }
    }

    fun mail(to: String, subject: String, text: String, link: String?, code: String? = null) {
        val m = Mail(to, subject, text, link, code, now())
        outbox += m
        if (echoMail) println("[mail to $to] $subject: ${link ?: code ?: text}")
    }

    fun lastMailTo(email: String): Mail? = outbox.lastOrNull { it.to.equals(email, ignoreCase = true) }

    fun checkVersion(header: String?) {
        val min = minSupportedVersion ?: return
        val v = header?.substringBefore('-')?.substringBefore('+') ?: return
        if (compareVersions(v, min) < 0) throw ApiError(426, "VERSION_UNSUPPORTED", "This version of the app is no longer supported")
    }

    // ---- media ----

    fun addMedia(contentType: String, bytes: ByteArray, alt: String? = null): Media {
        val img = if (contentType.startsWith("image/")) runCatching { ImageIO.read(bytes.inputStream()) }.getOrNull() else null
        val m = Media(newId("m"), contentType, bytes, img?.width, img?.height, alt)
        media[m.id] = m
        return m
    }

    /** Bytes and type of `/media/<id>` (or `<id>/poster.png`); seed media are drawn as plain coloured pictures. */
    fun mediaBytes(name: String): Pair<ByteArray, String>? {
        val poster = name.endsWith("/poster.png")
        val m = media[name.removeSuffix("/poster.png").substringBefore('.')] ?: return null
        if (m.bytes != null && !poster) return m.bytes to m.contentType
        val w = (m.width ?: 640).coerceIn(1, 2000); val h = (m.height ?: 360).coerceIn(1, 2000)
        val img = BufferedImage(w, h, BufferedImage.TYPE_INT_RGB)
        val g = img.createGraphics()
        g.color = runCatching { Color.decode(m.color ?: "#607080") }.getOrDefault(Color.GRAY)
        g.fillRect(0, 0, w, h)
        g.color = Color(255, 255, 255, 90)
        g.fillOval(w / 4, h / 4, w / 2, h / 2)
        g.dispose()
        val fmt = if (m.contentType == "image/gif" && !poster) "gif" else "png"
        val out = ByteArrayOutputStream()
        ImageIO.write(img, fmt, out)
        return out.toByteArray() to "image/$fmt"
    }

    /** ResolvedMedia JSON for a media id, with absolute URLs on the storage host. */
    fun resolvedMedia(id: String?, origin: String, alt: String? = null): JsonObject? {
        val m = media[id ?: return null] ?: return null
        val base = "${storageOrigin(origin)}/media/${m.id}"
        val isVideo = m.video != null
        val url = if (isVideo) "$base/poster.png" else base
        val widths = listOf(320, 640, 1280).filter { w -> m.width == null || w < m.width }
        return obj(
            "url" to url, "width" to m.width, "height" to m.height, "alt" to (alt ?: m.alt),
            "variants" to widths.map { obj("width" to it, "url" to "$url?w=$it") },
            "video" to m.video,
        )
    }

    // ---- notifications ----

    /** Records a notification for [userId] caused by [actorId] (never for oneself, nor from a blocked user), and the push it would send. */
    fun notify(userId: String, actorId: String?, type: String, target: JsonObject, title: String?, snippet: String?, reaction: String? = null) {
        val user = users[userId] ?: return
        if (actorId == userId || user.deleted || (actorId != null && actorId in user.blocks)) return
        val coalesce = if (type == "like") notices.firstOrNull { it.userId == userId && it.type == "like" && it.readAt == null && it.target == target } else null
        val n = coalesce ?: Notice(newId("n"), userId, type, now(), target, title, snippet).also { notices += it }
        if (actorId != null && actorId !in n.actors) n.actors.add(0, actorId)
        if (reaction != null && reaction !in n.reactions) n.reactions += reaction
        if (coalesce != null) return
        if (user.prefs["$type/push"] == false) return
        sessions.values.filter { it.userId == userId && !it.revoked && it.pushDevice != null }.forEach { s ->
            val tokens = s.pushDevice!!.objs("tokens").mapNotNull { it.str("token") }
            pushes += tokens to mapOf(
                "v" to "2", "notificationId" to n.id, "type" to type,
                "title" to (title ?: "Уведомление").take(60), "body" to (snippet ?: "").take(140),
                "targetKind" to target.str("kind")!!, "targetRef" to target.str("ref")!!, "targetPath" to target.str("path")!!,
                "pushTag" to s.pushTag,
            )
        }
    }

    // ---- site release ----

    fun release(origin: String): JsonObject? {
        latestRelease?.let { return it }
        val dir = apkDir ?: return null
        val pattern = Regex("""^.*-(\d+\.\d+\.\d+[^-]*)-(\d+)\.apk$""")
        val best = Files.list(dir).use { s -> s.toList() }.mapNotNull { p ->
            val m = pattern.matchEntire(p.fileName.toString()) ?: return@mapNotNull null
            Triple(p, m.groupValues[1], m.groupValues[2].toInt())
        }.maxByOrNull { it.third } ?: return null
        val bytes = Files.readAllBytes(best.first)
        return obj(
            "versionCode" to best.third, "versionName" to best.second,
            "url" to "${storageOrigin(origin)}/app/android/${best.first.fileName}",
            "sha256" to sha256Hex(bytes), "size" to bytes.size, "minSdk" to (config.int("minSdk") ?: 26),
            "publishedAt" to Files.getLastModifiedTime(best.first).toInstant().truncatedTo(ChronoUnit.SECONDS),
        )
    }
}

// ---- small utilities ----------------------------------------------------------------------------

private val rnd = SecureRandom()

fun randomToken(bytes: Int): String = ByteArray(bytes).also(rnd::nextBytes).let { Base64.getUrlEncoder().withoutPadding().encodeToString(it) }

fun hashPassword(password: String): String {
    val salt = ByteArray(16).also(rnd::nextBytes)
    return "pbkdf2$" + Base64.getEncoder().encodeToString(salt) + "$" + Base64.getEncoder().encodeToString(pbkdf2(password, salt))
}

fun checkPassword(password: String, hash: String?): Boolean {
    val parts = hash?.split('$') ?: return false
    if (parts.size != 3) return false
    val expected = Base64.getDecoder().decode(parts[2])
    return java.security.MessageDigest.isEqual(expected, pbkdf2(password, Base64.getDecoder().decode(parts[1])))
}

private fun pbkdf2(password: String, salt: ByteArray): ByteArray =
    SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(PBEKeySpec(password.toCharArray(), salt, 10_000, 256)).encoded

fun compareVersions(a: String, b: String): Int {
    val x = a.split('.').map { it.toIntOrNull() ?: 0 }
    val y = b.split('.').map { it.toIntOrNull() ?: 0 }
    for (i in 0 until maxOf(x.size, y.size)) {
        val c = (x.getOrElse(i) { 0 }).compareTo(y.getOrElse(i) { 0 })
        if (c != 0) return c
    }
    return 0
}

/** Lower-case words of [text] joined by hyphens (Cyrillic transliterated), for slugs. */
fun slugify(text: String): String {
    val map = "а:a б:b в:v г:g д:d е:e ё:e ж:zh з:z и:i й:y к:k л:l м:m н:n о:o п:p р:r с:s т:t у:u ф:f х:h ц:c ч:ch ш:sh щ:sch ъ: ы:y ь: э:e ю:yu я:ya"
        .split(' ').associate { it.substringBefore(':')[0] to it.substringAfter(':') }
    val s = text.lowercase().map { map[it] ?: it.toString() }.joinToString("")
    return s.replace(Regex("[^a-z0-9]+"), "-").trim('-').take(60).ifEmpty { "post" }
}
