package media.respawn.shared.net

/**
 * The anonymous per-install identifier the app sends on requests as `X-Install-Id`.
 */
public object InstallId {
    /** URL-safe 64-symbol alphabet, so every byte maps in with mask 63. */
    public const val ALPHABET: String =
        "useandom-26T198340PX75pxJACKVERYMINDBUSHWOLF_GQZbfghjklqvwyzrict"

    /** Wire length; 21 symbols x 6 bits gives ~126 bits of entropy. */
    public const val LENGTH: Int = 21

    /**
     * 256 byte values divide evenly into 64, so each symbol is hit by exactly four bytes. Negative
     * bytes sign-extend, but the mask still yields 0..63, e.g. -1 gives 63.
     */
    private const val ALPHABET_MASK = 63 // 0b111111: keeps the low 6 bits, one index into the alphabet

    /**
     * Generates a fresh id from an externally supplied random source.
     *
     * [randomBytes] is injectable so callers and tests control the entropy source; the default
     * uses the platform's secure source. Fails closed: a source that under-fills is a faulty RNG,
     * not a recoverable case.
     */
    public fun generate(randomBytes: (Int) -> ByteArray = ::secureRandomBytes): String {
        val bytes = randomBytes(LENGTH)
        // Any other size, more or fewer bytes, fails.
        check(bytes.size == LENGTH) { "Random source returned ${bytes.size} bytes, expected $LENGTH" }
        return buildString(LENGTH) {
            for (byte in bytes) append(ALPHABET[byte.toInt() and ALPHABET_MASK])
        }
    }

    /** True when [value] has exactly the length and alphabet of a generated id. */
    public fun isValid(value: String): Boolean =
        value.length == LENGTH && value.all { it in ALPHABET }
}
