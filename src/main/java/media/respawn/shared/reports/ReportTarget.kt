package media.respawn.shared.reports

/**
 * What a report can target — a post, a comment, or a profile.
 */
sealed interface ReportTarget {
    /**
     * A post is identified by ref, not by an id.
     */
    data class Post(val ref: String) : ReportTarget
    data class Comment(val id: String) : ReportTarget
    data class Profile(val userId: String) : ReportTarget
}
