// Stands in for the site's API server (for local runs and tests): app-config, accounts, sessions, OAuth with PKCE, and the site's web pages.
package stubs.api

import kotlinx.serialization.json.JsonObject
import java.net.URLEncoder
import java.security.MessageDigest
import java.time.Duration
import java.util.Base64

private val EMAIL = Regex("^[^@\\s]+@[^@\\s]+\\.[^@\\s]+$")

fun State.authUser(u: User) = obj(
    "id" to u.id, "email" to u.email, "emailVerified" to u.emailVerified, "name" to u.name, "username" to u.username, "role" to u.role,
)

fun authSession(s: Session) = obj("id" to s.id, "createdAt" to s.createdAt, "expiresAt" to s.expiresAt, "pushTag" to s.pushTag)

fun State.authResult(u: User, s: Session) = obj("token" to s.token, "user" to authUser(u), "session" to authSession(s))

fun State.ugcRules(u: User, origin: String) = obj(
    "required" to (u.ugcAcceptedVersion != ugcRulesVersion), "currentVersion" to ugcRulesVersion,
    "acceptedVersion" to u.ugcAcceptedVersion, "acceptedAt" to u.ugcAcceptedAt, "url" to "$origin/rules",
)

/** Publishing needs the current UGC rules accepted, an account that is not banned. */
fun State.requirePublisher(u: User) {
    if (u.banned) throw ApiError(403, "BANNED", "The account is banned")
    if (u.ugcAcceptedVersion != ugcRulesVersion) throw ApiError(403, "RULES_NOT_ACCEPTED", "Accept the rules first")
}

private fun State.legal(origin: String): JsonObject {
    val l = config.o("legal") ?: obj()
    fun doc(key: String, title: String) = obj("title" to (l.o(key)?.str("title") ?: title), "url" to "$origin/$key".replace("personalDataConsent", "personal-data-consent"), "revisedAt" to (l.o(key)?.str("revisedAt") ?: "2025-01-01"))
    return obj(
        "privacy" to doc("privacy", "Политика конфиденциальности"),
        "personalDataConsent" to doc("personalDataConsent", "Согласие на обработку персональных данных"),
        "terms" to doc("terms", "Пользовательское соглашение"),
        "rules" to doc("rules", "Правила сообщества"),
        "recommendations" to doc("recommendations", "Рекомендательные технологии"),
        "personalDataConsentVersion" to (config.str("personalDataConsentVersion") ?: "1"),
        "termsVersion" to (config.str("termsVersion") ?: "1"),
    )
}

private fun State.rateLimitSignIn(email: String) {
    val list = signInFailures.getOrPut(email.lowercase()) { mutableListOf() }
    list.removeAll { it.isBefore(now().minusSeconds(300)) }
    if (list.size >= 5) throw ApiError(429, "RATE_LIMITED", "Too many attempts", retryAfter = Duration.between(now(), list.first().plusSeconds(300)).seconds)
}

private fun State.mailCooldown(key: String) {
    val last = mailSentAt[key]
    if (last != null && last.plusSeconds(mailCooldownSeconds).isAfter(now()))
        throw ApiError(429, "RATE_LIMITED", "Wait before asking again", retryAfter = Duration.between(now(), last.plusSeconds(mailCooldownSeconds)).seconds + 1)
    mailSentAt[key] = now()
}

private fun State.sendVerification(u: User, origin: String) {
    val token = issueToken("verify", u.id, Duration.ofDays(1))
    mail(u.email, "Подтвердите почту", "Чтобы подтвердить адрес, откройте ссылку.", "$origin/verify-email#token=$token")
}

private fun checkPasswordRules(pw: String?, field: String) {
    if (pw == null || pw.length < 8) throw validation(field to "Пароль должен быть не короче 8 символов")
    if (pw.length > 128) throw validation(field to "Пароль слишком длинный")
}

fun State.uniqueUsername(base: String): String {
    val clean = slugify(base).replace('-', '_').take(24).ifEmpty { "user" }
    var name = clean; var i = 1
    while (users.values.any { it.username.equals(name, true) } || name in RESERVED) name = "${clean}_${i++}"
    return name
}

val RESERVED = setOf("admin", "root", "support", "moderator", "api", "app", "me", "settings")

