package media.respawn.app.startup.update

/**
 * The signers of a package: the current signing certificates and the signing history.
 */
data class ApkSigners(
    val current: Set<String>,
    val history: List<String>,
)
