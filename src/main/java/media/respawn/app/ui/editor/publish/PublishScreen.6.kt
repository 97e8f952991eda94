package media.respawn.app.ui.editor.publish

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnTheme

// Confirmation screen shown after a post is sent.
@Composable
private fun SentView(
    sent: PublishSent,
    title: String,
    onFinished: (AfterPublish) -> Unit,
    onOpenPost: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Used as an expression, so this when must cover every SentAs value; a new value needs its own
    // icon, headline and body here.
    val (icon, headline, body) =
        when (sent.way) {
            SentAs.Published -> {
                Triple(
                    RespawnIcons.checkCircle,
                    R.string.publish_sent_published,
                    R.string.publish_sent_published_body,
                )
            }

            SentAs.Scheduled -> {
                Triple(
                    RespawnIcons.calendar,
                    R.string.publish_sent_scheduled,
                    R.string.publish_sent_scheduled_body,
                )
            }

            SentAs.Moderation -> {
                Triple(
                    RespawnIcons.send,
                    R.string.publish_sent_moderation,
                    R.string.publish_sent_moderation_body,
                )
            }

            // Unknown reuses the send icon from Moderation but has its own headline and body
            // strings.
            SentAs.Unknown -> {
                Triple(
                    RespawnIcons.send,
                    R.string.publish_sent_unknown,
                    R.string.publish_sent_unknown_body,
                )
            }
        }
    Column(
        modifier = modifier.fillMaxSize().background(RespawnTheme.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The bar has no title. Close reports AfterPublish.Close, just like the two actions report
        // their own outcome.
        RespawnTopAppBar(
            title = "",
            navigation =
                TopBarNavigation(
                    icon = RespawnIcons.close,
                    contentDescription = stringResource(R.string.action_close),
                    onClick = { onFinished(AfterPublish.Close) },
                ),
        )
        // weight(1f) limits this column to the height left below the top bar, so long content
        // scrolls here and the bar stays fixed.
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The post title is passed as the format argument to every body string. Only Published
            // gets the Success tone; Scheduled, Moderation and Unknown stay Neutral.
            EmptyState(
                icon = icon,
                title = stringResource(headline),
                body = stringResource(body, title),
                tone = if (sent.way == SentAs.Published) StateTone.Success else StateTone.Neutral,
                primaryAction =
                    StateAction(
                        label = stringResource(R.string.publish_sent_works),
                        onClick = { onFinished(AfterPublish.Works) },
                        variant = ButtonVariant.Tonal,
                    ),
                secondaryAction =
                    StateAction(
                        label = stringResource(R.string.publish_sent_write_another),
                        onClick = { onFinished(AfterPublish.WriteAnother) },
                        variant = ButtonVariant.Outlined,
                    ),
                embedded = true,
            )
            // The open-post button appears only when openPath is non-null. Its test tag lets UI
            // tests find it.
            sent.openPath?.let { path ->
                RespawnButton(
                    text = stringResource(R.string.publish_sent_open_post),
                    onClick = { onOpenPost(path) },
                    modifier = Modifier.align(Alignment.CenterHorizontally).testTag("publish-open-post"),
                    variant = ButtonVariant.Text,
                )
            }
            // Moderation steps are shown only for posts sent to moderation, below the actions.
            if (sent.way == SentAs.Moderation) ModerationSteps()
        }
    }
}
