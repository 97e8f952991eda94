@file:JvmName("PushRegistrationKt")

package media.respawn.shared.push

import kotlin.ranges.coerceAtMost
import kotlin.time.Duration
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds

/** Exponential backoff with a cap: 5s, 10s, 20s, … up to 10 minutes. */
fun defaultPushRetryDelay(attempt: Int): Duration = (5.seconds * (1 shl attempt.coerceAtMost(7))).coerceAtMost(10.minutes)
