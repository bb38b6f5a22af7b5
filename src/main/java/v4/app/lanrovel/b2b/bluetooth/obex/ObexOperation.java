package v4.app.lanrovel.b2b.bluetooth.obex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

/**
 * One PUT started by ObexClientSession.put. Every write on the output stream goes out at once as
 * PUT packets (0x02) of at most getMaxPacketSize() body bytes, the first carrying the request
 * headers, and each packet's reply code is read before the write returns. Closing the output
 * stream sends the final PUT (0x82) with an empty END-OF-BODY and reads the final code.
 */
public class ObexOperation {

    private final ObexClientSession session;
    private final int maxBody;
    /** The headers for the first packet; null once they have been sent. */
    private byte[] firstHeaders;
    private int responseCode = -1;
    private boolean anyPacketSent;
    /** The request phase is over: final reply read, server refused, or aborted. */
    private boolean ended;
    private boolean closed;
    private OutputStream outputStream;
    private InputStream inputStream;
    private final ByteArrayOutputStream replyBody = new ByteArrayOutputStream();
    private byte[] received;
    private int receivedPosition;

    ObexOperation(ObexClientSession session, byte[] firstHeaders, int maxBody) {
        this.session = session;
        this.firstHeaders = firstHeaders;
        this.maxBody = maxBody;
    }

    /**
     * The stream for the body. It can be opened once; each write is sent before it returns, and
     * a refused packet ends the operation (later writes throw).
     */
    public OutputStream openOutputStream() throws IOException {
        ensureOpen();
        if (outputStream != null) {
            throw new IOException("The output stream of this OBEX operation is already open");
        }
        outputStream = new BodyOutputStream();
        return outputStream;
    }

    /**
     * The stream of body bytes the server sends back in its replies. Opening it sends nothing;
     * the first read ends the request phase as closing the output stream does.
     */
    public InputStream openInputStream() throws IOException {
        ensureOpen();
        if (inputStream != null) {
            throw new IOException("The input stream of this OBEX operation is already open");
        }
        inputStream = new ReplyInputStream();
        return inputStream;
    }

    /**
     * The most body bytes one packet carries: the server's maximum packet length less the
     * packet's 3 bytes, the BODY header's 3 bytes and the first packet's request headers.
     */
    public int getMaxPacketSize() {
        return maxBody;
    }

    /**
     * The code of the last reply read (0x90 CONTINUE, 0xA0 OK, or a refusal), or -1 before the
     * first packet is sent.
     */
    public int getResponseCode() {
        return responseCode;
    }

    /**
     * Ends the operation. If body packets were sent but the output stream was never closed, the
     * PUT is abandoned with ABORT (0xFF) so the server drops the partial object.
     */
    public void close() throws IOException {
        if (closed) {
            return;
        }
        closed = true;
        try {
            if (!ended && anyPacketSent) {
                ended = true;
                ObexClientSession.Reply reply = session.request(ObexClientSession.OPCODE_ABORT, new byte[0]);
                responseCode = reply.code;
            }
        } finally {
            ended = true;
            session.operationEnded(this);
        }
    }

    private void ensureOpen() throws IOException {
        if (closed) {
            throw new IOException("OBEX operation is closed");
        }
    }

    private void sendBody(byte[] data, int offset, int length) throws IOException {
        Objects.checkFromIndexSize(offset, length, data.length);
        ensureOpen();
        if (ended) {
            throw new IOException(String.format(
                    "OBEX PUT has already ended with response 0x%02X", responseCode));
        }
        while (length > 0) {
            int chunk = Math.min(length, maxBody);
            ByteArrayOutputStream content = startContent(chunk + 3);
            writeBodyHeader(content, ObexHeaderSet.BODY, data, offset, chunk);
            ObexClientSession.Reply reply = send(ObexClientSession.OPCODE_PUT, content);
            offset += chunk;
            length -= chunk;
            // OK to a packet that is not the last is taken as "go on", as by most OPP clients.
            if (reply.code != ObexClientSession.RESPONSE_CONTINUE
                    && reply.code != ObexClientSession.RESPONSE_OK) {
                end();
                return;
            }
        }
    }

    /**
     * Sends the final PUT with an empty END-OF-BODY (and the headers, if no packet has carried
     * them). While the server answers CONTINUE, it has more to say: further final packets with
     * no headers fetch the rest.
     */
    private void finishRequest() throws IOException {
        if (ended) {
            return;
        }
        ensureOpen();
        ByteArrayOutputStream content = startContent(3);
        writeBodyHeader(content, ObexHeaderSet.END_OF_BODY, new byte[0], 0, 0);
        ObexClientSession.Reply reply = send(ObexClientSession.OPCODE_PUT_FINAL, content);
        while (reply.code == ObexClientSession.RESPONSE_CONTINUE) {
            reply = send(ObexClientSession.OPCODE_PUT_FINAL, new ByteArrayOutputStream());
        }
        end();
    }

    private ByteArrayOutputStream startContent(int extra) {
        int headersLength = firstHeaders == null ? 0 : firstHeaders.length;
        ByteArrayOutputStream content = new ByteArrayOutputStream(headersLength + extra);
        if (firstHeaders != null) {
            content.write(firstHeaders, 0, firstHeaders.length);
        }
        return content;
    }

    private ObexClientSession.Reply send(int opcode, ByteArrayOutputStream content) throws IOException {
        anyPacketSent = true;
        firstHeaders = null;
        ObexClientSession.Reply reply;
        try {
            reply = session.request(opcode, content.toByteArray());
        } catch (IOException e) {
            end();
            throw e;
        }
        responseCode = reply.code;
        reply.body.writeTo(replyBody);
        return reply;
    }

    private void end() {
        ended = true;
        session.operationEnded(this);
    }

    private static void writeBodyHeader(ByteArrayOutputStream out, int headerId, byte[] data,
                                        int offset, int length) {
        int headerLength = 3 + length;
        out.write(headerId);
        out.write(headerLength >>> 8);
        out.write(headerLength & 0xFF);
        out.write(data, offset, length);
    }

    /** Sends each write at once; closing sends the final packet. */
    private class BodyOutputStream extends OutputStream {
        private boolean streamClosed;

        @Override
        public void write(int b) throws IOException {
            write(new byte[] {(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] data, int offset, int length) throws IOException {
            if (streamClosed) {
                throw new IOException("OBEX output stream is closed");
            }
            sendBody(data, offset, length);
        }

        @Override
        public void close() throws IOException {
            if (streamClosed) {
                return;
            }
            streamClosed = true;
            finishRequest();
        }
    }

    /** Serves the body bytes from the replies; the first read finishes the request. */
    private class ReplyInputStream extends InputStream {
        private boolean streamClosed;

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xFF;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            Objects.checkFromIndexSize(offset, length, buffer.length);
            if (streamClosed) {
                throw new IOException("OBEX input stream is closed");
            }
            finishRequest();
            if (received == null) {
                received = replyBody.toByteArray();
            }
            if (receivedPosition >= received.length) {
                return -1;
            }
            if (length == 0) {
                return 0;
            }
            int count = Math.min(length, received.length - receivedPosition);
            System.arraycopy(received, receivedPosition, buffer, offset, count);
            receivedPosition += count;
            return count;
        }

        @Override
        public void close() {
            streamClosed = true;
        }
    }
}
