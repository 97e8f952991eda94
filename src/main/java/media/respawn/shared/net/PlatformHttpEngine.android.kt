package media.respawn.shared.net

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.okhttp.OkHttp

/**
 * The Android HTTP engine: OkHttp.
 */
public fun platformHttpEngine(): HttpClientEngine = OkHttp.create()
