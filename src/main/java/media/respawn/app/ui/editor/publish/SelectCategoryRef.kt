/*
 * Wraps model::selectCategory as a function; invoking it forwards the EditorCategory to the model.
 */
package media.respawn.app.ui.editor.publish

import media.respawn.shared.api.models.EditorCategory

private class SelectCategoryRef(
    private val model: PublishModel,
) : (EditorCategory) -> Unit by model::selectCategory
