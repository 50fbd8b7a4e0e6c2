package com.vmware.vcac.platform.rest.client.authentication.sign;

import com.vmware.vcac.platform.util.Assert;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CharsetEncoder;
import java.util.Properties;

import org.apache.commons.codec.binary.Base64;
import org.springframework.util.StringUtils;

public abstract class TokenUtils {
    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
    /**
     * Delimiter between the elements of the normalized message that is signed.
     */
    public static final char NORMALIZATION_DELIMITER = '\n';
    /**
     * Delimiter between the parameters of the token header.
     */
    public static final String TOKEN_HEADER_DELIMITER = ";";


    /**
     * The default clock tolerance value in seconds when validating the
     * HTTP token. The client and server clocks are not synchronized so this
     * tolerance is used.
     */
    public static final int DEFAULT_CLOCK_TOLERANCE_SECONDS = 60; // 1 minute

    /**
     * All parameter names that are used in the HTTP token.
     */
    public enum Param {
        token, nonce, tenant, signature_alg, signature
    };

    private TokenUtils() {
        // utility class - not desired to be instantiated
    }

    public static byte[] toUTF8Bytes(String txt) {
        assert txt != null;
        CharsetEncoder encoder = UTF8_CHARSET.newEncoder();
        ByteBuffer encoded;
        try {
            encoded = encoder.encode(CharBuffer.wrap(txt));
        } catch(CharacterCodingException e) {
            throw new IllegalArgumentException("The character sequence contains invalid code points!", e);
        }
        byte[] result = new byte[encoded.remaining()];
        encoded.get(result);
        return result;
    }

    public static String fromUTF8Bytes(byte[] utf8Bytes) {
        assert utf8Bytes != null;
        CharsetDecoder decoder = UTF8_CHARSET.newDecoder();
        CharBuffer decoded;
        try {
            decoded = decoder.decode(ByteBuffer.wrap(utf8Bytes));
        } catch(CharacterCodingException e) {
            throw new IllegalArgumentException("The byte sequence contains invalid UTF-8 values!", e);
        }

        char[] result = new char[decoded.remaining()];
        decoded.get(result);
        return new String(result);
    }


    /**
     * Parses the token header 'param=value' pairs.
     *
     * @param tokenTxt the whole token header value
     * @return the parsed elements
     */
    public static Properties parseToken(String tokenTxt) {
        Assert.hasText(tokenTxt, "HTTP token is a mandatory argument!");
        Properties headers = new Properties();
        String decodedToken = new String(Base64.decodeBase64(tokenTxt));
        String[] values = StringUtils.tokenizeToStringArray(decodedToken, TOKEN_HEADER_DELIMITER);
        if (values.length != Param.values().length) {
            // probably token is not signed
            headers.put(Param.token.name(), tokenTxt);
        } else {
            headers = StringUtils.splitArrayElementsIntoProperties(values, "=");
        }
        return headers;
    }

    public static byte[] normalizeMsg(String nonce, String token, String tenant) {
        StringBuilder txtMsg = new StringBuilder();
        appendElement(txtMsg, nonce);
        appendElement(txtMsg, token);
        appendElement(txtMsg, tenant);

        return toUTF8Bytes(txtMsg.toString());
    }

    public static String createTokenHeader(String token, String tenant, long nonce,
            byte[] sign, SignatureAlgorithm algorithm) {
        StringBuilder sb = new StringBuilder();
        sb.append(Param.token).append('=').append(token);
        sb.append(TOKEN_HEADER_DELIMITER);
        sb.append(Param.tenant).append('=').append(tenant);
        sb.append(TOKEN_HEADER_DELIMITER);
        sb.append(Param.nonce).append('=').append(nonce);
        sb.append(TOKEN_HEADER_DELIMITER);
        sb.append(Param.signature_alg).append('=').append(algorithm.toString());
        sb.append(TOKEN_HEADER_DELIMITER);
        sb.append(Param.signature).append('=').append(Base64.encodeBase64String(sign));
        return Base64.encodeBase64URLSafeString(sb.toString().getBytes());
    }

    private static void appendElement(StringBuilder sb, Object element) {
        sb.append(element);
        sb.append(NORMALIZATION_DELIMITER);
    }
}
