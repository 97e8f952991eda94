// Stands in for the site's API server (for local runs and tests): posts, feed, article, related/next, views, engagement, taxonomy, search, link resolve.
package stubs.api

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneOffset

// ---- lookups ----

fun State.postByRef(ref: String): Post? =
    posts[ref] ?: posts.values.firstOrNull { it.slug == ref } ?: if (Regex("^[a-z0-9]{5}-.+").matches(ref)) posts[ref.take(5)] else null

fun State.livePost(ref: String): Post {
    val p = postByRef(ref) ?: throw notFound("No such post")
    if (p.deleted || p.status == "retired") throw ApiError(410, "GONE", "The post was removed")
    if (!p.live) throw notFound("No such post")
    return p
}

fun State.postPath(p: Post) = "/${categories[p.categoryId]?.slug ?: "news"}/${p.slug}"
fun State.categoryRef(id: String?) = categories[id]?.let { obj("id" to it.id, "slug" to it.slug, "name" to it.name) }
fun State.tagRefs(ids: List<String>) = ids.mapNotNull { tags[it] }.map { obj("id" to it.id, "slug" to it.slug, "name" to it.name) }
fun State.gameRefs(ids: List<String>, origin: String) = ids.mapNotNull { games[it] }.map { g ->
    obj("id" to g.str("id"), "slug" to g.str("slug"), "name" to g.str("name"), "logo" to resolvedMedia(g.str("logo"), origin))
}

fun State.cardAuthor(u: User, origin: String) = obj("id" to u.id, "name" to u.name, "username" to u.username, "avatar" to resolvedMedia(u.avatar, origin))
fun State.commentAuthor(u: User, origin: String) =
    obj("id" to u.id, "username" to u.username, "name" to u.name, "avatar" to resolvedMedia(u.avatar, origin), "path" to u.path, "url" to origin + u.path)

fun State.commentCount(kind: String, id: String) = comments.values.count { it.targetKind == kind && it.targetId == id && !it.deleted }
fun score(votes: Map<String, String>) = votes.values.count { it == "up" } - votes.values.count { it == "down" }
fun reactionCounts(r: Map<String, String>) = r.values.groupingBy { it }.eachCount().entries.sortedByDescending { it.value }.map { obj("type" to it.key, "count" to it.value) }

fun State.postViewer(p: Post, v: User?) = v?.let { obj("vote" to p.votes[it.id], "reaction" to p.reactions[it.id], "bookmarked" to (it.bookmarks[p.id]?.deleted == false)) }

fun State.postStats(p: Post) = obj("views" to p.views, "score" to score(p.votes), "comments" to commentCount("post", p.id), "reactions" to reactionCounts(p.reactions))

fun textOf(el: JsonElement?): String = when (el) {
    is JsonObject -> if (el.str("type") == "text") el.str("text").orEmpty() else el.values.joinToString(" ") { textOf(it) }
    is JsonArray -> el.joinToString(" ") { textOf(it) }
    else -> ""
}

fun readingMinutes(body: JsonObject) = maxOf(1, (textOf(body).split(Regex("\\s+")).count { it.isNotBlank() } + 199) / 200)

fun State.excerptOf(p: Post) = p.excerpt ?: textOf(p.content.body).trim().replace(Regex("\\s+"), " ").take(200).ifEmpty { null }

fun State.postCard(p: Post, v: User?, origin: String, preview: Boolean = false): JsonObject = obj(
    "id" to p.id, "slug" to p.slug, "path" to postPath(p), "url" to origin + postPath(p), "title" to p.title,
    "kicker" to p.fields.str("kicker"), "excerpt" to excerptOf(p), "cover" to resolvedMedia(p.fields.str("coverMediaId"), origin),
    "author" to cardAuthor(users.getValue(p.authorId), origin),
    "category" to (categoryRef(p.categoryId) ?: obj("id" to "", "slug" to "news", "name" to "")),
    "tags" to tagRefs(p.tagIds), "publishedAt" to (p.publishedAt ?: p.createdAt), "contentUpdatedAt" to p.contentUpdatedAt,
    "readingTimeMinutes" to readingMinutes(p.content.body), "stats" to postStats(p), "communityAuthored" to p.communityAuthored,
    "viewer" to postViewer(p, v),
    "preview" to if (preview) obj("body" to renderBody(p.content.body.with("blocks" to p.content.body.arr("blocks").take(3)), origin), "html" to "<p>${excerptOf(p) ?: ""}</p>") else null,
)

