package v4.app.lanrovel.b2b.bluetooth.obex;

import android.bluetooth.BluetoothSocket;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The byte pipe under an OBEX session: the input and output streams of a connected RFCOMM
 * socket. Closing it closes both streams and then the socket itself.
 */
public class RfcommTransport {

    private final InputStream input;
    private final OutputStream output;
    private final Closeable channel;
    private boolean closed;

    /**
     * Wraps the streams of a socket that is already connected.
     */
    public RfcommTransport(BluetoothSocket socket) throws IOException {
        this(inputOf(socket), socket.getOutputStream(), socket);
    }

    /**
     * Wraps any pair of streams; channel is closed last by close(). Used by the public
     * constructor and by tests, since a BluetoothSocket cannot be made off a device.
     */
    RfcommTransport(InputStream input, OutputStream output, Closeable channel) throws IOException {
        if (input == null || output == null) {
            throw new IOException("RFCOMM transport needs both an input and an output stream");
        }
        this.input = input;
        this.output = output;
        this.channel = channel;
    }

    private static InputStream inputOf(BluetoothSocket socket) throws IOException {
        if (socket == null) {
            throw new IOException("No Bluetooth socket");
        }
        return socket.getInputStream();
    }

    InputStream input() {
        return input;
    }

    OutputStream output() {
        return output;
    }

    boolean isClosed() {
        return closed;
    }

    /**
     * Closes the input stream, the output stream and the socket, trying all three even when one
     * fails; the first failure is thrown afterwards. A second call does nothing.
     */
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        IOException failure = closeQuietly(input, null);
        failure = closeQuietly(output, failure);
        failure = closeQuietly(channel, failure);
        if (failure != null) {
            throw failure;
        }
    }

    private static IOException closeQuietly(Closeable closeable, IOException earlier) {
        if (closeable == null) {
            return earlier;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            if (earlier == null) {
                return e;
            }
            earlier.addSuppressed(e);
        }
        return earlier;
    }
}
