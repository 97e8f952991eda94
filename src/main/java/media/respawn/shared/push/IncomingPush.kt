package media.respawn.shared.push

import media.respawn.shared.api.NotificationTypeId
import media.respawn.shared.api.models.NotificationTarget

/**
 * What one push carries, read from its data payload alone by [of].
 */
sealed interface IncomingPush {

    /** A push that carries a notification id but no version marker. */
    data class ById(val notificationId: String) : IncomingPush

    /** A version 2 push whose fields all read as expected. */
    data class Message(
        val notificationId: String,
        val type: NotificationTypeId,
        val title: String,
        val body: String?,
        val target: NotificationTarget,
        val pushTag: String?,
    ) : IncomingPush

    /** A payload without a usable notification id; [keys] names what it did carry. */
    data class Unexpected(val keys: Set<String>) : IncomingPush

    /**
     * A push with a notification id whose version or fields could not be read; [problem] says why.
     */
    data class Unreadable(val notificationId: String, val problem: String) : IncomingPush

    companion object {
        /** The only payload version this build reads as a full message. */
        const val VERSION_2 = "2"

        /**
         * Map lookups are exact, so senders must spell these keys exactly as written here.
         */
        const val VERSION = "v"
        const val NOTIFICATION_ID = "notificationId"
        const val TYPE = "type"
        const val TITLE = "title"
        const val BODY = "body"
        const val TARGET_KIND = "targetKind"
        const val TARGET_REF = "targetRef"
        const val TARGET_PATH = "targetPath"
        const val PUSH_TAG = "pushTag"

        /** Upper bounds for title and body, counted in code points. */
        const val MAX_TITLE = 60
        const val MAX_BODY = 140

        /**
         * Reads a data object: without an id it is unexpected, without a version marker it is an id only,
         * version 2 is read as a full message, and any other version is unreadable.
         */
        fun of(data: Map<String, String>, site: String): IncomingPush {
            // A blank id counts as missing. The report keeps the keys the payload carried, and an
            // empty payload gives an empty set.
            val id = data[NOTIFICATION_ID]?.takeIf { it.isNotBlank() } ?: return Unexpected(data.keys)

            // The marker is compared as exact text, so "2.0" or " 2" is unreadable rather than a
            // message.
            return when (data[VERSION]) {
                null -> ById(id)
                VERSION_2 -> messageOf(id, data, site)
                else -> Unreadable(id, "version <${data[VERSION]}> is not $VERSION_2")
            }
        }

        private fun messageOf(id: String, data: Map<String, String>, site: String): IncomingPush {
            // A missing field and a blank one are both reported as missing. Only the body may be blank.
            val required = listOf(TYPE, TITLE, BODY, TARGET_KIND, TARGET_REF, TARGET_PATH)
                .filter { name -> data[name]?.let { name != BODY && it.isBlank() } ?: true }
            // Every missing field is named in list order, for example "no title, targetRef".
            if (required.isNotEmpty()) return Unreadable(id, "no ${required.joinToString()}")

            // getValue cannot fail here, because the check above found all six fields present.
            val title = data.getValue(TITLE)
            val body = data.getValue(BODY)
            val targetPath = data.getValue(TARGET_PATH)
            val pushTag = data[PUSH_TAG]
            // Only the first failing check is reported, so a title that is too long hides a bad
            // path.
            val problem =
                when {
                    // This is counted in code points, so 61 emoji are 122 UTF-16 units but 61
                    // characters, one over the limit.
                    title.characters() > MAX_TITLE -> "title of ${title.characters()} characters, over $MAX_TITLE"
                    body.characters() > MAX_BODY -> "body of ${body.characters()} characters, over $MAX_BODY"
                    !targetPath.startsWith("/") -> "targetPath not a path of the site"
                    // An absent tag is allowed, and only a tag that is present but blank is
                    // rejected.
                    pushTag != null && pushTag.isBlank() -> "pushTag blank"
                    else -> null
                }
            if (problem != null) return Unreadable(id, problem)

            val target =
                NotificationTarget(
                    data.getValue(TARGET_KIND),
                    data.getValue(TARGET_REF),
                    targetPath,
                    // The full link is the site's base without trailing slashes, joined with the path.
                    site.trimEnd('/') + targetPath,
                )

            // A blank body is passed on as null, while a blank title never gets this far.
            return Message(
                notificationId = id,
                type = NotificationTypeId.fromRaw(data.getValue(TYPE)),
                title = title,
                body = body.takeIf(String::isNotBlank),
                target = target,
                pushTag = pushTag,
            )
        }

        /** Length in code points: a surrogate pair counts as one character. */
        private fun String.characters(): Int =
            length - indices.count { this[it].isLowSurrogate() && it > 0 && this[it - 1].isHighSurrogate() }
    }
}
