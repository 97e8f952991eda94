// Stands in for the site's API server (for local runs and tests): the games catalogue (facets, calendar, prices, similar) and quizzes (catalogue, play, check, submit, result).
package stubs.api

import kotlinx.serialization.json.JsonObject
import java.time.LocalDate
import java.time.ZoneOffset

val FACET_KINDS = mapOf("genres" to "genre", "platforms" to "platform", "tags" to "tag", "developers" to "developer", "series" to "series", "publishers" to "publisher")

fun State.gameBySlug(slug: String): JsonObject? = games.values.firstOrNull { it.str("slug") == slug }

fun State.facetRefs(g: JsonObject, kind: String): List<JsonObject> {
    val slugs = if (kind == "series") listOfNotNull(g.str("series")) else g.strs(kind)
    return slugs.mapNotNull { s -> facets[kind]?.firstOrNull { it.str("slug") == s } }.map { obj("id" to it.str("id"), "slug" to it.str("slug"), "name" to it.str("name")) }
}

fun State.gameCard(g: JsonObject, origin: String) = obj(
    "id" to g.str("id"), "slug" to g.str("slug"), "name" to g.str("name"), "shortName" to g.str("shortName"),
    "path" to "/games/${g.str("slug")}", "url" to "$origin/games/${g.str("slug")}", "logo" to resolvedMedia(g.str("logo"), origin),
    "releaseDate" to g.str("releaseDate"), "metacriticScore" to g.int("metacriticScore"), "steamRating" to g.int("steamRating"),
    "price" to g.o("price"), "genres" to facetRefs(g, "genres"), "platforms" to facetRefs(g, "platforms"),
)

private fun State.similarGames(g: JsonObject) = games.values.filter { it !== g }
    .map { o -> o to (o.strs("genres").intersect(g.strs("genres").toSet()).size * 2 + o.strs("tags").intersect(g.strs("tags").toSet()).size) }
    .filter { it.second > 0 }.sortedByDescending { it.second }.map { it.first }.take(6)

private fun State.gameDetail(g: JsonObject, v: User?, origin: String): JsonObject {
    val news = visiblePosts(v).filter { g.str("id") in it.gameIds }.sortedByDescending { byNewest(it) }
    val series = g.str("series")
    return gameCard(g, origin).with(
        "title" to (g.str("title") ?: g.str("name")),
        "ratings" to (g.o("ratings") ?: obj("metacriticUser" to null, "reviewsCount" to null, "metacriticUrl" to null)),
        "esrb" to g.str("esrb"), "playersCount" to g.int("playersCount"),
        "popularityRank" to games.values.sortedByDescending { it.int("popularity") ?: 0 }.indexOf(g).plus(1),
        "russian" to g.str("russian"), "hltb" to g.o("hltb"),
        "screenshots" to g.strs("screenshots").mapNotNull { resolvedMedia(it, origin)?.str("url") },
        "trailer" to g.o("trailer"), "tags" to facetRefs(g, "tags"), "developers" to facetRefs(g, "developers"),
        "publishers" to facetRefs(g, "publishers"), "series" to facetRefs(g, "series").firstOrNull(),
        "stores" to g.objs("stores"), "links" to (g.o("links") ?: obj("website" to null, "reddit" to null)),
        "systemRequirements" to g.o("systemRequirements"), "ai" to g.o("ai"),
        "seriesGames" to (if (series == null) emptyList() else games.values.filter { it !== g && it.str("series") == series }.map { gameCard(it, origin) }),
        "similar" to similarGames(g).map { gameCard(it, origin) },
        "news" to obj("total" to news.size, "items" to news.take(5).map { postCard(it, v, origin) }),
    )
}

// ---- quizzes ----

fun State.testByRef(ref: String): QuizTest? = tests[ref] ?: tests.values.firstOrNull { it.slug == ref } ?: if (Regex("^[a-z0-9]{5}-.+").matches(ref)) tests[ref.take(5)] else null

