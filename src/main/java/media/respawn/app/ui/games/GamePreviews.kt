/*
 * Shows the game catalogue, calendar, similar-games and game-detail composables in Compose
 * previews, feeding each one fixed fixture data and no-op callbacks. Each loadable input is
 * wrapped by hand in CatalogLoad as Loaded, Loading or Failed, and each paged list goes through
 * loadedList, so every preview shows one chosen state. The fixtures are top-level vals built by
 * small factory functions (ref, hero, gameCard, release, newsCard, rub). Several fixtures read one
 * another, so their declaration order matters. PreviewGame hosts the detail previews, which differ
 * only in scroll position and in the detail load they pass.
 */
package media.respawn.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import kotlin.collections.emptyMap
import kotlin.collections.listOf
import kotlin.collections.mapOf
import kotlin.collections.plus
import kotlin.collections.setOf
import kotlin.time.Instant
import media.respawn.app.ui.article.blocks.ArticlePreviewSurface
import media.respawn.app.ui.article.rememberArticleHost
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.ArticleCategory
import media.respawn.shared.api.models.CalendarGame
import media.respawn.shared.api.models.GameAiAnalysis
import media.respawn.shared.api.models.GameAiFactor
import media.respawn.shared.api.models.GameAiSuitable
import media.respawn.shared.api.models.GameCalendar
import media.respawn.shared.api.models.GameCard
import media.respawn.shared.api.models.GameDetail
import media.respawn.shared.api.models.GameFacet
import media.respawn.shared.api.models.GameFacets
import media.respawn.shared.api.models.GameHltb
import media.respawn.shared.api.models.GameLinks
import media.respawn.shared.api.models.GameNews
import media.respawn.shared.api.models.GamePrice
import media.respawn.shared.api.models.GamePriceHistory
import media.respawn.shared.api.models.GamePricePoint
import media.respawn.shared.api.models.GamePriceSeries
import media.respawn.shared.api.models.GameRatings
import media.respawn.shared.api.models.GameRef
import media.respawn.shared.api.models.GameStore
import media.respawn.shared.api.models.GameSysReqPlatform
import media.respawn.shared.api.models.GameSysReqSpecs
import media.respawn.shared.api.models.GameSystemRequirements
import media.respawn.shared.api.models.GameTrailer
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.PostCardAuthor
import media.respawn.shared.api.models.PostCardStats
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.api.models.SimilarGames
import media.respawn.shared.games.CalendarMonth
import media.respawn.shared.games.GameFacetRef
import media.respawn.shared.games.GameFilter
import media.respawn.shared.games.GameFilterKind
import media.respawn.shared.games.GameSort
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.paging.PagedListState
import media.respawn.shared.taxonomy.CatalogLoad

/**
 * Compose `@Preview`s для каталогных экранов. Контенты получают готовые загрузки
 * (`CatalogLoad`), собранные из фикстур.
 */

@Preview
@Composable
private fun GamesHomePreview() {
    // Months are built from the october fixture by copy and passed in calendar order: September,
    // October, then November. popular goes through loadedList, so the home feed starts on an
    // already filled page. today is a literal with the same value as PREVIEW_TODAY, and total is
    // null here, while the catalog previews pass a number.
    val state = GamesHomeState(
        today = "2026-09-29",
        genres = CatalogLoad.Loaded(facets.genres),
        months = CatalogLoad.Loaded(listOf(september, october, november)),
        popular = loadedList(popular),
        total = null,
    )
    // The empty trailing lambda fills the last parameter of GamesHomeContent, and every callback
    // in homeNavigation is a no-op as well.
    GamesHomeContent(state = state, navigation = homeNavigation) {}
}

@Preview
@Composable
private fun GameCatalogPreview() {
    // similar + popular gives nine cards (4 + 5), while total is 1042, so the count shown and the
    // list length are independent; nothing here derives total from the list. remember keeps the
    // same LazyListState across recompositions.
    GameCatalogContent(
        filter = GameFilter(genre = "indie", platform = "pc", sort = GameSort.Rating),
        header = null,
        facets = CatalogLoad.Loaded(facets),
        names = emptyMap(),
        state = loadedList(similar + popular),
        total = 1042,
        listState = remember { LazyListState() },
        onBack = {},
        onFilter = {},
        onOpenFilters = {},
        onOpenGame = {},
        onRetry = {},
        onLoadMore = {},
    )
}

