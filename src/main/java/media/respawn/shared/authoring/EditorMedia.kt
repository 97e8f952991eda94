package media.respawn.shared.authoring

import media.respawn.shared.api.UserRoleId
import media.respawn.shared.api.roleId
import media.respawn.shared.auth.AuthState

/** True where the role uploads videos: Author, Editor, SuperEditor and Admin. */
public val UserRoleId.canUploadVideo: Boolean
    get() = when (this) {
        UserRoleId.Author, UserRoleId.Editor, UserRoleId.SuperEditor, UserRoleId.Admin -> true
        // Unknown is matched by type, so the when needs no else and must still cover every role.
        UserRoleId.User, is UserRoleId.Unknown -> false
    }

/** Convenience for a whole auth state; false unless a signed-in account with a recognised role. */
public val AuthState.canUploadVideo: Boolean
    get() = (this as? AuthState.SignedIn)?.account?.user?.roleId?.canUploadVideo == true
