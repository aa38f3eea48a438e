/*
 * Checks signed catalog envelopes: JSON objects with schema version 1, algorithm
 * ECDSA_P256_SHA256, a key id, and a Base64 payload and signature. verifySignedPayload validates
 * that structure, looks up the key in the caller's map, decodes canonical Base64 and checks a
 * strict DER ECDSA signature over the raw payload bytes. verifyEnvelope then parses the payload
 * into a catalog and wraps the catalog, payload and envelope in Verified.
 */
package com.bralefen.game.sdk.internal

import com.bralefen.game.sdk.SdkError
import java.math.BigInteger
import java.security.PublicKey
import java.security.Signature
import java.security.interfaces.ECPublicKey

internal object CatalogVerifier {
    /**
     * Holds its own copies of the payload and envelope bytes, so later changes to the arrays
     * passed in do not affect it.
     */
    class Verified(
        val catalog: CatalogModels.Catalog,
        payload: ByteArray,
        envelope: ByteArray
    ) {
        private val payloadBytes: ByteArray = payload.copyOf()
        private val envelopeBytes: ByteArray = envelope.copyOf()

        // Copies are handed out so the verified bytes cannot be altered
        val payload: ByteArray get() = payloadBytes.copyOf()
        val envelope: ByteArray get() = envelopeBytes.copyOf()
    }

    fun verifyEnvelope(envelopeBytes: ByteArray, trustedKeys: Map<String, PublicKey>): Verified =
        verifySignedPayload(envelopeBytes, trustedKeys).let { payload ->
            Verified(CatalogModels.parseCatalog(payload), payload, envelopeBytes)
        }

    fun verifySignedPayload(envelopeBytes: ByteArray, trustedKeys: Map<String, PublicKey>): ByteArray {
        val root = ContentJson.parse(envelopeBytes)
        root.requireKeys(setOf("schemaVersion", "algorithm", "keyId", "payloadBase64", "signatureBase64"))
        root.ensure(
            root.longInRange("schemaVersion") == 1L && root.string("algorithm") == "ECDSA_P256_SHA256",
            "Unsupported Envelope"
        )
        val keyId = root.string("keyId")
        // keyId must be 1 to 64 letters, digits, underscores, dots or hyphens before it is used as
        // a map key.
        root.ensure(Regex("[A-Za-z0-9_.-]{1,64}").matches(keyId), "Invalid keyId")
        val key = trustedKeys[keyId] ?: throw SdkError(SdkError.Code.CATALOG_SIGNATURE, "Catalog key is not trusted")
        val payload: ByteArray
        val signature: ByteArray
        try {
            payload = CanonicalBase64.decode(root.string("payloadBase64"))
            signature = CanonicalBase64.decode(root.string("signatureBase64"))
        } catch (error: IllegalArgumentException) {
            // Non-canonical Base64 is reported as a format error, separate from signature errors.
            throw SdkError(SdkError.Code.CATALOG_FORMAT, "Catalog Base64 is not canonical", false, error)
        }
        // Every failure in this block, including a failed require, becomes a non-retryable
        // CATALOG_SIGNATURE error with the cause attached.
        try {
            PublicKeys.requireP256(key)
            // A non-EC key makes the cast throw, which the catch below also turns into a signature
            // error; the curve order bounds r and s.
            validateSignatureComponents(signature, (key as ECPublicKey).params.order)
            val verifier = Signature.getInstance("SHA256withECDSA")
            verifier.initVerify(key)
            verifier.update(payload)
            require(verifier.verify(signature)) { "Signature mismatch" }
            return payload
        } catch (error: Exception) {
            throw SdkError(SdkError.Code.CATALOG_SIGNATURE, "Catalog signature is invalid", false, error)
        }
    }

    // Strict DER check of the ECDSA SEQUENCE { r INTEGER, s INTEGER }, both in 1 until order
    private fun validateSignatureComponents(signature: ByteArray, order: java.math.BigInteger) {
        // Only the short-form DER length is accepted, since the second byte must equal the
        // remaining length. Sizes run from 8 (two 1-byte integers: 2 + 2×3) to 72 (two 33-byte
        // integers: 2 + 2×35).
        require(signature.size in 8..72 && signature[0].toInt() == 0x30 && signature[1].toInt().and(0xff) == signature.size - 2) {
            "Failed requirement."
        }
        var offset = 2
        repeat(2) {
            require(offset + 2 <= signature.size && signature[offset++].toInt() == 0x02) { "Failed requirement." }
            val length = signature[offset++].toInt().and(0xff)
            // 33 bytes allows a 32-byte value whose top bit is set, plus its 0x00 sign byte.
            require(length in 1..33 && offset + length <= signature.size) { "Failed requirement." }
            // Negative encodings are refused, as is a leading 0x00 unless the next byte has its
            // top bit set, so each integer has one encoding; e.g. 00 7F is rejected and 00 80
            // accepted.
            require((signature[offset].toInt() and 0x80) == 0 &&
                !(length != 1 && signature[offset].toInt() == 0 && (signature[offset + 1].toInt() and 0x80) == 0)) {
                "Failed requirement."
            }
            val value = BigInteger(1, signature.copyOfRange(offset, offset + length))
            require(value.signum() > 0 && value < order) { "Failed requirement." }
            offset += length
        }
        // No trailing bytes may follow s.
        require(offset == signature.size) { "Failed requirement." }
    }

}
