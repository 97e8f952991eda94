/*
 * Wraps model::removeCover as a no-argument function; each call runs the model's removeCover.
 */
package media.respawn.app.ui.editor.publish

private class RemoveCoverRef(private val model: PublishModel) : () -> Unit by model::removeCover