@Preview
@Composable
private fun GameCatalogEmptyPreview() {
    // The header facet's slug, role-playing-games-rpg, is the same as the filter's genre and the
    // rpg fixture's slug, so the header, the filter and the genre list all point at one genre. The
    // facet is built positionally, and its texts are display data only.
    GameCatalogContent(
        filter = GameFilter(genre = "role-playing-games-rpg"),
        header = CatalogLoad.Loaded(
            GameFacet(
                "genre",
                "g",
                "role-playing-games-rpg",
                "Ролевые",
                "Ролевые игры",
                "Ролевые (RPG) — жанр компьютерных игр. Для игр этого жанра характерно наличие большого количества игровых механик. Например, развитая боевая система и система прокачки персонажа. У персонажа ролевой игры есть инвентарь, в который он складывает найденные или приобретённые вещи.",
                "/games/genres/role-playing-games-rpg",
                "https://games-media.example/games/genres/role-playing-games-rpg",
            )
        ),
        facets = CatalogLoad.Loaded(facets),
        names = emptyMap(),
        state = loadedList(popular),
        total = 2507,
        listState = remember { LazyListState() },
        onBack = {},
        onFilter = {},
        onOpenFilters = {},
        onOpenGame = {},
        onRetry = {},
        onLoadMore = {},
    )
}

@Preview
@Composable
private fun FilterSheetPreview() {
    // The Box fills the preview with the theme's card colour and pins the sheet content to the top
    // start, giving it a backdrop to draw on.
    Box(
        Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.card),
        contentAlignment = Alignment.TopStart,
    ) {
        // One GameFacetRef instance supplies both the pending filter's developer slug and the key
        // of the names map, so a lookup by that ref finds its display name.
        val developer = GameFacetRef(GameFilterKind.Developer, "supergiant-games")
        // total = 12 is a fixed number unrelated to the fixtures. Every callback is a no-op, so
        // editing pending or applying changes nothing in the preview.
        FilterSheetContent(
            pending = GameFilter(genre = "indie", developer = developer.slug),
            facets = CatalogLoad.Loaded(facets),
            names = mapOf(developer to "Supergiant Games"),
            total = 12,
            onPending = {},
            onRetry = {},
            onApply = {},
        )
    }
}

@Preview
@Composable
private fun GameCalendarPreview() {
    // CalendarMonth(2026, 10) matches the year and month stored in the october fixture. The
    // selected platform "pc" is the same slug as the pc ref's.
    GameCalendarContent(
        month = CalendarMonth(2026, 10),
        calendar = CatalogLoad.Loaded(october),
        platforms = setOf("pc"),
        listState = remember { LazyListState() },
        onBack = {},
        onMonth = {},
        onPlatforms = {},
        onOpenGame = {},
        onRetry = {},
    )
}

@Preview
@Composable
private fun GameSimilarPreview() {
    // similar + popular yields nine cards wrapped in SimilarGames. gameTitle is a plain string and
    // is not read from the hades fixture.
    GameSimilarContent(
        gameTitle = "Hades",
        similar = CatalogLoad.Loaded(SimilarGames(similar + popular)),
        listState = remember { LazyListState() },
        onBack = {},
        onOpenGame = {},
        onRetry = {},
    )
}

// Fixed "today" so the previews render the same regardless of the current date.
private const val PREVIEW_TODAY = "2026-09-29"
/**
 * This is an HTML fragment joined from literals, so it stays a compile-time constant. It holds
 * headed sections with bold labels, line breaks, entities and a trailing embed block with escaped
 * quotes. It fills the fourth GameSystemRequirements slot in GameLegacyRequirementsPreview, while
 * the platforms list is left empty.
 */
