/*
 * Checks LinkRules.check, which sorts raw link input into Blank, Refused or Accepted with a link
 * mark. A bare address gets https, a scheme outside the allowlist is refused, links into the site
 * never keep dofollow, JavaScript whitespace is trimmed, and hosts are checked for numeric and
 * forbidden-character syntax.
 */
package media.respawn.shared.authoring.post

import org.junit.Assert.assertEquals
import org.junit.Test

/** The link rules of the post editor: schemes, internal hosts, trimming and host syntax. */
class LinkRulesTest {

    /**
     * The cast fails the test whenever the input is not accepted.
     */
    private fun accepted(input: String, dofollow: Boolean = true): TextMark.Link =
        (LinkRules.check(input, dofollow) as LinkCheck.Accepted).mark

    @Test
    fun aBareAddressIsJoinedToHttpsAndKeepsDofollow() {
        // A bare address is given https and keeps the dofollow it was asked for.
        assertEquals(TextMark.Link("https://example.com/a", dofollow = true), accepted("example.com/a"))
    }

    @Test
    fun schemesOutsideTheAllowlistAreRefused() {
        assertEquals(LinkCheck.Refused, LinkRules.check("javascript:alert(1)", dofollow = false))
        // mailto is accepted, and dofollow stays false as requested.
        assertEquals(LinkCheck.Accepted(TextMark.Link("mailto:a@b.c", dofollow = false)), LinkRules.check("mailto:a@b.c", false))
    }

    @Test
    fun linksIntoTheSiteAreNeverDofollow() {
        // The site's own host and a relative path both come back without dofollow, even though
        // true was asked for.
        assertEquals(false, accepted("https://www.respawn.media/news/1").dofollow)
        assertEquals(false, accepted("/news/1").dofollow)
    }

    @Test
    fun inputIsTrimmedOfJavaScriptWhitespace() {
        // Non-breaking space, ideographic space and the byte-order mark are trimmed from both
        // ends.
        assertEquals("https://example.com", accepted("\u00A0 example.com\u3000\uFEFF").href)
        // Input made only of such whitespace is Blank, not Refused.
        assertEquals(LinkCheck.Blank, LinkRules.check("\u2028\u00A0", dofollow = true))
    }

    @Test
    fun aHostEndingInANumberMustBeAnIpv4Address() {
        // 0x7f is read as hex, so 0x7f.1 is 127.0.0.1.
        assertEquals("http://0x7f.1", accepted("http://0x7f.1").href)
        // g is not a hex digit, so the numeric host is invalid.
        assertEquals(LinkCheck.Refused, LinkRules.check("http://0x7g.1", dofollow = true))
        // 256 is out of range for a single IPv4 part.
        assertEquals(LinkCheck.Refused, LinkRules.check("http://1.2.3.256", dofollow = true))
    }

    @Test
    fun aHostWithAForbiddenCodePointIsRefused() {
        // Characters such as the angle bracket and caret make the host invalid.
        assertEquals(LinkCheck.Refused, LinkRules.check("http://exa<mple.com", dofollow = true))
        assertEquals(LinkCheck.Refused, LinkRules.check("http://exa^mple.com", dofollow = true))
    }
}
