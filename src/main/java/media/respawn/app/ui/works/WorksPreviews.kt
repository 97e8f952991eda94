/*
 * Renders Compose previews of the works screen and of the profile pin actions from fixed sample
 * data. `work` builds an AuthorWork with defaults, and `state` wraps rows into a WorksState.
 * WorksPreview hands that state, a tab and a fixed clock to WorksContent, with every callback left
 * as a no-op. Each screen preview pairs a set of sample rows with one tab. The pin preview stacks
 * three ProfilePinActions variants in a fixed-width card column.
 */
package media.respawn.app.ui.works

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.io.IOException
import kotlin.time.ExperimentalTime
import kotlin.time.Instant
import media.respawn.app.ui.components.ComponentPreviews
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.profile.ProfilePinActions
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.authoring.AuthorWork
import media.respawn.shared.authoring.LocalMark
import media.respawn.shared.authoring.ProfilePin
import media.respawn.shared.authoring.ProfilePinState
import media.respawn.shared.authoring.UnknownWork
import media.respawn.shared.authoring.WorkListState
import media.respawn.shared.authoring.WorkRow
import media.respawn.shared.authoring.WorkStage
import media.respawn.shared.authoring.WorkTab
import media.respawn.shared.authoring.WorksState
import media.respawn.shared.authoring.drafts.DraftKind
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.paging.PagedListFailure
import media.respawn.shared.paging.PagedListStage

/**
 * Shared by the published sample p4 and the pin previews, so both show the same headline.
 */
private const val PIN_TITLE = "В Японии открыли настоящий лагерь из «Фрирен»"

/**
 * A fixed clock keeps any time-relative text stable between renders; for example p1, updated at
 * 06:51, is 3 h 4 min older than this instant.
 */
@OptIn(ExperimentalTime::class)
private val previewNow = Instant.parse("2026-08-05T09:55:00Z")

/**
 * serverId defaults to id, so a work missing on the server must pass serverId = null explicitly,
 * as d2 and d4 do. cover is always null here.
 */
@OptIn(ExperimentalTime::class)
private fun work(
    id: String,
    title: String,
    stage: WorkStage,
    updatedAt: String,
    kind: DraftKind = DraftKind.Post,
    localId: String? = null,
    serverId: String? = id,
    questionCount: Int? = null,
    hasLiveDraft: Boolean = false,
    local: LocalMark? = null,
) = AuthorWork(
    kind = kind,
    serverId = serverId,
    localId = localId,
    title = title,
    cover = null,
    stage = stage,
    hasLiveDraft = hasLiveDraft,
    questionCount = questionCount,
    updatedAt = Instant.parse(updatedAt),
    local = local,
)

/**
 * The same WorkListState instance fills both list-state slots of WorksState, and listed is passed
 * to two of its positions. The two lists therefore can never differ in a preview.
 */
private fun state(rows: List<WorkRow>, listed: Boolean = true, failure: PagedListFailure? = null): WorksState {
    val s = WorkListState(listed, null, failure, listed, false, 1L)
    return WorksState(rows, s, s, emptySet(), null)
}

/**
 * Draft-stage samples mixing posts and a test. The local marks vary between Unsent, NotCreated and
 * none.
 */
private val drafts = listOf(
    work("p1", "Clair Obscur: Expedition 33 получит порт на Nintendo Switch 2", WorkStage.Draft, "2026-08-05T06:51:00Z",
        localId = "d1", local = LocalMark.Unsent),
    work("p2", "Первые превью Gears of War: E-Day", WorkStage.Draft, "2026-08-04T18:40:00Z"),
    work("t1", "Кто ты из гильдии Хвост Феи", WorkStage.Draft, "2026-07-20T12:00:00Z", kind = DraftKind.Test, questionCount = 10),
    // локальный черновик: ещё не создан на сервере
    work("d2", "", WorkStage.Draft, "2026-07-19T12:00:00Z", localId = "d2", serverId = null, local = LocalMark.NotCreated),
    // строка неизвестного клиенту вида
    UnknownWork("stream", WorkTab.Drafts),
)

private val review = listOf(
    work("t2", "Кто ты из Subnautica", WorkStage.Review, "2026-06-15T10:00:00Z", kind = DraftKind.Test, questionCount = 4),
    // на модерации, а локальная копия помечена конфликтом
    work("t3", "Что такое Subnautica?", WorkStage.Review, "2026-06-15T09:00:00Z", kind = DraftKind.Test,
        localId = "d3", questionCount = 4, local = LocalMark.Conflict),
)

/**
 * The Rejected stage carries a text argument alongside the row.
 */
private val rejected = listOf(
    work("p3", "Игра «без ничего» в Steam за 73 257 рублей", WorkStage.Rejected("В чем суть поста?"), "2026-06-24T10:00:00Z"),
)

