// Stands in for the site's API server (for local runs and tests): the editor of posts and tests (drafts, revisions, conflicts, idempotent creates, versions, presence, polls, settings) and works.
package stubs.api

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import java.time.Instant

private const val PRESENCE_TTL = 60L

// ---- posts ----

private fun Call.editablePost(): Post {
    val u = user()
    val p = st.posts[p("id")] ?: throw notFound("No such post")
    if (p.deleted) throw ApiError(410, "GONE", "The post was deleted")
    if (p.authorId != u.id && u.role !in EDITORS) throw forbidden("Not your post")
    return p
}

fun State.editorPoll(poll: Poll, origin: String) = obj(
    "id" to poll.id, "revision" to poll.revision.toString(), "question" to poll.question,
    "options" to poll.options.map { o -> obj("id" to o.id, "key" to o.key, "name" to o.name, "imageMediaId" to o.imageMediaId, "image" to resolvedMedia(o.imageMediaId, origin), "votes" to poll.votes.values.count { o.id in it }) },
)

fun State.editorPost(p: Post, u: User, origin: String): JsonObject {
    val c = p.draft ?: p.content
    return obj(
        "id" to p.id, "status" to p.status, "rejectionReason" to p.rejectionReason, "revision" to p.revision.toString(),
        "hasLiveDraft" to (p.draft != null),
        "capabilities" to obj("canEdit" to true, "canDelete" to true, "canPublish" to (u.role in EDITORS)),
        "fields" to c.fields, "body" to renderBody(c.body, origin),
        "cover" to resolvedMedia(c.fields.str("coverMediaId"), origin), "category" to categoryRef(c.fields.str("categoryId")),
        "tags" to tagRefs(c.fields.strs("tagIds")), "games" to gameRefs(c.fields.strs("gameIds"), origin),
        "poll" to p.poll?.let { editorPoll(it, origin) }, "path" to if (p.publishedAt != null) postPath(p) else null,
        "createdAt" to p.createdAt, "updatedAt" to p.updatedAt, "publishedAt" to p.publishedAt, "scheduledAt" to p.scheduledAt,
    )
}

/** Every media id named anywhere in a body (imageBlock, gallery images). */
private fun mediaIds(el: JsonElement?): List<String> = when (el) {
    is JsonObject -> listOfNotNull(el.str("mediaId")) + el.values.flatMap { mediaIds(it) }
    is JsonArray -> el.flatMap { mediaIds(it) }
    else -> emptyList()
}

/** PostWriteInput/PostCreateInput fields and body, checked, as stored content. */
private fun Call.postContent(prefix: String): PostContent {
    val f = json.o("fields") ?: throw validation("${prefix}fields" to "Нет полей")
    val body = json.o("body") ?: throw validation("${prefix}body" to "Нет текста")
    val issues = mutableListOf<Pair<String, String>>()
    val title = f.str("title") ?: ""
    if (title.length > 200) issues += "${prefix}fields.title" to "Не длиннее 200 символов"
    f.str("categoryId")?.let { if (it !in st.categories) issues += "${prefix}fields.categoryId" to "Нет такой рубрики" }
    f.str("coverMediaId")?.let { if (it !in st.media) issues += "${prefix}fields.coverMediaId" to "Обложка не найдена" }
    f.strs("tagIds").forEach { if (it !in st.tags) issues += "${prefix}fields.tagIds" to "Нет тега $it" }
    f.strs("gameIds").forEach { if (it !in st.games) issues += "${prefix}fields.gameIds" to "Нет игры $it" }
    if (body.int("schemaVersion") != 1) issues += "${prefix}body.schemaVersion" to "Версия схемы должна быть 1"
    mediaIds(body).forEach { if (it !in st.media) issues += "${prefix}body" to "Нет медиа $it" }
    if (issues.isNotEmpty()) throw ApiError(422, "VALIDATION_FAILED", "Check the post", issues)
    val fields = obj(
        "title" to title, "kicker" to f.str("kicker"), "coverMediaId" to f.str("coverMediaId"), "categoryId" to f.str("categoryId"),
        "tagIds" to f.strs("tagIds"), "gameIds" to f.strs("gameIds"), "seoTitle" to f.str("seoTitle"), "seoDescription" to f.str("seoDescription"),
        "seoKeywords" to f.str("seoKeywords"), "sourceUrl" to f.str("sourceUrl"),
    )
    return PostContent(fields, obj("schemaVersion" to 1, "blocks" to body.arr("blocks")))
}

