/*
 * Two pipe pairs are cross-connected so the client's RfcommTransport writes into FakeOppServer's
 * input and reads its replies. The server runs on its own daemon thread, stores every packet it
 * reads as a Packet with parsed headers, and answers each one. A test must call server.start
 * before the client sends anything. The test joins the server thread before reading its packets
 * and rethrows any failure the thread stored.
 */
package v4.app.lanrovel.b2b.bluetooth.obex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Drives the OBEX client the way Create's Bluetooth print does (CONNECT with COUNT, one PUT of
 * SKON.zip in getMaxPacketSize() chunks, DISCONNECT) against a fake OPP server on piped streams,
 * and checks the packets the server received.
 */
public class ObexClientSessionTest {

    /**
     * The maximum packet length the fake server announces in its CONNECT reply; every client
     * packet is checked against it.
     */
    private static final int SERVER_MAX_PACKET = 512;

    private PipedInputStream clientIn;
    private PipedOutputStream clientOut;
    /**
     * Set by the transport's close callback, so the test can see the channel was closed.
     */
    private final AtomicBoolean channelClosed = new AtomicBoolean();
    private FakeOppServer server;
    private RfcommTransport transport;

    @Before
    public void setUp() throws IOException {
        // 65536-byte pipe buffers let either side write whole packets without waiting for the
        // other to read.
        clientIn = new PipedInputStream(1 << 16);
        clientOut = new PipedOutputStream();
        PipedInputStream serverIn = new PipedInputStream(1 << 16);
        // Client writes now arrive at the server's input.
        serverIn.connect(clientOut);
        PipedOutputStream serverOut = new PipedOutputStream(clientIn);
        server = new FakeOppServer(serverIn, serverOut);
        transport = new RfcommTransport(clientIn, clientOut, () -> channelClosed.set(true));
    }

    @After
    public void tearDown() throws Exception {
        // Closing the transport ends a server still waiting to read; the join then waits up to
        // five seconds.
        transport.close();
        server.thread.join(5000);
    }

