/*
 * Shows one version of an editor document full-screen and read-only, either a post (its title plus
 * article blocks) or a test (title, description, numbered questions, results). Both public screens
 * go through VersionFrame, which paints the background and a top bar with a close action labelled
 * by the version's side. VersionFrame then hands vertical padding to the LazyColumn the caller
 * builds. Post screens pass their BlockEnvironment down through a composition local and run inside
 * a video host. Test screens fill the list through testContent, and its question and result rows
 * read the shared TestDocument to decide what marks and labels to show.
 */
package media.respawn.app.ui.editor.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.BlockEnvironment
import media.respawn.app.ui.article.blocks.LocalBlockEnvironment
import media.respawn.app.ui.article.blocks.articleBlocks
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.video.WithVideoHost
import media.respawn.shared.api.models.Block
import media.respawn.shared.authoring.test.QuestionItem
import media.respawn.shared.authoring.test.ResultItem
import media.respawn.shared.authoring.test.TestDocument
import media.respawn.shared.authoring.test.TestType

/**
 * Full-screen layout for posts — the version's title followed by its
 * read-only block list in a [LazyColumn].
 */
@Composable
fun PostVersionScreen(
    side: VersionSide,
    title: String,
    blocks: List<Block>,
    environment: BlockEnvironment,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The padding from VersionFrame is used as contentPadding instead of padding on the list, so
    // the first and last items are inset but still scroll edge to edge.
    VersionFrame(side, onClose, modifier) { padding ->
        WithVideoHost { host ->
            CompositionLocalProvider(LocalBlockEnvironment provides environment) {
                // The modifier supplied by WithVideoHost is chained onto the list, so the video
                // host's behaviour applies to the whole scrolling area.
                LazyColumn(
                    modifier = Modifier.fillMaxSize().then(host),
                    contentPadding = padding,
                ) {
                    // The title is a single leading item with its own content type, so the list
                    // does not try to reuse it for block items.
                    item(contentType = "title") {
                        VersionTitle(title, Modifier.padding(horizontal = RespawnSpacing.gutter))
                    }
                    // Block items are added to the same scope, directly after the title.
                    articleBlocks(blocks)
                }
            }
        }
    }
}

/**
 * Full-screen layout for tests — renders the document directly (title, then
 * numbered questions with their options, then results).
 */
@Composable
fun TestVersionScreen(
    side: VersionSide,
    document: TestDocument,
    onClose: () -> Unit,
    modifier: Modifier = Modifier,
) {
    VersionFrame(side, onClose, modifier) { padding ->
        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            contentPadding = padding,
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s4),
        ) {
            // The scope is passed explicitly because testContent is an ordinary function, not a
            // LazyListScope extension.
            testContent(this, document)
        }
    }
}

/**
 * Adds items in a fixed order: the title block, then a header plus one item per question, then a
 * header plus one item per result. A section whose list is empty gets no header at all. Item keys
 * are prefixed so that a question and a result sharing a key, say both "1", become the distinct
 * list keys "q:1" and "r:1". Keys must still be unique within each list, because lazy lists reject
 * duplicate keys.
 */
private fun testContent(scope: LazyListScope, document: TestDocument) {
    val gutter = Modifier.padding(horizontal = RespawnSpacing.gutter)
    scope.item(contentType = "title") {
        Column(
            modifier = gutter,
            verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        ) {
            VersionTitle(document.info.title)
            // The description line appears only when it is non-null and has some non-whitespace
            // text.
            document.info.description
                ?.takeIf { it.isNotBlank() }
                ?.let {
                    Text(
                        text = it,
                        color = RespawnTheme.colors.textSecondary,
                        style = MaterialTheme.typography.bodyLarge,
                    )
                }
        }
    }
    if (document.questions.isNotEmpty()) {
        scope.item(contentType = "section") {
            SectionTitle(stringResource(R.string.editor_version_questions), gutter)
        }
        // Questions are numbered from one: the question at index 0 is labelled 1.
        scope.items(
            count = document.questions.size,
            key = { "q:${document.questions[it].key}" },
            contentType = { "question" },
        ) { index ->
            QuestionView(index + 1, document.questions[index], document, gutter)
        }
    }
    if (document.results.isNotEmpty()) {
        scope.item(contentType = "section") {
            SectionTitle(stringResource(R.string.editor_version_results), gutter)
        }
        scope.items(
            count = document.results.size,
            key = { "r:${document.results[it].key}" },
            contentType = { "result" },
        ) { index ->
            ResultView(document.results[index], document.type, gutter)
        }
    }
}

/**
 * Shared chrome for both screens: a full-size background column, a lined top bar whose close icon
 * calls onClose, and the caller's content below it with s4 vertical padding.
 */
