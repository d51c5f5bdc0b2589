// Stand-in for the LiteAV SDK's TXCHLSEncoder (not served by Maven; the SDK is native only): makes random
// overlay keys and their URL-safe encoded form for the play-info request.
package com.tencent.liteav.txcvodplayer.hlsencoder;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;

public class TXCHLSEncoder {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A random 128-bit key as 32 hex digits. */
    public static String a() {
        byte[] key = new byte[16];
        RANDOM.nextBytes(key);
        StringBuilder hex = new StringBuilder();
        for (byte b : key) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The key encoded for the URL: URL-safe Base64 of its bytes, without padding. */
    public static String a(String key) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(key.getBytes(StandardCharsets.UTF_8));
    }
}