    @Test
    public void sendsConnectPutInPacketsAndDisconnect() throws Exception {
        // 0xA0 makes the server accept the CONNECT.
        server.start(0xA0);
        byte[] body = new byte[2000];
        // Seed 7 gives the same body on every run.
        new Random(7).nextBytes(body);

        ObexClientSession session = new ObexClientSession(transport);
        ObexHeaderSet connectRequest = new ObexHeaderSet();
        // Id 192 is 0xC0, a four-byte header, checked below as {0, 0, 0, 1}.
        connectRequest.setHeader(192, (long) 1);
        session.connect(connectRequest);

        ObexHeaderSet headerSet = new ObexHeaderSet();
        // Ids 1 (0x01, a UTF-16 text header), 66 (0x42, a byte-sequence header) and 195 (0xC3, a
        // four-byte header) carry the name, type and length.
        headerSet.setHeader(1, "SKON.zip");
        headerSet.setHeader(66, "*/*");
        headerSet.setHeader(195, (long) body.length);
        ObexOperation operation = session.put(headerSet);
        OutputStream outputStream = operation.openOutputStream();
        InputStream inputStream = operation.openInputStream();

        // Packet 3 + NAME (3 + 16 + 2) + TYPE (3 + 4) + LENGTH 5 + BODY header 3.
        int bufferSize = operation.getMaxPacketSize();
        // 512 − 39 = 473 bytes of body fit in each PUT.
        assertEquals(SERVER_MAX_PACKET - 3 - 21 - 7 - 5 - 3, bufferSize);
        int position = 0;
        while (position < body.length) {
            // 2000 bytes go as four full 473-byte chunks (1892) and a last chunk of 108.
            int count = Math.min(bufferSize, body.length - position);
            outputStream.write(body, position, count);
            // Each non-final PUT gets CONTINUE (0x90) from the server.
            assertEquals(0x90, operation.getResponseCode());
            position += count;
        }
        outputStream.close();
        // Closing the stream sends the final PUT, which the server answers with 0xA0.
        assertEquals(0xA0, operation.getResponseCode());
        inputStream.close();
        operation.close();
        session.disconnect(null);
        transport.close();
        assertTrue(channelClosed.get());
        server.thread.join(5000);
        assertFalse(server.thread.isAlive());
        // Rethrows on the test thread whatever the server thread caught, so a server-side failure
        // fails the test.
        if (server.failure != null) {
            throw server.failure;
        }

        List<Packet> packets = server.packets;
        // Ceiling division: (2000 + 472) / 473 = 5 body packets.
        int bodyPackets = (body.length + bufferSize - 1) / bufferSize;
        // CONNECT, 5 body PUTs, the final PUT and DISCONNECT make 8 packets.
        assertEquals(1 + bodyPackets + 1 + 1, packets.size());

        Packet connect = packets.get(0);
        assertEquals(0x80, connect.code);
        // After the opcode and length come version 0x10, flags 0 and the client's maximum packet
        // length 0xFFFF.
        assertArrayEquals(new byte[] {0x10, 0x00, (byte) 0xFF, (byte) 0xFF},
                java.util.Arrays.copyOfRange(connect.bytes, 3, 7));
        assertEquals(1, connect.headers.size());
        assertHeader(connect.headers.get(0), 0xC0, new byte[] {0, 0, 0, 1});

        ByteArrayOutputStream reassembled = new ByteArrayOutputStream();
        for (int i = 1; i <= bodyPackets; i++) {
            Packet put = packets.get(i);
            // Body packets carry the non-final PUT code 0x02.
            assertEquals(0x02, put.code);
            assertTrue(put.bytes.length <= SERVER_MAX_PACKET);
            List<Header> headers = put.headers;
            if (i == 1) {
                // The first PUT carries the name, type and length headers ahead of its BODY.
                assertEquals(4, headers.size());
                assertHeader(headers.get(0), 0x01, "SKON.zip\0".getBytes(StandardCharsets.UTF_16BE));
                assertHeader(headers.get(1), 0x42, "*/*\0".getBytes(StandardCharsets.US_ASCII));
                // 2000 is 0x07D0.
                assertHeader(headers.get(2), 0xC3, new byte[] {0, 0, 0x07, (byte) 0xD0});
                // Keeps only the BODY header for the checks shared by all body packets.
                headers = headers.subList(3, 4);
            }
            assertEquals(1, headers.size());
            assertEquals(0x48, headers.get(0).id);
            reassembled.write(headers.get(0).value);
        }
        Packet last = packets.get(bodyPackets + 1);
        // The final PUT (0x82) carries only an empty END-OF-BODY header (0x49).
        assertEquals(0x82, last.code);
        assertEquals(1, last.headers.size());
        assertHeader(last.headers.get(0), 0x49, new byte[0]);
        // The BODY values joined in order must equal the original bytes, so nothing was lost,
        // repeated or reordered.
        assertArrayEquals(body, reassembled.toByteArray());

        Packet disconnect = packets.get(bodyPackets + 2);
        assertEquals(0x81, disconnect.code);
        // DISCONNECT is a bare three-byte packet with no headers.
        assertEquals(3, disconnect.bytes.length);
    }

    @Test
    public void connectRefusedByTheServerThrows() throws Exception {
        // 0xC3 refuses the CONNECT, and the fake server stops after replying.
        server.start(0xC3);
        ObexClientSession session = new ObexClientSession(transport);
        ObexHeaderSet connectRequest = new ObexHeaderSet();
        connectRequest.setHeader(192, (long) 1);

        assertThrows(IOException.class, () -> session.connect(connectRequest));
        // A put after the refused connect also throws, and a session with no transport is rejected
        // when it is built.
        assertThrows(IOException.class, () -> session.put(new ObexHeaderSet()));
        assertThrows(IOException.class, () -> new ObexClientSession(null));
    }

    private static void assertHeader(Header header, int id, byte[] value) {
        assertEquals(id, header.id);
        assertArrayEquals(value, header.value);
    }

    /**
     * One parsed header; for length-prefixed kinds, value excludes the id and the two length
     * bytes.
     */
    private static final class Header {
        final int id;
        final byte[] value;

        Header(int id, byte[] value) {
            this.id = id;
            this.value = value;
        }
    }

    /**
     * A received packet; headersStart skips the opcode and length (3 bytes) or, for CONNECT, also
     * the version, flags and maximum length (7 bytes).
     */
    private static final class Packet {
        final int code;
        final byte[] bytes;
        final List<Header> headers;

        Packet(byte[] bytes, int headersStart) {
            this.code = bytes[0] & 0xFF;
            this.bytes = bytes;
            this.headers = parseHeaders(bytes, headersStart);
        }

