// Stands in for the site's API server (for local runs and tests): public profiles, own profile, username check, avatar and media uploads, UGC rules, account deletion.
package stubs.api

import java.time.Duration

private val USERNAME = Regex("^[a-z0-9_]{3,30}$")

fun State.myProfile(u: User, origin: String) = obj(
    "id" to u.id, "username" to u.username, "name" to u.name, "bio" to u.bio, "avatar" to resolvedMedia(u.avatar, origin),
    "email" to u.email, "emailVerified" to u.emailVerified,
    "signIn" to obj("hasPassword" to (u.passwordHash != null), "oauthProviders" to listOfNotNull(u.yandexId?.let { "yandex" })),
    "path" to u.path, "url" to origin + u.path, "registeredAt" to u.registeredAt,
    "deletionConfirmation" to (u.deletionMode ?: if (u.passwordHash != null) "password" else if (u.yandexId != null) "reauth" else "unavailable"),
)

fun State.usernameProblem(name: String, self: User?): String? = when {
    !USERNAME.matches(name) -> "invalid"
    name in RESERVED -> "reserved"
    users.values.any { it.id != self?.id && it.username.equals(name, true) } -> "taken"
    else -> null
}

private fun State.endAccount(u: User) {
    u.deleted = true
    sessions.values.filter { it.userId == u.id }.forEach { it.revoked = true; it.pushDevice = null }
    posts.values.filter { it.authorId == u.id }.forEach { it.deleted = true; touchBookmarksOf(it.id) }
}

private fun Call.upload(kinds: Set<String>, cap: Int): Media {
    val u = user()
    val type = header("content-type")?.substringBefore(';')?.trim()?.lowercase() ?: ""
    if (type !in kinds) throw validation("body" to "Этот тип файла не поддерживается")
    if (body.size > cap) throw ApiError(413, "PAYLOAD_TOO_LARGE", "The file is too large")
    if (body.isEmpty()) throw validation("body" to "Пустой файл")
    return st.addMedia(type, body).also { st.uploads[it.id] = u.id }
}