private fun Call.guard(revision: Int, current: () -> JsonObject) {
    val base = json.str("baseRevision") ?: q("baseRevision") ?: throw validation("body.baseRevision" to "Нет ревизии")
    if (json.bool("overwrite") != true && base != revision.toString())
        throw ApiError(409, "CONFLICT", "Someone saved a newer version", reason = "revision", current = current())
}

/** Keeps a version of [content]; consecutive saves by one user within two minutes fold into one. */
private fun State.keepVersion(versions: MutableList<Version>, userId: String, content: Any) {
    val last = versions.lastOrNull()
    if (last != null && last.createdBy == userId && last.createdAt.plusSeconds(120).isAfter(now())) versions[versions.size - 1] = Version(last.id, now(), userId, content)
    else versions += Version(newId("v"), now(), userId, content)
}

private fun Call.idempotent(op: String, create: () -> Pair<String, JsonObject>, render: (String) -> JsonObject, revisionOf: (String) -> Int): Reply {
    val u = user()
    val key = header("idempotency-key")?.let { "${u.id}:$op:$it" }
    key?.let { st.idempotency[it] }?.let { (hash, stored) ->
        if (hash != json.toString()) throw ApiError(409, "CONFLICT", "This key was used for another request", reason = "idempotency")
        val (id, rev) = stored as Pair<*, *>
        return Reply(200, render(id as String), mapOf("Idempotent-Replayed" to if (revisionOf(id) == rev) "unchanged" else "changed"))
    }
    val (id, json0) = create()
    key?.let { st.idempotency[it] = json.toString() to (id to revisionOf(id)) }
    return Reply(201, json0, mapOf("Idempotent-Replayed" to "created"))
}

private fun Call.postSettings(p: Post): JsonObject {
    val u = user(); val a = st.users.getValue(p.authorId)
    return obj(
        "id" to p.id, "author" to obj("id" to a.id, "name" to a.name, "username" to a.username),
        "slug" to p.slug, "path" to if (p.publishedAt != null) st.postPath(p) else null,
        "createdAt" to p.createdAt, "updatedAt" to p.updatedAt, "publishedAt" to p.publishedAt,
        "autopost" to p.autopost, "communityAuthored" to p.communityAuthored, "profilePinnedAt" to p.profilePinnedAt,
        "capabilities" to obj("canEditMetadata" to (u.role in EDITORS), "canEditAutopost" to true, "canPinToProfile" to (p.authorId == u.id && p.live)),
    )
}

private fun Call.presence(p: Post): JsonObject {
    val now = st.now()
    p.presence.values.removeIf { it.seenAt.plusSeconds(PRESENCE_TTL).isBefore(now) }
    val me = user()
    val others = p.presence.values.filter { it.userId != me.id }
    return obj(
        "available" to true,
        "editors" to others.distinctBy { it.userId }.map { e -> st.users.getValue(e.userId).let { u -> obj("userId" to u.id, "name" to (u.name ?: u.username), "avatar" to st.resolvedMedia(u.avatar, origin), "since" to e.since) } },
        "ttlSeconds" to PRESENCE_TTL,
    )
}

