/*
 * Compose previews of the editor's shared pieces (save status chip, banners, exit and sign-out
 * dialogs, and the version choice screen), all fed fixed sample data and empty callbacks. Small
 * components sit in PreviewSurface, while dialogs are drawn through OverScreen so they appear over
 * a full-screen themed background. Most VersionChoice previews supply each row through the `part`
 * lambda, mapping a VersionPart to a label and two texts that go to VersionChoicePreviewRow.
 * Top-level helpers at the end build sample values, such as a post-level choice and test answer
 * options.
 */
package media.respawn.app.ui.editor.common

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import media.respawn.app.ui.article.blocks.ArticlePreviewSurface
import media.respawn.app.ui.components.ComponentPreviews
import media.respawn.app.ui.components.PreviewSurface
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.BoldMark
import media.respawn.shared.api.models.TextInline
import media.respawn.shared.authoring.test.ElementKey
import media.respawn.shared.authoring.test.OptionItem

@ComponentPreviews
@Composable
private fun SaveStatusPreview() {
    PreviewSurface {
        Column(
            modifier = Modifier.padding(Spacing.Xl),
            verticalArrangement = Arrangement.spacedBy(Spacing.Sm)
        ) {
            // Stacks the Saving, Saved and Failed chips in one column so their looks can be
            // compared side by side.
            SaveStatusChip(EditorSaveStatus.Saving)
            SaveStatusChip(EditorSaveStatus.Saved(145_000))
            SaveStatusChip(EditorSaveStatus.Failed)
        }
    }
}

@ComponentPreviews
@Composable
private fun EditorBannersPreview() {
    PreviewSurface {
        Column(
            modifier = Modifier.padding(Spacing.Lg).widthIn(max = 480.dp),
            verticalArrangement = Arrangement.spacedBy(Spacing.Sm)
        ) {
            EditorVersionBanner()
            // The load action is an empty lambda, so tapping it in the preview changes nothing.
            EditorConflictBanner(
                summary = "Ускорены сроки выхода: теперь 30 апреля.",
                onLoadAuthor = {}
            )
        }
    }
}

/** Подложка во весь экран с фоном темы, поверх которой рисуются диалоги. */
@Composable
private fun OverScreen(content: @Composable () -> Unit) {
    // The theme wraps the Box so that `RespawnTheme.colors.background`, read in the modifier,
    // resolves inside the theme's content.
    RespawnTheme {
        Box(
            modifier = Modifier.fillMaxSize().background(RespawnTheme.colors.background),
            contentAlignment = Alignment.TopStart
        ) { content() }
    }
}

/**
 * Only the case with both `inReview` and `signOut` false is previewed here.
 */
@ScreenPreviews
@Composable
private fun ExitEditorDialogPreview() =
    OverScreen { ExitEditorDialog(inReview = false, signOut = false, onConfirm = {}, onDismiss = {}) }

@ScreenPreviews
@Composable
private fun UnsentEditsSignOutDialogPreview() =
    OverScreen { UnsentEditsSignOutDialog(onConfirm = {}, onDismiss = {}) }

@ScreenPreviews
@Composable
private fun VersionChoicePreview() = RespawnTheme {
    // Each branch yields `label to (first to second)`. For Summary that gives label "Саммари",
    // with "Тизер" passed as the row's second argument and "Финальное саммари" as its third.
    VersionChoice(
        onKeepMine = {}, onTakeAuthor = {}, onClose = {}, onView = {},
        part = { part ->
            val (label, body) = when (part) {
                // The `when` has no else branch, so a new VersionPart value needs a branch here
                // and in the two `when` blocks below before this compiles.
                VersionPart.Title -> "Заголовок" to ("Моя версия: Clair Obscur выйдет 12 мая" to "Обновлено: Дата выхода перенесена на 30 апреля")
                VersionPart.Summary -> "Саммари" to ("Тизер" to "Финальное саммари")
                VersionPart.Cover -> "Обложка" to ("[картинка]" to "[картинка]")
                VersionPart.Body -> "Текст" to ("Мы рассказываем, что взяли, что отложили и почему." to "В этой версии авторы обновили текст и иллюстрации.")
            }
            VersionChoicePreviewRow(label, body.first, body.second)
        }
    )
}

