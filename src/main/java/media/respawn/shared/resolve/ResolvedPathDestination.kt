package media.respawn.shared.resolve

import media.respawn.shared.api.ContractOperation
import media.respawn.shared.api.ResolvedPathKindId
import media.respawn.shared.api.kindId
import media.respawn.shared.api.models.ResolvedPath
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations

/** The status of a `resolve` reply that arrived but cannot be used. */
private const val HTTP_OK = 200

/**
 * Turns the wire [ResolvedPath] into a [ResolvedDestination]. Object kinds open their object by
 * `ref`, so one without a ref is a contract violation; `unknown` and any kind this build doesn't
 * model become [ResolvedDestination.Unknown].
 */
internal fun ResolvedPath.toDestination(violations: ContractViolations): ApiResult<ResolvedDestination> {
    val kind = kindId
    val named: ((String) -> ResolvedDestination)? = when (kind) {
        ResolvedPathKindId.Post -> { id -> ResolvedDestination.Article(id, canonicalPath, url) }
        ResolvedPathKindId.Test -> { id -> ResolvedDestination.Test(id, canonicalPath, url) }
        ResolvedPathKindId.Game -> { id -> ResolvedDestination.Game(id, canonicalPath, url) }
        ResolvedPathKindId.Category -> { id -> ResolvedDestination.Category(id, canonicalPath, url) }
        ResolvedPathKindId.Tag -> { id -> ResolvedDestination.Tag(id, canonicalPath, url) }
        ResolvedPathKindId.Profile -> { id -> ResolvedDestination.Profile(id, canonicalPath, url) }
        ResolvedPathKindId.Redirect, ResolvedPathKindId.UnknownPath, is ResolvedPathKindId.Unknown -> null
    }
    return when {
        named != null -> ref?.let { ApiResult.Success(named(it)) }
            ?: violations.violation(ContractOperation.RESOLVE_PATH, HTTP_OK, "resolve ${kind.raw} without ref")
        kind == ResolvedPathKindId.Redirect -> ApiResult.Success(ResolvedDestination.Redirect(canonicalPath, url))
        else -> ApiResult.Success(ResolvedDestination.Unknown(canonicalPath, url))
    }
}
