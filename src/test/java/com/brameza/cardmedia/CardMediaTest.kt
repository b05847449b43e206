/*
 * Exercises the card media module through its JavaScript-facing functions and the registry's
 * interceptor. A set is bound to an origin, owner and deck, and files are added after checks on
 * location, size, digest, type and a ready marker. Requests under /m/token/name are then served
 * whole or by range, limited to a list, reduced to focused JSON members, or refused.
 */
package com.brameza.cardmedia

import com.brameza.app.cardMedia
import com.brameza.app.launchApp

import java.io.File
import java.nio.ByteBuffer
import java.security.MessageDigest
import java.util.Base64

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CardMediaTest {

  private val origin = "https://cards.example"
  /**
   * Passed as a double, the way JavaScript numbers arrive, and turned into an int for the
   * interceptor.
   */
  private val set = 4.0
  private lateinit var filesDir: File

  @Before
  fun launch() {
    // Each test starts from a cleared registry with set 4 bound to the origin, owner 11 and deck
    // 22, which the token defaults match.
    filesDir = launchApp().filesDir
    cardMedia("clear")
    cardMedia("bind", set, origin, 11.0, 22.0)
  }

  /** A 98-character token for the owner and deck: byte 0 is skipped, then both as big-endian longs. */
  private fun token(owner: Long, deck: Long): String =
    Base64.getUrlEncoder().withoutPadding().encodeToString(ByteBuffer.allocate(73).put(1, 0).putLong(1, owner).putLong(9, deck).array())

  /**
   * Builds origin/m/token/name with the binding's owner and deck by default, and sends a Range
   * header only when one is given.
   */
  private fun get(name: String, range: String? = null, owner: Long = 11, deck: Long = 22) =
    CardMediaRegistry.intercept(set.toInt(), "GET", "$origin/m/${token(owner, deck)}/$name", range?.let { mapOf("Range" to it) } ?: emptyMap())

  /**
   * Lower-case hex with two digits per byte, the form that add and verify compare against.
   */
  private fun sha256(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

  /** Writes a file with its .ready marker and returns add's arguments for it. */
  private fun entry(name: String, bytes: ByteArray, ready: Boolean = true, sha: String = sha256(bytes), mime: String = "application/octet-stream", dir: File = filesDir): List<Any> {
    // Files go under the app's files directory unless dir says otherwise; add refuses a file
    // outside it.
    val file = File(dir, name).apply { writeBytes(bytes) }
    if (ready) File(file.path + ".ready").createNewFile()
    // Paths, sizes and digests are one-element lists, with the size as a double, which is the
    // shape JavaScript hands to add.
    return listOf(name, listOf(file.path), listOf(bytes.size.toDouble()), listOf(sha), mime)
  }

  /**
   * Turns the entries into five parallel lists, one position per entry, and returns add's count of
   * accepted entries.
   */
  private fun add(vararg entries: List<Any>) =
    cardMedia("add", set, entries.map { it[0] }, entries.map { it[1] }, entries.map { it[2] }, entries.map { it[3] }, entries.map { it[4] })

  @Test
  fun servesAVerifiedFileWholeOrByRange() {
    val bytes = "0123456789".toByteArray()
    assertEquals(1, add(entry("card.bin", bytes)))

    val whole = get("card.bin")!!
    assertEquals(200, whole.statusCode)
    assertEquals("no-store", whole.responseHeaders["Cache-Control"])
    assertArrayEquals(bytes, whole.data.readBytes())
    // Range ends are inclusive: 2-5 covers four bytes, 2345, and the header reports the total
    // length of 10.
    val part = get("card.bin", "bytes=2-5")!!
    assertEquals(206, part.statusCode)
    assertEquals("bytes 2-5/10", part.responseHeaders["Content-Range"])
    assertEquals("2345", String(part.data.readBytes()))
    // Valid offsets run from 0 to 9, so a range starting at 10 cannot be satisfied.
    assertEquals(416, get("card.bin", "bytes=10-")!!.statusCode)
  }

  @Test
  fun refusesNamesOutsideTheListAndTokensOfOthers() {
    add(entry("a.bin", byteArrayOf(1)), entry("b.bin", byteArrayOf(2)))
    // After list, only a.bin stays servable, though both files were added.
    cardMedia("list", set, listOf("a.bin"))

    assertEquals(200, get("a.bin")!!.statusCode)
    // A name left off the list gives 404, while a token for another owner or deck is not handled
    // at all and gives null.
    assertEquals(404, get("b.bin")!!.statusCode)
    assertNull(get("a.bin", owner = 12))
    assertNull(get("a.bin", deck = 23))
  }

  @Test
  fun addCountsOnlyValidEntries() {
    val bytes = byteArrayOf(1, 2, 3)
    val outside = File(filesDir.parentFile, "outside").apply { mkdirs() }
    // Only ok.bin counts. The others fail on location, on a digest that is not a SHA-256 hex, and
    // on a MIME type with capitals.
    assertEquals(1, add(
      entry("ok.bin", bytes),
      entry("outside.bin", bytes, dir = outside),
      entry("badsum.bin", bytes, sha = "abc"),
      entry("badmime.bin", bytes, mime = "Image/PNG"),
    ))
  }

  @Test
  fun verifyNeedsTheReadyMarkerAndAMatchingDigest() {
    val bytes = byteArrayOf(5, 6, 7)
    val entries = listOf(entry("v1.bin", bytes), entry("v2.bin", bytes, ready = false), entry("v3.bin", bytes, sha = sha256(byteArrayOf(0))))
    // verify takes paths, sizes and digests as parallel lists and gives one boolean per entry; a
    // missing marker or a wrong digest gives false.
    assertEquals(listOf(true, false, false), cardMedia("verify", entries.map { it[1] }, entries.map { it[2] }, entries.map { it[3] }))
  }

  /** A character-data JSON of at least 1 MiB: one member per key, each an object with strokes and medians. */
  private fun charData(keys: List<String>, tail: String = "") = keys.joinToString(",", "{", "$tail}") {
    "\"$it\":{\"strokes\":[\"${"M".repeat(400_000)}\"],\"medians\":[[1,2]]}"
  }.toByteArray()

  @Test
  fun focusedCharacterDataHoldsOnlyTheFocusedMembersInFileOrder() {
    // Three members of 400,000 stroke characters each come to about 1.2 MB, past 1 MiB.
    val json = charData(listOf("一", "二", "三"))
    add(entry("chars.json", json, mime = "application/json"))
    // The focus text contains 三 and 一, so those two members stay, in file order, with 一 before 三.
    cardMedia("focus", set, "三 and 一")

    val body = String(get("chars.json")!!.data.readBytes())
    val text = String(json)
    // The expected body is the file with the 二 member and its leading comma cut out, leaving 一 and
    // then 三.
    assertEquals("{" + text.substring(1, text.indexOf(",\"二\"")) + "," + text.substring(text.indexOf("\"三\""), text.length - 1) + "}", body)
    // A Range request gets the plain file.
    assertEquals(206, get("chars.json", "bytes=0-0")!!.statusCode)
  }

  @Test
  fun largeJsonThatTheIndexRefusesIsServedWhole() {
    // Focus is set first. Each file below breaks one rule the index keeps, and comes back byte for
    // byte.
    cardMedia("focus", set, "一")
    // The three files end with a trailing comma, repeat the key 一, or wrap 一's object in an array.
    val refused = mapOf(
      "comma.json" to charData(listOf("一", "二"), tail = ","),
      "repeat.json" to charData(listOf("一", "一")),
      "array.json" to String(charData(listOf("二", "一"))).replace("\"一\":{", "\"一\":[{").replace("]]}}", "]]}]}").toByteArray(),
    )
    for ((name, json) in refused) {
      add(entry(name, json, mime = "application/json"))
      assertArrayEquals(name, json, get(name)!!.data.readBytes())
    }
  }

  @Test
  fun unbindAndClearStopServing() {
    add(entry("u.bin", byteArrayOf(9)))
    // Once the set is unbound, its requests are not handled.
    cardMedia("unbind", set)
    assertNull(get("u.bin"))

    // After binding again, the entry is added anew before it is served.
    cardMedia("bind", set, origin, 11.0, 22.0)
    add(entry("u.bin", byteArrayOf(9)))
    assertEquals(200, get("u.bin")!!.statusCode)
    // clear drops all bindings, so the same request goes unhandled.
    cardMedia("clear")
    assertNull(get("u.bin"))
  }
}
