// Stands in for the site's API server (for local runs and tests): comments, replies, edits, deletes, votes, reactions, attachments and GIF stickers.
package stubs.api

import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

val COMMENT_REACTIONS = setOf("LOVE", "FIRE", "LAUGH", "THINKING", "MOAI", "CLOWN", "HUNDRED", "POOP")

fun State.commentTarget(kind: String, id: String, origin: String): JsonObject = when (kind) {
    "post" -> posts.getValue(id).let { obj("kind" to "post", "id" to it.id, "title" to it.title, "path" to postPath(it), "url" to origin + postPath(it)) }
    else -> tests.getValue(id).let { obj("kind" to "test", "id" to it.id, "title" to it.title, "path" to testPath(it), "url" to origin + testPath(it)) }
}

/** All replies under [root] (any depth), oldest first. */
fun State.descendants(root: Comment): List<Comment> {
    val out = mutableListOf<Comment>()
    var level = listOf(root.id)
    while (level.isNotEmpty()) {
        val next = comments.values.filter { it.parentId in level }
        out += next; level = next.map { it.id }
    }
    return out.sortedBy { it.createdAt }
}

private fun State.shown(c: Comment, v: User?) = !c.deleted || comments.values.any { it.parentId == c.id && !it.deleted }

fun State.commentJson(c: Comment, v: User?, origin: String): JsonObject {
    val author = users[c.authorId]
    val hidden = v != null && c.authorId in v.blocks
    val gone = c.deleted || author == null || author.deleted
    return obj(
        "id" to c.id, "parentId" to c.parentId,
        "state" to when { c.deleted -> "deleted"; hidden -> "hidden"; else -> "published" },
        "author" to if (gone) null else commentAuthor(author!!, origin),
        "content" to if (c.deleted || hidden) "" else c.content,
        "attachment" to if (c.deleted || hidden) null else c.attachment,
        "createdAt" to c.createdAt, "editedAt" to c.editedAt,
        "stats" to obj("score" to score(c.votes), "reactions" to reactionCounts(c.reactions)),
        "revision" to c.revision,
        "viewer" to v?.let { commentViewer(c, it) },
        "repliesCount" to comments.values.count { it.parentId == c.id && !it.deleted },
    )
}

fun commentViewer(c: Comment, u: User) = obj(
    "vote" to c.votes[u.id], "reaction" to c.reactions[u.id],
    "canEdit" to (!c.deleted && c.authorId == u.id), "canDelete" to (!c.deleted && (c.authorId == u.id || u.role in EDITORS)),
)

fun Call.threadJson(c: Comment): JsonObject {
    val replies = st.descendants(c).filter { st.shown(it, viewer) }
    return st.commentJson(c, viewer, origin).with(
        "repliesCount" to replies.count { !it.deleted },
        "replies" to obj("items" to replies.take(3).map { st.commentJson(it, viewer, origin) }, "nextCursor" to if (replies.size > 3) encodeCursor(3) else null),
    )
}

private fun Call.threads(kind: String, id: String): JsonObject {
    val all = st.comments.values.filter { it.targetKind == kind && it.targetId == id }
    val roots = all.filter { it.parentId == null && st.shown(it, viewer) }
    val sorted = if (q("sort") == "popular") roots.sortedWith(compareByDescending<Comment> { score(it.votes) }.thenByDescending { it.createdAt })
    else roots.sortedByDescending { it.createdAt }
    return page(sorted, 20, "total" to all.count { !it.deleted }) { threadJson(it) }
}

private fun Call.comment(id: String) = st.comments[id] ?: throw notFound("No such comment")

private fun Call.attachmentFrom(body: JsonObject, u: User): JsonObject? {
    body.str("gifId")?.let { gid -> return st.gifs.firstOrNull { it.str("id") == gid }?.let { st.gifAttachment(it, origin) } ?: throw validation("body.gifId" to "Нет такого GIF") }
    body.str("attachmentId")?.let { aid ->
        val m = st.media[aid]?.takeIf { st.uploads[aid] == u.id } ?: throw validation("body.attachmentId" to "Вложение не найдено")
        return attachmentJson(m, st, origin)
    }
    return null
}

fun attachmentJson(m: Media, st: State, origin: String): JsonObject {
    val kind = when { m.contentType == "image/gif" -> "gif"; m.contentType.startsWith("video/") -> "video"; else -> "image" }
    return obj("kind" to kind, "url" to "${storageOrigin(origin)}/media/${m.id}", "width" to m.width, "height" to m.height, "alt" to m.alt)
}

