// Stands in for the site's API server (for local runs and tests): votes, reactions, polls, bookmarks with delta sync, subscriptions, blocks, reports.
package stubs.api

import kotlinx.serialization.json.JsonObject

val POST_REACTIONS = setOf("LOVE", "FIRE", "LAUGH", "WOW", "THINKING", "SAD", "ANGRY")

private fun Call.voteValue(): String {
    val v = json.str("value")?.lowercase()
    if (v !in setOf("up", "down")) throw validation("body.value" to "up or down")
    return v!!
}

private fun Call.reactionValue(): String {
    val r = json.str("reaction")?.uppercase()
    if (r !in POST_REACTIONS) throw validation("body.reaction" to "Unknown reaction")
    return r!!
}

private fun Call.postPart(p: Post, u: User) = obj("postId" to p.id, "score" to score(p.votes), "reactions" to reactionCounts(p.reactions), "viewer" to st.postViewer(p, u))
private fun Call.testPart(t: QuizTest, u: User) = obj("testId" to t.id, "score" to score(t.votes), "reactions" to reactionCounts(t.reactions), "viewer" to obj("vote" to t.votes[u.id], "reaction" to t.reactions[u.id]))

private fun Call.likePost(p: Post, u: User) = st.notify(p.authorId, u.id, "like",
    obj("kind" to "post", "ref" to p.id, "path" to st.postPath(p), "url" to origin + st.postPath(p)), "Ваш пост оценили", p.title)

/** Bumps the bookmark revision of [u] for [postId] (add, remove, or the post gone). */
fun State.touchBookmark(u: User, postId: String, bookmarked: Boolean?) {
    val b = u.bookmarks[postId]
    val rev = ++u.bookmarkRevision
    when (bookmarked) {
        true -> if (b == null) u.bookmarks[postId] = Bookmark(postId, rev, now(), now()) else { b.revision = rev; b.deleted = false; b.bookmarkedAt = now(); b.updatedAt = now() }
        false -> b?.let { it.revision = rev; it.deleted = true; it.bookmarkedAt = null; it.updatedAt = now() }
        null -> b?.let { it.revision = rev; it.updatedAt = now() }
    }
}

/** Every bookmark of [postId] changed (e.g. the post was removed): bump them so a delta carries it. */
fun State.touchBookmarksOf(postId: String) = users.values.filter { it.bookmarks[postId]?.deleted == false }.forEach { touchBookmark(it, postId, null) }

val SUBSCRIPTION_TYPES = setOf("author", "game", "tag", "category")

/** (id, ref, title, path) of a subscription target, by id or slug/username. */
fun State.subscriptionTarget(type: String, ref: String): List<String>? = when (type) {
    "author" -> userByRef(ref)?.let { listOf(it.id, it.username, it.name ?: it.username, it.path) }
    "game" -> (games[ref] ?: gameBySlug(ref))?.let { listOf(it.str("id")!!, it.str("slug")!!, it.str("name") ?: it.str("slug")!!, "/games/${it.str("slug")}") }
    "tag" -> (tags[ref] ?: tags.values.firstOrNull { it.slug == ref })?.let { listOf(it.id, it.slug, it.name, "/tag/${it.slug}") }
    "category" -> (categories[ref] ?: categories.values.firstOrNull { it.slug == ref })?.let { listOf(it.id, it.slug, it.name, "/${it.slug}") }
    else -> null
}

