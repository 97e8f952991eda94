package media.respawn.app.ui.editor.publish

import media.respawn.shared.api.models.EditorTaxonomy
import media.respawn.shared.net.ApiResult

/** The taxonomy fetch's lifecycle. */
sealed interface TaxonomyLoad {
    /**
     * The state before the fetch yields a result.
     */
    data object Loading : TaxonomyLoad
    data class Loaded(val taxonomy: EditorTaxonomy) : TaxonomyLoad

    /** Carries the whole [ApiResult.Failure]. */
    data class Failed(val failure: ApiResult.Failure) : TaxonomyLoad
}
