package media.respawn.shared.net

/**
 * The named API origins a build can target. Each carries its own [baseUrl].
 */
enum class ApiEnvironment(val baseUrl: String) {
    /**
     * Origins carry no trailing slash; apiRoot adds the separator itself.
     */
    PRODUCTION("https://app.example"),
    TEST("https://test.app.example"),
    ;

    /** The versioned API root (`<origin>/api/v1/`). */
    val apiRoot: String get() = "$baseUrl/api/v1/"
}