@ScreenPreviews
@Composable
private fun VersionChoiceMinePreview() = RespawnTheme {
    // Same structure as the previous preview; only the sample texts differ, and the Summary pair
    // is much longer.
    VersionChoice(
        onKeepMine = {}, onTakeAuthor = {}, onClose = {}, onView = {},
        part = { part ->
            val (label, body) = when (part) {
                VersionPart.Title -> "Заголовок" to ("Новая версия: Clair Obscur выйдет 12 мая" to "Обновлено: Дата выхода перенесена на 30 апреля")
                VersionPart.Summary -> "Саммари" to
                    ("Обзор по выпущенному русскоязычному тайлеру: геймплей, режимы и итоговый вердикт по последней сборке." to
                        "Что в игре и стоит ли ждать русскую локализацию уже сейчас.")
                VersionPart.Cover -> "Обложка" to ("[новая обложка]" to "[новая обложка]")
                VersionPart.Body -> "Текст" to
                    ("Мы рассказываем, что взяли, что отложили и почему." to
                        "В этой версии авторы обновили текст, заголовок и иллюстрации.")
            }
            VersionChoicePreviewRow(label, body.first, body.second)
        }
    )
}

@ScreenPreviews
@Composable
private fun VersionChoiceStatePreview() = RespawnTheme {
    // Every row passes its own part as `resolved`, so all four rows render in their resolved state
    // with the same two fixed texts.
    VersionChoice(
        onKeepMine = {}, onTakeAuthor = {}, onClose = {}, onView = {},
        part = { part ->
            val (label, result) = when (part) {
                VersionPart.Title -> "Заголовок" to VersionPart.Title
                VersionPart.Summary -> "Саммари" to VersionPart.Summary
                VersionPart.Cover -> "Обложка" to VersionPart.Cover
                VersionPart.Body -> "Текст" to VersionPart.Body
            }
            VersionChoicePreviewRow(label, "Моя версия", "Версия автора", resolved = result)
        }
    )
}

/**
 * Uses the overload that takes a ready VersionChoice value instead of per-part rows, inside the
 * article preview surface.
 */
@ScreenPreviews
@Composable
private fun PostVersionPreview() =
    ArticlePreviewSurface { VersionChoice(version = postChoice, onKeepMine = {}, onTakeAuthor = {}) }

private const val POST_TITLE = "Clair Obscur: Expedition 33 получит порт на Nintendo Switch 2"

/**
 * Built from positional arguments: a Boolean flag, two post digests, and a list holding three of
 * the four parts, with Summary left out.
 */
private val postChoice = VersionChoice(
    true,
    VersionDigest.Post(POST_TITLE, 1240, 3),
    VersionDigest.Post("Clair Obscur: Expedition 33 выйдет на Switch 2", 980, 2),
    listOf(VersionPart.Title, VersionPart.Cover, VersionPart.Body)
)

/** Момент 1 октября 2026 года в заданное время по системному часовому поясу, в миллисекундах. */
private fun at(h: Int, m: Int): Long =
    LocalDateTime(2026, 10, 1, h, m).toInstant(TimeZone.currentSystemDefault()).toEpochMilliseconds()

/** Простой `TextInline`, при необходимости с жирной разметкой. */
private fun text(s: String, bold: Boolean = false): TextInline =
    TextInline(s, if (bold) listOf(BoldMark) else emptyList())

// Ключи элементов и варианты ответов для превью теста.
private fun key(value: String) = ElementKey(value)
/**
 * Inside this function, `key(...)` still calls the top-level helper, because the String parameter
 * of the same name has no `invoke`. `result`, when non-null, is wrapped into an ElementKey the
 * same way; otherwise that slot stays null.
 */
private fun option(key: String, title: String, correct: Boolean = false, result: String? = null) = OptionItem(
    key(key),
    title,
    null,
    null,
    correct,
    result?.let { key(it) },
    null
)

@ScreenPreviews
@Composable
private fun TestVersionPreview() = RespawnTheme {
    // Lists only Title and Body, and each row is drawn by TestVersionPreviewRow for its part.
    VersionChoice(
        parts = listOf(VersionPart.Title, VersionPart.Body),
        onKeepMine = {}, onTakeAuthor = {}, part = { part -> TestVersionPreviewRow(part) }
    )
}
