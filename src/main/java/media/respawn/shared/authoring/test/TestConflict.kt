package media.respawn.shared.authoring.test

import media.respawn.shared.authoring.drafts.DraftState

/**
 * Конфликт — обе версии: состояние черновика [state], версия с сайта [site]
 * и её вид для экрана [display].
 */
data class TestConflict(
    val state: DraftState,
    val site: TestDocument,
    val display: TestDisplay,
) {
    /** «Мои правки» доступны только в состоянии [DraftState.Conflict]. */
    val canKeepMine: Boolean get() = state == DraftState.Conflict
}