/** Publishes (or queues) [p]: editors publish at once or on schedule, others send it to moderation. */
private fun Call.submitPost(p: Post, scheduledAt: Instant?) {
    val u = user()
    p.draft?.let { p.content = it; p.draft = null; if (p.publishedAt != null) p.contentUpdatedAt = st.now() }
    val c = p.content
    val issues = mutableListOf<Pair<String, String>>()
    if (c.fields.str("title").isNullOrBlank()) issues += "post.fields.title" to "Добавьте заголовок"
    if (c.fields.str("categoryId") == null) issues += "post.fields.categoryId" to "Выберите рубрику"
    if (textOf(c.body).isBlank() && mediaIds(c.body).isEmpty()) issues += "post.body" to "Добавьте текст"
    if (issues.isNotEmpty()) throw ApiError(422, "VALIDATION_FAILED", "The post is not ready", issues)
    if (p.slug.isEmpty() || p.publishedAt == null) p.slug = "${p.id}-${slugify(p.title)}"
    val wasLive = p.live
    when {
        u.role !in EDITORS -> { if (!wasLive) p.status = "pending" }
        scheduledAt != null && scheduledAt.isAfter(st.now()) -> { p.status = "scheduled"; p.scheduledAt = scheduledAt }
        else -> { p.status = "published"; p.scheduledAt = null; if (p.publishedAt == null) p.publishedAt = st.now() }
    }
    p.rejectionReason = null
    if (!wasLive && p.live) st.announce(p, origin)
    st.touchBookmarksOf(p.id)
}

// ---- tests ----

private fun Call.editableTest(): QuizTest {
    val u = user()
    val t = st.tests[p("id")] ?: throw notFound("No such test")
    if (t.deleted) throw ApiError(410, "GONE", "The test was deleted")
    if (t.authorId != u.id && u.role !in EDITORS) throw forbidden("Not your test")
    return t
}

private fun State.testContentJson(c: TestContent, origin: String) = listOf(
    "results" to c.results.map { it.with("image" to resolvedMedia(it.str("imageMediaId"), origin)) },
    "questions" to c.questions.map { q -> q.with("image" to resolvedMedia(q.str("imageMediaId"), origin), "options" to q.objs("options").map { it.with("image" to resolvedMedia(it.str("imageMediaId"), origin)) }) },
)

fun State.editorTest(t: QuizTest, u: User, origin: String) = obj(
    "id" to t.id, "status" to t.status, "rejectionReason" to t.rejectionReason, "revision" to t.revision.toString(),
    "capabilities" to obj("canEdit" to true, "canDelete" to true, "canPublish" to (u.role in EDITORS)),
    "fields" to t.content.fields, "cover" to resolvedMedia(t.content.fields.str("coverMediaId"), origin), "category" to categoryRef(t.categoryId),
    *testContentJson(t.content, origin).toTypedArray(),
    "createdAt" to t.createdAt, "updatedAt" to t.updatedAt, "publishedAt" to t.publishedAt,
)

private fun Call.testContent(): TestContent {
    val f = json.o("fields") ?: throw validation("body.fields" to "Нет полей")
    val type = f.str("type")?.lowercase()
    if (type !in setOf("quiz", "personality")) throw validation("body.fields.type" to "quiz or personality")
    f.str("categoryId")?.let { if (it !in st.categories) throw validation("body.fields.categoryId" to "Нет такой рубрики") }
    f.str("coverMediaId")?.let { if (it !in st.media) throw validation("body.fields.coverMediaId" to "Обложка не найдена") }
    val fields = obj(
        "type" to type, "title" to (f.str("title") ?: ""), "description" to f.str("description"), "kicker" to f.str("kicker"),
        "coverMediaId" to f.str("coverMediaId"), "categoryId" to f.str("categoryId"), "seoTitle" to f.str("seoTitle"),
        "seoDescription" to f.str("seoDescription"), "mixAnswers" to (f.bool("mixAnswers") ?: false), "showCorrectAnswer" to (f.bool("showCorrectAnswer") ?: false),
    )
    val results = json.objs("results").mapIndexed { i, r ->
        obj("key" to r.need("key", "body.results.$i."), "title" to (r.str("title") ?: ""), "description" to r.str("description"), "imageMediaId" to r.str("imageMediaId"), "points" to r.int("points"))
    }
    val questions = json.objs("questions").mapIndexed { i, q ->
        obj("key" to q.need("key", "body.questions.$i."), "description" to (q.str("description") ?: ""), "imageMediaId" to q.str("imageMediaId"),
            "options" to q.objs("options").mapIndexed { k, o ->
                obj("key" to o.need("key", "body.questions.$i.options.$k."), "title" to (o.str("title") ?: ""), "description" to o.str("description"),
                    "imageMediaId" to o.str("imageMediaId"), "isCorrect" to (o.bool("isCorrect") ?: false), "resultKey" to o.str("resultKey"))
            })
    }
    return TestContent(fields, results, questions)
}

