package media.respawn.shared.authoring.post

import media.respawn.shared.api.models.ErrorIssue
import media.respawn.shared.net.ApiError

/**
 * Normalize per-field validation issues of [error] into the post domain. Paths
 * arrive prefixed with `post.` (submit) or `body.` (body write); after the prefix,
 * `fields.<field>...` targets a field and `body[.<rest>]` targets the body. Both
 * shapes are resolved to an [IssueTarget] so the editor can place each issue.
 */
fun postIssues(error: ApiError): List<PostIssue> =
    error.issues.map { PostIssue(it, targetOf(it.path)) }

private fun targetOf(path: String): IssueTarget {
    // "post." (submit) and "body." (body write) are the same grammar after the prefix.
    val subject = when {
        // Only one prefix is stripped: "post.fields.title.min" gives head "fields", rest
        // "title.min", field key "title".
        path.startsWith(SUBMIT_PREFIX) -> path.removePrefix(SUBMIT_PREFIX)
        path.startsWith(WRITE_PREFIX) -> path.removePrefix(WRITE_PREFIX)
        else -> return IssueTarget.Other
    }
    val head = subject.substringBefore('.')
    // With no dot the rest is empty, so a bare "body" targets the whole body as Body(null).
    val rest = subject.substringAfter('.', missingDelimiterValue = "")

    return when (head) {
        FIELDS -> {
            val fieldKey = rest.substringBefore('.')
            // An unknown field key falls back to Other instead of failing.
            val field = PostField.entries.firstOrNull { it.key == fieldKey }
            if (field != null) IssueTarget.Field(field) else IssueTarget.Other
        }

        BODY -> IssueTarget.Body(rest.ifEmpty { null })
        else -> IssueTarget.Other
    }
}

private const val SUBMIT_PREFIX = "post."
private const val WRITE_PREFIX = "body."
private const val FIELDS = "fields"
private const val BODY = "body"