/**
 * Published samples cover both values of the Published flag. Two of them have a live draft, and
 * one has a Refused local mark.
 */
private val published = listOf(
    work("p4", PIN_TITLE, WorkStage.Published(false), "2026-07-31T10:00:00Z",
        hasLiveDraft = true),
    work("p5", "«Ностромо» в «Чужом» — один из самых страшных кораблей в истории кино", WorkStage.Published(true), "2026-08-02T10:00:00Z",
        hasLiveDraft = true),
    // опубликован на сервере, а локальная копия помечена как отклонённая
    work("p7", "Как Valve собирает Steam Machine", WorkStage.Published(false), "2026-07-12T10:00:00Z",
        localId = "l7", local = LocalMark.Refused),
    work("t4", "Угадай игру по саундтреку", WorkStage.Published(false), "2026-07-02T10:00:00Z",
        kind = DraftKind.Test, questionCount = 12),
)

/**
 * The nine empty lambdas fill every callback parameter of WorksContent, so taps do nothing. Each
 * preview gets its own remembered scroll state.
 */
@Composable
private fun WorksPreview(state: WorksState, tab: WorkTab) {
    RespawnTheme {
        WorksContent(
            state,
            tab,
            previewNow,
            rememberLazyListState(),
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            {},
        )
    }
}

/**
 * The Drafts, Review and Rejected previews all receive the full combined sample set and differ
 * only in the selected tab.
 */
@ScreenPreviews
@Composable
private fun WorksDraftsPreview() = WorksPreview(state(drafts + review + rejected + published), WorkTab.Drafts)

@ScreenPreviews
@Composable
private fun WorksReviewPreview() = WorksPreview(state(drafts + review + rejected + published), WorkTab.Review)

@ScreenPreviews
@Composable
private fun WorksRejectedPreview() = WorksPreview(state(drafts + review + rejected + published), WorkTab.Rejected)

/**
 * This preview receives only the published rows.
 */
@ScreenPreviews
@Composable
private fun WorksPublishedPreview() = WorksPreview(state(published), WorkTab.Published)

/**
 * Models offline use: listed is false, and the first page failed with a network error wrapping an
 * IOException. Only locally held works are present, one never created on the server and one at the
 * OnDevice stage.
 */
@ScreenPreviews
@Composable
private fun WorksOfflinePreview() = WorksPreview(
    state(
        listOf(
            work("d4", "Лучшие кооперативные игры осени", WorkStage.Draft, "2026-08-05T08:10:00Z",
                localId = "d4", serverId = null, local = LocalMark.NotCreated),
            work("p6", "Фильмы и сериалы августа 2026 года", WorkStage.OnDevice, "2026-07-30T10:00:00Z",
                localId = "d5", local = LocalMark.Unsent),
        ),
        listed = false,
        failure = PagedListFailure(PagedListStage.First, ApiResult.NetworkFailure(IOException("offline"))),
    ),
    WorkTab.Drafts,
)

/**
 * The drafts list holds no Rejected or Published stage rows, so these two previews show those tabs
 * with nothing of their own stage.
 */
@ScreenPreviews
@Composable
private fun WorksEmptyPreview() = WorksPreview(state(drafts), WorkTab.Rejected)

@ScreenPreviews
@Composable
private fun WorksEmptyPublishedPreview() = WorksPreview(state(drafts), WorkTab.Published)

@ComponentPreviews
@Composable
private fun WorksPinSheetPreview() {
    // The pin starts unpinned but is allowed to be pinned, so the pin action can be offered.
    val pin = ProfilePin(postId = "p8", authorId = "u1", pinned = false, canPin = true)
    // A 409 CONFLICT error whose message text drives the failure variant below.
    val error = ApiResult.Error(
        ApiError(409, ApiErrorCode.CONFLICT, "CONFLICT", "Закрепить можно не больше 5 материалов", emptyList(), null),
    )
    RespawnTheme {
        Column(
            Modifier.width(360.dp).background(RespawnTheme.colors.card),
            verticalArrangement = Arrangement.Top,
        ) {
            // The three variants are: ready, ready with a failure attached, and ready with the pin
            // already pinned (made by copying it).
            ProfilePinActions(PIN_TITLE, ProfilePinState.Ready(pin), {}, {})
            ProfilePinActions(
                PIN_TITLE,
                ProfilePinState.Ready(
                    pin,
                    failure = error,
                ),
                {},
                {},
            )
            // уже закреплённый
            ProfilePinActions(
                PIN_TITLE,
                ProfilePinState.Ready(pin.copy(pinned = true)),
                {},
                {},
            )
        }
    }
}