fun Routes.authRoutes() {
    get("app-config") {
        obj(
            "minSupportedVersion" to st.minSupportedVersion,
            "loginMethods" to listOf(obj("kind" to "email"), obj("kind" to "oauth", "provider" to "yandex")),
            "flags" to obj("emailVerificationRequired" to true),
            "serverTime" to st.now(),
            "latestRelease" to st.release(origin),
            "legal" to st.legal(origin),
        )
    }

    post("auth/sign-up") {
        val email = json.str("email")?.trim().orEmpty()
        val password = json.str("password")
        val name = json.str("name")?.trim().orEmpty()
        val issues = mutableListOf<Pair<String, String>>()
        if (!EMAIL.matches(email)) issues += "body.email" to "Укажите адрес почты"
        if (password == null || password.length < 8) issues += "body.password" to "Пароль должен быть не короче 8 символов"
        if (name.isEmpty() || name.length > 50) issues += "body.name" to "Укажите имя до 50 символов"
        if (issues.isNotEmpty()) throw ApiError(422, "VALIDATION_FAILED", "Check the form", issues)
        val existing = st.userByEmail(email)
        when {
            existing == null -> {
                val u = User(st.newId("u"), email, st.uniqueUsername(email.substringBefore('@')), name)
                u.passwordHash = hashPassword(password!!)
                u.registeredAt = st.now()
                if (json.bool("rulesAccepted") == true) { u.ugcAcceptedVersion = st.ugcRulesVersion; u.ugcAcceptedAt = st.now() }
                st.users[u.id] = u
                st.mailSentAt["verify:${u.id}"] = st.now()
                st.sendVerification(u, origin)
            }
            !existing.emailVerified -> { st.mailSentAt["verify:${existing.id}"] = st.now(); st.sendVerification(existing, origin) }
            else -> st.mail(existing.email, "Попытка регистрации", "На этот адрес уже есть аккаунт. Войдите или восстановите пароль.", "$origin/login")
        }
        obj("status" to "verification_required")
    }

    post("auth/verification-email") {
        val u = st.userByEmail(json.str("email").orEmpty())
        if (u != null && !u.emailVerified) { st.mailCooldown("verify:${u.id}"); st.sendVerification(u, origin) }
        Unit
    }

    post("auth/verify-email") {
        val token = json.str("token")?.takeIf { it.isNotBlank() } ?: throw validation("body.token" to "Нет токена")
        val userId = st.takeToken("verify", token)
        if (userId == null) {
            val used = st.usedTokens[token]
            if (used != null && st.users[used]?.emailVerified == true) return@post obj("auth" to null)
            throw ApiError(400, "TOKEN_INVALID", "The link has expired")
        }
        val u = st.users[userId]?.takeIf { !it.deleted } ?: throw ApiError(400, "TOKEN_INVALID", "The link has expired")
        st.usedTokens[token] = u.id
        if (u.emailVerified) return@post obj("auth" to null)
        u.emailVerified = true
        if (u.banned) throw ApiError(403, "BANNED", "The account is banned")
        obj("auth" to st.authResult(u, st.newSession(u, header("user-agent"))))
    }

    post("auth/sign-in") {
        val email = json.str("email")?.trim().orEmpty()
        val password = json.str("password").orEmpty()
        if (email.isEmpty()) throw validation("body.email" to "Укажите адрес почты")
        if (password.isEmpty()) throw validation("body.password" to "Укажите пароль")
        st.rateLimitSignIn(email)
        val u = st.userByEmail(email)
        if (u == null || !checkPassword(password, u.passwordHash)) {
            st.signInFailures.getOrPut(email.lowercase()) { mutableListOf() } += st.now()
            throw ApiError(401, "INVALID_CREDENTIALS", "Wrong email or password")
        }
        if (!u.emailVerified) throw ApiError(403, "EMAIL_NOT_VERIFIED", "Confirm your email first")
        if (u.banned) throw ApiError(403, "BANNED", "The account is banned")
        st.signInFailures.remove(email.lowercase())
        st.authResult(u, st.newSession(u, header("user-agent")))
    }

    post("auth/password/forgot") {
        val email = json.str("email")?.trim().orEmpty()
        if (!EMAIL.matches(email)) throw validation("body.email" to "Укажите адрес почты")
        val u = st.userByEmail(email)
        if (u != null) {
            st.mailCooldown("reset:${u.id}")
            val token = st.issueToken("reset", u.id, Duration.ofHours(1))
            st.mail(u.email, "Сброс пароля", "Чтобы задать новый пароль, откройте ссылку.", "$origin/reset-password#token=$token")
        }
        Unit
    }

    post("auth/password/reset") {
        val token = json.str("token")?.takeIf { it.isNotBlank() } ?: throw validation("body.token" to "Нет токена")
        val pw = json.str("newPassword")
        checkPasswordRules(pw, "body.newPassword")
        val userId = st.takeToken("reset", token) ?: throw ApiError(400, "TOKEN_INVALID", "The link has expired")
        val u = st.users.getValue(userId)
        u.passwordHash = hashPassword(pw!!)
        u.emailVerified = true
        st.sessions.values.filter { it.userId == u.id }.forEach { it.revoked = true }
        Unit
    }

    get("auth/session") {
        val u = user()
        obj("user" to st.authUser(u), "session" to authSession(session!!), "ugcRules" to st.ugcRules(u, origin))
    }

    delete("auth/session") { user(); session!!.revoked = true; session!!.pushDevice = null; Unit }

    get("auth/sessions") {
        val u = user()
        val list = st.sessions.values.filter { it.userId == u.id && !it.revoked && it.expiresAt.isAfter(st.now()) }.sortedByDescending { it.updatedAt }
        obj("items" to list.map { s ->
            obj("id" to s.id, "createdAt" to s.createdAt, "updatedAt" to s.updatedAt, "expiresAt" to s.expiresAt, "userAgent" to s.userAgent, "current" to (s.id == session!!.id))
        })
    }

    delete("auth/sessions/{id}") {
        val u = user()
        val s = st.sessions[p("id")]?.takeIf { it.userId == u.id && !it.revoked } ?: throw notFound("No such session")
        s.revoked = true
        Unit
    }

    post("auth/oauth/start") {
        val provider = json.str("provider")?.lowercase()
        if (provider != "yandex") throw notFound("This sign-in provider is not available")
        val purpose = json.str("purpose") ?: "sign-in"
        val challenge = json.need("codeChallenge")
        val state = json.need("state")
        if (json.str("codeChallengeMethod")?.uppercase() != "S256") throw validation("body.codeChallengeMethod" to "Only S256")
        if (purpose !in setOf("sign-in", "reauth")) throw validation("body.purpose" to "Unknown purpose")
        var userId: String? = null
        if (purpose == "reauth") {
            val u = user()
            if (u.yandexId == null) throw ApiError(409, "CONFLICT", "No Yandex account is linked", reason = "state")
            userId = u.id
        }
        val flow = OAuthFlow(randomToken(12), purpose, challenge, state, userId, origin, st.now())
        st.oauthFlows[flow.id] = flow
        obj("authorizationUrl" to "$origin/oauth/yandex/authorize?flow=${flow.id}", "callbackUrl" to "$origin/app/auth/callback")
    }

    post("auth/oauth/exchange") { st.authResultOf(exchange(this, "sign-in"), this) }

    post("auth/oauth/reauth") {
        val u = user()
        val flow = exchange(this, "reauth")
        if (flow.userId != u.id) throw ApiError(400, "TOKEN_INVALID", "This code belongs to another account")
        val token = randomToken(24)
        val exp = st.now().plusSeconds(600)
        st.reauthGrants[token] = u.id to exp
        obj("reauthToken" to token, "expiresAt" to exp)
    }
}

