/*
 * Serializable enum listing the stages a quiz pass can be in.
 */
package media.respawn.shared.quiz

import kotlinx.serialization.Serializable

@Serializable
enum class PassStage {
    Intro,

    Playing,

    Finished,
}
