package media.respawn.shared.authoring.post

import media.respawn.shared.api.models.ErrorIssue

/** An [ErrorIssue] paired with the [IssueTarget] it addresses. */
data class PostIssue(val issue: ErrorIssue, val target: IssueTarget)
