package media.respawn.shared.authoring.post

import kotlinx.serialization.Serializable

/** Display data for a market link: its target and its label. */
@Serializable data class MarketLinkDisplayV1(val href: String?, val label: String?)
