package media.respawn.app.navigation

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The legal documents from the app config. */
@Serializable
@SerialName("legal-documents")
data object LegalDocumentsRoute : DetailRoute