fun State.gifAttachment(g: JsonObject, origin: String) =
    obj("kind" to (if (g.str("kind") == "sticker") "image" else "gif"), "url" to "${storageOrigin(origin)}/media/gif-${g.str("id")}", "width" to (g.int("width") ?: 240), "height" to (g.int("height") ?: 240), "alt" to g.str("alt"))

fun Call.participation(c: Comment, u: User) =
    obj("commentId" to c.id, "stats" to obj("score" to score(c.votes), "reactions" to reactionCounts(c.reactions)), "viewer" to commentViewer(c, u))

fun Routes.commentRoutes() {
    get("posts/{ref}/comments") { threads("post", st.livePost(p("ref")).id) }
    get("tests/{ref}/comments") { threads("test", st.liveTest(p("ref")).id) }

    get("comments/latest") {
        val v = viewer
        val list = st.comments.values.filter { c -> !c.deleted && (v == null || c.authorId !in v.blocks) && st.users[c.authorId]?.deleted == false &&
            (if (c.targetKind == "post") st.posts[c.targetId]?.live else st.tests[c.targetId]?.live) == true }
            .sortedByDescending { it.createdAt }.take(20)
        obj("items" to list.map { c ->
            obj("id" to c.id, "content" to c.content, "attachment" to c.attachment, "createdAt" to c.createdAt,
                "author" to st.commentAuthor(st.users.getValue(c.authorId), origin), "target" to st.commentTarget(c.targetKind, c.targetId, origin))
        })
    }

    get("comments/{id}") {
        val c = comment(p("id"))
        val ancestors = mutableListOf<Comment>()
        var parent = c.parentId?.let { st.comments[it] }
        while (parent != null) { ancestors.add(0, parent); parent = parent.parentId?.let { st.comments[it] } }
        obj("comment" to threadJson(c), "ancestors" to ancestors.map { st.commentJson(it, viewer, origin) }, "target" to st.commentTarget(c.targetKind, c.targetId, origin))
    }

    get("comments/{id}/replies") {
        val c = comment(p("id"))
        page(st.descendants(c).filter { st.shown(it, viewer) }, 20) { st.commentJson(it, viewer, origin) }
    }

    post("comments") {
        val u = user()
        val key = header("idempotency-key")
        val replayKey = key?.let { "${u.id}:comment:$it" }
        val hash = json.toString()
        replayKey?.let { st.idempotency[it] }?.let { (h, id) ->
            if (h != hash) throw ApiError(409, "CONFLICT", "This key was used for another comment", reason = "idempotency")
            return@post Reply(201, st.commentJson(st.comments.getValue(id as String), u, origin), mapOf("Idempotent-Replayed" to "unchanged"))
        }
        st.requirePublisher(u)
        val target = json.o("target") ?: throw validation("body.target" to "Нет цели")
        val kind = target.str("kind")?.lowercase()
        val targetId = when (kind) {
            "post" -> st.livePost(target.need("id", "body.target.")).id
            "test" -> st.liveTest(target.need("id", "body.target.")).id
            else -> throw validation("body.target.kind" to "Unknown kind")
        }
        val targetAuthor = if (kind == "post") st.posts.getValue(targetId).authorId else st.tests.getValue(targetId).authorId
        if (u.id in (st.users[targetAuthor]?.blocks ?: emptyMap<String, Any>())) throw forbidden("The author has blocked you")
        val parent = json.str("parentId")?.let { pid ->
            st.comments[pid]?.takeIf { it.targetKind == kind && it.targetId == targetId && !it.deleted } ?: throw validation("body.parentId" to "Комментарий удалён")
        }
        val content = json.str("content")?.trim().orEmpty()
        val attachment = attachmentFrom(json, u)
        if (content.isEmpty() && attachment == null) throw validation("body.content" to "Напишите комментарий")
        if (content.length > 5000) throw validation("body.content" to "Не длиннее 5000 символов")
        val c = Comment(st.newId("c"), kind!!, targetId, parent?.id, u.id, content, st.now())
        c.attachment = attachment
        st.comments[c.id] = c
        replayKey?.let { st.idempotency[it] = hash to c.id }
        val targetJson = obj("kind" to "comment", "ref" to c.id, "path" to "${st.commentTarget(kind, targetId, origin).str("path")}#comment-${c.id}",
            "url" to "${st.commentTarget(kind, targetId, origin).str("url")}#comment-${c.id}")
        val title = st.commentTarget(kind, targetId, origin).str("title")
        if (parent != null) st.notify(parent.authorId, u.id, "reply", targetJson, "${u.name ?: u.username} ответил(а) на ваш комментарий", content.take(140))
        if (parent == null || parent.authorId != targetAuthor) st.notify(targetAuthor, u.id, "comment", targetJson, "Новый комментарий: $title", content.take(140))
        Reply(201, st.commentJson(c, u, origin))
    }

    patch("comments/{id}") {
        val u = user()
        val c = comment(p("id"))
        if (c.deleted) throw notFound("The comment was deleted")
        if (c.authorId != u.id) throw forbidden("Only the author can edit")
        if (u.banned) throw ApiError(403, "BANNED", "The account is banned")
        val base = json.int("baseRevision") ?: throw validation("body.baseRevision" to "Нет ревизии")
        if (base != c.revision) throw ApiError(409, "CONFLICT", "The comment has changed", reason = "revision", current = st.commentJson(c, u, origin))
        val content = json.str("content")?.trim().orEmpty()
        val attachment = when {
            json.containsKey("gifId") && json["gifId"] !is JsonNull -> attachmentFrom(json, u)
            json.containsKey("attachmentId") -> if (json["attachmentId"] is JsonNull) null else attachmentFrom(json, u)
            else -> c.attachment
        }
        if (content.isEmpty() && attachment == null) throw validation("body.content" to "Напишите комментарий")
        if (content.length > 5000) throw validation("body.content" to "Не длиннее 5000 символов")
        c.content = content; c.attachment = attachment; c.editedAt = st.now(); c.revision++
        st.commentJson(c, u, origin)
    }

    delete("comments/{id}") {
        val u = user()
        val c = comment(p("id"))
        if (c.deleted) throw notFound("The comment was deleted")
        if (c.authorId != u.id && u.role !in EDITORS) throw forbidden("Only the author can delete")
        c.deleted = true; c.attachment = null; c.revision++
        Unit
    }

    put("comments/{id}/vote") {
        val u = user()
        val c = comment(p("id")).also { if (it.deleted) throw notFound("The comment was deleted") }
        val value = json.str("value")?.lowercase()
        if (value !in setOf("up", "down")) throw validation("body.value" to "up or down")
        val before = c.votes.put(u.id, value!!)
        if (value == "up" && before != "up") {
            val t = st.commentTarget(c.targetKind, c.targetId, origin)
            st.notify(c.authorId, u.id, "like", obj("kind" to "comment", "ref" to c.id, "path" to "${t.str("path")}#comment-${c.id}", "url" to "${t.str("url")}#comment-${c.id}"), "Ваш комментарий оценили", c.content.take(140))
        }
        participation(c, u)
    }
    delete("comments/{id}/vote") { val u = user(); val c = comment(p("id")); c.votes.remove(u.id); participation(c, u) }

    put("comments/{id}/reaction") {
        val u = user()
        val c = comment(p("id")).also { if (it.deleted) throw notFound("The comment was deleted") }
        val r = json.str("reaction")?.uppercase()
        if (r !in COMMENT_REACTIONS) throw validation("body.reaction" to "Unknown reaction")
        c.reactions[u.id] = r!!
        participation(c, u)
    }
    delete("comments/{id}/reaction") { val u = user(); val c = comment(p("id")); c.reactions.remove(u.id); participation(c, u) }

    get("gif-stickers") {
        val needle = q("q")?.trim()?.lowercase()
        val category = q("category")?.lowercase()
        val list = st.gifs.filter { g ->
            (category == null || g.str("category") == category) &&
                (needle == null || g.strs("tags").any { it.lowercase().contains(needle) } || g.str("alt")?.lowercase()?.contains(needle) == true)
        }
        page(list, 24) { g -> obj("id" to g.str("id"), "kind" to (g.str("kind") ?: "gif"), "category" to g.str("category"), "tags" to g.strs("tags"), "attachment" to st.gifAttachment(g, origin)) }
    }

    post("comments/attachments") {
        val u = user()
        val type = header("content-type")?.substringBefore(';')?.trim()?.lowercase() ?: ""
        val limit = when (type) {
            "image/jpeg", "image/png", "image/webp", "image/gif" -> 10 shl 20
            "video/mp4", "video/webm" -> 25 shl 20
            else -> throw validation("body" to "Этот тип файла не поддерживается")
        }
        if (body.size > limit) throw ApiError(413, "PAYLOAD_TOO_LARGE", "The file is too large")
        if (body.isEmpty()) throw validation("body" to "Пустой файл")
        val m = st.addMedia(type, body)
        st.uploads[m.id] = u.id
        obj("id" to m.id, "attachment" to attachmentJson(m, st, origin))
    }
}
