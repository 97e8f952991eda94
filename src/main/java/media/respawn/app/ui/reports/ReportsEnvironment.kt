package media.respawn.app.ui.reports

import kotlinx.coroutines.flow.StateFlow
import media.respawn.app.ui.blocks.BlockSubject
import media.respawn.app.ui.blocks.BlocksEnvironment
import media.respawn.shared.api.models.Article
import media.respawn.shared.api.models.Comment
import media.respawn.shared.api.models.UserProfile
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.reports.ReportTarget
import media.respawn.shared.reports.Reports

/**
 * What the report sheet reaches: the reports API, the blocks environment, and who is reporting,
 * taken from the blocks environment's reader.
 */
class ReportsEnvironment(
    val reports: Reports,
    val blocks: BlocksEnvironment,
) {
    /**
     * A getter with no backing field, so the reporter is always the blocks environment's current
     * reader flow.
     */
    val reporter: StateFlow<Reporter?> get() = blocks.reader
}

/**
 * Можно ли показывать «Пожаловаться» на контент [ownerId].
 *
 * На свой же контент пункт не показывается. Сравниваем по id вошедшего пользователя; для гостя и для
 * пользователя без id пункт показывается всегда.
 */
fun Reporter?.offersReport(ownerId: String?): Boolean {
  // Anyone but a signed-in user with an id gets the item, so guests can always report.
  val currentId = (this as? Reporter.SignedIn)?.userId ?: return true

  // A null ownerId never equals a non-null id, so content with an unknown owner stays reportable.
  return currentId != ownerId
}

internal fun articleReportSubject(article: Article): ReportSubject =
  ReportSubject(
    target = ReportTarget.Post(article.id),
    excerpt = article.title,
    // Пустое или незаданное имя автора заменяем никнеймом.
    blockable =
      BlockSubject(
        userId = article.author.id,
        name = article.author.name?.ifBlank { null } ?: article.author.username,
        username = article.author.username,
      ),
  )

/**
 * Blank content gives a null title and null evidence. A comment without an author gets no block
 * subject.
 */
internal fun commentReportSubject(comment: Comment, author: String, content: String): ReportSubject =
  ReportSubject(
    target = ReportTarget.Comment(comment.id),
    author = author.takeIf { content.isNotBlank() },
    excerpt = content.ifBlank { null },
    blockable = comment.author?.let { BlockSubject(userId = it.id, name = author, username = it.username) },
  )

internal fun profileReportSubject(profile: UserProfile, name: String): ReportSubject =
  ReportSubject(
    target = ReportTarget.Profile(profile.id),
    blockable = BlockSubject(userId = profile.id, name = name, username = profile.username),
  )

/**
 * Исчезнувший контент: сервер ответил «не найдено» или «уже удалён».
 */
internal fun ApiResult.Failure.isGone(): Boolean =
  this is ApiResult.Error && (error.code == ApiErrorCode.NOT_FOUND || error.code == ApiErrorCode.GONE)
