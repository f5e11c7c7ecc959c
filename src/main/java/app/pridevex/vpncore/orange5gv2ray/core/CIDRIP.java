/*
 * Parses a dotted IPv4 address into an unsigned 32-bit value held in a long, clears its host bits
 * for the prefix, and formats it back; NetworkSpace uses mask and toText directly on its own
 * values.
 */
package app.pridevex.vpncore.orange5gv2ray.core;

/**
 * An IPv4 network: the address with its host bits cleared, and the prefix length.
 */
public class CIDRIP {
    public final long address;
    public final int len;

    public CIDRIP(String ip, int prefix) {
        if (prefix < 0 || prefix > 32) {
            throw new IllegalArgumentException("bad prefix length: " + prefix);
        }
        len = prefix;
        address = toLong(ip) & mask(prefix);
    }

    public static long mask(int len) {
        // The final & keeps the result within 32 bits; for example, 24 gives 0xFFFFFF00.
        return len == 0 ? 0 : (0xFFFFFFFFL << (32 - len)) & 0xFFFFFFFFL;
    }

    // Dotted quad to number; anything else is refused (NumberFormatException is an IllegalArgumentException)
    public static long toLong(String ip) {
        // The -1 limit keeps empty trailing parts, so "1.2.3." makes four parts and its empty part
        // then fails parseInt.
        String[] parts = ip.trim().split("\\.", -1);
        if (parts.length != 4) {
            throw new IllegalArgumentException("not an IPv4 address: " + ip);
        }
        long value = 0;
        for (String part : parts) {
            int b = Integer.parseInt(part);
            if (b < 0 || b > 255) {
                throw new IllegalArgumentException("not an IPv4 address: " + ip);
            }
            value = value << 8 | b;
        }
        return value;
    }

    public static String toText(long address) {
        return (address >> 24 & 255) + "." + (address >> 16 & 255) + "." + (address >> 8 & 255) + "." + (address & 255);
    }

    @Override
    public String toString() {
        return toText(address) + "/" + len;
    }
}
