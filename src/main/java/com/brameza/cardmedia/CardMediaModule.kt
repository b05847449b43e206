/*
 * Validates card media file lists sent from JavaScript and registers them per review set in
 * CardMediaRegistry, along with allowed origins and names. Incoming data arrives as parallel lists
 * (files, sizes, checksums, mime), and buildEntry turns each group into an entry. It keeps only
 * paths whose canonical form lies inside the app's files or cache directory, and only
 * size/checksum pairs that pass its checks. "add" reports how many entries putEntry accepted.
 * "verify" does its lookups on the IO dispatcher and returns one boolean per path group.
 */
package com.brameza.cardmedia

import android.net.Uri

import app.milevex.AssetRequestInterceptor

import expo.modules.kotlin.functions.Coroutine
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CardMediaModule : Module() {
  /**
   * Returns the canonical internal files and cache directory paths, or an empty list without a
   * React context, which makes buildEntry reject everything.
   */
  private fun allowedRoots(): List<String> {
    val context = appContext.reactContext ?: return emptyList()
    return listOf(context.filesDir.canonicalPath, context.cacheDir.canonicalPath)
  }

  private fun buildEntry(
    files: List<String>?,
    sizes: List<Double>?,
    checksums: List<String>?,
    mime: String?,
    roots: List<String>
  ): CardMediaRegistry.CardEntry? {
    // Sizes and checksums are paired by index, so lists of different lengths reject the whole
    // entry; the file count is independent.
    if (files == null || sizes == null || checksums == null || mime == null || sizes.size != checksums.size || roots.isEmpty()) {
      return null
    }
    // Only files that resolve inside one of the allowed roots are kept.
    val resolvedFiles = files
      .mapNotNull { value ->
        val file = resolveFile(value)
        try {
          val canonical = file.canonicalPath
          // Appending "/" keeps a sibling such as ".../files2" from matching root ".../files" and
          // excludes the root itself.
          if (roots.any { root -> canonical.startsWith("$root/") }) File(canonical) else null
        } catch (e: Exception) {
          null
        }
      }
    val signatures = sizes.indices.mapNotNull { index ->
      val checksum = checksums[index].lowercase()
      // Lowercasing first lets uppercase hex pass; a size of 0 or a 63-character checksum drops
      // only that pair.
      if (!checksum.matches(Regex("^[0-9a-f]{64}$")) || sizes[index] <= 0) return@mapNotNull null
      CardMediaRegistry.FileSignature(sizes[index].toLong(), checksum)
    }
    // Null when every file or every signature was dropped, or the mime is not a lowercase
    // type/subtype.
    if (resolvedFiles.isEmpty() || signatures.isEmpty() || !mime.matches(Regex("^[a-z]+/[a-z0-9.+-]{1,80}$"))) return null
    return CardMediaRegistry.CardEntry(resolvedFiles, signatures, mime)
  }

  private fun resolveFile(uri: String): File {
    // file: URIs are reduced to their path component; any other string is used as a plain path.
    return if (uri.startsWith("file:")) File(Uri.parse(uri).path.orEmpty()) else File(uri)
  }

  override fun definition() = ModuleDefinition {
    Name("BramezaCardMedia")

    OnCreate {
      val context = appContext.reactContext ?: return@OnCreate
      AssetRequestInterceptor.initialize(context)
    }

    Function("allowShellOrigin") { origin: String ->
      appContext.reactContext?.let(AssetRequestInterceptor::initialize)
      AssetRequestInterceptor.allowOrigin(origin)
    }

    Function("bind") { reviewSetId: Int, origin: String, owner: Double, deck: Double ->
      CardMediaRegistry.registerOrigin(reviewSetId, origin, owner.toLong(), deck.toLong())
    }

    Function("unbind") { reviewSetId: Int ->
      CardMediaRegistry.unregister(reviewSetId)
    }

    Function("clear") {
      CardMediaRegistry.clearAll()
    }

    Function("list") { reviewSetId: Int, names: List<String> ->
      CardMediaRegistry.setAllowedNames(reviewSetId, names)
    }

    Function("focus") { generation: Int, text: String ->
      CardMediaRegistry.recordNonAsciiCodePoints(generation, text)
    }

    Function("add") { reviewSetId: Int, names: List<String>, files: List<List<String>>, sizes: List<List<Double>>, checksums: List<List<String>>, mimes: List<String> ->
      val roots = allowedRoots()
      // A missing list at an index makes buildEntry return null, so that name is not counted.
      names.indices.count { index ->
        val entry = buildEntry(files.getOrNull(index), sizes.getOrNull(index), checksums.getOrNull(index), mimes.getOrNull(index), roots)
        entry != null && CardMediaRegistry.putEntry(reviewSetId, names[index], entry)
      }
    }

    AsyncFunction("verify") Coroutine { paths: List<List<String>>, sizes: List<List<Double>>, checksums: List<List<String>> ->
      withContext(Dispatchers.IO) {
        val roots = allowedRoots()
        paths.indices.map { index ->
          val entry = buildEntry(paths[index], sizes.getOrNull(index), checksums.getOrNull(index), "application/octet-stream", roots)
          try {
            entry != null && CardMediaRegistry.findCachedFile(entry) != null
          } catch (e: Exception) {
            false
          }
        }
      }
    }
  }
}
