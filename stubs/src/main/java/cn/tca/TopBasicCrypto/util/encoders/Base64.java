package cn.tca.TopBasicCrypto.util.encoders;

/** Stand-in for the platform's Base64 codec: hands on to java.util.Base64. */
public class Base64 {
    public static byte[] decodeBase64(String data) {
        // Malformed input throws IllegalArgumentException.
        return java.util.Base64.getDecoder().decode(data);
    }
}
