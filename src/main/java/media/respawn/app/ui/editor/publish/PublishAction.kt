package media.respawn.app.ui.editor.publish

/** What the primary action does from where it stands. */
internal enum class PublishAction {
    Publish,

    Moderation,

    Send,

    InModeration,

    Live,
}
