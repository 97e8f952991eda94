package media.respawn.app.ui.account

/** Callbacks that open the legal pages: the rules, the terms and the privacy policy. */
data class LegalLinks(
    val onOpenRules: () -> Unit,
    val onOpenTerms: () -> Unit,
    val onOpenPrivacy: () -> Unit,
)
