package media.respawn.shared.store

import android.content.Context
import android.security.keystore.KeyGenParameterSpec
import android.security.keystore.KeyProperties
import android.util.AtomicFile
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.security.GeneralSecurityException
import java.security.InvalidKeyException
import java.security.KeyStore
import java.security.ProviderException
import java.security.UnrecoverableKeyException
import javax.crypto.AEADBadTagException
import javax.crypto.Cipher
import javax.crypto.KeyGenerator
import javax.crypto.SecretKey
import javax.crypto.spec.GCMParameterSpec
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * One small app-private file sealed with AES-GCM under a key that lives in the Android Keystore.
 *
 * The key never leaves the device, and [aad] is bound into every seal: a file written for another
 * purpose, moved from another file name, or changed on disk does not open. A file that cannot be
 * opened is reported as [Read.Lost] with its [SealedFileLoss] reason, never thrown, and is left in
 * place; the owner decides whether to [clear] it. Writes and clears do throw.
 *
 * The file lives under `noBackupFilesDir`: a backup restored on another device would hold a file
 * whose key stayed behind.
 */
class KeystoreSealedFile(
    context: Context,
    private val keyAlias: String,
    fileName: String,
    aad: String,
    private val ioDispatcher: CoroutineDispatcher,
) {
    /** What a [read] found. */
    sealed interface Read {
        /** The opened contents. [toString] gives only their size. */
        class Present(val bytes: ByteArray) : Read {
            override fun toString(): String = "Present(${bytes.size} bytes)"
        }

        /** No file has been written, or it was cleared. */
        data object Absent : Read

        /** A file is there but cannot be opened; [reason] tells why. */
        data class Lost(val reason: SealedFileLoss, val cause: Throwable?) : Read
    }

    private val file = AtomicFile(File(context.noBackupFilesDir, fileName))
    private val aadBytes = aad.encodeToByteArray()

    suspend fun read(): Read = withContext(ioDispatcher) {
        val sealed = try {
            file.readFully()
        } catch (absent: FileNotFoundException) {
            return@withContext Read.Absent
        } catch (e: IOException) {
            return@withContext Read.Lost(SealedFileLoss.UNREADABLE, e)
        }
        // Format: one version byte, the IV, then the ciphertext with its GCM tag.
        if (sealed.size < 1 + IV_SIZE + TAG_SIZE_BYTES || sealed[0] != FORMAT_VERSION) {
            return@withContext Read.Lost(SealedFileLoss.MALFORMED, null)
        }
        try {
            val key = existingKey() ?: return@withContext Read.Lost(SealedFileLoss.KEY_MISSING, null)
            val cipher = Cipher.getInstance(TRANSFORMATION)
            cipher.init(Cipher.DECRYPT_MODE, key, GCMParameterSpec(TAG_SIZE_BITS, sealed, 1, IV_SIZE))
            cipher.updateAAD(aadBytes)
            Read.Present(cipher.doFinal(sealed, 1 + IV_SIZE, sealed.size - 1 - IV_SIZE))
        } catch (e: AEADBadTagException) {
            // A changed file, another file's contents or another AAD all fail the tag alike.
            Read.Lost(SealedFileLoss.NOT_AUTHENTIC, e)
        } catch (e: UnrecoverableKeyException) {
            Read.Lost(SealedFileLoss.KEY_INVALIDATED, e)
        } catch (e: InvalidKeyException) {
            // KeyPermanentlyInvalidatedException is one of these.
            Read.Lost(SealedFileLoss.KEY_INVALIDATED, e)
        } catch (e: GeneralSecurityException) {
            Read.Lost(SealedFileLoss.KEYSTORE_FAILURE, e)
        } catch (e: ProviderException) {
            Read.Lost(SealedFileLoss.KEYSTORE_FAILURE, e)
        } catch (e: IOException) {
            // KeyStore.load reads the keystore itself.
            Read.Lost(SealedFileLoss.KEYSTORE_FAILURE, e)
        }
    }

    /** Seals [bytes] under a fresh IV and replaces the file at once. */
    suspend fun write(bytes: ByteArray) {
        withContext(ioDispatcher) {
            val cipher = Cipher.getInstance(TRANSFORMATION)
            // The Keystore picks the IV itself: its keys refuse a caller's IV for encryption.
            cipher.init(Cipher.ENCRYPT_MODE, key())
            cipher.updateAAD(aadBytes)
            val sealedBytes = cipher.doFinal(bytes)
            val iv = cipher.iv
            check(iv.size == IV_SIZE) { "Unexpected GCM IV size ${iv.size}" }
            val stream = file.startWrite()
            try {
                stream.write(byteArrayOf(FORMAT_VERSION))
                stream.write(iv)
                stream.write(sealedBytes)
                file.finishWrite(stream)
            } catch (e: IOException) {
                file.failWrite(stream)
                throw e
            }
        }
    }

    /** Deletes the file. The key stays for the next [write]. */
    suspend fun clear() {
        withContext(ioDispatcher) { file.delete() }
    }

    private fun existingKey(): SecretKey? {
        val keyStore = KeyStore.getInstance(KEYSTORE).apply { load(null) }
        return keyStore.getKey(keyAlias, null) as SecretKey?
    }

    /** The alias's key, created on first use. */
    private fun key(): SecretKey = synchronized(keyLock) {
        existingKey() ?: KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, KEYSTORE).run {
            init(
                KeyGenParameterSpec.Builder(
                    keyAlias,
                    KeyProperties.PURPOSE_ENCRYPT or KeyProperties.PURPOSE_DECRYPT,
                )
                    .setBlockModes(KeyProperties.BLOCK_MODE_GCM)
                    .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_NONE)
                    .setKeySize(KEY_SIZE_BITS)
                    .build(),
            )
            generateKey()
        }
    }

    private companion object {
        const val KEYSTORE = "AndroidKeyStore"
        const val TRANSFORMATION = "AES/GCM/NoPadding"
        const val FORMAT_VERSION: Byte = 1
        const val IV_SIZE = 12
        const val TAG_SIZE_BITS = 128
        const val TAG_SIZE_BYTES = TAG_SIZE_BITS / 8
        const val KEY_SIZE_BITS = 256

        // Two first writes under one alias must not each create a key.
        val keyLock = Any()
    }
}

/** Why a [KeystoreSealedFile] could not be opened. */
enum class SealedFileLoss {
    /** The file could not be read from storage. */
    UNREADABLE,

    /** The file is not in the sealed format. */
    MALFORMED,

    /** The Keystore holds no key under the alias, as after a Keystore reset. */
    KEY_MISSING,

    /** The key exists but can no longer be used. */
    KEY_INVALIDATED,

    /** The seal does not verify: the file was changed or sealed under another AAD or key. */
    NOT_AUTHENTIC,

    /** The Keystore itself failed. */
    KEYSTORE_FAILURE,
}
