/*
 * Wraps one nullable AuthUser in a data class, so instances compare by that user.
 */
package media.respawn.app.ui.account

import media.respawn.shared.api.models.AuthUser

internal data class SignedInAs(
    val user: AuthUser?,
)