private const val LEGACY_REQUIREMENTS =
    "<h2>Минимальные системные требования</h2><p><strong>Графический процессор:&nbsp;</strong>" +
        "NVIDIA GeForce GTX 1030 6 ГБ и выше<br><strong>Процессор:&nbsp;</strong>Intel Core i5 " +
        "или аналог<br><strong>ОЗУ:&nbsp;</strong>8 Гб<br><strong>ОС:</strong> Windows 7 SP1 " +
        "(x64), Windows 8.1 (x64) или Windows 10 (x64)</p><h2>Рекомендуемые системные требования" +
        "</h2><p><strong>Графический процессор:&nbsp;</strong>NVIDIA GeForce GTX 1060 6 ГБ и " +
        "выше<br><strong>Процессор:</strong> Intel Core i7 или аналог<br><strong>ОЗУ:</strong> " +
        "16 Гб</p><h2>Особенности графических настроек</h2><p>Более 16 Гб оперативной памяти не " +
        "дают прибавки к производительности.</p><p>Не рекомендуется ставить меньше 60 fps и " +
        "разрешение ниже 1920\u04451080.</p><div class=\"fr-embedly\" data-original-embed=\"<a " +
        "href='https://www.youtube.com/watch?v=bMozcVprn8w' class='embedly-card'></a>\"><a " +
        "href=\"https://www.youtube.com/watch?v=bMozcVprn8w\" " +
        "class=\"embedly-card\"></a></div>"

/**
 * Shared body for the detail previews. Both loads default to the loaded fixtures, so each variant
 * overrides at most one of them and picks the index of the first visible list item.
 */
@Composable
private fun PreviewGame(
    firstItem: Int,
    prices: CatalogLoad<GamePriceHistory> = CatalogLoad.Loaded(hadesPrices),
    detail: CatalogLoad<GameDetail> = CatalogLoad.Loaded(hades),
) {
    ArticlePreviewSurface {
        // LazyListState(firstItem) opens the list with that item index at the top. remember has no
        // key, so firstItem only takes effect on the first composition.
        val state = remember { LazyListState(firstItem) }
        // subscribe is a no-op that takes two arguments. host comes from rememberArticleHost, and
        // every navigation callback is empty, so taps do nothing.
        GameContent(
            detail = detail,
            subscribe = { _, _ -> },
            prices = prices,
            today = PREVIEW_TODAY,
            listState = state,
            navigation = gameNavigation,
            host = rememberArticleHost(),
            onRetry = {},
        )
    }
}

/**
 * Opens with item index 0 first, using the default loaded detail and prices.
 */
@ScreenPreviews
@Composable
private fun GameTopPreview() = PreviewGame(firstItem = 0)

/**
 * Uses the same loaded fixtures as GameTopPreview, but opens with item index 7 as the first
 * visible item.
 */
@ScreenPreviews
@Composable
private fun GamePricesPreview() = PreviewGame(firstItem = 7)

/**
 * Uses the same loaded fixtures, opening with item index 9 first.
 */
@ScreenPreviews
@Composable
private fun GameMediaPreview() = PreviewGame(firstItem = 9)

/**
 * Uses a copy of hades where systemRequirements is replaced positionally by null, an empty
 * platform list, null and LEGACY_REQUIREMENTS. So only the HTML slot carries data, whereas hades
 * fills source and platforms.
 */
@ScreenPreviews
@Composable
private fun GameLegacyRequirementsPreview() = PreviewGame(
    firstItem = 9,
    detail = CatalogLoad.Loaded(
        hades.copy(
            systemRequirements = GameSystemRequirements(
                null,
                emptyList(),
                null,
                LEGACY_REQUIREMENTS,
            ),
        ),
    ),
)

/**
 * Only the detail load is Loading; prices keep their loaded default.
 */
@ScreenPreviews
@Composable
private fun GameLoadingPreview() = PreviewGame(
    firstItem = 0,
    detail = CatalogLoad.Loading,
)

/**
 * The detail load fails with an ApiResult.Error carrying 404 and ApiErrorCode.NOT_FOUND; the other
 * ApiError fields are empty or null.
 */
