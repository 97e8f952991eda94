package media.respawn.shared.api

/**
 * Values for `AuthUser.role`.
 *
 * Unknown values from the backend land on [Unknown] so safe `when`
 * branches that don't enumerate them still match.
 */
public sealed interface UserRoleId {
    /**
     * Matched exactly and case-sensitively, so "admin" resolves to Unknown("admin"), not Admin.
     */
    public val raw: String

    public data object User : UserRoleId {
        override val raw: String = "USER"
    }

    public data object Author : UserRoleId {
        override val raw: String = "AUTHOR"
    }

    public data object Editor : UserRoleId {
        override val raw: String = "EDITOR"
    }

    public data object SuperEditor : UserRoleId {
        override val raw: String = "SUPER_EDITOR"
    }

    public data object Admin : UserRoleId {
        override val raw: String = "ADMIN"
    }

    /** Forward-compatible fallback when the backend reports an unknown value. */
    public data class Unknown(override val raw: String) : UserRoleId

    /**
     * fromRaw returns the first match in known. The raw values are distinct, so order does not
     * change the result. A role left out of known resolves to Unknown.
     */
    public companion object {
        /** Known roles in declaration order. */
        public val known: List<UserRoleId> = listOf(User, Author, Editor, SuperEditor, Admin)

        /** Resolve a raw string to a typed value; unknown values map to [Unknown]. */
        public fun fromRaw(raw: String): UserRoleId =
            known.firstOrNull { it.raw == raw } ?: Unknown(raw)
    }
}
