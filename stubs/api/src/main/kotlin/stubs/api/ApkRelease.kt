// Stands in for the maker's release build behind the APK storage host: a small real APK (resources:
// stubs/api/release-unsigned.apk, linked by aapt2 from release-manifest.xml beside it) signed with APK
// Signature Scheme v2 by the key it is given, and put where the storage host serves it from.
// The base was made with: aapt2 link -o release-unsigned.apk --manifest release-manifest.xml
//   -I /usr/share/android-framework-res/framework-res.apk
package stubs.api

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.file.Files
import java.nio.file.Path
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.Signature
import java.security.cert.X509Certificate

/**
 * Signs the release APK with [key] and [certificate] and writes it into [dir] under the storage host's name
 * pattern (version 0.1.8, code 9); the storage host then serves [dir] and app-config announces it.
 */
fun State.publishRelease(dir: Path, key: PrivateKey, certificate: X509Certificate): Path {
    val unsigned = State::class.java.getResourceAsStream("/stubs/api/release-unsigned.apk")!!.use { it.readBytes() }
    Files.createDirectories(dir)
    val apk = dir.resolve("respawn-0.1.8-9.apk")
    Files.write(apk, signApkV2(unsigned, key, certificate))
    apkDir = dir
    return apk
}

/** [apk] with an APK Signing Block holding one v2 signer (RSA PKCS#1 v1.5 with SHA-256) inserted before its central directory. */
fun signApkV2(apk: ByteArray, key: PrivateKey, certificate: X509Certificate): ByteArray {
    val eocd = (apk.size - 22 downTo 0).first { le32(apk, it) == 0x06054b50 }
    val cdOffset = le32(apk, eocd + 16)
    val entries = apk.copyOfRange(0, cdOffset)
    val centralDirectory = apk.copyOfRange(cdOffset, eocd)
    val end = apk.copyOfRange(eocd, apk.size)

    val digest = contentDigest(listOf(entries, centralDirectory, end))
    val signedData = lp(lp(u32(RSA_SHA256) + lp(digest))) + lp(lp(certificate.encoded)) + lp(ByteArray(0))
    val signature = Signature.getInstance("SHA256withRSA").run { initSign(key); update(signedData); sign() }
    val signer = lp(signedData) + lp(lp(u32(RSA_SHA256) + lp(signature))) + lp(certificate.publicKey.encoded)
    val value = lp(lp(signer))

    val pair = u64(4L + value.size) + u32(V2_BLOCK_ID) + value
    val blockSize = pair.size + 8L + 16
    val block = u64(blockSize) + pair + u64(blockSize) + "APK Sig Block 42".toByteArray(Charsets.US_ASCII)
    // The central directory now starts after the block.
    ByteBuffer.wrap(end).order(ByteOrder.LITTLE_ENDIAN).putInt(16, cdOffset + block.size)
    return entries + block + centralDirectory + end
}

/** The v2 content digest: SHA-256 over 1 MiB chunks of the three sections, then over the chunk digests. */
private fun contentDigest(sections: List<ByteArray>): ByteArray {
    val chunkDigests = ByteArrayOutputStream()
    var chunks = 0
    for (section in sections) {
        var at = 0
        while (at < section.size) {
            val size = minOf(CHUNK, section.size - at)
            val md = MessageDigest.getInstance("SHA-256")
            md.update(0xa5.toByte()); md.update(u32(size)); md.update(section, at, size)
            chunkDigests.write(md.digest())
            chunks++
            at += size
        }
    }
    val md = MessageDigest.getInstance("SHA-256")
    md.update(0x5a.toByte()); md.update(u32(chunks)); md.update(chunkDigests.toByteArray())
    return md.digest()
}

private fun le32(bytes: ByteArray, at: Int): Int = ByteBuffer.wrap(bytes, at, 4).order(ByteOrder.LITTLE_ENDIAN).int
private fun u32(v: Int): ByteArray = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(v).array()
private fun u64(v: Long): ByteArray = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong(v).array()
private fun lp(bytes: ByteArray): ByteArray = u32(bytes.size) + bytes

private const val CHUNK = 1 shl 20
private const val RSA_SHA256 = 0x0103
private const val V2_BLOCK_ID = 0x7109871a
