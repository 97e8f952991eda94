/*
 * Wraps model::retryCover as a no-argument function; each call runs the model's retryCover.
 */
package media.respawn.app.ui.editor.publish

private class RetryCoverRef(private val model: PublishModel) : () -> Unit by model::retryCover