fun State.pollJson(poll: Poll, origin: String) = obj(
    "id" to poll.id, "question" to poll.question, "multipleChoice" to poll.multipleChoice, "closed" to poll.closed,
    "totalVotes" to poll.votes.size,
    "options" to poll.options.map { o -> obj("id" to o.id, "name" to o.name, "image" to resolvedMedia(o.imageMediaId, origin), "votes" to poll.votes.values.count { o.id in it }) },
)

fun State.article(p: Post, v: User?, origin: String) = obj(
    "id" to p.id, "slug" to p.slug, "path" to postPath(p), "url" to origin + postPath(p), "title" to p.title,
    "seoTitle" to p.fields.str("seoTitle"), "kicker" to p.fields.str("kicker"), "excerpt" to excerptOf(p),
    "cover" to resolvedMedia(p.fields.str("coverMediaId"), origin),
    "author" to users.getValue(p.authorId).let { cardAuthor(it, origin).with("bio" to it.bio) },
    "category" to (categoryRef(p.categoryId) ?: obj("id" to "", "slug" to "news", "name" to "")),
    "tags" to tagRefs(p.tagIds), "games" to gameRefs(p.gameIds, origin),
    "publishedAt" to (p.publishedAt ?: p.createdAt), "contentUpdatedAt" to p.contentUpdatedAt,
    "readingTimeMinutes" to readingMinutes(p.content.body),
    "stats" to postStats(p), "communityAuthored" to p.communityAuthored, "sourceUrl" to p.fields.str("sourceUrl"),
    "advertising" to p.advertising, "poll" to p.poll?.let { pollJson(it, origin) },
    "viewer" to v?.let { u ->
        obj("vote" to p.votes[u.id], "reaction" to p.reactions[u.id], "bookmarked" to (u.bookmarks[p.id]?.deleted == false),
            "pollOptionIds" to (p.poll?.votes?.get(u.id) ?: emptyList()), "canEdit" to (u.id == p.authorId || u.role in EDITORS))
    },
    "body" to renderBody(p.content.body, origin),
)

val EDITORS = setOf("editor", "admin")

/** The stored body (the editor's input form) as the reader gets it: media resolved, calendars filled, links marked. */
fun State.renderBody(body: JsonObject, origin: String): JsonObject =
    obj("schemaVersion" to 1, "blocks" to (enrich(JsonArray(body.arr("blocks")), origin)))

private fun State.enrich(el: JsonElement, origin: String): JsonElement = when (el) {
    is JsonArray -> JsonArray(el.map { enrich(it, origin) })
    is JsonObject -> {
        val o = JsonObject(el.mapValues { enrich(it.value, origin) })
        when (o.str("type")) {
            "imageBlock" -> JsonObject(mapOf("mediaId" to j(null), "alt" to j(null), "caption" to j(""), "width" to j(null), "fullWidth" to j(false)) + o)
                .with("media" to resolvedMedia(o.str("mediaId"), origin, o.str("alt")))
            "galleryBlock" -> o.with("caption" to (o.str("caption") ?: ""), "images" to o.objs("images").map { it.with("media" to resolvedMedia(it.str("mediaId"), origin)) })
            "gameCalendar" -> o.with("releases" to calendarReleases(o.int("year"), o.int("month"), origin))
            "videoEmbed" -> o.with("subtype" to o.str("subtype"), "caption" to (o.str("caption") ?: "")).let { v -> v.with(*videoUrls(v.str("platform").orEmpty().lowercase(), v.str("videoId").orEmpty())) }
            "link" -> o.with("internal" to (o.str("href")?.let { it.startsWith(origin) || it.contains("news-site.example") } ?: false))
            "postLinkBlock" -> o.with("links" to o.objs("links").map { l -> l.with("postId" to l.str("url")?.let { u -> posts.values.firstOrNull { it.live && u.endsWith(postPath(it)) }?.id }) })
            else -> o
        }
    }
    else -> el
}

