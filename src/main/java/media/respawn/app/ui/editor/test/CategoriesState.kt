/*
 * Models the categories fetch as exactly one of three states: still loading, loaded with its
 * taxonomy, or failed with its failure.
 */
package media.respawn.app.ui.editor.test

import media.respawn.shared.api.models.EditorTaxonomy
import media.respawn.shared.net.ApiResult

/** The categories fetch's lifecycle. */
sealed interface CategoriesState {
    /**
     * Has no payload, so every Loading value is the same single object.
     */
    data object Loading : CategoriesState
    data class Loaded(val taxonomy: EditorTaxonomy) : CategoriesState
    data class Failed(val failure: ApiResult.Failure) : CategoriesState
}
