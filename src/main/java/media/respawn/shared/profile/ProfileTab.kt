/*
 * Lists the three tabs a user's profile can show: posts, comments, tests.
 */
package media.respawn.shared.profile

enum class ProfileTab { Posts, Comments, Tests }
