/*
 * Compose previews that render editor pieces with fixed sample data: save-status labels, presence
 * banners, exit and sign-out dialogs, and the version-choice, post-version and test-version
 * screens. Small private builders (at, key, text, option) produce the timestamps, block keys, text
 * inlines and test options the previews need, and postChoice is shared by two previews. No preview
 * holds state, and every callback passed in is an empty lambda.
 */
package media.respawn.app.ui.editor.common

import androidx.compose.runtime.Composable
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.Month
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import media.respawn.app.ui.article.blocks.BlockEnvironment
import media.respawn.shared.api.models.Block
import media.respawn.shared.api.models.HeadingBlock
import media.respawn.shared.api.models.ParagraphBlock
import media.respawn.shared.api.models.TextInline
import media.respawn.shared.authoring.test.OptionItem
import media.respawn.shared.authoring.test.QuestionItem
import media.respawn.shared.authoring.test.ResultItem
import media.respawn.shared.authoring.test.TestDocument
import media.respawn.shared.authoring.test.TestInfo
import media.respawn.shared.authoring.test.TestStatus
import media.respawn.shared.authoring.test.TestType

@DevicePreviews
@Composable
private fun SaveStatusPreview() {
  PreviewSurface {
    // Every status in one pass, then the ones that carry an action.
    listOf<SaveStatus>(
      SaveStatus.Saved(atMillis = null),
      SaveStatus.Saved(atMillis = at(12, 4)),
      SaveStatus.Saving,
      SaveStatus.OnDevice,
      SaveStatus.Waiting(atMillis = at(10, 42)),
      SaveStatus.Conflict,
      SaveStatus.StateConflict,
      SaveStatus.Rejected,
      SaveStatus.Gone,
      SaveStatus.Submitting,
      SaveStatus.Applying,
      SaveStatus.Discarding,
      SaveStatus.Locked,
    ).forEach { SaveStatusLabel(it) }

    SaveStatusLabel(SaveStatus.Failed, onRetry = {})
    // Gone appears twice, once in the plain list above and once here with onClaim, so both forms
    // of its label render.
    SaveStatusLabel(SaveStatus.Gone, onClaim = {})
    SaveStatusLabel(SaveStatus.Unsaved, onSaveDraft = {})
  }
}

@DevicePreviews
@Composable
private fun PresenceBannerPreview() {
  PreviewSurface {
    EditorOfflineStrip()
    PresenceBanner(notice = PresenceNotice.Elsewhere, onDismiss = {})
    // One name here and three below, so the banner renders with both a single-person and a
    // multi-person list.
    PresenceBanner(notice = PresenceNotice.Others(listOf("Олег Смирнов")), onDismiss = {})
    PresenceBanner(
      notice = PresenceNotice.Others(listOf("Олег Смирнов", "Вера Соколова", "Модератор")),
      onDismiss = {},
    )
  }
}

/**
 * Builds epoch milliseconds for a fixed day at the given local time in the device's default zone,
 * so at(12, 4) always shows as 12:04 while the millisecond value changes with the zone.
 */
private fun at(hour: Int, minute: Int): Long =
  LocalDateTime(2026, Month.MAY, 15, hour, minute)
    .toInstant(TimeZone.currentSystemDefault())
    .toEpochMilliseconds()

@DevicePreviews
@Composable
private fun ExitEditorPreview() {
  ExitEditorDialog(prompt = ExitPrompt.Unsent, onStay = {}, onLeave = {})
}

@DevicePreviews
@Composable
private fun UnsentEditsSignOutDialogPreview() {
  val title = "Clair Obscur: Expedition 33 получит порт на Nintendo Switch 2"
  UnsentEditsSignOutDialog(unsentTitles = listOf(title), onCancel = {}, onSignOut = {})
}

// -- Version choice --

private fun key(id: String): StableBlockKey = StableBlockKey(id, BlockKind.ItemList)

/**
 * bold is passed positionally as TextInline's second argument and defaults to false, so text("x")
 * gives a plain inline.
 */
private fun text(value: String, bold: Boolean = false): TextInline = TextInline(value, bold)

/**
 * A given result id is turned into a StableBlockKey through key, like the option's own id, so it
 * matches the key of a ResultItem built with the same id; a null result stays null.
 */
private fun option(id: String, text: String, correct: Boolean = false, result: String? = null): OptionItem =
  OptionItem(key(id), text, correct, result?.let(::key))

/**
 * Shared by the next two previews so they differ only in the side passed to VersionChoiceScreen.
 */
private val postChoice = VersionChoice(
  true,
  VersionDigest.Post("Clair Obscur: Expedition 33 получит порт на Nintendo Switch 2", 1840),
  null,
  emptyList(),
)

@DevicePreviews
@Composable
private fun VersionChoicePreview() {
  VersionChoiceScreen(postChoice, null, {}, {}, {}, {})
}

@DevicePreviews
@Composable
private fun VersionChoiceSelectedPreview() {
  // Same choice as above, but with VersionSide.Mine passed where the previous preview passes null.
  VersionChoiceScreen(postChoice, VersionSide.Mine, {}, {}, {}, {})
}

@DevicePreviews
@Composable
private fun VersionChoiceTestPreview() {
  VersionChoiceScreen(
    VersionChoice(false, VersionDigest.Test("Кто ты из Subnautica", 8, 4), null, emptyList()),
    null,
    {},
    {},
    {},
    {},
  )
}

@DevicePreviews
@Composable
private fun PostVersionPreview() {
  PostVersionScreen(
    VersionSide.Site,
    "Clair Obscur: Expedition 33 получит порт на Nintendo Switch 2",
    listOf<Block>(
      ParagraphBlock(
        listOf(
          text("Clair Obscur: Expedition 33", true),
          text(" может всё-таки выйти на Nintendo Switch 2. Порт выйдет до конца 2026 года."),
        ),
      ),
      HeadingBlock(2, listOf(text("Что известно о порте"))),
      ParagraphBlock(listOf(text("Официального анонса пока нет."))),
    ),
    BlockEnvironment("https://portal.example/tech/abcde-kak-snizit-ping", {}, {}, { _, _ -> }),
    {},
  )
}

@DevicePreviews
@Composable
private fun TestVersionPreview() {
  TestVersionScreen(
    VersionSide.Mine,
    TestDocument(
      TestType.Personality,
      TestStatus.Draft,
      TestInfo.Empty.copy("Кто ты из Subnautica", "Восемь вопросов о глубине."),
      listOf(
        ResultItem(key("r1"), "Райли Робинсон", "Ты выживаешь где угодно.", null, null, null),
        ResultItem(key("r2"), "Левиафан-жнец", null, null, null, null),
      ),
      listOf(
        QuestionItem(
          key("q1"),
          "Что берёшь с собой в первое погружение?",
          null,
          listOf(
            option("o1", "Нож и сканер", result = "r1"),
            option("o2", "Ничего, я и есть угроза", result = "r2"),
          ),
          null,
        ),
      ),
    ),
    {},
  )
}
