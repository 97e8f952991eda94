/*
 * Renders the pre-play screen of a quiz from a QuizTest, taking display fields from its detail and
 * play rules from its type, question list and flags. A top bar carries back, share and, for
 * viewers who may edit, an edit button. Below it a scrolling column shows the cover, tags, title,
 * byline, description, stats, an optional changed-test warning, a banner picked by PassNote and
 * the rating block. A start button is pinned under the scroll area only when the test is playable.
 * Every user action goes out through QuizActions callbacks, and the only state held here is the
 * scroll position and remembered click lambdas.
 */
package media.respawn.app.ui.quiz

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import media.respawn.app.R
import media.respawn.app.ui.components.AvatarSize
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.RespawnAvatar
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnDivider
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnTag
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.feed.cardDate
import media.respawn.app.ui.feed.coverPainter
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.TestTypeId
import media.respawn.shared.api.models.TestAuthor
import media.respawn.shared.quiz.QuizTest

@Composable
fun QuizIntro(
    test: QuizTest,
    startedOver: Boolean,
    rating: QuizRating,
    actions: QuizActions,
) {
    // detail supplies the text, author and counters, while test itself decides how the quiz plays
    // (type, questions, playable, instantCheck).
    val detail = test.detail
    val colors = RespawnTheme.colors

    Column {
        val navigation = TopBarNavigation(
            icon = RespawnIcons.arrowLeft,
            contentDescription = stringResource(R.string.action_back),
            onClick = actions.onBack,
        )

        // An empty title leaves the bar with just the back arrow and the trailing icon buttons.
        RespawnTopAppBar(
            title = "",
            navigation = navigation,
        ) {
            // viewer is nullable, so comparing with true treats a missing viewer the same as one
            // without edit rights and hides the pen.
            if (detail.viewer?.canEdit == true) {
                RespawnIconButton(
                    icon = RespawnIcons.pen,
                    contentDescription = stringResource(R.string.quiz_edit),
                    onClick = { actions.onEdit(detail) },
                )
            }
            // Share is shown for every test, whatever the viewer's rights.
            RespawnIconButton(
                icon = RespawnIcons.share,
                contentDescription = stringResource(R.string.quiz_share_test),
                onClick = { actions.onShareQuestion(detail) },
            )
        }

        // weight(1f) gives this column the height left after the top bar and the bottom action, so
        // only this part scrolls and the start button stays fixed at the bottom.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
        ) {
            TestCover(cover = detail.cover)

            Column(
                modifier = Modifier.padding(
                    start = RespawnSpacing.gutter,
                    end = RespawnSpacing.gutter,
                    top = 16.dp,
                    bottom = 24.dp,
                ),
                verticalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
                    verticalAlignment = Alignment.Top,
                ) {
                    RespawnTag(label = detail.category.name)
                    TestTypeTag(type = test.type)
                }

                // A null or blank kicker renders nothing, so no empty line takes up a slot in the
                // 10.dp spacing.
                detail.kicker?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        text = it,
                        color = colors.textMuted,
                        style = MaterialTheme.typography.labelLarge,
                    )
                }

                // The heading semantics let screen-reader users jump straight to the title.
                Text(
                    text = detail.title,
                    modifier = Modifier.semantics { heading() },
                    color = colors.textPrimary,
                    style = MaterialTheme.typography.headlineMedium,
                )

                Byline(
                    author = detail.author,
                    date = cardDate(detail.publishedAt),
                    onOpenAuthor = actions.onOpenAuthor,
                )

                // Uses the same rule as the kicker, so a blank description is skipped and not
                // drawn as empty text.
                detail.description?.takeIf { it.isNotBlank() }?.let {
                    Text(
                        text = it,
                        color = colors.textSecondary,
                        fontSize = 15.sp,
                        lineHeight = 24.sp,
                    )
                }

                // Views are listed only when the backend reports them.
                val stats = buildList {
                    // The question count comes from the loaded question list, not from the backend
                    // stats. For example, 12 questions, 250 views and 3 comments give three
                    // entries in that order, and with no views it gives two.
                    add(QuizStat(count = test.questions.size, phrase = R.plurals.quiz_stat_questions))
                    detail.stats.views?.let { add(QuizStat(count = it, phrase = R.plurals.quiz_stat_views)) }
                    // Comments reuse the plural resource from the user profile stats.
                    add(QuizStat(count = detail.stats.comments, phrase = R.plurals.user_profile_stats_comments))
                }
                QuizStats(stats)

                // startedOver adds a warning that the test has changed since the user last played
                // it.
                if (startedOver) {
                    RespawnBanner(
                        text = stringResource(R.string.quiz_test_changed),
                        icon = RespawnIcons.alert,
                        tone = StateTone.Warning,
                    )
                }

                PassNote(test = test, actions = actions)

                // The extra top padding adds to the column's 10.dp spacing to set the rating
                // further apart from the banners above.
                TestRating(
                    detail = detail,
                    rating = rating,
                    actions = actions,
                    modifier = Modifier.padding(top = RespawnSpacing.s2),
                )
            }
        }

        // An unplayable test gets no start button; PassNote's banner explains why.
        if (test.playable) {
            BottomAction {
                RespawnButton(
                    text = stringResource(R.string.quiz_start),
                    onClick = actions.onBegin,
                    modifier = Modifier.fillMaxWidth(),
                    size = ButtonSize.Large,
                )
            }
        }
    }
}

