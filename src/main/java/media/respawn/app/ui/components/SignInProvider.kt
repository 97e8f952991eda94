/*
 * Enumerates sign-in providers; the only entry here is YandexId.
 */
package media.respawn.app.ui.components

enum class SignInProvider {
    YandexId;
}