private fun videoUrls(platform: String, id: String): Array<Pair<String, Any?>> = when (platform) {
    "youtube" -> arrayOf("platform" to platform, "embedUrl" to "https://www.youtube-nocookie.com/embed/$id", "externalUrl" to "https://www.youtube.com/watch?v=$id", "previewUrl" to null)
    "rutube" -> arrayOf("platform" to platform, "embedUrl" to "https://rutube.ru/play/embed/$id", "externalUrl" to "https://rutube.ru/video/$id/", "previewUrl" to null)
    "vk" -> arrayOf("platform" to platform, "embedUrl" to "https://vk.com/video_ext.php?$id", "externalUrl" to "https://vk.com/video$id", "previewUrl" to null)
    else -> arrayOf("platform" to platform, "embedUrl" to null, "externalUrl" to null, "previewUrl" to null)
}

fun State.calendarReleases(year: Int?, month: Int?, origin: String): List<JsonObject> {
    val now = LocalDate.now(ZoneOffset.UTC)
    val y = year ?: now.year; val m = month ?: now.monthValue
    return games.values.filter { g -> g.str("releaseDate")?.let { LocalDate.parse(it) }?.let { it.year == y && it.monthValue == m } == true }
        .sortedBy { it.str("releaseDate") }
        .map { g ->
            obj("gameId" to g.str("id"), "slug" to g.str("slug"), "name" to g.str("name"), "logo" to resolvedMedia(g.str("logo"), origin),
                "releasedAt" to LocalDate.parse(g.str("releaseDate")).atStartOfDay().toInstant(ZoneOffset.UTC),
                "rawgAdded" to g.int("rawgAdded"), "metacriticScore" to g.int("metacriticScore"), "hype" to (g.bool("hype") ?: false),
                "genres" to facetRefs(g, "genres"), "platforms" to facetRefs(g, "platforms"))
        }
}

fun State.visiblePosts(v: User?) = posts.values.filter { it.live && (v == null || it.authorId !in v.blocks) }
fun byNewest(p: Post) = p.publishedAt ?: p.createdAt

fun State.hotness(p: Post) = score(p.votes) * 5 + p.views / 10 + commentCount("post", p.id) * 3 + p.reactions.size * 2

