/*
 * Carries a SentAs value and a nullable openPath; equality compares both fields.
 */
package media.respawn.app.ui.editor.publish

data class PublishSent(val way: SentAs, val openPath: String?)
