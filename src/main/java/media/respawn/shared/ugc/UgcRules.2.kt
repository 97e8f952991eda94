package media.respawn.shared.ugc

import media.respawn.shared.api.models.UgcRulesStatus

/**
 * True when agreeing to the rules isn't required, or when the accepted version is the
 * current one; a version change asks again.
 */
val UgcRulesStatus.accepted: Boolean
    get() = !required || acceptedVersion == currentVersion
