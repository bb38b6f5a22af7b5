package v4.app.lanrovel.b2b.bluetooth.obex;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The client side of an OBEX 1.x session (as Bluetooth OPP uses it) over an RFCOMM transport:
 * CONNECT, one PUT operation at a time, DISCONNECT. Each request packet is one opcode byte, a
 * two-byte big-endian total length and its fields and headers; each request waits for its reply.
 * Not thread-safe: one thread drives the session and its operations.
 */
public class ObexClientSession {

    static final int RESPONSE_CONTINUE = 0x90;
    static final int RESPONSE_OK = 0xA0;

    static final int OPCODE_PUT = 0x02;
    static final int OPCODE_PUT_FINAL = 0x82;
    static final int OPCODE_ABORT = 0xFF;

    private static final int OPCODE_CONNECT = 0x80;
    private static final int OPCODE_DISCONNECT = 0x81;
    private static final int OBEX_VERSION = 0x10;
    /** What this side can receive; announced in CONNECT. */
    private static final int LOCAL_MAX_PACKET = 0xFFFF;
    /** The smallest maximum packet length OBEX allows, and the limit on a CONNECT request. */
    private static final int MIN_MAX_PACKET = 255;

    private final RfcommTransport transport;
    private boolean connected;
    private boolean broken;
    private int peerMaxPacket = MIN_MAX_PACKET;
    private long connectionId = -1;
    private ObexOperation currentOperation;

    /**
     * Throws IOException when there is no transport (the RFCOMM connect failed).
     */
    public ObexClientSession(RfcommTransport transport) throws IOException {
        if (transport == null) {
            throw new IOException("No RFCOMM transport for the OBEX session");
        }
        this.transport = transport;
    }

    /**
     * Sends CONNECT with the headers (which may be null) and reads the reply. Throws IOException
     * unless the server answers OK (0xA0); on success the server's maximum packet length and
     * connection id, if it gave one, are kept for the requests that follow.
     */
    public void connect(ObexHeaderSet headers) throws IOException {
        if (connected) {
            throw new IOException("OBEX session already connected");
        }
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        content.write(OBEX_VERSION);
        content.write(0x00);
        content.write(LOCAL_MAX_PACKET >>> 8);
        content.write(LOCAL_MAX_PACKET & 0xFF);
        if (headers != null) {
            headers.writeTo(content);
        }
        Reply reply = exchange(OPCODE_CONNECT, content.toByteArray(), MIN_MAX_PACKET, true);
        if (reply.code != RESPONSE_OK) {
            throw new IOException(String.format("OBEX CONNECT refused, response 0x%02X", reply.code));
        }
        if (reply.maxPacket < MIN_MAX_PACKET) {
            throw new IOException("OBEX server gave an invalid maximum packet length " + reply.maxPacket);
        }
        peerMaxPacket = reply.maxPacket;
        connectionId = reply.connectionId;
        connected = true;
    }

    /**
     * Starts a PUT carrying the headers (which may be null). Nothing is sent yet: the headers go
     * out with the first body packet, or with the final packet when the output stream is closed.
     * Throws IOException when not connected, while another operation is open, or when the
     * headers leave no room for body bytes in a packet.
     */
    public ObexOperation put(ObexHeaderSet headers) throws IOException {
        ensureReady();
        ByteArrayOutputStream first = new ByteArrayOutputStream();
        writeConnectionId(first);
        if (headers != null) {
            headers.writeTo(first);
        }
        // The packet's own 3 bytes, the first packet's headers and a body header's 3 bytes.
        int maxBody = peerMaxPacket - 3 - first.size() - 3;
        if (maxBody < 1) {
            throw new IOException("OBEX PUT headers (" + first.size()
                    + " bytes) do not fit the server's packets of " + peerMaxPacket + " bytes");
        }
        currentOperation = new ObexOperation(this, first.toByteArray(), maxBody);
        return currentOperation;
    }

    /**
     * Sends DISCONNECT with the headers (null for none) and reads the reply; the session is
     * closed whatever the reply code. Throws IOException when not connected, while an operation
     * is open, or on a transport failure.
     */
    public void disconnect(ObexHeaderSet headers) throws IOException {
        ensureReady();
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        writeConnectionId(content);
        if (headers != null) {
            headers.writeTo(content);
        }
        try {
            exchange(OPCODE_DISCONNECT, content.toByteArray(), peerMaxPacket, false);
        } finally {
            connected = false;
        }
    }

    /** Sends one request packet of the current operation and returns the server's reply. */
    Reply request(int opcode, byte[] headers) throws IOException {
        if (!connected) {
            throw new IOException("OBEX session is not connected");
        }
        return exchange(opcode, headers, peerMaxPacket, false);
    }

