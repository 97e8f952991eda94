/*
 * Holds one column content lambda that stacks three AutopostRow samples with no-op callbacks. The
 * samples are a post with a loaded setting and no failure, a test whose loaded setting carries a
 * change failure, and a post whose read failed with an empty message.
 */
package media.respawn.app.ui.editor.publish

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import media.respawn.shared.authoring.Autopost
import media.respawn.shared.authoring.AutopostState
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult

@Suppress("ktlint")
internal object `ComposableSingletons$PublishPreviewsKt` {
    /**
     * Loading is not sampled because it draws nothing. The 403 FORBIDDEN error appears under the
     * switch only if its setting lets the row show, while the 500 INTERNAL error goes to the retry
     * banner.
     */
    internal val `lambda$-2058773656`: @Composable ColumnScope.() -> Unit = {
        AutopostRow(
            state = AutopostState.Loaded(Autopost(true, true), false, null),
            of = AutopostOf.Post,
            enabled = true,
            onChange = {},
            onRetry = {},
        )
        AutopostRow(
            state = AutopostState.Loaded(
                Autopost(false, true),
                failure = ApiResult.Error(
                    ApiError(
                        403,
                        ApiErrorCode.FORBIDDEN,
                        "FORBIDDEN",
                        "Нет прав на редактирование поста",
                        emptyList(),
                        null,
                    ),
                ),
            ),
            of = AutopostOf.Test,
            enabled = true,
            onChange = {},
            onRetry = {},
        )
        AutopostRow(
            state = AutopostState.Failed(
                ApiResult.Error(ApiError(500, ApiErrorCode.INTERNAL, "INTERNAL", "", emptyList(), null)),
            ),
            of = AutopostOf.Post,
            enabled = true,
            onChange = {},
            onRetry = {},
        )
    }
}
