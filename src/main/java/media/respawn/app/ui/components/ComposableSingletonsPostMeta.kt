/*
 * Three PostMeta samples emitted into the caller's ColumnScope, so the surrounding column stacks
 * them. The first carries full counters with reactions. The second has no counters and adds a
 * localized third part. The third uses the onTone colour with a leading avatar taken from
 * tonedAuthorAvatar.
 */
package media.respawn.app.ui.components

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.ReactionId
import media.respawn.shared.participation.ReactionTally

// Preview content for PostMeta: with counters, without counters, and toned with an avatar.
@Suppress("ktlint")
object ComposableSingletonsPostMeta {
    /**
     * An extra-small avatar whose name matches the author part of the third PostMeta sample.
     */
    val tonedAuthorAvatar: (@Composable () -> Unit) = {
        RespawnAvatar(
            name = "Иван Соколов",
            size = AvatarSize.ExtraSmall,
        )
    }
    /**
     * The reactions list is built once and passed both to PostCounters and to
     * postCountersDescription, along with the same 12, 3 and 127799 figures. This keeps the
     * content description in step with the displayed counters.
     */
    val postMetaPreviewContent: (@Composable ColumnScope.() -> Unit) = {
        val reactions = listOf(
            ReactionTally(ReactionId.Fire, count = 5),
            ReactionTally(ReactionId.Laugh, count = 2),
        )
        PostMeta(
            parts = listOf("Анна Смирнова", "28 июл"),
            counters = PostCounters(
                votes = 12,
                comments = 3,
                views = 127799,
                contentDescription = postCountersDescription(12, 3, 127799, reactions),
                reactions = reactions,
            ),
        )
        PostMeta(
            parts = listOf("Олег Петров", "31 июл", stringResource(R.string.post_read)),
        )
        PostMeta(
            parts = listOf("Иван Соколов", "2 авг"),
            counters = PostCounters(
                votes = 1,
                contentDescription = postCountersDescription(1),
            ),
            color = RespawnTheme.colors.onTone,
            leadingAvatar = tonedAuthorAvatar,
        )
    }
}
