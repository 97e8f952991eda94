package media.respawn.app.ui.notifications

import androidx.compose.ui.text.AnnotatedString

/** The headline of a notification and the text shown under it, if any. */
public data class NotificationWords(
    public val headline: AnnotatedString,
    public val snippet: String?,
)