fun Routes.profileRoutes() {
    get("users/check-username") {
        val name = q("username") ?: ""
        val problem = st.usernameProblem(name, viewer)
        obj("username" to name, "available" to (problem == null), "reason" to problem,
            "rules" to obj("minLength" to 3, "maxLength" to 30, "pattern" to USERNAME.pattern, "hint" to "От 3 до 30 символов: латинские буквы, цифры и _"))
    }

    get("users/{username}") {
        val u = st.userByRef(p("username")) ?: throw notFound("No such user")
        val pinned = st.posts.values.filter { it.live && it.authorId == u.id && it.profilePinnedAt != null }.sortedByDescending { it.profilePinnedAt }
        obj(
            "id" to u.id, "username" to u.username, "name" to u.name, "path" to u.path, "url" to origin + u.path,
            "avatar" to st.resolvedMedia(u.avatar, origin), "bio" to u.bio, "jobTitle" to u.jobTitle, "role" to u.role, "roleBadge" to u.roleBadge,
            "registeredAt" to u.registeredAt,
            "stats" to obj(
                "posts" to st.posts.values.count { it.live && it.authorId == u.id },
                "tests" to st.tests.values.count { it.live && it.authorId == u.id },
                "comments" to st.comments.values.count { it.authorId == u.id && !it.deleted },
                "likesReceived" to st.posts.values.filter { it.authorId == u.id }.sumOf { p -> p.votes.values.count { it == "up" } } +
                    st.comments.values.filter { it.authorId == u.id }.sumOf { c -> c.votes.values.count { it == "up" } },
            ),
            "pinnedPosts" to pinned.map { st.postCard(it, viewer, origin) },
            "viewer" to viewer?.let { obj("blocked" to (u.id in it.blocks)) },
        )
    }
    get("users/{username}/posts") {
        val u = st.userByRef(p("username")) ?: throw notFound("No such user")
        page(st.posts.values.filter { it.live && it.authorId == u.id }.sortedByDescending { byNewest(it) }) { st.postCard(it, viewer, origin) }
    }
    get("users/{username}/tests") {
        val u = st.userByRef(p("username")) ?: throw notFound("No such user")
        page(st.tests.values.filter { it.live && it.authorId == u.id }.sortedByDescending { it.publishedAt }) { st.testCard(it, viewer, origin) }
    }
    get("users/{username}/comments") {
        val u = st.userByRef(p("username")) ?: throw notFound("No such user")
        val list = st.comments.values.filter { c -> c.authorId == u.id && !c.deleted && (if (c.targetKind == "post") st.posts[c.targetId]?.live else st.tests[c.targetId]?.live) == true }
            .sortedByDescending { it.createdAt }
        page(list) { c ->
            val t = st.commentTarget(c.targetKind, c.targetId, origin)
            obj("id" to c.id, "content" to c.content, "attachment" to c.attachment, "createdAt" to c.createdAt,
                "target" to obj("kind" to c.targetKind, "title" to t.str("title"), "path" to t.str("path"), "url" to t.str("url")))
        }
    }

    get("me") { st.myProfile(user(), origin) }
    patch("me") {
        val u = user()
        val issues = mutableListOf<Pair<String, String>>()
        val name = json.str("name")?.trim()
        val username = json.str("username")?.trim()
        val bio = json.str("bio")
        if (json.containsKey("name") && (name.isNullOrEmpty() || name.length > 50)) issues += "body.name" to "Имя от 1 до 50 символов"
        if (bio != null && bio.length > 300) issues += "body.bio" to "Не длиннее 300 символов"
        if (username != null) when (st.usernameProblem(username, u)) {
            "invalid" -> issues += "body.username" to "От 3 до 30 символов: латинские буквы, цифры и _"
            "reserved" -> issues += "body.username" to "Это имя занято системой"
            "taken" -> throw ApiError(409, "CONFLICT", "The username is taken", reason = "state")
        }
        if (issues.isNotEmpty()) throw ApiError(422, "VALIDATION_FAILED", "Check the form", issues)
        if (name != null) u.name = name
        if (username != null) u.username = username
        if (json.containsKey("bio")) u.bio = bio?.trim()?.ifEmpty { null }
        st.myProfile(u, origin)
    }
    put("me/avatar") {
        val m = upload(setOf("image/jpeg", "image/png", "image/webp"), 10 shl 20)
        val u = user(); u.avatar = m.id
        st.myProfile(u, origin)
    }
    delete("me/avatar") { val u = user(); u.avatar = null; st.myProfile(u, origin) }

    get("me/ugc-rules") { st.ugcRules(user(), origin) }
    post("me/ugc-rules/accept") {
        val u = user()
        val version = json.need("version")
        if (version != st.ugcRulesVersion) throw ApiError(409, "CONFLICT", "The rules have changed", reason = "state")
        u.ugcAcceptedVersion = version; u.ugcAcceptedAt = st.now()
        st.ugcRules(u, origin)
    }

    post("me/deletion/code") {
        val u = user()
        if (st.myProfile(u, origin).str("deletionConfirmation") != "reauth_email_code") throw ApiError(409, "CONFLICT", "The confirmation mode has changed", reason = "state")
        val last = st.mailSentAt["deletion:${u.id}"]
        if (last != null && last.plusSeconds(st.mailCooldownSeconds).isAfter(st.now()))
            throw ApiError(429, "RATE_LIMITED", "Wait before asking again", retryAfter = Duration.between(st.now(), last.plusSeconds(st.mailCooldownSeconds)).seconds + 1)
        st.mailSentAt["deletion:${u.id}"] = st.now()
        val code = (100000 + java.security.SecureRandom().nextInt(900000)).toString()
        st.deletionCodes[u.id] = Triple(code, st.now().plusSeconds(900), 0)
        st.mail(u.email, "Код удаления аккаунта", "Ваш код: $code", null, code)
        Unit
    }
    post("me/deletion") {
        val u = user()
        if (u.banned) throw ApiError(403, "BANNED", "The account is banned")
        fun grant() {
            val token = json.str("reauthToken") ?: throw validation("body.reauthToken" to "Подтвердите вход заново")
            val (who, exp) = st.reauthGrants[token] ?: throw ApiError(400, "TOKEN_INVALID", "The confirmation has expired")
            if (who != u.id || exp.isBefore(st.now())) throw ApiError(400, "TOKEN_INVALID", "The confirmation has expired")
        }
        when (st.myProfile(u, origin).str("deletionConfirmation")) {
            "password" -> {
                val pw = json.str("password") ?: throw validation("body.password" to "Введите пароль")
                if (!checkPassword(pw, u.passwordHash)) throw ApiError(401, "INVALID_CREDENTIALS", "Wrong password")
            }
            "reauth" -> grant()
            "reauth_email_code" -> {
                grant()
                val sent = json.str("emailCode") ?: throw validation("body.emailCode" to "Введите код из письма")
                val (code, exp, attempts) = st.deletionCodes[u.id] ?: throw ApiError(401, "INVALID_CREDENTIALS", "Ask for a new code")
                if (attempts >= 5) throw ApiError(429, "CODE_ATTEMPTS_EXHAUSTED", "Too many wrong codes", retryAfter = 900)
                if (code != sent || exp.isBefore(st.now())) { st.deletionCodes[u.id] = Triple(code, exp, attempts + 1); throw ApiError(401, "INVALID_CREDENTIALS", "Wrong code") }
            }
            else -> throw forbidden("The account can't be deleted here")
        }
        st.endAccount(u)
        Unit
    }

    post("media/images") {
        val m = upload(setOf("image/jpeg", "image/png", "image/webp", "image/gif"), 10 shl 20)
        obj("mediaId" to m.id, "media" to st.resolvedMedia(m.id, origin))
    }
    post("media/videos") {
        val m = upload(setOf("video/mp4", "video/quicktime", "video/webm", "image/gif"), 25 shl 20)
        m.video = obj("url" to "${storageOrigin(origin)}/media/${m.id}", "width" to (m.width ?: 1280), "height" to (m.height ?: 720), "durationMs" to 10_000, "hasAudio" to m.contentType.startsWith("video/"))
        obj("mediaId" to m.id, "media" to st.resolvedMedia(m.id, origin))
    }
}
