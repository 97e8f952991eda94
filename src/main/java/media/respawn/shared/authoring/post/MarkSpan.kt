package media.respawn.shared.authoring.post

/**
 * A run from [start] to [end] carrying one [mark].
 */
data class MarkSpan(val start: Int, val end: Int, val mark: TextMark)
