package com.vmware.vcac.platform.rest.client.authentication;

import com.vmware.vcac.platform.rest.client.authentication.sign.SignatureAlgorithm;
import com.vmware.vcac.platform.rest.client.authentication.sign.TokenUtils;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.SignatureException;
import java.util.Date;

/**
 * Extends {@link BearerTokenAuthentication} by signing the token, the tenant
 * and a nonce with the provided private key.
 */
public class SignedBearerTokenAuthentication extends BearerTokenAuthentication {
    private PrivateKey secret;
    private SignatureAlgorithm algorithm;

    /**
     * Creates the object using the default signature algorithm and null for
     * tenant, expiration.
     */
    public SignedBearerTokenAuthentication(String token, PrivateKey secret) {
        this(token, null, null, secret, null);
    }

    /**
     * Creates the object using null tenant, expiration.
     */
    public SignedBearerTokenAuthentication(String token, PrivateKey secret, SignatureAlgorithm alg) {
        this(token, null, null, secret, alg);
    }

    /**
     * Creates the object using the default signature algorithm.
     */
    public SignedBearerTokenAuthentication(String token, Date expires,
            String tenant, PrivateKey secret) {
        this(token, expires, tenant, secret, null);
    }

    /**
     * Main constructor.
     *
     * @param token the initial authentication token
     * @param expires the time after it the token is no longer usable
     * @param tenant the tenant included in the signed message
     * @param secret the key used for signing the message
     * @param alg the signature algorithm used if null the default one is used
     */
    public SignedBearerTokenAuthentication(String token, Date expires,
                            String tenant, PrivateKey secret, SignatureAlgorithm alg) {
        super(token, expires, tenant);
        if (null == alg) {
            alg = SignatureAlgorithm.RSA_SHA512;
        }
        this.algorithm = alg;
        this.secret = secret;
    }

    @Override
    protected String authorizationPayload() {
        long nonce = System.currentTimeMillis();
        byte[] sign = null;
        try {
            Signature signer = signerSetup(algorithm, secret);
            signer.update(TokenUtils.normalizeMsg(Long.toString(nonce), getToken(), getTenant()));
            sign = signer.sign();
        } catch (SignatureException e) {
            throw new IllegalStateException("Unable to sign the message!", e);
        }
        return TokenUtils.createTokenHeader(getToken(), getTenant(), nonce, sign, algorithm);
    }

    private Signature signerSetup(SignatureAlgorithm alg, PrivateKey secret) {
        try {
            Signature signer =  Signature.getInstance(alg.signatureAlgo());
            signer.initSign(secret);
            return signer;
        } catch (InvalidKeyException e) {
            throw new IllegalArgumentException("The private key is invalid!", e);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("The signature algorithm is invalid!", e);
        }

    }
}