private fun testIssues(c: TestContent): List<Pair<String, String>> {
    val issues = mutableListOf<Pair<String, String>>()
    if (c.fields.str("title").isNullOrBlank()) issues += "body.fields.title" to "Добавьте заголовок"
    if (c.fields.str("categoryId") == null) issues += "body.fields.categoryId" to "Выберите рубрику"
    if (c.results.isEmpty()) issues += "body.results" to "Добавьте хотя бы один результат"
    if (c.questions.isEmpty()) issues += "body.questions" to "Добавьте хотя бы один вопрос"
    val resultKeys = c.results.map { it.str("key") }.toSet()
    c.results.forEachIndexed { i, r -> if (r.str("title").isNullOrBlank()) issues += "body.results.$i.title" to "Добавьте название" }
    c.questions.forEachIndexed { i, q ->
        if (q.str("description").isNullOrBlank()) issues += "body.questions.$i.description" to "Добавьте текст вопроса"
        val opts = q.objs("options")
        if (opts.size < 2) issues += "body.questions.$i.options" to "Нужно хотя бы два ответа"
        if (c.fields.str("type") == "quiz" && opts.none { it.bool("isCorrect") == true }) issues += "body.questions.$i.options" to "Отметьте верный ответ"
        opts.forEachIndexed { k, o ->
            if (o.str("title").isNullOrBlank()) issues += "body.questions.$i.options.$k.title" to "Добавьте текст ответа"
            if (c.fields.str("type") == "personality" && o.str("resultKey") !in resultKeys) issues += "body.questions.$i.options.$k.resultKey" to "Выберите результат"
        }
    }
    return issues
}

private fun Call.testSettings(t: QuizTest): JsonObject {
    val u = user(); val a = st.users.getValue(t.authorId)
    return obj("testId" to t.id, "slug" to t.slug.ifEmpty { null }, "autopost" to t.autopost,
        "author" to obj("id" to a.id, "name" to a.name, "username" to a.username),
        "capabilities" to obj("canChangeSlug" to (u.role in EDITORS), "canChangeAutopost" to true, "canChangeAuthor" to (u.role in EDITORS)))
}

