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
     * Avatar for the third, toned PostMeta. Its name matches that post's author segment.
     */
    val lambda_594770750: (@Composable () -> Unit) = {
        RespawnAvatar(
            name = "Иван Соколов",
            size = AvatarSize.ExtraSmall,
        )
    }
    /**
     * The counter fields and postCountersDescription take the same numbers and reactions list.
     * Change both together, or the description will not match the counters.
     */
    val lambda_2143388529: (@Composable ColumnScope.() -> Unit) = {
        val reactions = listOf(
            ReactionTally(ReactionId.Fire, total = 5),
            ReactionTally(ReactionId.Laugh, total = 2),
        )
        PostMeta(
            segments = listOf("Анна Смирнова", "28 июл"),
            counters = PostCounters(
                comments = 12,
                deps = 3,
                marks = 127799,
                description = postCountersDescription(12, 3, 127799, reactions),
                reactions = reactions,
            ),
        )
        PostMeta(
            segments = listOf("Олег Петров", "31 июл", stringResource(R.string.post_read)),
        )
        PostMeta(
            segments = listOf("Иван Соколов", "2 авг"),
            counters = PostCounters(
                comments = 1,
                description = postCountersDescription(1),
            ),
            tone = RespawnTheme.colors.onTone,
            avatar = lambda_594770750,
        )
    }
}
