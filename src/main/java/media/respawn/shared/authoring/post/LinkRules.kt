package media.respawn.shared.authoring.post

/**
 * The link-acceptance rules of the post editor: which href a link may hold
 * and whether it points into the site.
 *
 *  • Scheme allowlist: `http`, `https`, `mailto`; scheme names are compared
 *    after ASCII lowercasing.
 *  • Everything else with a parseable scheme is refused; a scheme-less href
 *    is accepted only as a root-relative path.
 *  • Dofollow: a link is marked dofollow only when requested and its href is
 *    not internal, i.e. not a fragment, not a root-relative path and not on
 *    one of the site's own hosts.
 *  • Input is trimmed; input without a kept prefix gets `https://` prepended.
 */
internal object LinkRules {

    /** The admitted link schemes; raw ASCII lowercase names only. */
    private val allowedSchemes = setOf("http", "https", "mailto")

    /** The WHATWG forbidden host code points. */
    private const val FORBIDDEN_HOST = "\u0000\t\n\r #/:<>?@[\\]^|"

    /** The site's own hostname. */
    private const val SITE_HOST = "respawn.media"

    /** The site host plus its `www` subdomain — internal, so never dofollow. */
    private val internalHosts = setOf(SITE_HOST, "www.$SITE_HOST")

    /** Prefixes that keep input as it is instead of joining it to `https://`. */
    private val kept = Regex("""^(https?://|mailto:|/|#)""", RegexOption.IGNORE_CASE)

    /**
     * Finalizes [input] as a selection link: blank input gives
     * [LinkCheck.Blank], an href that is not accepted [LinkCheck.Refused].
     * The link is marked dofollow only when [dofollow] is set and the href
     * is not internal.
     */
    fun check(input: String, dofollow: Boolean): LinkCheck {
        val checked = finalize(input) ?: return LinkCheck.Blank
        return if (isAccepted(checked)) {
            LinkCheck.Accepted(TextMark.Link(checked, dofollow && !isInternal(checked)))
        } else {
            LinkCheck.Refused
        }
    }

    /**
     * Finalizes a post link: the trimmed title and the finalized URL must
     * both be non-empty, else [PostLinkCheck.Blank]; an URL that is not
     * accepted gives [PostLinkCheck.Refused].
     */
    fun checkPostLink(title: String, url: String): PostLinkCheck {
        val trimmedTitle = title.trim { isJsWhitespace(it) }
        val checkedUrl = finalize(url)
        if (trimmedTitle.isEmpty() || checkedUrl == null) return PostLinkCheck.Blank
        return if (isAccepted(checkedUrl)) {
            PostLinkCheck.Accepted(PostLinkRef(url = checkedUrl, title = trimmedTitle))
        } else {
            PostLinkCheck.Refused
        }
    }

    /**
     * Raw input → the href a link may hold; `null` for blank input. Input
     * matching [kept] stays as trimmed, anything else is joined to `https://`.
     */
    fun finalize(input: String): String? {
        val trimmed = input.trim { isJsWhitespace(it) }
        if (trimmed.isEmpty()) return null
        return if (kept.containsMatchIn(trimmed)) trimmed else "https://$trimmed"
    }

    /**
     * Whether [href] may enter markdown. A parseable URL is admitted only
     * with a scheme from [allowedSchemes]; an unparseable one only as a
     * root-relative path.
     */
    fun isAccepted(href: String): Boolean {
        if (href.isEmpty()) return false
        val parsed = parseUrl(href, isBase = true) ?: return href.startsWith("/") && !href.startsWith("//")
        return parsed.scheme in allowedSchemes
    }

    /**
     * Whether [href] stays on the site: a fragment, a root-relative path,
     * or an URL whose host is one of [internalHosts].
     */
    fun isInternal(href: String): Boolean {
        if (href.startsWith("#")) return true
        if (href.startsWith("/") && !href.startsWith("//")) return true

        val hostname = parseUrl(href, isBase = false)?.host ?: return false
        return hostname in internalHosts
    }

    /** Whitespace test used when trimming link input. */
    private fun isJsWhitespace(c: Char): Boolean = "\t\n\u000B\u000C\r \u00A0\u1680\u2028\u2029\u202F\u205F\u3000\uFEFF".contains(c) || c in '\u2000'..'\u200A'

    /**
     * WHATWG scheme detection: an ASCII letter followed by letters,
     * digits, `+`, `-`, or `.`, ending at the first colon. Returns the
     * lowercased scheme, or null when [input] has no scheme.
     */
    private fun schemeOf(input: String): String? {
        if (input.isEmpty() || !input[0].isAsciiLetter()) return null
        var end = 1
        while (end < input.length) {
            val ch = input[end]
            if (ch.isAsciiLetter() || ch.isAsciiDigit() || ch == '+' || ch == '-' || ch == '.') {
                end++
            } else {
                break
            }
        }
        return if (end < input.length && input[end] == ':') input.substring(0, end).lowercase() else null
    }

