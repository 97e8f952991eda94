/*
 * Holds the app's shared icons as lazily built vectors: each property passes its own name and
 * shape arguments to solidIcon. Kotlin's default lazy is synchronized, so each icon is built once
 * even when it is first read from several threads. Icons are told apart only by those arguments,
 * so a new icon needs a combination not already used here.
 */
package media.respawn.app.ui.icons

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The app's shared icons. Each is a placeholder of one solid shape (see [solidIcon]), built on
 * first access and reused after that; no two icons share a shape, and the two states of a control
 * (eye and eyeOff, chevronUp and chevronDown) differ in shape.
 */
object RespawnIcons {
    /**
     * The name string repeats the property name; keep the two the same when renaming.
     */
    val account: ImageVector by lazy { solidIcon("account", 6) }
    val alert: ImageVector by lazy { solidIcon("alert", 3) }
    /**
     * The two arrows differ only in angle, 180 against 0, so one is the other turned half round.
     */
    val arrowLeft: ImageVector by lazy { solidIcon("arrowLeft", 3, angle = 180f, yScale = 0.6f) }
    val arrowRight: ImageVector by lazy { solidIcon("arrowRight", 3, angle = 0f, yScale = 0.6f) }
    val bell: ImageVector by lazy { solidIcon("bell", 7) }
    val bookmark: ImageVector by lazy { solidIcon("bookmark", 4, angle = 45f, yScale = 1.3f, radius = 8f) }
    val calendar: ImageVector by lazy { solidIcon("calendar", 8, angle = 22.5f) }
    val check: ImageVector by lazy { solidIcon("check", 4) }
    val checkCircle: ImageVector by lazy { solidIcon("checkCircle", 24) }
    /**
     * The three chevrons share 3 and radius 6 and differ only in angle: 90 here, 0 for
     * chevronRight, and solidIcon's default for chevronUp.
     */
    val chevronDown: ImageVector by lazy { solidIcon("chevronDown", 3, angle = 90f, radius = 6f) }
    val chevronRight: ImageVector by lazy { solidIcon("chevronRight", 3, angle = 0f, radius = 6f) }
    val chevronUp: ImageVector by lazy { solidIcon("chevronUp", 3, radius = 6f) }
    val close: ImageVector by lazy { solidIcon("close", 4, angle = 45f, inner = 0.3f) }
    val copy: ImageVector by lazy { solidIcon("copy", 6, angle = 0f) }
    val download: ImageVector by lazy { solidIcon("download", 3, angle = 90f) }
    val external: ImageVector by lazy { solidIcon("external", 3, angle = -45f) }
    /**
     * The eye pair differs only in yScale, 0.6 against 0.3, which keeps the two states of a
     * visibility control apart.
     */
    val eye: ImageVector by lazy { solidIcon("eye", 24, yScale = 0.6f) }
    val eyeOff: ImageVector by lazy { solidIcon("eyeOff", 24, yScale = 0.3f) }
    val flag: ImageVector by lazy { solidIcon("flag", 4, angle = 0f, inner = 0.6f) }
    val gamepad: ImageVector by lazy { solidIcon("gamepad", 6, angle = 0f, yScale = 0.6f) }
    val image: ImageVector by lazy { solidIcon("image", 4, angle = 45f, yScale = 0.7f) }
    val lock: ImageVector by lazy { solidIcon("lock", 5, angle = 90f) }
    val logOut: ImageVector by lazy { solidIcon("logOut", 5, angle = 0f) }
    val logo: ImageVector by lazy { solidIcon("logo", 5, inner = 0.45f) }
    val mail: ImageVector by lazy { solidIcon("mail", 3, angle = 90f, yScale = 0.5f) }
    val message: ImageVector by lazy { solidIcon("message", 8, angle = 22.5f, yScale = 0.7f) }
    val more: ImageVector by lazy { solidIcon("more", 24, radius = 4f) }
    val news: ImageVector by lazy { solidIcon("news", 4, angle = 45f, radius = 6f) }
    val pen: ImageVector by lazy { solidIcon("pen", 3, angle = 135f) }
    val pin: ImageVector by lazy { solidIcon("pin", 5, angle = 90f, inner = 0.5f) }
    val playFilled: ImageVector by lazy { solidIcon("playFilled", 3, angle = 0f) }
    /**
     * plus and close share 4 and inner 0.3 and differ only in angle, 0 against 45.
     */
    val plus: ImageVector by lazy { solidIcon("plus", 4, angle = 0f, inner = 0.3f) }
    val quiz: ImageVector by lazy { solidIcon("quiz", 6, inner = 0.5f) }
    val quote: ImageVector by lazy { solidIcon("quote", 8, angle = 22.5f, radius = 6f) }
    /**
     * redirect differs from external only by inner 0.5; both take 3 and angle -45.
     */
    val redirect: ImageVector by lazy { solidIcon("redirect", 3, angle = -45f, inner = 0.5f) }
    val refresh: ImageVector by lazy { solidIcon("refresh", 8, inner = 0.6f) }
    val reply: ImageVector by lazy { solidIcon("reply", 3, angle = 225f) }
    /**
     * send differs from playFilled only by inner 0.3; both take 3 and angle 0.
     */
    val send: ImageVector by lazy { solidIcon("send", 3, angle = 0f, inner = 0.3f) }
    val share: ImageVector by lazy { solidIcon("share", 6, angle = 0f, inner = 0.5f) }
    val smartphone: ImageVector by lazy { solidIcon("smartphone", 4, angle = 45f, radius = 7f, yScale = 1.4f) }
    val smile: ImageVector by lazy { solidIcon("smile", 24, radius = 7f) }
    val trash: ImageVector by lazy { solidIcon("trash", 7, angle = 90f) }
    val user: ImageVector by lazy { solidIcon("user", 5) }
    val users: ImageVector by lazy { solidIcon("users", 10, inner = 0.8f) }
    /**
     * wifiOff leaves angle, radius and yScale at solidIcon's defaults.
     */
    val wifiOff: ImageVector by lazy { solidIcon("wifiOff", 3, inner = 0.5f) }
}