@Composable
private fun VersionFrame(
    side: VersionSide,
    onClose: () -> Unit,
    modifier: Modifier,
    content: @Composable (PaddingValues) -> Unit,
) {
    Column(modifier = modifier.fillMaxSize().background(RespawnTheme.colors.background)) {
        // The top bar title depends only on which side the version comes from.
        val label = when (side) {
            VersionSide.Mine -> R.string.editor_versions_mine
            VersionSide.Site -> R.string.editor_versions_site
        }
        RespawnTopAppBar(
            title = stringResource(label),
            navigation = TopBarNavigation(
                icon = RespawnIcons.close,
                contentDescription = stringResource(R.string.editor_version_close),
                onClick = onClose,
            ),
            lined = true,
        )
        content(PaddingValues(vertical = RespawnSpacing.s4))
    }
}

@Composable
private fun VersionTitle(title: String, modifier: Modifier = Modifier) {
    // A blank or whitespace-only title is replaced by the localized "untitled" text, so the
    // heading is never empty.
    val shown = title.ifBlank { stringResource(R.string.editor_versions_untitled) }
    Text(
        text = shown,
        modifier = modifier.semantics { heading() },
        color = RespawnTheme.colors.textPrimary,
        style = MaterialTheme.typography.headlineSmall,
    )
}

@Composable
private fun SectionTitle(title: String, modifier: Modifier) {
    // The extra s2 top padding sits on top of the list's s4 item spacing, which sets section
    // headers further apart from the items above them.
    Text(
        text = title,
        modifier = modifier.padding(top = RespawnSpacing.s2).semantics { heading() },
        color = RespawnTheme.colors.textPrimary,
        style = MaterialTheme.typography.titleLarge,
    )
}

@Composable
private fun QuestionView(number: Int, question: QuestionItem, document: TestDocument, modifier: Modifier) {
    val colors = RespawnTheme.colors
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1)) {
        Text(
            text = stringResource(R.string.editor_version_question, number),
            color = colors.textMuted,
            style = MaterialTheme.typography.labelMedium,
        )
        Text(
            text = question.description,
            color = colors.textPrimary,
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.W600,
        )
        question.options.forEach { option ->
            val isCorrect = document.type == TestType.Quiz && option.isCorrect
            // Only for personality tests, the option's resultKey is resolved to a result title by
            // linear search. For example, key "r2" shows the title of the result whose key is
            // "r2". A null key, or one that matches no result, gives null, and then no "leads to"
            // line is drawn.
            val leadsTo = option.resultKey
                ?.takeIf { document.type == TestType.Personality }
                ?.let { key -> document.results.firstOrNull { it.key == key }?.title }
            Row(
                modifier = Modifier.padding(start = RespawnSpacing.s2),
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Options without the check icon get a 6dp dot centred in a 16dp box, so every
                // option title starts at the same offset.
                if (isCorrect) {
                    Icon(
                        imageVector = RespawnIcons.checkCircle,
                        contentDescription = stringResource(R.string.editor_version_correct),
                        modifier = Modifier.size(16.dp),
                        tint = colors.success,
                    )
                } else {
                    Box(modifier = Modifier.size(16.dp), contentAlignment = Alignment.Center) {
                        Box(
                            modifier = Modifier
                                .size(6.dp)
                                .background(color = colors.textMuted, shape = CircleShape)
                        )
                    }
                }
                // The weight lets the option text take the width left after the marker and wrap
                // there.
                Column(modifier = Modifier.weight(1f)) {
                    Text(
                        text = option.title,
                        color = colors.textPrimary,
                        style = MaterialTheme.typography.bodyMedium,
                    )
                    leadsTo?.let {
                        Text(
                            text = stringResource(R.string.editor_version_leads_to, it),
                            color = colors.textSecondary,
                            style = MaterialTheme.typography.bodySmall,
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun ResultView(result: ResultItem, type: TestType, modifier: Modifier) {
    val colors = RespawnTheme.colors
    Column(modifier = modifier.fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(2.dp)) {
        Text(
            text = result.title,
            color = colors.textPrimary,
            style = MaterialTheme.typography.bodyLarge,
            fontWeight = FontWeight.W600,
        )
        // Points are shown only for quizzes, and only when set. The value is both the plural
        // quantity and the format argument, so 1 picks the singular form and prints "1".
        if (type == TestType.Quiz) {
            result.points?.let {
                Text(
                    text = pluralStringResource(R.plurals.editor_version_points, it, it),
                    color = colors.textMuted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }
        // As with the test description, a null or blank result description is skipped.
        result.description
            ?.takeIf { it.isNotBlank() }
            ?.let {
                Text(
                    text = it,
                    color = colors.textSecondary,
                    style = MaterialTheme.typography.bodyMedium,
                )
            }
    }
}