fun State.liveTest(ref: String): QuizTest {
    val t = testByRef(ref) ?: throw notFound("No such test")
    if (t.deleted) throw ApiError(410, "GONE", "The test was removed")
    if (!t.live) throw notFound("No such test")
    return t
}

fun State.testPath(t: QuizTest) = "/tests/${categories[t.categoryId]?.slug ?: "all"}/${t.slug}"
private fun State.testStats(t: QuizTest) = obj("score" to score(t.votes), "comments" to commentCount("test", t.id), "reactions" to reactionCounts(t.reactions))
private fun testViewer(t: QuizTest, v: User?) = v?.let { obj("vote" to t.votes[it.id], "reaction" to t.reactions[it.id]) }

fun State.feedTestCard(t: QuizTest, v: User?, origin: String) = obj(
    "id" to t.id, "slug" to t.slug, "path" to testPath(t), "url" to origin + testPath(t), "title" to t.title,
    "description" to t.content.fields.str("description"), "cover" to resolvedMedia(t.content.fields.str("coverMediaId"), origin),
    "questionCount" to t.content.questions.size, "stats" to testStats(t), "viewer" to testViewer(t, v),
)

fun State.testCard(t: QuizTest, v: User?, origin: String) = feedTestCard(t, v, origin).with(
    "kicker" to t.content.fields.str("kicker"),
    "category" to (categoryRef(t.categoryId) ?: obj("id" to "", "slug" to "all", "name" to "")),
    "publishedAt" to (t.publishedAt ?: t.createdAt), "type" to t.type,
)

private fun State.outcomeJson(r: JsonObject, origin: String) =
    obj("id" to r.str("key"), "title" to r.str("title"), "description" to r.str("description"), "image" to resolvedMedia(r.str("imageMediaId"), origin))

private fun State.testDetail(t: QuizTest, v: User?, origin: String) = testCard(t, v, origin).let { card ->
    obj(
        "id" to t.id, "slug" to t.slug, "path" to card["path"], "url" to card["url"], "type" to t.type, "title" to t.title,
        "kicker" to t.content.fields.str("kicker"), "description" to t.content.fields.str("description"), "cover" to card["cover"],
        "category" to card["category"], "author" to users.getValue(t.authorId).let { cardAuthor(it, origin) },
        "publishedAt" to card["publishedAt"], "questionCount" to t.content.questions.size,
        "instantCheck" to (t.type == "quiz" && t.content.fields.bool("showCorrectAnswer") == true),
        "shuffleOptions" to (t.content.fields.bool("mixAnswers") ?: false),
        "stats" to obj("views" to t.views, "comments" to commentCount("test", t.id), "score" to score(t.votes), "reactions" to reactionCounts(t.reactions)),
        "questions" to t.content.questions.map { q ->
            obj("id" to q.str("key"), "text" to q.str("description"), "image" to resolvedMedia(q.str("imageMediaId"), origin),
                "options" to q.objs("options").map { o -> obj("id" to o.str("key"), "title" to o.str("title"), "image" to resolvedMedia(o.str("imageMediaId"), origin)) })
        },
        "viewer" to v?.let { obj("vote" to t.votes[it.id], "reaction" to t.reactions[it.id], "canEdit" to (it.id == t.authorId || it.role in EDITORS)) },
        "myResult" to v?.testResults?.get(t.id),
    )
}

