/*
 * Checks that, once an origin is allowed, the card media registry serves the bundled card shell
 * files for it with a fixed set of headers, and returns null for any request outside that narrow
 * shape.
 */
package app.milevex

import com.brameza.app.cardMedia
import com.brameza.app.launchApp
import com.brameza.cardmedia.CardMediaRegistry

import java.io.File

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardShellTest {

  /**
   * Calls the registry's interceptor directly with first argument 0 and no request headers; these
   * tests treat a null result as declined.
   */
  private fun get(url: String, method: String = "GET") = CardMediaRegistry.intercept(0, method, url, emptyMap())

  @Test
  fun servesTheFramePageAndVendorFilesWithTheSharedHeaders() {
    launchApp()
    assertEquals(true, cardMedia("allowShellOrigin", "https://cards.example"))

    val page = get("https://cards.example/frame/v8.html")!!
    assertEquals(200, page.statusCode)
    assertEquals("text/html", page.mimeType)
    assertEquals("utf-8", page.encoding)
    // Comparing the keys as a list also fixes their order, so reordering the response headers
    // fails this test.
    assertEquals(
      listOf("X-Content-Type-Options", "Cache-Control", "Referrer-Policy", "Content-Security-Policy", "Permissions-Policy", "Cross-Origin-Resource-Policy", "Content-Type"),
      page.responseHeaders.keys.toList(),
    )
    // The body must be byte-identical to the asset file; the relative path resolves against the
    // test's working directory.
    assertArrayEquals(File("src/main/assets/card-shell/frame/v8.html").readBytes(), page.data.readBytes())

    val jquery = get("https://cards.example/vendor/jquery-3.7.1.min.js")!!
    assertEquals("text/javascript" to "utf-8", jquery.mimeType to jquery.encoding)
    val font = get("https://cards.example/vendor/mathjax-3.2.2/output/chtml/fonts/woff-v2/MathJax_Zero.woff")!!
    assertEquals("font/woff", font.responseHeaders["Content-Type"])
    // The font reports no text encoding, while HTML and JavaScript report utf-8.
    assertNull(font.encoding)
  }

  @Test
  fun declinesWhatTheShellDoesNotServe() {
    launchApp()
    // Allowed origins must match exactly: http, an upper-case host, a path or a trailing slash is
    // each refused.
    for (origin in listOf("http://cards.example", "https://Cards.example", "https://cards.example/x", "https://cards.example/")) {
      assertEquals(origin, false, cardMedia("allowShellOrigin", origin))
    }
    // An explicit port is accepted and becomes part of the origin that later requests must match.
    assertEquals(true, cardMedia("allowShellOrigin", "https://cards.example:8443"))

    // Each of these gives null: an unknown frame version, a POST, another host, or user info
    // before the host. Only the plain GET below is served.
    assertNull(get("https://cards.example:8443/frame/v9.html"))
    assertNull(get("https://cards.example:8443/frame/v8.html", method = "POST"))
    assertNull(get("https://other.example/frame/v8.html"))
    assertNull(get("https://user@cards.example:8443/frame/v8.html"))
    assertEquals(200, get("https://cards.example:8443/frame/v8.html")!!.statusCode)
  }
}
