/*
 * Maps AuthUser.role to UserRoleId on each read; matching is exact, so "admin" becomes
 * Unknown("admin").
 */
@file:JvmName("UserRoleIdKt")

package media.respawn.shared.api

import media.respawn.shared.api.models.AuthUser

public val AuthUser.roleId: UserRoleId
    get() = UserRoleId.fromRaw(role)