@Composable
private fun Byline(
    author: TestAuthor,
    date: String,
    onOpenAuthor: (String) -> Unit,
) {
    val colors = RespawnTheme.colors
    // A null or blank display name falls back to the username, so a name of spaces shows the
    // username instead. The click lambda is remembered with onOpenAuthor and author as keys, so it
    // is rebuilt only when one of them changes, and it always passes the username.
    val name = author.name?.takeIf { it.isNotBlank() } ?: author.username
    // The whole author row is one clickable area that opens the profile.
    Row(
        modifier = Modifier
            .heightIn(min = RespawnSpacing.touch)
            .clickable(
                role = Role.Button,
                onClickLabel = stringResource(R.string.quiz_author, name),
                onClick = remember(onOpenAuthor, author) { { onOpenAuthor(author.username) } },
            ),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // coverPainter is only called when the author has an avatar; otherwise photo is null.
        RespawnAvatar(
            size = AvatarSize.Medium,
            name = name,
            photo = author.avatar?.let { coverPainter(it, AvatarSize.Medium.size) },
        )
        Column {
            Text(
                text = name,
                color = colors.textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.W600,
            )
            Text(
                text = date,
                color = colors.textMuted,
                style = MaterialTheme.typography.labelSmall,
            )
        }
    }
}

@Composable
private fun PassNote(test: QuizTest, actions: QuizActions) {
    // The action is built on every call but is only attached in the unsupported-type branch; its
    // lambda is remembered with test and actions as keys, so it reads the current detail URL.
    val openInBrowser = StateAction(
        label = stringResource(R.string.quiz_open_site),
        onClick = remember(test, actions) { { actions.onOpenSource(test.detail.url) } },
    )
    // Branches are tried from top to bottom and the first match wins. An Unknown type with no
    // questions therefore shows the open-on-site banner, and the instant-check and personality
    // notes appear only for known, playable tests.
    when {
        // Types the app can't run offer to open the test on the site instead.
        test.type is TestTypeId.Unknown -> RespawnBanner(
            title = stringResource(R.string.quiz_unsupported_title),
            text = stringResource(R.string.quiz_unsupported_body),
            icon = RespawnIcons.alert,
            tone = StateTone.Warning,
            actions = listOf(openInBrowser),
        )
        // This branch is reached only for known types that cannot be played, and it offers no
        // action.
        !test.playable -> RespawnBanner(
            text = stringResource(R.string.quiz_no_questions),
            icon = RespawnIcons.alert,
            tone = StateTone.Warning,
        )
        // An instant-check test wins over the personality note when both apply.
        test.instantCheck -> RespawnBanner(
            title = stringResource(R.string.quiz_instant_title),
            text = stringResource(R.string.quiz_instant_body),
            icon = RespawnIcons.checkCircle,
        )
        // This applies only to personality tests without instant checking.
        test.type == TestTypeId.Personality -> RespawnBanner(
            title = stringResource(R.string.quiz_personality_title),
            text = stringResource(R.string.quiz_personality_body),
            icon = RespawnIcons.smile,
        )
        else -> RespawnBanner(
            title = stringResource(R.string.quiz_changeable_title),
            text = stringResource(R.string.quiz_changeable_body),
            icon = RespawnIcons.checkCircle,
        )
    }
}

/**
 * Draws a full-width bar with an opaque theme background and a divider on top, then lays out the
 * caller's content in a padded column with s2 spacing. It is internal, so other screens in the
 * module can use it.
 */
@Composable
internal fun BottomAction(
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(RespawnTheme.colors.background),
    ) {
        // The divider separates the fixed bar from the scrolling content above it.
        RespawnDivider()
        Column(
            modifier = Modifier.padding(
                start = RespawnSpacing.gutter,
                end = RespawnSpacing.gutter,
                top = 12.dp,
                bottom = 8.dp,
            ),
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
            content = content,
        )
    }
}
