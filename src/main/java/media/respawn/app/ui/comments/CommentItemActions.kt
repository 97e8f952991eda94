package media.respawn.app.ui.comments

/** One item's action closures. */
class CommentItemActions(val onOpenAuthor: (String) -> Unit, val onOpenAttachment: (String) -> Unit, val part: CommentPartActions)
