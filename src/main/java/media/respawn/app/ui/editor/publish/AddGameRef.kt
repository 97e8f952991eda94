/*
 * Wraps model::addGame as a function; invoking it passes the EditorGame straight to the model.
 */
package media.respawn.app.ui.editor.publish

import media.respawn.shared.api.models.EditorGame

private class AddGameRef(private val model: PublishModel) : (EditorGame) -> Unit by model::addGame