        /**
         * The top two bits of the id choose the encoding: 0x00 and 0x40 carry a two-byte length
         * that counts their own three-byte prefix, 0x80 carries one byte and 0xC0 four bytes. The
         * NAME header for SKON.zip has length 21, so its value is 18 bytes.
         */
        private static List<Header> parseHeaders(byte[] bytes, int position) {
            List<Header> headers = new ArrayList<>();
            while (position < bytes.length) {
                int id = bytes[position] & 0xFF;
                int start;
                int end;
                switch (id & 0xC0) {
                    case 0x00:
                    case 0x40:
                        start = position + 3;
                        // The length includes the id and length bytes, so the end is position plus
                        // the length.
                        end = position + (((bytes[position + 1] & 0xFF) << 8) | (bytes[position + 2] & 0xFF));
                        break;
                    case 0x80:
                        start = position + 1;
                        end = position + 2;
                        break;
                    default:
                        start = position + 1;
                        end = position + 5;
                        break;
                }
                // A bad length fails as an AssertionError, which run catches and stores as
                // failure.
                assertTrue("header runs past its packet", end <= bytes.length);
                headers.add(new Header(id, java.util.Arrays.copyOfRange(bytes, start, end)));
                position = end;
            }
            return headers;
        }
    }

    /**
     * Answers as an OPP server: CONNECT with the given code (version 0x10, flags 0, its maximum
     * packet length), CONTINUE to a PUT, OK to a final PUT, ABORT and DISCONNECT. It stops after
     * DISCONNECT, after a refused CONNECT or when the client goes away.
     */
    private static final class FakeOppServer implements Runnable {
        /**
         * Synchronized because the server thread appends to it while the test thread may read it.
         */
        final List<Packet> packets = Collections.synchronizedList(new ArrayList<>());
        final Thread thread = new Thread(this, "fake-opp-server");
        private final DataInputStream in;
        private final OutputStream out;
        /**
         * Set in start before the thread starts, so the thread sees the value.
         */
        private int connectCode;
        /**
         * Volatile because the server thread writes it and the test thread reads it.
         */
        volatile Exception failure;

        FakeOppServer(InputStream in, OutputStream out) {
            this.in = new DataInputStream(in);
            this.out = out;
        }

        void start(int connectCode) {
            this.connectCode = connectCode;
            // As a daemon, a server stuck waiting cannot keep the JVM running.
            thread.setDaemon(true);
            thread.start();
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // -1 means the client closed the stream before a new packet began.
                    int code = in.read();
                    if (code < 0) {
                        return;
                    }
                    // The big-endian length covers the whole packet, including the opcode and the
                    // two length bytes.
                    int length = in.readUnsignedShort();
                    byte[] bytes = new byte[length];
                    // Rebuilds the full packet so the offsets Packet uses match the bytes on the
                    // wire.
                    bytes[0] = (byte) code;
                    bytes[1] = (byte) (length >>> 8);
                    bytes[2] = (byte) length;
                    in.readFully(bytes, 3, length - 3);
                    packets.add(new Packet(bytes, code == 0x80 ? 7 : 3));
                    switch (code) {
                        case 0x80:
                            // Code, length 7, version 0x10, flags 0, then 512 as the two bytes
                            // 0x02 0x00.
                            out.write(new byte[] {(byte) connectCode, 0x00, 0x07, 0x10, 0x00,
                                    (byte) (SERVER_MAX_PACKET >>> 8), (byte) SERVER_MAX_PACKET});
                            out.flush();
                            // Any code other than success ends the server after it replies.
                            if (connectCode != 0xA0) {
                                return;
                            }
                            break;
                        case 0x02:
                            // Only the non-final PUT gets CONTINUE; the final PUT (0x82) falls to
                            // the default and gets OK.
                            reply(0x90);
                            break;
                        case 0x81:
                            reply(0xA0);
                            return;
                        default:
                            reply(0xA0);
                            break;
                    }
                }
            } catch (EOFException e) {
                // The client closed the transport.
            } catch (Exception | AssertionError e) {
                failure = e instanceof Exception ? (Exception) e : new Exception(e);
            }
        }

        /**
         * A header-less three-byte response: the code, then length 3.
         */
        private void reply(int code) throws IOException {
            out.write(new byte[] {(byte) code, 0x00, 0x03});
            out.flush();
        }
    }
}