fun Routes.editorRoutes() {
    get("editor/taxonomy") {
        user()
        fun kind(k: String) = st.tags.values.filter { it.kind == k }.map { obj("id" to it.id, "slug" to it.slug, "name" to it.name) }
        obj(
            "categories" to st.categories.values.map { obj("id" to it.id, "slug" to it.slug, "name" to it.name, "description" to it.description, "icon" to it.icon, "color" to it.color) },
            "formatTags" to kind("format"),
            "tagsByKind" to obj("topic" to kind("topic"), "platform" to kind("platform"), "technology" to kind("technology"), "company" to kind("company"), "person" to kind("person"), "franchise" to kind("franchise")),
        )
    }
    get("editor/games") {
        user()
        val needle = q("q")?.trim()?.lowercase()
        obj("items" to st.games.values.filter { needle == null || it.str("name")?.lowercase()?.contains(needle) == true || it.str("slug")!!.contains(needle) }
            .take(20).map { g -> obj("id" to g.str("id"), "slug" to g.str("slug"), "name" to g.str("name"), "logo" to st.resolvedMedia(g.str("logo"), origin)) })
    }

    post("editor/posts") {
        val u = user()
        idempotent("post", create = {
            st.requirePublisher(u)
            val content = postContent("body.")
            val p = Post(st.shortId(), "", u.id, st.now(), content)
            st.posts[p.id] = p
            st.keepVersion(p.versions, u.id, content)
            p.id to st.editorPost(p, u, origin)
        }, render = { st.editorPost(st.posts.getValue(it), u, origin) }, revisionOf = { st.posts.getValue(it).revision })
    }
    get("editor/posts/{id}") { st.editorPost(editablePost(), user(), origin) }
    put("editor/posts/{id}") {
        val p = editablePost(); val u = user()
        guard(p.revision) { st.editorPost(p, u, origin) }
        val content = postContent("body.")
        p.content = content; p.draft = null
        if (p.live) p.contentUpdatedAt = st.now()
        p.revision++; p.updatedAt = st.now()
        st.keepVersion(p.versions, u.id, content)
        obj("savedTo" to "post", "post" to st.editorPost(p, u, origin))
    }
    delete("editor/posts/{id}") {
        val p = editablePost()
        p.deleted = true; p.revision++
        st.touchBookmarksOf(p.id)
        Unit
    }
    put("editor/posts/{id}/draft") {
        val p = editablePost(); val u = user()
        guard(p.revision) { st.editorPost(p, u, origin) }
        val content = postContent("body.")
        val toDraft = p.publishedAt != null
        if (toDraft) p.draft = content else p.content = content
        p.revision++; p.updatedAt = st.now()
        st.keepVersion(p.versions, u.id, content)
        obj("savedTo" to if (toDraft) "draft" else "post", "post" to st.editorPost(p, u, origin))
    }
    delete("editor/posts/{id}/draft") {
        val p = editablePost(); val u = user()
        guard(p.revision) { st.editorPost(p, u, origin) }
        if (p.draft != null) { p.draft = null; p.revision++; p.updatedAt = st.now() }
        st.editorPost(p, u, origin)
    }
    post("editor/posts/{id}/submit") {
        val p = editablePost(); val u = user()
        st.requirePublisher(u)
        guard(p.revision) { st.editorPost(p, u, origin) }
        submitPost(p, json.str("scheduledAt")?.let { Instant.parse(it) })
        p.revision++; p.updatedAt = st.now()
        st.keepVersion(p.versions, u.id, p.content)
        st.editorPost(p, u, origin)
    }
    get("editor/posts/{id}/versions") {
        val p = editablePost()
        page(p.versions.reversed()) { v ->
            obj("id" to v.id, "title" to (v.content as PostContent).fields.str("title"), "createdAt" to v.createdAt,
                "createdBy" to st.users[v.createdBy]?.let { obj("id" to it.id, "name" to it.name, "username" to it.username) })
        }
    }
    get("editor/posts/{id}/versions/{versionId}") {
        val p = editablePost()
        val v = p.versions.firstOrNull { it.id == p("versionId") } ?: throw notFound("No such version")
        val c = v.content as PostContent
        obj("id" to v.id, "postId" to p.id, "createdAt" to v.createdAt,
            "createdBy" to st.users[v.createdBy]?.let { obj("id" to it.id, "name" to it.name, "username" to it.username) },
            "fields" to c.fields, "body" to st.renderBody(c.body, origin), "bodyError" to null,
            "cover" to st.resolvedMedia(c.fields.str("coverMediaId"), origin), "category" to st.categoryRef(c.fields.str("categoryId")),
            "tags" to st.tagRefs(c.fields.strs("tagIds")), "games" to st.gameRefs(c.fields.strs("gameIds"), origin))
    }
    put("editor/posts/{id}/presence") {
        val p = editablePost(); val u = user()
        val instance = json.need("instanceId")
        val cur = p.presence[instance]
        if (cur != null && cur.userId == u.id) cur.seenAt = st.now() else p.presence[instance] = Presence(instance, u.id, st.now(), st.now())
        presence(p)
    }
    delete("editor/posts/{id}/presence") {
        val p = editablePost()
        q("instanceId")?.let { p.presence.remove(it) }
        presence(p)
    }
    put("editor/posts/{id}/poll") {
        val p = editablePost()
        val poll = p.poll
        val base = json.str("baseRevision")
        if (poll != null && base != poll.revision.toString()) throw ApiError(409, "CONFLICT", "The poll has changed", reason = "revision", current = st.editorPoll(poll, origin))
        if (poll == null && base != null) throw ApiError(409, "CONFLICT", "The poll was removed", reason = "revision", current = kotlinx.serialization.json.JsonNull)
        val question = json.str("question")?.trim().orEmpty()
        val options = json.objs("options")
        val issues = mutableListOf<Pair<String, String>>()
        if (question.isEmpty()) issues += "body.question" to "Добавьте вопрос"
        if (options.size !in 2..10) issues += "body.options" to "От 2 до 10 вариантов"
        options.forEachIndexed { i, o -> if (o.str("name").isNullOrBlank()) issues += "body.options.$i.name" to "Добавьте текст" }
        if (options.map { it.str("key") }.toSet().size != options.size) issues += "body.options" to "Ключи должны различаться"
        if (issues.isNotEmpty()) throw ApiError(422, "VALIDATION_FAILED", "Check the poll", issues)
        val target = poll ?: Poll(st.newId("poll"), question, false).also { p.poll = it; st.polls[it.id] = it; it.revision = 0 }
        val old = target.options.associateBy { it.key }
        target.question = question
        target.options = options.map { o -> (old[o.str("key")!!] ?: PollOption(st.newId("po"), o.str("key")!!, "", null)).also { it.name = o.str("name")!!; it.imageMediaId = o.str("imageMediaId") } }.toMutableList()
        val keep = target.options.map { it.id }.toSet()
        target.votes.entries.removeIf { e -> e.value.any { it !in keep } }
        target.revision++
        st.editorPoll(target, origin)
    }
    delete("editor/posts/{id}/poll") {
        val p = editablePost()
        val poll = p.poll ?: throw notFound("No poll")
        if (q("baseRevision") != poll.revision.toString()) throw ApiError(409, "CONFLICT", "The poll has changed", reason = "revision", current = st.editorPoll(poll, origin))
        p.poll = null; st.polls.remove(poll.id)
        Unit
    }
    get("editor/posts/{id}/settings") { postSettings(editablePost()) }
    put("editor/posts/{id}/settings/autopost") {
        val p = editablePost()
        p.autopost = json.bool("autopost") ?: throw validation("body.autopost" to "Not a boolean")
        postSettings(p)
    }
    put("editor/posts/{id}/settings/profile-pin") {
        val p = editablePost()
        val pinned = json.bool("pinned") ?: throw validation("body.pinned" to "Not a boolean")
        if (pinned && !p.live) throw ApiError(409, "CONFLICT", "Only a published post can be pinned", reason = "state")
        if (p.authorId != user().id) throw forbidden("Only the author can pin")
        p.profilePinnedAt = if (pinned) st.now() else null
        postSettings(p)
    }

    get("me/works") {
        val u = user()
        val kind = q("kind"); val status = q("status"); val scope = q("scope") ?: "unfinished"
        fun inScope(s: String, liveDraft: Boolean) = (status == null || s == status) &&
            (if (scope == "published") s == "published" else s != "published" || liveDraft)
        val postsOf = if (kind == null || kind == "post") st.posts.values.filter { it.authorId == u.id && !it.deleted && inScope(it.status, it.draft != null) }.map { p ->
            p.updatedAt to obj("kind" to "post", "id" to p.id, "title" to (p.draft ?: p.content).fields.str("title")?.ifEmpty { null }, "kicker" to (p.draft ?: p.content).fields.str("kicker"),
                "cover" to st.resolvedMedia((p.draft ?: p.content).fields.str("coverMediaId"), origin), "status" to p.status, "rejectionReason" to p.rejectionReason,
                "hasLiveDraft" to (p.draft != null), "updatedAt" to p.updatedAt)
        } else emptyList()
        val testsOf = if (kind == null || kind == "test") st.tests.values.filter { it.authorId == u.id && !it.deleted && inScope(it.status, false) }.map { t ->
            t.updatedAt to obj("kind" to "test", "id" to t.id, "title" to t.title, "type" to t.type, "cover" to st.resolvedMedia(t.content.fields.str("coverMediaId"), origin),
                "status" to t.status, "rejectionReason" to t.rejectionReason, "questionCount" to t.content.questions.size, "updatedAt" to t.updatedAt)
        } else emptyList()
        page((postsOf + testsOf).sortedByDescending { it.first }) { it.second }
    }

    post("editor/tests") {
        val u = user()
        idempotent("test", create = {
            st.requirePublisher(u)
            val content = testContent()
            val t = QuizTest(st.shortId(), "", u.id, st.now(), content)
            st.tests[t.id] = t
            st.keepVersion(t.versions, u.id, content)
            t.id to st.editorTest(t, u, origin)
        }, render = { st.editorTest(st.tests.getValue(it), u, origin) }, revisionOf = { st.tests.getValue(it).revision })
    }
    get("editor/tests/{id}") { st.editorTest(editableTest(), user(), origin) }
    for (path in listOf("editor/tests/{id}", "editor/tests/{id}/draft")) {
        put(path) {
            val t = editableTest(); val u = user()
            guard(t.revision) { st.editorTest(t, u, origin) }
            val content = testContent()
            if (t.live) { val issues = testIssues(content); if (issues.isNotEmpty()) throw ApiError(422, "VALIDATION_FAILED", "The test is not ready", issues) }
            t.content = content; t.revision++; t.updatedAt = st.now()
            st.keepVersion(t.versions, u.id, content)
            obj("test" to st.editorTest(t, u, origin))
        }
    }
    post("editor/tests/{id}/submit") {
        val t = editableTest(); val u = user()
        st.requirePublisher(u)
        guard(t.revision) { st.editorTest(t, u, origin) }
        val issues = testIssues(t.content)
        if (issues.isNotEmpty()) throw ApiError(422, "VALIDATION_FAILED", "The test is not ready", issues)
        if (t.slug.isEmpty()) t.slug = "${t.id}-${slugify(t.title)}"
        if (u.role in EDITORS) { t.status = "published"; if (t.publishedAt == null) t.publishedAt = st.now() } else if (!t.live) t.status = "pending"
        t.rejectionReason = null; t.revision++; t.updatedAt = st.now()
        obj("test" to st.editorTest(t, u, origin))
    }
    delete("editor/tests/{id}") { val t = editableTest(); t.deleted = true; t.revision++; Unit }
    get("editor/tests/{id}/versions") {
        val t = editableTest()
        page(t.versions.reversed()) { v -> obj("id" to v.id, "title" to ((v.content as TestContent).fields.str("title") ?: ""), "createdAt" to v.createdAt) }
    }
    get("editor/tests/{id}/versions/{versionId}") {
        val t = editableTest()
        val v = t.versions.firstOrNull { it.id == p("versionId") } ?: throw notFound("No such version")
        val c = v.content as TestContent
        obj("id" to v.id, "testId" to t.id, "createdAt" to v.createdAt, "fields" to c.fields, "cover" to st.resolvedMedia(c.fields.str("coverMediaId"), origin),
            "category" to st.categoryRef(c.fields.str("categoryId")), *st.testContentJson(c, origin).toTypedArray())
    }
    get("editor/tests/{id}/settings") { testSettings(editableTest()) }
    put("editor/tests/{id}/settings/autopost") {
        val t = editableTest()
        t.autopost = json.bool("autopost") ?: throw validation("body.autopost" to "Not a boolean")
        testSettings(t)
    }
}

/** For runs: a moderator's decision on a pending post or test ("published" or "rejected"). */
fun State.moderate(id: String, approve: Boolean, reason: String? = null) {
    posts[id]?.let { p ->
        if (approve) { val was = p.live; p.status = "published"; if (p.publishedAt == null) p.publishedAt = now(); if (!was) announce(p, "https://app.example") }
        else { p.status = "rejected"; p.rejectionReason = reason ?: "Не подходит по правилам" }
        p.revision++; p.updatedAt = now(); return
    }
    tests[id]?.let { t ->
        if (approve) { t.status = "published"; if (t.publishedAt == null) t.publishedAt = now() } else { t.status = "rejected"; t.rejectionReason = reason ?: "Не подходит по правилам" }
        t.revision++; t.updatedAt = now()
    }
}
