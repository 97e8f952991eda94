@file:JvmName("AccountDeletionKt")

package media.respawn.shared.account

import media.respawn.shared.api.models.MyProfile

/** The confirmation field of a viewed profile, typed. */
val MyProfile.deletionConfirmationId: DeletionConfirmation
    get() = DeletionConfirmation.fromRaw(deletionConfirmation)
