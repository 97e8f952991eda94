/*
 * Turns a notification into the text that shows it: a label for its age, and a headline with an
 * optional line beneath. notificationWords asks sentenceOf for a sentence chosen by notification
 * type and target. With no sentence, it shows the title and snippet as they are. Otherwise it puts
 * the first actor's username, in bold, where the NAME marker sits in that sentence. It picks the
 * "many" wording when there are more actors, and quotes the snippet except for new posts. The
 * composable overload only takes Resources from the composition.
 */
package media.respawn.app.ui.notifications

import android.content.res.Resources
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import kotlin.time.Clock
import kotlin.time.Instant
import kotlinx.datetime.TimeZone
import media.respawn.app.R
import media.respawn.app.ui.feed.cardDate
import media.respawn.shared.api.NotificationTargetKindId
import media.respawn.shared.api.NotificationTypeId
import media.respawn.shared.api.kindId
import media.respawn.shared.api.typeId
import media.respawn.shared.api.models.Notification

/** The time of [createdAt] as it reads beside a notification. */
@Composable
public fun notificationTime(createdAt: Instant, now: Instant = Clock.System.now()): String {
    // NotificationAge.of sorts the gap between createdAt and now into buckets, and each bucket
    // picks a string; the Date bucket hands both instants to cardDate.
    return when (val age = NotificationAge.of(createdAt, now)) {
        NotificationAge.Now -> stringResource(R.string.notification_time_now)
        is NotificationAge.Minutes -> stringResource(R.string.notification_time_minutes, age.minutes)
        is NotificationAge.Hours -> stringResource(R.string.notification_time_hours, age.hours)
        is NotificationAge.Yesterday -> stringResource(R.string.notification_time_yesterday, age.time)
        NotificationAge.Date -> cardDate(createdAt, now)
    }
}

/** Turns one notification into the words that present it to the viewer. */
@Composable
public fun notificationWords(notification: Notification): NotificationWords = notificationWords(
    notification = notification,
    resources = LocalResources.current,
)

/** The same phrasing as the composable overload, for a caller that is not composing. */
public fun notificationWords(notification: Notification, resources: Resources): NotificationWords {
    // A null sentence means PublicationConsentRequired or Unknown, so the raw text is shown. A
    // title of "Hi" with snippet "x" gives headline "Hi" over "x". A blank title gives headline
    // "x" with nothing under it. If both are blank, the headline is empty.
    val sentence = sentenceOf(notification) ?: run {
        val title = notification.title?.takeIf { it.isNotBlank() }
        val snippet = notification.snippet?.takeIf { it.isNotBlank() }
        return NotificationWords(
            headline = AnnotatedString(title ?: snippet ?: ""),
            snippet = if (title != null) snippet else null,
        )
    }
    // An empty actors list or a missing username both lead to the "nobody" wording.
    val firstActor = notification.actors.firstOrNull()?.username
    // With actorsCount 3 this is 2, and the "many" wording gets 2 as its count; a count of 0 or 1
    // makes this 0 or less, so the single-name wording is used.
    val others = notification.actorsCount - 1
    val headline = when {
        firstActor == null -> AnnotatedString(resources.getString(sentence.nobody))
        // Only like sentences carry a withMore string, so other types name just the first actor,
        // however many there are.
        others > 0 && sentence.withMore != null -> bold(
            template = resources.getString(sentence.withMore, NAME, others),
            name = firstActor,
        )
        else -> bold(resources.getString(sentence.withName, NAME), firstActor)
    }
    val describesTheNews = notification.typeId == NotificationTypeId.NewPost
    // Replies and comments put the snippet first; every other type puts the title first.
    val raw = when (notification.typeId) {
        NotificationTypeId.Reply, NotificationTypeId.Comment -> notification.snippet ?: notification.title
        else -> notification.title ?: notification.snippet
    }?.takeIf { it.isNotBlank() }
    // New posts show the text as it is; any other type wraps it in the quote string.
    val snippet = raw?.let { if (describesTheNews) it else resources.getString(R.string.notification_quote, it) }
    return NotificationWords(headline, snippet)
}

internal fun sentenceOf(notification: Notification): NotificationSentence? {
    // A comment whose target path starts with "/tests/" gets the test wording instead of the post
    // wording.
    val onTest = notification.target.path.startsWith(TESTS_PATH)
    return when (notification.typeId) {
        NotificationTypeId.Reply -> NotificationSentence(R.string.notification_reply, null, R.string.notification_reply_nobody)
        NotificationTypeId.Comment -> if (onTest) NotificationSentence(R.string.notification_comment_test, null, R.string.notification_comment_test_nobody)
        else NotificationSentence(R.string.notification_comment_post, null, R.string.notification_comment_post_nobody)
        NotificationTypeId.NewPost -> NotificationSentence(R.string.notification_new_post, null, R.string.notification_new_post_nobody)
        // Likes pick their wording by target kind; any kind other than Comment or Test uses the
        // post wording.
        NotificationTypeId.Like -> when (notification.target.kindId) {
            NotificationTargetKindId.Comment -> NotificationSentence(R.string.notification_like_comment, R.string.notification_like_comment_many, R.string.notification_like_comment_nobody)
            NotificationTargetKindId.Test -> NotificationSentence(R.string.notification_like_test, R.string.notification_like_test_many, R.string.notification_like_test_nobody)
            else -> NotificationSentence(R.string.notification_like_post, R.string.notification_like_post_many, R.string.notification_like_post_nobody)
        }
        // Returning null sends the caller down its fallback to plain title and snippet.
        NotificationTypeId.PublicationConsentRequired, is NotificationTypeId.Unknown -> null
    }
}

/**
 * Fills the placeholder with [name] in bold; throws if the sentence has no placeholder.
 */
private fun bold(template: String, name: String): AnnotatedString {
    val slot = template.indexOf(NAME)
    check(slot >= 0) { "The sentence has no place for the name: $template" }
    return buildAnnotatedString {
        append(template.substring(0, slot))
        withStyle(SpanStyle(fontWeight = FontWeight.W600)) { append(name) }
        append(template.substring(slot + 1))
    }
}

// Marks where the actor's name goes in a sentence.
private const val NAME = "\u0000"

// Paths of test pages start with this.
private const val TESTS_PATH = "/tests/"

/**
 * A fixed named zone, not the device's default zone.
 */
internal val SiteZone: TimeZone = TimeZone.of("Europe/Moscow")