fun Routes.contentRoutes() {
    get("feed") {
        val v = viewer
        val view = q("view") ?: "popular"
        if (view !in setOf("popular", "new")) throw validation("query.view" to "Unknown view")
        val category = q("category"); val tag = q("tag"); val game = q("game")
        var list = st.visiblePosts(v)
        category?.let { slug -> val c = st.categories.values.firstOrNull { it.slug == slug } ?: throw notFound("No such category"); list = list.filter { it.categoryId == c.id } }
        tag?.let { slug -> val t = st.tags.values.firstOrNull { it.slug == slug } ?: throw notFound("No such tag"); list = list.filter { t.id in it.tagIds } }
        game?.let { slug -> val g = st.gameBySlug(slug) ?: throw notFound("No such game"); list = list.filter { g.str("id") in it.gameIds } }
        list = if (view == "popular") {
            val days = when (q("period") ?: "week") { "today" -> 1L; "week" -> 7L; "month" -> 31L; "all" -> 36500L; else -> throw validation("query.period" to "Unknown period") }
            val since = st.now().minus(Duration.ofDays(days))
            val recent = list.filter { byNewest(it).isAfter(since) }
            (recent.ifEmpty { list }).sortedWith(compareByDescending<Post> { st.hotness(it) }.thenByDescending { byNewest(it) })
        } else list.sortedByDescending { byNewest(it) }
        val first = q("cursor") == null
        val filtered = category != null || tag != null || game != null
        val hero = if (first && !filtered) list.firstOrNull { it.featured } else null
        if (hero != null) list = list - hero
        val preview = qAll("include").contains("preview")
        val slots = if (first && game == null) st.tests.values.filter { it.live }.sortedByDescending { it.publishedAt }.take(2).mapIndexed { i, t ->
            obj("test" to st.feedTestCard(t, v, origin), "surface" to "home_inline", "position" to i, "afterIndex" to 2 + i * 4)
        } else emptyList()
        page(list, 10, "hero" to hero?.let { st.postCard(it, v, origin, preview) }, "testSlots" to slots) { st.postCard(it, v, origin, preview) }
    }

    get("feed/following") {
        val u = user()
        val subs = u.subscriptions.keys
        val list = st.visiblePosts(u).filter { p ->
            "author/${p.authorId}" in subs || "category/${p.categoryId}" in subs || p.tagIds.any { "tag/$it" in subs } || p.gameIds.any { "game/$it" in subs }
        }.sortedByDescending { byNewest(it) }
        page(list, 10) { st.postCard(it, u, origin) }
    }

    get("posts/{ref}") { st.article(st.livePost(p("ref")), viewer, origin) }

    get("posts/{ref}/related") {
        val post = st.livePost(p("ref"))
        val related = st.visiblePosts(viewer).filter { it.id != post.id }
            .sortedWith(compareByDescending<Post> { it.tagIds.intersect(post.tagIds.toSet()).size + it.gameIds.intersect(post.gameIds.toSet()).size * 2 + (if (it.categoryId == post.categoryId) 1 else 0) }.thenByDescending { byNewest(it) })
            .take(4)
        obj("title" to "Читайте также", "items" to related.map { r ->
            obj("title" to r.title, "url" to origin + st.postPath(r), "postId" to r.id, "imageUrl" to st.resolvedMedia(r.fields.str("coverMediaId"), origin)?.str("url"))
        })
    }

    get("posts/{ref}/next") {
        val post = st.livePost(p("ref"))
        val exclude = qAll("exclude").toSet() + post.id
        val excludeTests = qAll("excludeTests").toSet()
        val candidates = st.visiblePosts(viewer).filter { it.id !in exclude }.sortedByDescending { byNewest(it) }
        val next = candidates.firstOrNull { byNewest(it) <= byNewest(post) } ?: candidates.firstOrNull()
        val test = st.tests.values.filter { it.live && it.id !in excludeTests }.maxByOrNull { it.publishedAt!! }
        obj("post" to next?.let { st.postCard(it, viewer, origin) },
            "testSlot" to test?.let { obj("test" to st.feedTestCard(it, viewer, origin), "surface" to "article_inline", "position" to 0) })
    }

    post("posts/{ref}/views") {
        val post = st.livePost(p("ref"))
        val who = viewer?.id ?: header("x-install-id") ?: "anon"
        val key = "post:${post.id}:$who"
        val last = st.viewsSeen[key]
        if (last == null || last.plusSeconds(1800).isBefore(st.now())) { post.views++; st.viewsSeen[key] = st.now() }
        Unit
    }

    post("engagement") {
        val events = json.objs("events")
        if (events.size !in 1..50) throw validation("body.events" to "Send 1 to 50 events")
        events.forEachIndexed { i, e -> if (e.str("kind") !in setOf("post", "test", "ad")) throw validation("body.events.$i.kind" to "Unknown kind") }
        st.engagement += events
        Unit
    }

    get("categories") { obj("items" to st.categories.values.map { st.categoryJson(it, origin) }) }
    get("categories/{slug}") {
        val c = st.categories.values.firstOrNull { it.slug == p("slug") || it.id == p("slug") } ?: throw notFound("No such category")
        st.categoryJson(c, origin).with("seoTitle" to c.seoTitle, "seoDescription" to c.seoDescription)
    }
    get("tags") {
        val needle = q("q")?.trim()?.lowercase()
        val list = st.tags.values.filter { needle == null || it.name.lowercase().contains(needle) || it.slug.contains(needle) }
            .sortedWith(compareByDescending<Tag> { t -> st.posts.values.count { it.live && t.id in it.tagIds } }.thenBy { it.name })
        page(list, 30) { st.tagJson(it, origin) }
    }
    get("tags/{slug}") {
        val t = st.tags.values.firstOrNull { it.slug == p("slug") || it.id == p("slug") } ?: throw notFound("No such tag")
        st.tagJson(t, origin).with("description" to t.description)
    }

    get("search") {
        val needle = q("q")?.trim()?.lowercase() ?: throw validation("query.q" to "Введите запрос")
        val type = q("type") ?: "all"
        val v = viewer
        fun has(vararg s: String?) = s.any { it?.lowercase()?.contains(needle) == true }
        val postsHit = st.visiblePosts(v).filter { has(it.title, it.fields.str("kicker"), st.excerptOf(it), textOf(it.content.body)) }.sortedByDescending { byNewest(it) }
        val gamesHit = st.games.values.filter { has(it.str("name"), it.str("shortName"), it.str("russian")) }
        val testsHit = st.tests.values.filter { it.live && has(it.title, it.content.fields.str("description")) }
        val authorsHit = st.users.values.filter { !it.deleted && has(it.name, it.username) }
        val size = if (type == "all") 5 else 20
        fun section(name: String) = type == "all" || type == name
        if (type !in setOf("all", "posts", "games", "tests", "authors")) throw validation("query.type" to "Unknown type")
        obj(
            "posts" to if (section("posts")) page(postsHit, size, "total" to postsHit.size) { st.postCard(it, v, origin) } else null,
            "games" to if (section("games")) page(gamesHit, size) { g -> obj("id" to g.str("id"), "slug" to g.str("slug"), "name" to g.str("name"), "path" to "/games/${g.str("slug")}", "url" to "$origin/games/${g.str("slug")}", "logo" to st.resolvedMedia(g.str("logo"), origin)) } else null,
            "tests" to if (section("tests")) page(testsHit, size) { t -> obj("id" to t.id, "slug" to t.slug, "title" to t.title, "path" to st.testPath(t), "url" to origin + st.testPath(t), "cover" to st.resolvedMedia(t.content.fields.str("coverMediaId"), origin)) } else null,
            "authors" to if (section("authors")) page(authorsHit, size) { u -> obj("id" to u.id, "name" to u.name, "username" to u.username, "path" to u.path, "url" to origin + u.path, "avatar" to st.resolvedMedia(u.avatar, origin), "postsCount" to st.posts.values.count { it.live && it.authorId == u.id }) } else null,
        )
    }

    get("resolve") {
        val path = q("path") ?: throw validation("query.path" to "Нет пути")
        val seg = path.substringBefore('?').substringBefore('#').split('/').filter { it.isNotEmpty() }
        fun r(kind: String, ref: String?, canonical: String) = obj("kind" to kind, "ref" to ref, "canonicalPath" to canonical, "url" to origin + canonical)
        val post = seg.lastOrNull()?.let { st.postByRef(it) }?.takeIf { it.live && seg.size <= 2 }
        when {
            post != null -> r("post", post.id, st.postPath(post))
            seg.size == 2 && seg[0] == "profile" -> st.userByRef(seg[1])?.let { r("profile", it.username, it.path) }
            seg.size == 2 && seg[0] == "tag" -> st.tags.values.firstOrNull { it.slug == seg[1] }?.let { r("tag", it.slug, "/tag/${it.slug}") }
            seg.size == 2 && seg[0] == "games" -> st.gameBySlug(seg[1])?.let { r("game", it.str("slug"), "/games/${it.str("slug")}") }
            seg.size >= 2 && seg[0] == "tests" -> st.tests.values.firstOrNull { it.live && (it.slug == seg.last() || it.id == seg.last()) }?.let { r("test", it.slug, st.testPath(it)) }
            seg.size == 1 -> st.categories.values.firstOrNull { it.slug == seg[0] }?.let { r("category", it.slug, "/${it.slug}") }
            else -> null
        } ?: throw notFound("Nothing lives at $path")
    }
}

fun State.categoryJson(c: Category, origin: String) = obj(
    "id" to c.id, "slug" to c.slug, "name" to c.name, "path" to "/${c.slug}", "url" to "$origin/${c.slug}",
    "description" to c.description, "icon" to c.icon, "color" to c.color, "postsCount" to posts.values.count { it.live && it.categoryId == c.id },
)

fun State.tagJson(t: Tag, origin: String) = obj(
    "id" to t.id, "slug" to t.slug, "name" to t.name, "path" to "/tag/${t.slug}", "url" to "$origin/tag/${t.slug}", "postsCount" to posts.values.count { it.live && t.id in it.tagIds },
)

fun JsonElement.asString() = (this as? JsonPrimitive)?.content