@ScreenPreviews
@Composable
private fun GameNotFoundPreview() = PreviewGame(
    firstItem = 0,
    detail = CatalogLoad.Failed(
        ApiResult.Error(ApiError(404, ApiErrorCode.NOT_FOUND, "NOT_FOUND", "", emptyList(), null)),
    ),
)

/**
 * Every callback is a no-op; onOpenCatalog takes two arguments, and both are ignored.
 */
private val gameNavigation =
    GameNavigation(
        onBack = {},
        onOpenGame = {},
        onOpenCatalog = { _, _ -> },
        onOpenNews = {},
        onOpenPost = {},
        onOpenSimilar = {},
        onOpenSite = {},
    )

/**
 * This holds the home screen's no-op callbacks; onOpenCatalog again ignores its two arguments.
 */
private val homeNavigation =
    GamesHomeNavigation(
        onOpenGame = {},
        onOpenCatalog = { _, _ -> },
        onOpenCalendar = {},
        onOpenSearch = {},
    )

/**
 * Wraps a fixed list in PagedListState with the remaining positional arguments fixed at false,
 * null, null and 1L, so every list preview starts from the same state.
 */
private fun <T> loadedList(items: List<T>) = PagedListState(items, false, null, null, 1L)

/**
 * The id is the slug with an id- prefix; for example, ref("pc", "PC") gives GameRef("id-pc", "pc",
 * "PC").
 */
private fun ref(slug: String, title: String) = GameRef("id-$slug", slug, title)
/**
 * Media URLs are built from the given id, and the other arguments are the same for every call, so
 * fixtures differ only in that URL.
 */
private fun hero(id: String) =
    ResolvedMedia("https://storage.portal.example/games/$id.webp", 480, 270, null, emptyList(), null)
/**
 * Both id and slug take the slug, and path, url and logo are derived from it. Platforms is always
 * [pc], while shortName and steamRating are null. genres defaults to [action], so this function
 * must stay callable only after action is initialized.
 */
private fun gameCard(
    slug: String,
    title: String,
    date: String,
    meta: Int?,
    price: GamePrice?,
    genres: List<GameRef> = listOf(action),
) = GameCard(
    id = slug,
    slug = slug,
    name = title,
    shortName = null,
    path = "/games/$slug",
    url = "https://portal.example/games/$slug",
    logo = hero(slug),
    releaseDate = date,
    metacriticScore = meta,
    steamRating = null,
    price = price,
    genres = genres,
    platforms = listOf(pc),
)

/**
 * The vararg platforms are copied into a list in the given order. Every entry gets genre [action],
 * hype false, and null for the score and the added-count field.
 */
private fun release(slug: String, title: String, date: String, vararg platforms: GameRef) =
    CalendarGame(
        id = slug,
        slug = slug,
        name = title,
        path = "/games/$slug",
        url = "https://portal.example/games/$slug",
        logo = hero(slug),
        releaseDate = date,
        rawgAdded = null,
        metacriticScore = null,
        hype = false,
        genres = listOf(action),
        platforms = platforms.toList(),
    )

/**
 * These shared refs are used by cards, calendar entries, hades and facets. Top-level vals
 * initialize in declaration order, and a forward reference would read null, so the refs must stay
 * above popular, similar, the calendars and hades.
 */
private val action = ref("action", "Экшены")
private val indie = ref("indie", "Инди")
private val rpg = ref("role-playing-games-rpg", "Ролевые")
private val adventure = ref("adventure", "Приключения")
private val pc = ref("pc", "PC")
private val ps5 = ref("playstation5", "PlayStation 5")
private val xbox = ref("xbox-series-x", "Xbox Series S/X")
private val switch = ref("nintendo-switch", "Nintendo Switch")
/**
 * Builds a paid price in RUB with the given integer amount and nulls in the last two slots; for
 * example, rub(55000) gives GamePrice(false, "RUB", 55000, null, null).
 */
private fun rub(value: Int) = GamePrice(false, "RUB", value, null, null)