    /** The parts of a parsed URL that the link checks read. */
    private class ParsedUrl(val scheme: String, val host: String?)

    /**
     * Parses the scheme and host of [raw]; null when unparseable. With
     * [isBase], a scheme-less reference resolves as https on [SITE_HOST]
     * (or, starting with two slashes, as an https authority), and an
     * `https:` URL without two slashes resolves on [SITE_HOST] too.
     */
    private fun parseUrl(raw: String, isBase: Boolean): ParsedUrl? {
        val input = raw.trim { it <= ' ' }.filter { it != '\t' && it != '\n' && it != '\r' }
        val scheme = schemeOf(input)
        if (scheme == null) {
            if (!isBase) return null
            if (startsWithTwoSlashes(input)) return authority(input, special = true, scheme = "https")
            return ParsedUrl("https", SITE_HOST)
        }
        val afterScheme = input.substring(scheme.length + 1)
        if (scheme != "http" && scheme != "https") {
            if (afterScheme.startsWith("//")) return authority(afterScheme.substring(2), special = false, scheme)
            return ParsedUrl(scheme, null)
        }
        if (isBase && scheme == "https" && !startsWithTwoSlashes(afterScheme)) return ParsedUrl(scheme, SITE_HOST)
        return authority(afterScheme, special = true, scheme)
    }

    private fun startsWithTwoSlashes(s: String): Boolean = s.length >= 2 && s[0].isSlash() && s[1].isSlash()

    /** Parses the authority at the start of [rest]; null when its host or port is invalid. */
    private fun authority(rest: String, special: Boolean, scheme: String): ParsedUrl? {
        var start = 0
        if (special) while (start < rest.length && rest[start].isSlash()) start++
        var end = rest.length
        for (index in start until rest.length) {
            val candidate = rest[index]
            if (candidate == '/' || candidate == '?' || candidate == '#' || (special && candidate == '\\')) {
                end = index
                break
            }
        }
        val remainder = rest.substring(start, end)
        val held = remainder.substring(remainder.lastIndexOf('@') + 1)
        if (remainder.lastIndexOf('@') >= 0 && held.isEmpty()) return null
        var inBrackets = false
        var colonAt = -1
        for (index in held.indices) {
            if (held[index] == '[') inBrackets = true
            if (held[index] == ']') inBrackets = false
            if (held[index] == ':' && !inBrackets) {
                colonAt = index
                break
            }
        }
        val hostname = if (colonAt < 0) held else held.substring(0, colonAt)
        if (colonAt >= 0 && hostname.isEmpty()) return null
        if (colonAt >= 0 && !validPort(held.substring(colonAt + 1))) return null
        return if (!special) {
            if (validOpaqueHost(hostname)) ParsedUrl(scheme, null) else null
        } else {
            if (hostname.isEmpty()) null else specialHost(hostname)?.let { ParsedUrl(scheme, it) }
        }
    }

    /** A port is `[0-9]*`, at most 65535, leading zeros counting none. */
    private fun validPort(port: String): Boolean {
        if (port.any { it !in '0'..'9' }) return false
        val digits = port.trimStart('0')
        return digits.length < 5 || (digits.length == 5 && digits.toInt() <= 65535)
    }

    /** A non-special URL's host: a bracketed IPv6 address, or text free of [FORBIDDEN_HOST] code points. */
    private fun validOpaqueHost(host: String): Boolean {
        if (host.startsWith("[")) {
            return if (host.endsWith("]") && validIpv6(host.substring(1, host.length - 1))) true else false
        }
        return host.none { FORBIDDEN_HOST.contains(it) }
    }

    /** Validates and canonicalises a special URL's host; null when invalid. */
    private fun specialHost(host: String): String? {
        if (host.startsWith("[")) {
            return if (host.endsWith("]") && validIpv6(host.substring(1, host.length - 1))) host else null
        }
        val decoded = percentDecode(host)
        if (decoded.any { it == '\uFFFD' || it.isSurrogate() }) return null
        val mapped = decoded.map { uts46Map(it) }.joinToString("").lowercase()
        if (mapped.any { FORBIDDEN_HOST.contains(it) || it < ' ' || it == '%' || it == '\u007F' }) return null
        if (endsInNumber(mapped) && !validIpv4(mapped)) return null
        return mapped
    }

    /** Decodes `%XX` escapes byte-wise; malformed escapes stay as they are. */
    private fun percentDecode(s: String): String {
        val bytes = s.encodeToByteArray()
        val decoded = ArrayList<Byte>(bytes.size)
        var index = 0
        while (index < bytes.size) {
            val b = bytes[index]
            val escaped = b == '%'.code.toByte() && index + 2 < bytes.size
            val high = if (escaped) hexValue(bytes[index + 1]) else -1
            val low = if (escaped) hexValue(bytes[index + 2]) else -1
            if (high >= 0 && low >= 0) {
                decoded.add((high * 16 + low).toByte())
                index += 3
            } else {
                decoded.add(b)
                index++
            }
        }
        return decoded.toByteArray().decodeToString()
    }

