// Stand-in for the Bluetooth tattoo printer (a device: not rebuilt). It answers OBEX Object Push
// on the RFCOMM streams that it is handed: CONNECT, PUT in packets (CONTINUE 0x90 until the final
// packet, then OK 0xA0), ABORT and DISCONNECT. It keeps the last file it received whole, and can
// be told to refuse the next file (0xC3 Forbidden) or to drop the link partway through one.
package printer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Printer {
    private static final Map<String, Printer> BY_ADDRESS = new ConcurrentHashMap<>();
    private static final int MAX_PACKET = 1024;

    public final String address;
    /** The name and bytes of the last file received whole. */
    public volatile String receivedName;
    public volatile byte[] received;
    /** Refuse the next file that is pushed. */
    public volatile boolean refuseNext;
    /** Drop the link once this many body bytes of the next file have arrived (-1: never). */
    public volatile int dropAfterBytes = -1;

    public Printer(String address) {
        this.address = address;
        BY_ADDRESS.put(address, this);
    }

    /** The printer with this Bluetooth address, or null. */
    public static Printer at(String address) {
        return BY_ADDRESS.get(address);
    }

    /** Answers OBEX on a new link, on its own thread. */
    public void serve(InputStream fromApp, OutputStream toApp) {
        Thread thread = new Thread(() -> {
            try {
                session(new DataInputStream(fromApp), toApp);
            } catch (IOException e) {
                // the link is gone
            } finally {
                closeQuietly(fromApp);
                closeQuietly(toApp);
            }
        }, "printer " + address);
        thread.setDaemon(true);
        thread.start();
    }

    private void session(DataInputStream in, OutputStream out) throws IOException {
        ByteArrayOutputStream body = null;
        String name = null;
        boolean refusing = false;
        while (true) {
            int opcode = in.read();
            if (opcode < 0) {
                return;
            }
            int length = in.readUnsignedShort();
            byte[] rest = new byte[length - 3];
            in.readFully(rest);
            switch (opcode) {
                case 0x80: // CONNECT
                    out.write(new byte[]{(byte) 0xA0, 0, 7, 0x10, 0, (byte) (MAX_PACKET >> 8), (byte) MAX_PACKET});
                    break;
                case 0x02: // PUT
                case 0x82: // PUT, final
                    if (body == null) {
                        body = new ByteArrayOutputStream();
                        refusing = refuseNext;
                        refuseNext = false;
                    }
                    String named = readHeaders(rest, body);
                    if (named != null) {
                        name = named;
                    }
                    if (dropAfterBytes >= 0 && body.size() >= dropAfterBytes) {
                        dropAfterBytes = -1;
                        return; // the link drops
                    }
                    if (refusing) {
                        body = null;
                        reply(out, 0xC3);
                    } else if (opcode == 0x82) {
                        receivedName = name;
                        received = body.toByteArray();
                        body = null;
                        reply(out, 0xA0);
                    } else {
                        reply(out, 0x90);
                    }
                    break;
                case 0xFF: // ABORT
                    body = null;
                    reply(out, 0xA0);
                    break;
                case 0x81: // DISCONNECT
                    reply(out, 0xA0);
                    return;
                default:
                    reply(out, 0xD1); // not implemented
            }
        }
    }

    /** Reads a packet's headers: body bytes go to body; returns the NAME header, if any. */
    private static String readHeaders(byte[] packet, ByteArrayOutputStream body) {
        String name = null;
        int at = 0;
        while (at < packet.length) {
            int id = packet[at] & 0xFF;
            int size;
            switch (id >> 6) {
                case 0:
                case 1:
                    size = ((packet[at + 1] & 0xFF) << 8) | (packet[at + 2] & 0xFF);
                    break;
                case 2:
                    size = 2;
                    break;
                default:
                    size = 5;
            }
            if (id == 0x48 || id == 0x49) {
                body.write(packet, at + 3, size - 3);
            } else if (id == 0x01 && size > 5) {
                name = new String(packet, at + 3, size - 5, StandardCharsets.UTF_16BE);
            }
            at += size;
        }
        return name;
    }

    private static void reply(OutputStream out, int code) throws IOException {
        out.write(new byte[]{(byte) code, 0, 3});
        out.flush();
    }

    private static void closeQuietly(Closeable stream) {
        try {
            stream.close();
        } catch (IOException e) {
            // already gone
        }
    }
}