/**
 * Instant.parse needs an ISO-8601 instant such as 2024-04-17T15:00:50Z and throws on malformed
 * text. Since newsCard runs inside the hades initializer, a bad date fails when this file's
 * top-level vals initialize. The id also serves as slug, path and url, and comments goes into the
 * third PostCardStats slot.
 */
private fun newsCard(id: String, title: String, date: String, comments: Int) = PostCard(
    id = id,
    slug = id,
    path = "/gaming/$id",
    url = "https://portal.example/gaming/$id",
    title = title,
    kicker = null,
    excerpt = null,
    cover = hero(id),
    author = PostCardAuthor("u", "Редакция", "portal", null),
    category = ArticleCategory("c", "gaming", "Игры"),
    tags = emptyList(),
    publishedAt = Instant.parse(date),
    contentUpdatedAt = null,
    readingTimeMinutes = 5,
    stats = PostCardStats(null, 0, comments, emptyList()),
    communityAuthored = false,
    viewer = null,
)

/**
 * Unlike rub, this passes true first and leaves currency and amount null. It is declared above
 * popular, which reads it.
 */
private val free = GamePrice(true, null, null, null, null)

/**
 * Five cards make up this list. The last one has a null score and null price and takes gameCard's
 * default genre list [action].
 */
private val popular = listOf(
    gameCard("dota-2", "Dota 2", "2013-07-09", 90, free, listOf(ref("mmo", "ММО"), action)),
    gameCard("cs-2", "Counter-Strike 2", "2023-09-27", 82, free, listOf(ref("shooter", "Шутеры"), action)),
    gameCard("minecraft", "Minecraft", "2009-05-10", 83, null, listOf(ref("simulation", "Симуляторы"))),
    gameCard("genshin-impact", "Genshin Impact", "2020-09-28", 83, null, listOf(rpg, action)),
    gameCard("gta-6", "Grand Theft Auto VI", "2026-11-19", null, null),
)

/**
 * These four cards are all priced through rub. The list serves both the catalog and similar
 * previews and becomes hades.similar, so it must be initialized before hades.
 */
private val similar = listOf(
    gameCard("bastion", "Bastion", "2011-07-20", 86, rub(55000), listOf(indie)),
    gameCard("hyper-light-drifter", "Hyper Light Drifter", "2016-03-30", 84, rub(41900), listOf(indie)),
    gameCard("to-the-moon", "To the Moon", "2011-01-10", 81, rub(34500), listOf(adventure)),
    gameCard("no-mans-sky", "No Man's Sky", "2016-08-09", 61, rub(76000), listOf(adventure)),
)

/**
 * This is the base calendar: september and november copy it, keeping year 2026 and the 1979 to
 * 2029 range, and replace only month and items.
 */
private val october = GameCalendar(
    year = 2026,
    month = 10,
    minYear = 1979,
    maxYear = 2029,
    items = listOf(
        release("end-of-abyss", "End of Abyss", "2026-10-01", ps5, xbox, pc),
        release("rayman-legends-retold", "Rayman Legends Retold", "2026-10-01", ps5, xbox, pc),
        release("ace-combat-8-wings-of-theve", "Ace Combat 8: Wings of Theve", "2026-10-02", ps5, xbox, pc),
        release("gears-of-war-e-day", "Gears of War: E-Day", "2026-10-06", xbox, pc),
        release("valor-mortis", "Valor Mortis", "2026-10-13", ps5, xbox, pc),
        release("enshrouded", "Enshrouded", "2026-10-15", pc),
        release("castlevania-belmonts-curse", "Castlevania: Belmont's Curse", "2026-10-15", switch, ps5, xbox, pc),
        release("phantom-blade-zero", "Phantom Blade Zero", "2026-10-29", ps5, pc),
    ),
)

/**
 * copy reads october, so this declaration has to follow it.
 */
private val september = october.copy(
    month = 9,
    items = listOf(
        release("control-resonant", "Control Resonant", "2026-09-24", ps5, xbox, pc),
        release("silent-hill-townfall", "Silent Hill Townfall", "2026-09-24", ps5, pc),
        release("marvels-wolverine", "Marvel's Wolverine", "2026-09-15", ps5),
    ),
)

