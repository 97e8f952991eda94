package media.respawn.app.push

/** Разрешает ли аккаунт push. */
enum class AccountPush { ALLOWED, DENIED, UNKNOWN }
