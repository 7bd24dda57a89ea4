/*
 * Stand-in for the app's server: signs answers the way the app's ChecksumInterceptor checks them,
 * with the same function as the native digest stand-in (stubs/digest/digest.c).
 */
package com.alvetro.niuwa.backend;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

final class Signature {

    private Signature() {
    }

    /** FNV-1a, 64 bit, over the UTF-16 code units (low byte first), as 16 hex digits. */
    static String digest(String body) {
        long h = 0xcbf29ce484222325L;
        for (int i = 0; i < body.length(); i++) {
            char c = body.charAt(i);
            h = (h ^ (c & 0xff)) * 0x100000001b3L;
            h = (h ^ (c >>> 8)) * 0x100000001b3L;
        }
        return String.format("%016x", h);
    }

    /** The "result" header: Base64 of 16 filler characters, the digest, 16 filler characters. */
    static String header(String body) {
        String filler = UUID.randomUUID().toString().replace("-", "");
        String text = filler.substring(0, 16) + digest(body) + filler.substring(16, 32);
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }
}
