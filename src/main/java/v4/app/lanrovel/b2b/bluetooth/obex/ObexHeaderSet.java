package v4.app.lanrovel.b2b.bluetooth.obex;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The OBEX headers of one request, kept in the order they were first set and encoded when set.
 * The top two bits of a header id give its encoding: 00 Unicode text (String), 01 byte sequence
 * (byte[], or an ASCII String), 10 one byte and 11 four bytes (a Number, unsigned). Body headers
 * go through ObexOperation's stream and the connection id is added by the session, so neither
 * can be set here.
 */
public class ObexHeaderSet {

    static final int TYPE = 0x42;
    static final int BODY = 0x48;
    static final int END_OF_BODY = 0x49;
    static final int CONNECTION_ID = 0xCB;

    private static final int UNICODE = 0x00;
    private static final int BYTES = 0x40;
    private static final int ONE_BYTE = 0x80;
    private static final int FOUR_BYTES = 0xC0;
    private static final int MAX_HEADER_LENGTH = 0xFFFF;

    private final Map<Integer, byte[]> headers = new LinkedHashMap<>();

    public ObexHeaderSet() {
    }

    /**
     * Sets the header, replacing an earlier value with the same id; a null value removes it.
     * Throws IllegalArgumentException for an id outside 0-255, a body or connection id header,
     * or a value of the wrong type or range for the id's encoding.
     */
    public void setHeader(int headerId, Object value) {
        if (headerId < 0 || headerId > 0xFF) {
            throw new IllegalArgumentException("OBEX header id out of range: " + headerId);
        }
        if (headerId == BODY || headerId == END_OF_BODY) {
            throw new IllegalArgumentException("The body is written through ObexOperation's stream");
        }
        if (headerId == CONNECTION_ID) {
            throw new IllegalArgumentException("The connection id is added by ObexClientSession");
        }
        if (value == null) {
            headers.remove(headerId);
            return;
        }
        headers.put(headerId, encode(headerId, value));
    }

    /** Number of bytes that writeTo adds. */
    int length() {
        int length = 0;
        for (byte[] header : headers.values()) {
            length += header.length;
        }
        return length;
    }

    /** Appends every header, id and length prefix included, in the order they were set. */
    void writeTo(ByteArrayOutputStream out) {
        for (byte[] header : headers.values()) {
            out.write(header, 0, header.length);
        }
    }

    private static byte[] encode(int headerId, Object value) {
        switch (headerId & 0xC0) {
            case UNICODE:
                return withLengthPrefix(headerId, unicodeText(headerId, value));
            case BYTES:
                return withLengthPrefix(headerId, byteSequence(headerId, value));
            case ONE_BYTE:
                return new byte[] {(byte) headerId, (byte) unsigned(headerId, value, 0xFFL)};
            default: {
                long number = unsigned(headerId, value, 0xFFFFFFFFL);
                return new byte[] {(byte) headerId, (byte) (number >>> 24), (byte) (number >>> 16),
                        (byte) (number >>> 8), (byte) number};
            }
        }
    }

    /** UTF-16BE text ending in a 0x0000 terminator; an empty string is sent with no text at all. */
    private static byte[] unicodeText(int headerId, Object value) {
        if (!(value instanceof String)) {
            throw wrongType(headerId, value, "a String");
        }
        String text = (String) value;
        if (text.isEmpty()) {
            return new byte[0];
        }
        byte[] utf16 = text.getBytes(StandardCharsets.UTF_16BE);
        byte[] terminated = new byte[utf16.length + 2];
        System.arraycopy(utf16, 0, terminated, 0, utf16.length);
        return terminated;
    }

    /**
     * Raw bytes are sent as given. A String must be ASCII; for TYPE it gets the null terminator
     * the OBEX specification asks for.
     */
    private static byte[] byteSequence(int headerId, Object value) {
        if (value instanceof byte[]) {
            return ((byte[]) value).clone();
        }
        if (!(value instanceof String)) {
            throw wrongType(headerId, value, "a byte[] or an ASCII String");
        }
        String text = (String) value;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) > 0x7F) {
                throw new IllegalArgumentException(String.format(
                        "OBEX header 0x%02X takes ASCII text, got \"%s\"", headerId, text));
            }
        }
        byte[] ascii = text.getBytes(StandardCharsets.US_ASCII);
        if (headerId != TYPE) {
            return ascii;
        }
        byte[] terminated = new byte[ascii.length + 1];
        System.arraycopy(ascii, 0, terminated, 0, ascii.length);
        return terminated;
    }

    private static long unsigned(int headerId, Object value, long max) {
        if (!(value instanceof Number)) {
            throw wrongType(headerId, value, "a Number");
        }
        long number = value instanceof Byte ? ((Byte) value) & 0xFFL : ((Number) value).longValue();
        if (number < 0 || number > max) {
            throw new IllegalArgumentException(String.format(
                    "OBEX header 0x%02X takes 0 to %d, got %d", headerId, max, number));
        }
        return number;
    }

    private static byte[] withLengthPrefix(int headerId, byte[] content) {
        int length = 3 + content.length;
        if (length > MAX_HEADER_LENGTH) {
            throw new IllegalArgumentException(String.format(
                    "OBEX header 0x%02X is %d bytes, more than fits", headerId, length));
        }
        byte[] header = new byte[length];
        header[0] = (byte) headerId;
        header[1] = (byte) (length >>> 8);
        header[2] = (byte) length;
        System.arraycopy(content, 0, header, 3, content.length);
        return header;
    }

    private static IllegalArgumentException wrongType(int headerId, Object value, String expected) {
        return new IllegalArgumentException(String.format("OBEX header 0x%02X takes %s, got %s",
                headerId, expected, value.getClass().getName()));
    }
}