fun Routes.participationRoutes() {
    put("posts/{ref}/vote") {
        val u = user(); val p = st.livePost(p("ref")); val v = voteValue()
        if (p.votes.put(u.id, v) != "up" && v == "up") likePost(p, u)
        postPart(p, u)
    }
    delete("posts/{ref}/vote") { val u = user(); val p = st.livePost(p("ref")); p.votes.remove(u.id); postPart(p, u) }
    put("posts/{ref}/reaction") {
        val u = user(); val p = st.livePost(p("ref")); val r = reactionValue()
        if (p.reactions.put(u.id, r) == null) st.notify(p.authorId, u.id, "like", obj("kind" to "post", "ref" to p.id, "path" to st.postPath(p), "url" to origin + st.postPath(p)), "Реакция на ваш пост", p.title, r)
        postPart(p, u)
    }
    delete("posts/{ref}/reaction") { val u = user(); val p = st.livePost(p("ref")); p.reactions.remove(u.id); postPart(p, u) }

    put("tests/{ref}/vote") { val u = user(); val t = st.liveTest(p("ref")); t.votes[u.id] = voteValue(); testPart(t, u) }
    delete("tests/{ref}/vote") { val u = user(); val t = st.liveTest(p("ref")); t.votes.remove(u.id); testPart(t, u) }
    put("tests/{ref}/reaction") { val u = user(); val t = st.liveTest(p("ref")); t.reactions[u.id] = reactionValue(); testPart(t, u) }
    delete("tests/{ref}/reaction") { val u = user(); val t = st.liveTest(p("ref")); t.reactions.remove(u.id); testPart(t, u) }

    put("polls/{id}/vote") {
        val u = user()
        val poll = st.polls[p("id")] ?: throw notFound("No such poll")
        if (poll.closed) throw ApiError(409, "CONFLICT", "The poll is closed", reason = "state")
        val ids = json.strs("optionIds")
        if (ids.isEmpty() || ids.toSet().size != ids.size || ids.any { id -> poll.options.none { it.id == id } }) throw validation("body.optionIds" to "Выберите варианты из опроса")
        if (!poll.multipleChoice && ids.size > 1) throw validation("body.optionIds" to "Можно выбрать один вариант")
        poll.votes[u.id] = ids
        obj("poll" to st.pollJson(poll, origin), "viewer" to obj("optionIds" to ids))
    }
    delete("polls/{id}/vote") {
        val u = user()
        val poll = st.polls[p("id")] ?: throw notFound("No such poll")
        if (poll.closed) throw ApiError(409, "CONFLICT", "The poll is closed", reason = "state")
        poll.votes.remove(u.id)
        obj("poll" to st.pollJson(poll, origin), "viewer" to obj("optionIds" to emptyList<String>()))
    }

    get("me/bookmarks") {
        val u = user()
        val since = q("since")?.let { it.toIntOrNull() ?: throw validation("query.since" to "Not a revision") }
        val epoch = q("epoch")
        if (since != null && (epoch != u.bookmarkEpoch || since > u.bookmarkRevision))
            throw ApiError(410, "RESYNC_REQUIRED", "Start the listing again")
        // The cursor keeps the walk's revision and the last revision sent, so every page agrees.
        val (snapshot, after) = q("cursor")?.let { c ->
            runCatching { String(java.util.Base64.getUrlDecoder().decode(c)).split(':').let { it[0].toInt() to it[1].toInt() } }.getOrNull()
                ?: throw ApiError(400, "CURSOR_EXPIRED", "The cursor is no longer valid")
        } ?: (u.bookmarkRevision to (since ?: 0))
        val limit = (q("limit")?.toIntOrNull() ?: 100).coerceIn(1, 100)
        val eligible = u.bookmarks.values.filter { it.revision in (after + 1)..snapshot && (since != null || !it.deleted) }.sortedBy { it.revision }
        val pageItems = eligible.take(limit)
        val next = if (eligible.size > limit) java.util.Base64.getUrlEncoder().withoutPadding().encodeToString("$snapshot:${pageItems.last().revision}".toByteArray()) else null
        obj(
            "items" to pageItems.map { b ->
                val post = st.posts[b.postId]
                val gone = !b.deleted && (post == null || !post.live)
                obj("postId" to b.postId, "revision" to b.revision, "deleted" to b.deleted, "gone" to gone,
                    "bookmarkedAt" to if (b.deleted) null else b.bookmarkedAt, "updatedAt" to b.updatedAt,
                    "post" to if (b.deleted || gone) null else st.postCard(post!!, u, origin))
            },
            "nextCursor" to next, "revision" to snapshot, "epoch" to u.bookmarkEpoch,
        )
    }
    put("me/bookmarks/{postRef}") {
        val u = user(); val p = st.livePost(p("postRef"))
        if (u.bookmarks[p.id]?.deleted != false) st.touchBookmark(u, p.id, true)
        obj("postId" to p.id, "bookmarked" to true)
    }
    delete("me/bookmarks/{postRef}") {
        val u = user()
        val p = st.postByRef(p("postRef")) ?: throw notFound("No such post")
        if (u.bookmarks[p.id]?.deleted == false) st.touchBookmark(u, p.id, false)
        obj("postId" to p.id, "bookmarked" to false)
    }

    get("me/subscriptions") {
        val u = user()
        val list = u.subscriptions.entries.reversed().mapNotNull { (key, at) ->
            val type = key.substringBefore('/')
            st.subscriptionTarget(type, key.substringAfter('/'))?.let { t -> obj("type" to type, "id" to t[0], "ref" to t[1], "title" to t[2], "path" to t[3], "url" to origin + t[3], "createdAt" to at) }
        }
        page(list, 30) { it }
    }
    fun Call.subKey(): String {
        val type = p("type").lowercase()
        if (type !in SUBSCRIPTION_TYPES) throw notFound("Unknown subscription type")
        val t = st.subscriptionTarget(type, p("id")) ?: throw notFound("Nothing to subscribe to")
        return "$type/${t[0]}"
    }
    get("me/subscriptions/{type}/{id}") { val u = user(); obj("subscribed" to (subKey() in u.subscriptions)) }
    put("me/subscriptions/{type}/{id}") {
        val u = user(); val key = subKey()
        if (key == "author/${u.id}") throw validation("params.id" to "Нельзя подписаться на себя")
        u.subscriptions.putIfAbsent(key, st.now()); obj("subscribed" to true)
    }
    delete("me/subscriptions/{type}/{id}") { val u = user(); u.subscriptions.remove(subKey()); obj("subscribed" to false) }

    get("me/blocks") {
        val u = user()
        val list = u.blocks.entries.reversed().mapNotNull { (id, at) -> st.users[id]?.let { it to at } }
        page(list, 30) { (b, at) -> obj("id" to b.id, "username" to b.username, "name" to b.name, "avatar" to st.resolvedMedia(b.avatar, origin), "path" to b.path, "url" to origin + b.path, "blockedAt" to at) }
    }
    put("me/blocks/{userId}") {
        val u = user()
        val other = st.userByRef(p("userId")) ?: throw notFound("No such user")
        if (other.id == u.id) throw validation("params.userId" to "Нельзя заблокировать себя")
        u.blocks.putIfAbsent(other.id, st.now())
        u.subscriptions.remove("author/${other.id}")
        obj("blocked" to true)
    }
    delete("me/blocks/{userId}") {
        val u = user()
        val other = st.userByRef(p("userId")) ?: throw notFound("No such user")
        u.blocks.remove(other.id)
        obj("blocked" to false)
    }

    post("reports") {
        val u = user()
        val key = header("idempotency-key")?.let { "${u.id}:report:$it" }
        key?.let { st.idempotency[it] }?.let { return@post it.second }
        val target = json.o("target") ?: throw validation("body.target" to "Нет цели")
        val id = target.need("id", "body.target.")
        val owner = when (target.str("kind")?.lowercase()) {
            "post" -> (st.postByRef(id) ?: throw notFound("No such post")).authorId
            "comment" -> (st.comments[id] ?: throw notFound("No such comment")).authorId
            "user" -> (st.userByRef(id) ?: throw notFound("No such user")).id
            else -> throw validation("body.target.kind" to "Unknown kind")
        }
        if (owner == u.id) throw validation("body.target" to "Нельзя пожаловаться на себя")
        val reason = json.str("reason")?.lowercase()
        if (reason !in setOf("spam", "abuse", "prohibited_content", "unmarked_spoiler", "other")) throw validation("body.reason" to "Укажите причину")
        val comment = json.str("comment")
        if ((comment?.length ?: 0) > 1000) throw validation("body.comment" to "Не длиннее 1000 символов")
        val receipt: JsonObject = obj("id" to st.newId("r"), "status" to "received")
        st.reports += obj("by" to u.id, "target" to target, "reason" to reason, "comment" to comment, "receipt" to receipt)
        key?.let { st.idempotency[it] = json.toString() to receipt }
        receipt
    }
}