private fun State.quizOutcome(t: QuizTest, answers: List<JsonObject>, origin: String): JsonObject {
    val questions = t.content.questions
    val chosen = answers.associate { it.str("questionId") to it.str("optionId") }
    val picked = questions.map { q -> q.objs("options").first { it.str("key") == chosen[q.str("key")] } }
    val total = questions.size
    val results = t.content.results
    val cover = t.content.fields.str("coverMediaId")
    fun share(r: JsonObject) = (resolvedMedia(r.str("imageMediaId"), origin) ?: resolvedMedia(cover, origin))?.let {
        obj("url" to origin + testPath(t) + "?result=" + r.str("key"), "imageUrl" to it.str("url"))
    }
    return if (t.type == "personality") {
        val counts = picked.mapNotNull { it.str("resultKey") }.groupingBy { it }.eachCount()
        val best = results.maxByOrNull { counts[it.str("key")] ?: 0 } ?: throw ApiError(500, "INTERNAL", "The test has no results")
        obj("kind" to "personality", "outcome" to outcomeJson(best, origin), "totalQuestions" to total, "share" to share(best),
            "percentage" to if (total == 0) 0 else (counts[best.str("key")] ?: 0) * 100 / total)
    } else {
        val correct = picked.count { it.bool("isCorrect") == true }
        val sorted = results.sortedBy { it.int("points") ?: 0 }
        val best = sorted.lastOrNull { (it.int("points") ?: 0) <= correct }
            ?: sorted.getOrNull(if (total == 0) 0 else correct * sorted.size / (total + 1)) ?: throw ApiError(500, "INTERNAL", "The test has no results")
        obj("kind" to "quiz", "outcome" to outcomeJson(best, origin), "totalQuestions" to total, "share" to share(best),
            "correctCount" to correct, "percentage" to if (total == 0) 0 else correct * 100 / total)
    }
}

