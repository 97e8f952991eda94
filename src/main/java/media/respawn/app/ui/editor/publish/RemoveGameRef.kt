/*
 * Wraps model::removeGame as a function; invoking it forwards the String to the model.
 */
package media.respawn.app.ui.editor.publish

private class RemoveGameRef(private val model: PublishModel) : (String) -> Unit by model::removeGame
