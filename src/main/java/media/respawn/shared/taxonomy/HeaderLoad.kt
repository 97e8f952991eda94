package media.respawn.shared.taxonomy

import media.respawn.shared.net.ApiResult

/**
 * The load state of a taxonomy page header.
 */
sealed interface HeaderLoad {
    /**
     * Unlike CatalogLoad, there is no not-loaded state and no type parameter.
     */
    data object Loading : HeaderLoad
    data class Loaded(val header: TaxonomyHeader) : HeaderLoad
    data class Failed(val failure: ApiResult.Failure) : HeaderLoad
}