fun Routes.gameAndQuizRoutes() {
    get("games") {
        var list = st.games.values.toList()
        for ((param, kind) in listOf("genre" to "genres", "platform" to "platforms", "tag" to "tags", "developer" to "developers", "series" to "series")) {
            qAll(param).forEach { slug -> list = list.filter { g -> if (kind == "series") g.str("series") == slug else slug in g.strs(kind) } }
        }
        list = when (q("sort") ?: "popularity") {
            "popularity" -> list.sortedByDescending { it.int("popularity") ?: 0 }
            "release" -> list.sortedByDescending { it.str("releaseDate") ?: "" }
            "rating" -> list.sortedByDescending { it.int("metacriticScore") ?: -1 }
            else -> throw validation("query.sort" to "Unknown sort")
        }
        page(list, 20, "total" to list.size) { st.gameCard(it, origin) }
    }
    get("games/facets") {
        fun refs(kind: String) = st.facets[kind].orEmpty().map { obj("id" to it.str("id"), "slug" to it.str("slug"), "name" to it.str("name")) }
        obj("genres" to refs("genres"), "platforms" to refs("platforms"), "tags" to refs("tags"))
    }
    get("games/calendar") {
        val now = LocalDate.now(ZoneOffset.UTC)
        val year = q("year")?.toIntOrNull() ?: now.year
        val month = q("month")?.toIntOrNull() ?: now.monthValue
        if (month !in 1..12) throw validation("query.month" to "1..12")
        val years = st.games.values.mapNotNull { it.str("releaseDate")?.take(4)?.toIntOrNull() }
        val items = st.games.values.filter { g -> g.str("releaseDate")?.let { LocalDate.parse(it) }?.let { it.year == year && it.monthValue == month } == true }
            .sortedBy { it.str("releaseDate") }
            .map { g ->
                obj("id" to g.str("id"), "slug" to g.str("slug"), "name" to g.str("name"), "path" to "/games/${g.str("slug")}", "url" to "$origin/games/${g.str("slug")}",
                    "logo" to st.resolvedMedia(g.str("logo"), origin), "releaseDate" to g.str("releaseDate"), "rawgAdded" to g.int("rawgAdded"),
                    "metacriticScore" to g.int("metacriticScore"), "hype" to (g.bool("hype") ?: false), "genres" to st.facetRefs(g, "genres"), "platforms" to st.facetRefs(g, "platforms"))
            }
        obj("year" to year, "month" to month, "minYear" to (years.minOrNull() ?: year), "maxYear" to maxOf(years.maxOrNull() ?: year, now.year + 1), "items" to items)
    }
    for (section in listOf("genres", "platforms", "tags", "developers", "series")) {
        get("games/$section/{slug}") {
            val f = st.facets[section]?.firstOrNull { it.str("slug") == p("slug") } ?: throw notFound("No such $section")
            obj("kind" to FACET_KINDS[section], "id" to f.str("id"), "slug" to f.str("slug"), "name" to f.str("name"),
                "title" to (f.str("title") ?: f.str("name")), "description" to f.str("description"),
                "path" to "/games/$section/${f.str("slug")}", "url" to "$origin/games/$section/${f.str("slug")}")
        }
    }
    get("games/{slug}") { st.gameDetail(st.gameBySlug(p("slug")) ?: st.games[p("slug")] ?: throw notFound("No such game"), viewer, origin) }
    get("games/{slug}/prices") {
        val g = st.gameBySlug(p("slug")) ?: throw notFound("No such game")
        val series = g.objs("priceHistory")
        obj("current" to g.o("price"), "primaryCurrency" to series.firstOrNull()?.str("currency"), "series" to series)
    }
    get("games/{slug}/similar") {
        val g = st.gameBySlug(p("slug")) ?: throw notFound("No such game")
        obj("items" to st.similarGames(g).map { st.gameCard(it, origin) })
    }

    get("tests") {
        var list = st.tests.values.filter { it.live && (viewer == null || it.authorId !in viewer!!.blocks) }
        q("type")?.let { t -> list = list.filter { it.type == t.lowercase() } }
        q("category")?.let { slug -> list = list.filter { st.categories[it.categoryId]?.slug == slug } }
        list = if (q("sort") == "popular") list.sortedByDescending { it.views + score(it.votes) * 10 } else list.sortedByDescending { it.publishedAt }
        page(list) { st.testCard(it, viewer, origin) }
    }
    get("tests/{ref}") { st.testDetail(st.liveTest(p("ref")), viewer, origin) }
    post("tests/{ref}/check-answer") {
        val t = st.liveTest(p("ref"))
        if (t.type != "quiz" || t.content.fields.bool("showCorrectAnswer") != true) throw ApiError(409, "CONFLICT", "This test has no instant check", reason = "state")
        val q = t.content.questions.firstOrNull { it.str("key") == json.str("questionId") } ?: throw validation("body.questionId" to "Нет такого вопроса")
        val o = q.objs("options").firstOrNull { it.str("key") == json.str("optionId") } ?: throw validation("body.optionId" to "Нет такого ответа")
        val correct = q.objs("options").filter { it.bool("isCorrect") == true }
        obj("isCorrect" to (o.bool("isCorrect") == true), "correctOptionIds" to correct.map { it.str("key") }, "explanation" to correct.firstOrNull()?.str("description"))
    }
    post("tests/{ref}/submit") {
        val t = st.liveTest(p("ref"))
        val answers = json.objs("answers")
        val keys = t.content.questions.map { it.str("key") }
        if (answers.map { it.str("questionId").orEmpty() }.sorted() != keys.map { it.orEmpty() }.sorted()) throw validation("body.answers" to "Ответьте на все вопросы по одному разу")
        answers.forEachIndexed { i, a ->
            val q = t.content.questions.first { it.str("key") == a.str("questionId") }
            if (q.objs("options").none { it.str("key") == a.str("optionId") }) throw validation("body.answers.$i.optionId" to "Нет такого ответа")
        }
        val result = st.quizOutcome(t, answers, origin)
        viewer?.testResults?.put(t.id, result)
        result
    }
    post("tests/{ref}/views") {
        val t = st.liveTest(p("ref"))
        val key = "test:${t.id}:${viewer?.id ?: header("x-install-id") ?: "anon"}"
        if (st.viewsSeen[key]?.plusSeconds(1800)?.isAfter(st.now()) != true) { t.views++; st.viewsSeen[key] = st.now() }
        Unit
    }
}
