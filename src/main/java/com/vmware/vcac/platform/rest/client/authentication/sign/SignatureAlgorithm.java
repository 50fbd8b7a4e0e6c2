/*
 * Lists the RSA signing variants, each giving a JCA digest name, a JCA signature name and a
 * hyphenated label used as its text form. pickup maps a label back to its constant.
 */
package com.vmware.vcac.platform.rest.client.authentication.sign;

/**
 * RSA signature algorithms.
 */
public enum SignatureAlgorithm {
    /**
     * RSASSA-PKCS1-v1_5 using SHA-256.
     */
    RSA_SHA256() {
        @Override
        public String digestAlgo() { return "SHA-256"; }

        @Override
        public String signatureAlgo() { return "SHA256withRSA"; }

        // This label, not the constant name, is what pickup matches.
        @Override
        public String toString() { return "RSA-SHA256"; }
    },

    /**
     * RSASSA-PKCS1-v1_5 using SHA-384.
     */
    RSA_SHA384() {
        @Override
        public String digestAlgo() { return "SHA-384"; }

        @Override
        public String signatureAlgo() { return "SHA384withRSA"; }

        @Override
        public String toString() { return "RSA-SHA384"; }
    },

    /**
     * RSASSA-PKCS1-v1_5 using SHA-512.
     */
    RSA_SHA512(){
        @Override
        public String digestAlgo() { return "SHA-512"; }

        @Override
        public String signatureAlgo() { return "SHA512withRSA"; }

        @Override
        public String toString() { return "RSA-SHA512"; }
    };

    public abstract String digestAlgo();
    public abstract String signatureAlgo();

    /**
     * Scans values() in a line, comparing toString(). For example, "RSA-SHA512" returns
     * RSA_SHA512, while the constant name "RSA_SHA512", an unknown label or null all return null.
     */
    public static SignatureAlgorithm pickup(String algoName) {
        SignatureAlgorithm result = null;
        for (SignatureAlgorithm algo : SignatureAlgorithm.values()) {
            if (algo.toString().equals(algoName)) {
                result = algo;
                break;
            }
        }
        return result;
    }

}
