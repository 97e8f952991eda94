/*
 * Holds the loading state of article screens as Compose state, so the UI updates as results
 * arrive. Each ArticleScreenState loads an article and an afterword made of two parallel requests;
 * the caller supplies the request lambdas. Done flags make repeated load calls no-ops until a
 * retry method clears the flag and increments a request counter. ArticleScreenStates keeps at most
 * capacity of these states and drops the one used least recently.
 */
package media.respawn.app.ui.article

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import media.respawn.shared.api.models.NextPost
import media.respawn.shared.api.models.RelatedPosts
import media.respawn.shared.net.ApiResult
import media.respawn.shared.offline.ReadableArticle

class ArticleScreenState {
    var article: ArticleLoad by mutableStateOf(ArticleLoad.Loading)
        private set
    var afterword: ArticleAfterword by mutableStateOf(ArticleAfterword.loading)
        private set
    var articleRequest by mutableIntStateOf(0)
        private set
    var afterwordRequest by mutableIntStateOf(0)
        private set
    var articleTicket by mutableLongStateOf(NO_TICKET)
        private set

    /** Сбой повторной загрузки уже показанной статьи. */
    var partFailure: ApiResult.Failure? by mutableStateOf(null)
        private set

    var partRequest by mutableIntStateOf(0)
        private set

    private var articleDone = false
    private var afterwordDone = false

    internal suspend fun loadArticle(ticket: () -> Long, load: suspend () -> ApiResult<ReadableArticle>) {
        if (articleDone) return
        article = ArticleLoad.Loading
        // The ticket is read before the request starts, so the stored ticket marks when loading
        // began, not when it ended.
        val loadedTicket = ticket()
        article = when (val result = load()) {
            is ApiResult.Success -> ArticleLoad.Loaded(result.value)
            is ApiResult.Failure -> ArticleLoad.Failed(result)
        }
        // If load throws, for example on cancellation, these lines are skipped and articleDone
        // stays false, so the next call loads again.
        articleTicket = loadedTicket
        articleDone = true
    }

    /**
     * Перезагружает уже показанную статью; тикет берётся до запроса.
     */
    internal suspend fun reloadArticle(ticket: () -> Long, load: suspend () -> ApiResult<ReadableArticle>) {
        // Only a shown article is reloaded; Loading and Failed states go through retryArticle and
        // loadArticle instead.
        if (article !is ArticleLoad.Loaded) return
        val loadedTicket = ticket()
        when (val result = load()) {
            is ApiResult.Success -> {
                article = ArticleLoad.Loaded(result.value)
                articleTicket = loadedTicket
                partFailure = null
            }
            // Статья остаётся на экране, сбой сохраняется для повтора.
            is ApiResult.Failure -> partFailure = result
        }
    }

    fun retryPart() {
        partFailure = null
        partRequest++
    }

    /** Сбой послесловия не роняет экран статьи. */
    internal suspend fun loadAfterword(
        related: suspend () -> ApiResult<RelatedPosts>,
        next: suspend () -> ApiResult<NextPost>,
    ) {
        if (afterwordDone) return
        afterword = ArticleAfterword.loading
        // coroutineScope returns only after both children finish, so afterwordDone is set once
        // both parts have a result.
        coroutineScope {
            launch {
                val part = afterwordPart(related())
                // Each child replaces only its own field of the current afterword value, so each
                // part survives the other's update.
                afterword = afterword.copy(related = part)
            }
            launch {
                val part = afterwordPart(next())
                afterword = afterword.copy(next = part)
            }
        }
        afterwordDone = true
    }

    /**
     * The afterword flag is also reset, so retrying the article loads both again.
     */
    fun retryArticle() {
        articleDone = false
        afterwordDone = false
        articleRequest++
    }

    fun retryAfterword() {
        afterwordDone = false
        afterwordRequest++
    }
}

/**
 * Состояния экранов статей.
 *
 * Хранимые значения **ограничены** за счёт LRU-политики по [DEFAULT_CAPACITY].
 */
class ArticleScreenStates(private val capacity: Int = DEFAULT_CAPACITY) {

    init {
        require(capacity > 0) { "Capacity must be positive, got $capacity" }
    }

    /**
     * The last argument turns on access order: reads in obtain move an entry to the end, so the
     * first key is always the least recently used.
     */
    private val states = LinkedHashMap<String, ArticleScreenState>(capacity, LOAD_FACTOR, true)

    fun reloadAfterwords() {
        // Increments afterwordRequest on every stored state and clears each one's afterwordDone
        // flag.
        states.values.forEach(ArticleScreenState::retryAfterword)
    }

    /**
     * Возвращает состояние экрана, создавая его при необходимости.
     */
    fun obtain(screenId: String): ArticleScreenState {
        states[screenId]?.let { return it }
        val state = ArticleScreenState()
        states[screenId] = state
        // With capacity 8, obtaining a ninth distinct id evicts the screen that was read least
        // recently.
        if (states.size > capacity) states.remove(states.keys.first())
        return state
    }

    private companion object {
        const val DEFAULT_CAPACITY = 8
        const val LOAD_FACTOR = 0.75f
    }
}

/** Тикет ещё не загруженной статьи. */
private const val NO_TICKET = -1L

/** Переводит результат запроса в часть послесловия. */
private fun <T> afterwordPart(result: ApiResult<T>): AfterwordPart<T> = when (result) {
    is ApiResult.Success -> AfterwordPart.Loaded(result.value)
    is ApiResult.Failure -> AfterwordPart.Failed(result)
}