private fun exchange(c: Call, purpose: String): OAuthFlow {
    val code = c.json.need("code"); val verifier = c.json.need("codeVerifier"); val state = c.json.need("state")
    val flow = c.st.oauthFlows.values.firstOrNull { it.code == code } ?: throw ApiError(400, "TOKEN_INVALID", "Unknown or used code")
    val challenge = Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))
    if (flow.used || flow.purpose != purpose || flow.state != state || challenge != flow.challenge || flow.at.plusSeconds(720).isBefore(c.st.now()))
        throw ApiError(400, "TOKEN_INVALID", "The sign-in has expired or does not match")
    flow.used = true
    return flow
}

private fun State.authResultOf(flow: OAuthFlow, c: Call): JsonObject {
    val u = users.values.firstOrNull { it.yandexId == flow.subject && !it.deleted } ?: throw ApiError(400, "TOKEN_INVALID", "No account")
    if (u.banned) throw ApiError(403, "BANNED", "The account is banned")
    return authResult(u, newSession(u, c.header("user-agent")))
}

// ---- the site's web pages (OAuth provider stand-in, mail links, legal documents) -------------------

private fun page(title: String, body: String) = Reply(200, html = "<!doctype html><html lang=\"ru\"><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1>$body</body></html>")
private fun esc(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
private fun enc(s: String) = URLEncoder.encode(s, Charsets.UTF_8)

fun web(st: State, method: String, path: String, query: Map<String, List<String>>, origin: String, body: ByteArray): Reply {
    fun q(n: String) = query[n]?.lastOrNull()
    when (path) {
        "/oauth/yandex/authorize" -> {
            val flow = st.oauthFlows[q("flow") ?: ""] ?: return page("Вход через Яндекс", "<p>Ссылка устарела.</p>").let { Reply(404, html = it.html) }
            val decision = q("decision")
            if (decision == null) {
                val preset = flow.userId?.let { st.users[it] }?.yandexId?.removePrefix("ya:") ?: ""
                // Unlike Yandex's own authorization page, which has the user sign in to a Yandex
                // account before asking for consent, this form asks for no password. The address
                // typed into it is trimmed and lowercased, and any text containing @ is accepted.
                // It then becomes the Yandex identity "ya:" plus that address. For reauth, the
                // field is filled in advance from the linked account's identity with the "ya:"
                // prefix removed.
                return page("Вход через Яндекс (стенд)", """
                    <form method="get" action="/oauth/yandex/authorize"><input type="hidden" name="flow" value="${esc(flow.id)}">
                    <p><label>Почта Яндекса <input name="email" value="${esc(preset)}"></label></p>
                    <p><label>Имя <input name="name" value=""></label></p>
                    <p><button name="decision" value="allow">Разрешить</button> <button name="decision" value="deny">Отказать</button></p></form>""".trimIndent())
            }
            val callback = "${flow.origin}/app/auth/callback"
            fun redirect(fragment: String) = Reply(302, headers = mapOf("Location" to "$callback#$fragment&state=${enc(flow.state)}"), text = "")
            if (flow.code != null || flow.at.plusSeconds(720).isBefore(st.now())) return redirect("error=server_error")
            if (decision != "allow") return redirect("error=access_denied")
            val email = q("email")?.trim()?.lowercase()?.takeIf { it.contains('@') } ?: return redirect("error=access_denied")
            val subject = "ya:$email"
            if (flow.purpose == "reauth") {
                val u = st.users[flow.userId]!!
                if (u.yandexId != subject) return redirect("error=" + if (st.users.values.any { it.yandexId == subject }) "account_mismatch" else "account_not_linked")
            } else {
                var u = st.users.values.firstOrNull { it.yandexId == subject && !it.deleted }
                if (u == null) {
                    u = st.userByEmail(email)
                    if (u != null) u.yandexId = subject
                    else {
                        u = User(st.newId("u"), email, st.uniqueUsername(email.substringBefore('@')), q("name")?.takeIf { it.isNotBlank() } ?: email.substringBefore('@'))
                        u.registeredAt = st.now(); u.yandexId = subject
                        st.users[u.id] = u
                    }
                    u.emailVerified = true
                }
                if (u.banned) return redirect("error=banned")
            }
            flow.subject = subject
            flow.code = randomToken(18)
            return redirect("code=${flow.code}")
        }
        "/verify-email", "/reset-password" ->
            return page(if (path == "/verify-email") "Подтверждение почты" else "Новый пароль", "<p>Откройте эту ссылку в приложении.</p>")
        "/app/auth/callback", "/app/auth/continue" -> return page("Вход", "<p>Вернитесь в приложение.</p>")
        "/app" -> return page("Приложение", st.release(origin)?.let { "<p><a href=\"${esc(it.str("url")!!)}\">Скачать ${esc(it.str("versionName")!!)}</a></p>" } ?: "<p>Скоро.</p>")
        "/privacy", "/personal-data-consent", "/terms", "/rules", "/recommendations" -> {
            val key = path.removePrefix("/")
            val text = st.config.o("legal")?.o(if (key == "personal-data-consent") "personalDataConsent" else key)?.str("text") ?: "Текст документа."
            return page(esc(key), "<p>${esc(text)}</p>")
        }
        "/telegram/link" -> {
            val userId = st.telegramLinks.remove(q("token") ?: "") ?: return Reply(404, html = "<p>Ссылка устарела.</p>")
            val u = st.users.getValue(userId)
            u.telegram = "@" + u.username
            return page("Telegram подключён", "<p>Уведомления будут приходить в ${esc(u.telegram!!)}.</p>")
        }
        "/_stand-in/outbox" -> return Reply(200, j(st.outbox.map { obj("to" to it.to, "subject" to it.subject, "link" to it.link, "code" to it.code, "at" to it.at) }))
        "/_stand-in/pushes" -> return Reply(200, j(st.pushes.map { obj("tokens" to it.first, "data" to it.second) }))
    }
    return Reply(404, html = "<!doctype html><p>Страница не найдена</p>")
}
