package media.respawn.shared.authoring.test

import kotlinx.serialization.Serializable
import media.respawn.shared.api.models.ResolvedMedia

/**
 * Resolved media for the picture ids of a test document, keyed by media id.
 */
@Serializable
public data class TestDisplay(val images: Map<String, ResolvedMedia>) {

public companion object {

    /**
     * A display with no media, so every lookup returns null.
     */
    public val Empty: TestDisplay = TestDisplay(emptyMap())
}

/**
 * A null id and an id with no resolved media both give null.
 */
public fun image(mediaId: String?): ResolvedMedia? = mediaId?.let(images::get)
}