    void operationEnded(ObexOperation operation) {
        if (currentOperation == operation) {
            currentOperation = null;
        }
    }

    private void ensureReady() throws IOException {
        if (!connected) {
            throw new IOException("OBEX session is not connected");
        }
        if (currentOperation != null) {
            throw new IOException("An OBEX operation is still open");
        }
    }

    private void writeConnectionId(ByteArrayOutputStream out) {
        if (connectionId >= 0) {
            out.write(ObexHeaderSet.CONNECTION_ID);
            out.write((int) (connectionId >>> 24) & 0xFF);
            out.write((int) (connectionId >>> 16) & 0xFF);
            out.write((int) (connectionId >>> 8) & 0xFF);
            out.write((int) connectionId & 0xFF);
        }
    }

    /**
     * Writes one packet and reads the reply. After a transport failure the stream position is
     * unknown, so every later request fails too.
     */
    private Reply exchange(int opcode, byte[] content, int maxPacket, boolean connectReply)
            throws IOException {
        if (broken || transport.isClosed()) {
            throw new IOException("OBEX transport is closed or failed earlier");
        }
        int length = 3 + content.length;
        if (length > maxPacket) {
            throw new IOException("OBEX packet of " + length + " bytes exceeds the limit of " + maxPacket);
        }
        byte[] packet = new byte[length];
        packet[0] = (byte) opcode;
        packet[1] = (byte) (length >>> 8);
        packet[2] = (byte) length;
        System.arraycopy(content, 0, packet, 3, content.length);
        try {
            OutputStream out = transport.output();
            out.write(packet);
            out.flush();
            return readReply(transport.input(), connectReply);
        } catch (IOException e) {
            broken = true;
            throw e;
        }
    }

    private static Reply readReply(InputStream in, boolean connectReply) throws IOException {
        byte[] start = new byte[3];
        readFully(in, start, 0, 3);
        Reply reply = new Reply();
        reply.code = start[0] & 0xFF;
        int length = unsigned16(start, 1);
        int fieldsLength = connectReply ? 4 : 0;
        if (length < 3 + fieldsLength) {
            throw new IOException("OBEX reply too short: " + length + " bytes");
        }
        byte[] packet = new byte[length];
        System.arraycopy(start, 0, packet, 0, 3);
        readFully(in, packet, 3, length - 3);
        if (connectReply) {
            // Version and flags (packet[3], packet[4]) are not needed.
            reply.maxPacket = unsigned16(packet, 5);
        }
        readHeaders(packet, 3 + fieldsLength, reply);
        return reply;
    }

    /** Walks the reply's headers: keeps body bytes and the connection id, skips the rest. */
    private static void readHeaders(byte[] packet, int position, Reply reply) throws IOException {
        while (position < packet.length) {
            int id = packet[position] & 0xFF;
            int size;
            switch (id & 0xC0) {
                case 0x00:
                case 0x40:
                    if (position + 3 > packet.length) {
                        throw new IOException("OBEX reply header cut short");
                    }
                    size = unsigned16(packet, position + 1);
                    if (size < 3) {
                        throw new IOException("OBEX reply header with a bad length " + size);
                    }
                    if (id == ObexHeaderSet.BODY || id == ObexHeaderSet.END_OF_BODY) {
                        if (position + size <= packet.length) {
                            reply.body.write(packet, position + 3, size - 3);
                        }
                    }
                    break;
                case 0x80:
                    size = 2;
                    break;
                default:
                    size = 5;
                    if (id == ObexHeaderSet.CONNECTION_ID && position + size <= packet.length) {
                        reply.connectionId = ((long) unsigned16(packet, position + 1) << 16)
                                | unsigned16(packet, position + 3);
                    }
                    break;
            }
            if (position + size > packet.length) {
                throw new IOException("OBEX reply header runs past the packet");
            }
            position += size;
        }
    }

    private static void readFully(InputStream in, byte[] buffer, int offset, int count)
            throws IOException {
        while (count > 0) {
            int read = in.read(buffer, offset, count);
            if (read < 0) {
                throw new EOFException("OBEX transport closed in the middle of a reply");
            }
            offset += read;
            count -= read;
        }
    }

    private static int unsigned16(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 8) | (bytes[offset + 1] & 0xFF);
    }

    /** One reply packet: its code and what the client keeps from it. */
    static final class Reply {
        int code;
        int maxPacket;
        long connectionId = -1;
        final ByteArrayOutputStream body = new ByteArrayOutputStream();
    }
}
