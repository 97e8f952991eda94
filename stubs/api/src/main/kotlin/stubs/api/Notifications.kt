// Stands in for the site's API server (for local runs and tests): notifications, unread count and read marks, settings, Telegram link, push devices.
package stubs.api

import java.time.Instant

val NOTICE_TYPES = listOf("new_post", "comment", "reply", "like")
val CHANNELS = listOf("email", "telegram", "push")

fun State.noticeJson(n: Notice, origin: String) = obj(
    "id" to n.id, "type" to n.type, "createdAt" to n.createdAt, "readAt" to n.readAt,
    "actors" to n.actors.take(3).mapNotNull { users[it] }.map { a ->
        obj("id" to a.id, "username" to a.username, "avatarUrl" to resolvedMedia(a.avatar, origin)?.str("url"), "path" to a.path, "url" to origin + a.path)
    },
    "actorsCount" to n.actors.size, "reactions" to n.reactions, "title" to n.title, "snippet" to n.snippet, "target" to n.target,
)

fun State.unread(u: User) = notices.count { it.userId == u.id && it.readAt == null }

fun State.notificationSettings(u: User) = obj(
    "channels" to listOf(
        obj("channel" to "email", "connected" to u.emailVerified, "account" to u.email),
        obj("channel" to "telegram", "connected" to (u.telegram != null), "account" to u.telegram),
        obj("channel" to "push", "connected" to sessions.values.any { it.userId == u.id && !it.revoked && it.pushDevice != null }, "account" to null),
    ),
    "preferences" to NOTICE_TYPES.flatMap { t -> CHANNELS.map { c -> obj("type" to t, "channel" to c, "enabled" to (u.prefs["$t/$c"] ?: (c != "email" || t == "reply"))) } },
)

/** Tells the subscribers of a newly published post's author, category, tags and games. */
fun State.announce(p: Post, origin: String) {
    val keys = buildSet { add("author/${p.authorId}"); p.categoryId?.let { add("category/$it") }; p.tagIds.forEach { add("tag/$it") }; p.gameIds.forEach { add("game/$it") } }
    users.values.filter { u -> u.subscriptions.keys.any { it in keys } }.forEach { u ->
        notify(u.id, p.authorId, "new_post", obj("kind" to "post", "ref" to p.id, "path" to postPath(p), "url" to origin + postPath(p)), p.title, excerptOf(p)?.take(140))
    }
}

fun Routes.notificationRoutes() {
    get("me/notifications") {
        val u = user()
        page(st.notices.filter { it.userId == u.id }.sortedByDescending { it.createdAt }) { st.noticeJson(it, origin) }
    }
    get("me/notifications/unread-count") { val u = user(); val n = st.unread(u); obj("unread" to n, "count" to n) }
    get("me/notifications/{id}") {
        val u = user()
        st.noticeJson(st.notices.firstOrNull { it.id == p("id") && it.userId == u.id } ?: throw notFound("No such notification"), origin)
    }
    post("me/notifications/read") {
        val u = user()
        val ids = json.strs("ids")
        val before = json.str("before")?.let { runCatching { Instant.parse(it) }.getOrNull() ?: throw validation("body.before" to "Not an instant") }
        if (ids.isEmpty() && before == null) throw validation("body.ids" to "Send ids or before")
        if (ids.size > 500) throw validation("body.ids" to "At most 500 ids")
        st.notices.filter { it.userId == u.id && it.readAt == null && (it.id in ids || (before != null && !it.createdAt.isAfter(before))) }
            .forEach { it.readAt = st.now() }
        obj("unread" to st.unread(u))
    }

    get("me/notification-settings") { st.notificationSettings(user()) }
    patch("me/notification-settings") {
        val u = user()
        val prefs = json.objs("preferences")
        prefs.forEachIndexed { i, p ->
            val type = p.str("type")?.lowercase(); val channel = p.str("channel")?.lowercase()
            if (type !in NOTICE_TYPES) throw validation("body.preferences.$i.type" to "Unknown type")
            if (channel !in CHANNELS) throw validation("body.preferences.$i.channel" to "Unknown channel")
            p.bool("enabled") ?: throw validation("body.preferences.$i.enabled" to "Not a boolean")
        }
        prefs.forEach { p -> u.prefs["${p.str("type")!!.lowercase()}/${p.str("channel")!!.lowercase()}"] = p.bool("enabled")!! }
        st.notificationSettings(u)
    }

    post("me/telegram/link") {
        val u = user()
        val token = randomToken(16)
        st.telegramLinks[token] = u.id
        obj("url" to "$origin/telegram/link?token=$token")
    }
    post("me/telegram/unlink") { user().telegram = null; Unit }

    put("me/push-device") {
        user()
        val env = json.str("environment")?.lowercase()
        if (env !in setOf("prod", "test")) throw validation("body.environment" to "prod or test")
        val tokens = json.objs("tokens")
        if (tokens.isEmpty()) throw validation("body.tokens" to "No tokens")
        tokens.forEachIndexed { i, t ->
            if (t.str("provider")?.lowercase() !in setOf("rustore", "fcm")) throw validation("body.tokens.$i.provider" to "Unknown provider")
            t.need("token", "body.tokens.$i.")
        }
        session!!.pushDevice = json
        Unit
    }
    delete("me/push-device") { user(); session!!.pushDevice = null; Unit }
}