/**
 * November holds a single release whose slug, gta-6, is the same as popular's last card.
 */
private val november = october.copy(
    month = 11,
    items = listOf(release("gta-6", "Grand Theft Auto VI", "2026-11-19", ps5, xbox)),
)

/**
 * The full detail fixture shared by every PreviewGame variant. It reads similar, rpg and the other
 * refs, so it must come after them. List(4) passes indices 0 to 3, giving four screenshot URLs. In
 * systemRequirements, only source and platforms are filled, the mac_os entry has no specs, and the
 * last two slots are null.
 */
private val hades = GameDetail(
    id = "K6G",
    slug = "hades",
    name = "Hades",
    shortName = null,
    path = "/games/hades",
    url = "https://portal.example/games/hades",
    logo = hero("hades"),
    releaseDate = "2020-09-17",
    metacriticScore = 93,
    steamRating = 98,
    price = GamePrice(false, "RUB", 26400, 88000, 70),
    genres = listOf(indie, adventure, rpg, action),
    platforms = listOf(
        switch,
        pc,
        ref("playstation4", "PlayStation 4"),
        ps5,
        ref("xbox-one", "Xbox One"),
        xbox,
    ),
    title = "Hades",
    ratings = GameRatings(85, 2152, "https://www.metacritic.com/game/hades"),
    esrb = "RATING_PENDING",
    playersCount = 4506,
    popularityRank = 25,
    russian = "subtitles",
    hltb = GameHltb(84248, 174385, 343108),
    screenshots = List(4) { "https://shared.akamai.steamstatic.com/ss_$it.jpg" },
    trailer = GameTrailer(
        platform = "youtube",
        videoId = "593xCDfumN0",
        embedUrl = "https://www.youtube.com/embed/593xCDfumN0",
        externalUrl = "https://www.youtube.com/watch?v=593xCDfumN0",
        previewUrl = "https://i.ytimg.com/vi/593xCDfumN0/hqdefault.jpg",
    ),
    tags = listOf(
        ref("atmosfera", "Атмосфера"),
        ref("glubokii-siuzhet", "Глубокий сюжет"),
        ref("roguelike", "Рогалик"),
    ),
    developers = listOf(ref("supergiant-games", "Supergiant Games")),
    publishers = listOf(ref("supergiant-games", "Supergiant Games")),
    series = ref("hades", "Hades"),
    stores = listOf(
        GameStore("s1", "Steam", "https://store.steampowered.com/app/1145360"),
        GameStore("s2", "Epic Games", "https://epicgames.com/store/en-us/product/hades/home"),
        GameStore("s3", "Nintendo Store", "https://nintendo.com/games/detail/hades-switch/"),
    ),
    links = GameLinks(
        website = "https://www.supergiantgames.com/games/hades/",
        reddit = "https://www.reddit.com/r/HadesTheGame",
    ),
    systemRequirements = GameSystemRequirements(
        source = "steam",
        platforms = listOf(
            GameSysReqPlatform(
                platform = "windows",
                minimal = GameSysReqSpecs(
                    os = "Windows 7 SP1",
                    processor = "Dual Core 2.4 GHz",
                    memory = "4 GB RAM",
                    videoCard = "1GB VRAM / DirectX 10+ support",
                    diskSpace = "15 GB available space",
                    soundCard = null,
                    directx = null,
                    network = null,
                    additional = null,
                ),
                recommended = GameSysReqSpecs(
                    os = "Windows 7 SP1",
                    processor = "Dual Core 3.0 GHz+",
                    memory = "8 GB RAM",
                    videoCard = "2GB VRAM / DirectX 10+ support",
                    diskSpace = "20 GB available space",
                    soundCard = null,
                    directx = null,
                    network = null,
                    additional = null,
                ),
            ),
            GameSysReqPlatform("mac_os", null, null),
        ),
        null,
        null,
    ),
    ai = GameAiAnalysis(
        facts = listOf(
            "Система диалогов содержит тысячи уникальных реплик, и даже после 100+ забегов игроки продолжают открывать новые диалоги",
            "В игре можно гладить Цербера (трёхголового пса), что отмечается многими игроками как важная деталь",
            "Музыкальное сопровождение высоко оценивается игроками, особенно финальная песня в титрах",
        ),
        suitable = listOf(
            GameAiSuitable(
                type = "Любители рогаликов/рогалитов",
                reason = "Один из лучших представителей жанра с инновационной системой прогрессии и повествования",
                isSuitable = true,
            ),
            GameAiSuitable(
                type = "Ценители греческой мифологии",
                reason = "Интересная и современная интерпретация мифологических персонажей с глубокой проработкой",
                isSuitable = true,
            ),
            GameAiSuitable(
                type = "Игроки, не любящие повторяющийся геймплей",
                reason = "Основа игры — повторяющиеся забеги через одни и те же локации с вариациями",
                isSuitable = false,
            ),
        ),
        factors = listOf(
            GameAiFactor("Геймплей и боевая система", 85, false),
            GameAiFactor("Сюжет и персонажи", 80, false),
            GameAiFactor("Визуальный стиль и графика", 75, false),
            GameAiFactor("Сложность и система испытаний", 45, true),
            GameAiFactor("Реиграбельность", 65, false),
        ),
    ),
    seriesGames = listOf(gameCard("hades-ii", "Hades II", "2025-09-25", 94, rub(135000))),
    similar = similar,
    news = GameNews(
        total = 15,
        items = listOf(
            newsCard("20wxw", "Лучшие изометрические RPG за всю историю игр", "2024-04-17T15:00:50Z", 0),
            newsCard("20abc", "Топ-15 лучших roguelike-игр на ПК", "2023-01-06T07:00:16Z", 4),
        ),
    ),
)