    /** Whether the last part of [domain] is numeric, so the host has to be a valid IPv4 address. */
    private fun endsInNumber(domain: String): Boolean {
        val parts = domain.split(*charArrayOf('.')).toMutableList()
        if (parts.last().isEmpty()) {
            if (parts.size == 1) return false
            parts.removeAt(parts.lastIndex)
        }
        val last = parts.last()
        if (last.isNotEmpty() && last.all { it in '0'..'9' }) return true
        return ipv4Number(last) != null
    }

    /** Numeric value of one IPv4 part, capped at 2^33; null when it is not a number. */
    private fun ipv4Number(part: String): Long? {
        if (part.isEmpty()) return null
        var text = part
        var radix = 10
        if (text.length >= 2 && (text.startsWith("0x") || text.startsWith("0X"))) {
            radix = 16
            text = text.substring(2)
        } else if (text.length >= 2 && text.startsWith("0")) {
            radix = 8
            text = text.substring(1)
        }
        if (text.isEmpty()) return 0
        var number = 0L
        for (char in text) {
            val digit = char.digitToIntOrNull(radix) ?: return null
            number = minOf(number * radix + digit, 1L shl 33)
        }
        return number
    }

    /** Whether [domain] parses as IPv4: at most four parts, each but the last at most 255, the last fitting the remaining bytes. */
    private fun validIpv4(domain: String): Boolean {
        val parts = domain.split(*charArrayOf('.')).toMutableList()
        if (parts.last().isEmpty() && parts.size > 1) parts.removeAt(parts.lastIndex)
        if (parts.size > 4) return false
        val numbers = parts.map { ipv4Number(it) ?: return false }
        return numbers.dropLast(1).all { it <= 255 } && numbers.last() < (1L shl (8 * (5 - numbers.size)))
    }

    /**
     * IPv6 shape: at most eight pieces, one compression, one trailing
     * IPv4 tail in the last two.
     */
    private fun validIpv6(input: String): Boolean {
        var index = 0

        fun peek(): Char? = input.getOrNull(index)

        var pieces = 0
        var compress = -1
        if (peek() == ':') {
            if (input.getOrNull(1) != ':') return false
            index += 2
            pieces++
            compress = pieces
        }
        while (peek() != null) {
            if (pieces == 8) return false
            if (peek() == ':') {
                if (compress >= 0) return false
                index++
                pieces++
                compress = pieces
                continue
            }
            var length = 0
            while (length < 4) {
                if (peek()?.digitToIntOrNull(16) == null) break
                index++
                length++
            }
            when (peek()) {
                '.' -> {
                    if (length == 0) return false
                    index -= length
                    if (pieces > 6) return false
                    var numbers = 0
                    while (peek() != null) {
                        if (numbers > 0) {
                            if (peek() != '.' || numbers >= 4) return false
                            index++
                        }
                        if (peek()?.isAsciiDigit() != true) return false
                        var ipv4 = -1
                        while (peek()?.isAsciiDigit() == true) {
                            val digit = peek()!!.code - '0'.code
                            if (ipv4 == -1) {
                                ipv4 = digit
                            } else if (ipv4 == 0) {
                                return false
                            } else {
                                ipv4 = ipv4 * 10 + digit
                            }
                            if (ipv4 > 255) return false
                            index++
                        }
                        numbers++
                        if (numbers == 2 || numbers == 4) pieces++
                    }
                    if (numbers != 4) return false
                    return compress >= 0 || pieces == 8
                }
                ':' -> {
                    index++
                    if (peek() == null) return false
                }
                null -> {}
                else -> return false
            }
            pieces++
        }
        return compress >= 0 || pieces == 8
    }

    /** Value of an ASCII hex digit byte, or -1. */
    private fun hexValue(b: Byte): Int = when (val code = b.toInt()) {
        in '0'.code..'9'.code -> code - '0'.code
        in 'a'.code..'f'.code -> code - 'a'.code + 10
        in 'A'.code..'F'.code -> code - 'A'.code + 10
        else -> -1
    }

    private fun Char.isAsciiLetter() = this in 'a'..'z' || this in 'A'..'Z'
    private fun Char.isAsciiDigit() = this in '0'..'9'
    private fun Char.isSlash() = this == '/' || this == '\\'

    /**
     * A minimal UTS #46 mapping: full-width ASCII folds to ASCII, the
     * ideographic and half-width full stops become dots.
     */
    private fun uts46Map(char: Char): Char = when (char) {
        in '！'..'～' -> char - 0xFEE0
        '。', '｡' -> '.'
        else -> char
    }
}
