package com.vmware.vcac.platform.rest.client.authentication.sign;

import com.vmware.vcac.platform.rest.client.authentication.sign.TokenUtils.Param;
import com.vmware.vcac.platform.security.CertificateUtil;
import com.vmware.vcac.platform.util.Assert;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.commons.codec.binary.Base64;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The class provides different capabilities for validating the token integrity
 * and also HTTP request signature.
 */
public class TokenVerifierImpl {
    private static final Logger logger = LoggerFactory.getLogger(TokenVerifierImpl.class);

    /**
     * How much the server time may differ from the client time (in
     * milliseconds).
     */
    private long clockToleranceMillis = TimeUnit.SECONDS.toMillis(TokenUtils.DEFAULT_CLOCK_TOLERANCE_SECONDS);


    /**
     * A negative value is ignored and the TokenUtils default tolerance stays in force; zero allows
     * no clock skew.
     */
    public TokenVerifierImpl(int clockToleranceSec) {
        if (clockToleranceSec >= 0) {
            this.clockToleranceMillis = TimeUnit.SECONDS.toMillis(clockToleranceSec);
        }
    }


    /**
     * Validates the HTTP request authentication token. Checks whether the
     * HTTP request is signed by a private key that corresponds to the public
     * key from the certificate.
     *
     * @param headers the headers that are provided in HTTP authorization token
     *        header
     * @param signingCertificate the certificate that is used for validation
     * @param maxRequestAgeSec how long a request is considered as valid
     *        (in seconds). Older requests fail the validation.
     * @see CertificateUtil#createCertificate(String) for tool for creating the certificate
     */
    public void verifyToken(Properties headers, X509Certificate signingCertificate, int maxRequestAgeSec) {
        Assert.notNull(headers, "HTTP token is a mandatory argument!");
        Assert.notNull(signingCertificate, "No signing certificate provided!");
        // The token header must be non-blank because it is one of the signed fields.
        Assert.hasText(headers.getProperty(Param.token.name()), "Missing token header");

        // Only the certificate's public key is used by the checks below.
        validateToken(headers, signingCertificate.getPublicKey(), maxRequestAgeSec);
    }

    /**
     * Validates the HTTP request authentication token. Checks whether the
     * HTTP request is signed by a private key that corresponds to the public
     * key from the certificate.
     *
     * @param headers the headers that are provided in HTTP authorization token
     *        header
     * @param signingCertificate the PEM certificate that is used for validation
     * @param maxRequestAgeSec how long a request is considered as valid
     *        (in seconds). Older requests fail the validation.
     */
    public void verifyToken(Properties headers, byte[] signingCertificate, int maxRequestAgeSec) {
        Assert.notNull(headers, "HTTP token is a mandatory argument!");
        Assert.notNull(signingCertificate, "No signing certificate provided!");
        // These checks run again in the overload this method delegates to.
        Assert.hasText(headers.getProperty(Param.token.name()), "Missing token header");

        // The PEM bytes are turned into a String with the platform default charset.
        X509Certificate cert = CertificateUtil.createCertificate(new String(signingCertificate));

        verifyToken(headers, cert, maxRequestAgeSec);
    }

    /**
     * The method is actually doing the validation of the headers by checking the
     * nonce against the specified maximum allowed age and performing signature
     * verification (using the provided public key of course).
     */
    private void validateToken(Properties headers, PublicKey publicKey, int maxRequestAgeSec) {
        String nonce = headers.getProperty(Param.nonce.name());
        try {
            // The nonce must be a decimal millisecond timestamp. A missing or non-numeric nonce
            // throws NumberFormatException, which is rethrown below as IllegalArgumentException.
            long requestStartTime = Long.parseLong(nonce);
            // With a 60 s maximum age and a 5 s tolerance, any nonce before now minus 65000 ms is
            // rejected.
            long notBefore = System.currentTimeMillis() - TimeUnit.SECONDS.toMillis(maxRequestAgeSec)
                                    - clockToleranceMillis;
            // The +1 lets a nonce up to tolerance plus 1 ms ahead of the local clock pass; with a
            // 5 s tolerance, notAfter is now plus 5001 ms.
            long notAfter = System.currentTimeMillis() + clockToleranceMillis + 1;
            if (requestStartTime < notBefore) {
                throw new IllegalArgumentException("The request is quite old!");
            } else if (requestStartTime > notAfter) {
                throw new IllegalArgumentException("The request is in the future!");
            }
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Unable to validate the nonce", e);
        }

        // The signature is checked only after the nonce falls inside the time window.
        checkSignature(headers, publicKey);
    }

    /**
     * Checks whether the headers are signed by the private key belonging to the
     * provided public key.
     */
    private void checkSignature(Properties headers, PublicKey publicKey) {
        // Read the signature algorithm and create verifier
        String signAlg = headers.getProperty(Param.signature_alg.name());
        // An unknown algorithm name is rejected before any Signature instance is created.
        SignatureAlgorithm alg = SignatureAlgorithm.pickup(signAlg);
        if (alg == null) {
            throw new IllegalArgumentException("The signature algorithm name in not known!");
        }

        Signature verifier;
        try {
            verifier = Signature.getInstance(alg.signatureAlgo());
            verifier.initVerify(publicKey);

            // The nonce, token and tenant must be fed in the same order that was used when
            // signing, or verification fails.
            byte[] msg = TokenUtils.normalizeMsg(headers.getProperty(Param.nonce.name()),
                                headers.getProperty(Param.token.name()),
                                headers.getProperty(Param.tenant.name()));
            byte[] signature = Base64.decodeBase64(headers.getProperty(Param.signature.name()));
            verifier.update(msg);

            // A false result and every caught crypto exception are all reported as
            // IllegalArgumentException.
            if (!verifier.verify(signature)) {
                throw new IllegalArgumentException("The message signature is not correct!");
            }
        } catch (SignatureException e) {
            logger.error("Unable to verify the message!", e);
            throw new IllegalArgumentException("Unable to verify the message!", e);
        } catch (NoSuchAlgorithmException e) {
            // this should not happen actually
            logger.error("Unsupported signature algorithm!", e);
            throw new IllegalArgumentException("Unsupported signature algorithm!", e);
        } catch (InvalidKeyException e) {
            logger.error("Unable to init verifier using the provided public key!", e);
            throw new IllegalArgumentException("Unable to init verifier using the provided public key!", e);
        }
    }
}