/**
 * current reuses hades.price, so this val must follow hades. The eleven points run in ascending
 * date order, each pairing a date with two integers, and the second integer is 2499 in every
 * point.
 */
private val hadesPrices = GamePriceHistory(
    current = hades.price,
    primaryCurrency = "USD",
    series = listOf(
        GamePriceSeries(
            currency = "USD",
            points = listOf(
                GamePricePoint("2025-06-26", 874, 2499),
                GamePricePoint("2025-07-10", 2499, 2499),
                GamePricePoint("2025-10-30", 999, 2499),
                GamePricePoint("2025-11-04", 2499, 2499),
                GamePricePoint("2025-12-18", 624, 2499),
                GamePricePoint("2026-01-05", 2499, 2499),
                GamePricePoint("2026-03-12", 874, 2499),
                GamePricePoint("2026-03-19", 2499, 2499),
                GamePricePoint("2026-06-25", 624, 2499),
                GamePricePoint("2026-07-09", 2499, 2499),
                GamePricePoint("2026-07-21", 749, 2499),
            ),
        ),
    ),
)

/**
 * The facets hold thirteen genres, seven platforms and three tags. Genres and platforms reuse the
 * shared refs, so slugs such as indie and pc match the filters, cards and calendar above. Being
 * declared last is fine, because only preview function bodies read it, and they run after the file
 * has initialized.
 */
private val facets = GameFacets(
    genres = listOf(
        ref("arcade", "Аркадные"),
        ref("puzzle", "Головоломки"),
        ref("racing", "Гонки"),
        indie,
        ref("casual", "Казуальные"),
        ref("card", "Карточные"),
        ref("mmo", "ММО"),
        ref("board-games", "Настольные"),
        adventure,
        rpg,
        ref("strategy", "Стратегии"),
        ref("shooter", "Шутеры"),
        action,
    ),
    platforms = listOf(
        ref("android", "Android"),
        ref("linux", "Linux"),
        switch,
        pc,
        ps5,
        xbox,
        ref("ios", "iOS"),
    ),
    tags = listOf(
        ref("atmosfera", "Атмосфера"),
        ref("roguelike", "Рогалик"),
        ref("glubokii-siuzhet", "Глубокий сюжет"),
    ),
)
