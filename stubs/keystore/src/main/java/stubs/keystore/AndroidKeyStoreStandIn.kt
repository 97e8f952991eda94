// Stands in for the device's Android Keystore: a JCA provider named "AndroidKeyStore" with a
// KeyStore and an AES KeyGenerator, for Robolectric, which has none. Keys are plain AES keys held in
// this process's memory; nothing is hardware-backed or kept across runs. Installed by the tests and
// the start command (install()), never by the app code.
package stubs.keystore

import java.io.InputStream
import java.io.OutputStream
import java.security.Key
import java.security.KeyStore
import java.security.KeyStoreSpi
import java.security.Provider
import java.security.SecureRandom
import java.security.Security
import java.security.cert.Certificate
import java.security.spec.AlgorithmParameterSpec
import java.util.Collections
import java.util.Date
import java.util.Enumeration
import java.util.concurrent.ConcurrentHashMap
import javax.crypto.KeyGeneratorSpi
import javax.crypto.SecretKey
import javax.crypto.spec.SecretKeySpec

/** The provider. Register it with [install]. */
class AndroidKeyStoreStandIn : Provider(NAME, "1.0", "Stand-in for the device's Android Keystore") {
    init {
        put("KeyStore.$NAME", StandInKeyStore::class.java.name)
        put("KeyGenerator.AES", StandInAesKeyGenerator::class.java.name)
    }

    companion object {
        const val NAME: String = "AndroidKeyStore"

        /** The keys, by alias; shared by every KeyStore instance, as on a device. */
        internal val keys: MutableMap<String, SecretKey> = ConcurrentHashMap()

        /**
         * Registers the stand-in under "AndroidKeyStore", replacing one left by another class
         * loader (Robolectric loads classes per sandbox).
         */
        @JvmStatic
        fun install() {
            val present = Security.getProvider(NAME)
            if (present is AndroidKeyStoreStandIn) return
            if (present != null) Security.removeProvider(NAME)
            Security.addProvider(AndroidKeyStoreStandIn())
        }

        /** Drops every key, as a Keystore reset does; files sealed before then no longer open. */
        @JvmStatic
        fun forgetKeys() {
            keys.clear()
        }
    }
}

/** KeyStore "AndroidKeyStore": the aliases and their keys; load(null) takes no stream. */
class StandInKeyStore : KeyStoreSpi() {
    private val keys get() = AndroidKeyStoreStandIn.keys

    override fun engineLoad(stream: InputStream?, password: CharArray?) = Unit

    override fun engineLoad(param: KeyStore.LoadStoreParameter?) = Unit

    override fun engineStore(stream: OutputStream?, password: CharArray?) =
        throw UnsupportedOperationException("The Android Keystore cannot be written to a stream")

    override fun engineGetKey(alias: String, password: CharArray?): Key? = keys[alias]

    override fun engineGetCertificateChain(alias: String): Array<Certificate>? = null

    override fun engineGetCertificate(alias: String): Certificate? = null

    override fun engineGetCreationDate(alias: String): Date? = if (alias in keys) Date() else null

    override fun engineSetKeyEntry(alias: String, key: Key, password: CharArray?, chain: Array<out Certificate>?) {
        keys[alias] = key as? SecretKey ?: throw java.security.KeyStoreException("Only secret keys are held")
    }

    override fun engineSetKeyEntry(alias: String, key: ByteArray, chain: Array<out Certificate>?) =
        throw UnsupportedOperationException("Encoded keys are not imported")

    override fun engineSetCertificateEntry(alias: String, cert: Certificate) =
        throw UnsupportedOperationException("Certificates are not held")

    override fun engineDeleteEntry(alias: String) {
        keys.remove(alias)
    }

    override fun engineAliases(): Enumeration<String> = Collections.enumeration(keys.keys.toList())

    override fun engineContainsAlias(alias: String): Boolean = alias in keys

    override fun engineSize(): Int = keys.size

    override fun engineIsKeyEntry(alias: String): Boolean = alias in keys

    override fun engineIsCertificateEntry(alias: String): Boolean = false

    override fun engineGetCertificateAlias(cert: Certificate): String? = null
}

/**
 * KeyGenerator "AES" of "AndroidKeyStore": initialised with a KeyGenParameterSpec, it makes a key
 * of the spec's size and keeps it under the spec's alias. The spec is read by its getters, since
 * the app's KeyGenParameterSpec class may come from another class loader.
 */
class StandInAesKeyGenerator : KeyGeneratorSpi() {
    private var alias: String? = null
    private var keySize = DEFAULT_KEY_SIZE
    private var random: SecureRandom = SecureRandom()

    override fun engineInit(random: SecureRandom?) =
        throw java.security.InvalidAlgorithmParameterException("A KeyGenParameterSpec is required")

    override fun engineInit(params: AlgorithmParameterSpec, random: SecureRandom?) {
        if (params.javaClass.name != SPEC_CLASS) {
            throw java.security.InvalidAlgorithmParameterException("Not a KeyGenParameterSpec: ${params.javaClass.name}")
        }
        alias = params.javaClass.getMethod("getKeystoreAlias").invoke(params) as String
        val size = params.javaClass.getMethod("getKeySize").invoke(params) as Int
        keySize = if (size > 0) size else DEFAULT_KEY_SIZE
        if (random != null) this.random = random
    }

    override fun engineInit(keysize: Int, random: SecureRandom?) =
        throw java.security.InvalidAlgorithmParameterException("A KeyGenParameterSpec is required")

    override fun engineGenerateKey(): SecretKey {
        val alias = checkNotNull(alias) { "Not initialised with a KeyGenParameterSpec" }
        val bytes = ByteArray(keySize / 8).also(random::nextBytes)
        val key = SecretKeySpec(bytes, "AES")
        AndroidKeyStoreStandIn.keys[alias] = key
        return key
    }

    private companion object {
        const val SPEC_CLASS = "android.security.keystore.KeyGenParameterSpec"
        const val DEFAULT_KEY_SIZE = 256
    }
}
