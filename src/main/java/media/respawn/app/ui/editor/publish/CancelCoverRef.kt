/*
 * Wraps model::cancelCover as a no-argument function; each call runs the model's cancelCover.
 */
package media.respawn.app.ui.editor.publish

private class CancelCoverRef(private val model: PublishModel) : () -> Unit by model::cancelCover
