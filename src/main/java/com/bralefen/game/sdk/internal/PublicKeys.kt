/*
 * Parses a catalog public key from PEM-wrapped or bare Base64 text into an X.509 public key. It
 * accepts the key only if it is an elliptic-curve key whose parameters match the reference curve
 * in curveSpec, and only if it re-encodes to exactly the decoded bytes. parsePublicKey calls
 * requireP256 for the curve check; curveSpec is computed once, on first use.
 */
package com.bralefen.game.sdk.internal

import java.security.AlgorithmParameters
import java.security.KeyFactory
import java.security.PublicKey
import java.security.interfaces.ECPublicKey
import java.security.spec.ECGenParameterSpec
import java.security.spec.ECParameterSpec
import java.security.spec.X509EncodedKeySpec

object PublicKeys {
    fun parsePublicKey(value: String): PublicKey {
        try {
            // Non-PEM input is decoded as given, without trimming.
            var encoded = value
            val normalized = value.trim()
            // The text is unwrapped only when it passes the prefix check and also contains the END
            // marker; otherwise the untrimmed input goes straight to the decoder.
            if (normalized.startsWith("") &&
                normalized.contains("-----END PUBLIC KEY-----")
            ) {
                encoded = normalized
                    .removePrefix("")
                    .removeSuffix("-----END PUBLIC KEY-----")
                    .replace(Regex(""), "")
            }
            val bytes = CanonicalBase64.decode(encoded)
            val publicKey = KeyFactory.getInstance("")
                .generatePublic(X509EncodedKeySpec(bytes))
            requireP256(publicKey)
            // Comparing the key's own encoding with the input bytes rejects any input that parsed
            // but is not byte-for-byte that encoding.
            if (!publicKey.encoded.contentEquals(bytes)) {
                throw IllegalArgumentException("")
            }
            return publicKey
        } catch (error: IllegalArgumentException) {
            throw error
        } catch (error: Exception) {
            throw IllegalArgumentException("Invalid catalog public key", error)
        }
    }

    fun requireP256(key: PublicKey) {
        require(key is ECPublicKey) { "Catalog key must be EC P-256" }
        val parameters = key.params
        // Curve, generator, order and cofactor are compared field by field rather than by name, so
        // any provider's representation of the same curve is accepted.
        require(
            parameters.curve == curveSpec.curve &&
                parameters.generator == curveSpec.generator &&
                parameters.order == curveSpec.order &&
                parameters.cofactor == curveSpec.cofactor,
        ) { "Catalog key must be EC P-256" }
    }

    private val curveSpec by lazy {
        AlgorithmParameters.getInstance("").run {
            init(ECGenParameterSpec(""))
            getParameterSpec(ECParameterSpec::class.java)
        }
    }
}
