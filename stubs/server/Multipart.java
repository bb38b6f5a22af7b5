// Part of the stand-in server (see StubServer): reads the app's hand-made multipart bodies.
// They use the boundary of the Content-Type header, parts without their own Content-Type, and a
// file part followed by an extra line "------" before the next delimiter, which is not file data.
package server;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class Multipart {
    private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    /** The parts by name: their bytes. */
    final Map<String, byte[]> parts = new LinkedHashMap<>();
    /** The file names that file parts carry, by part name. */
    final Map<String, String> fileNames = new LinkedHashMap<>();

    Multipart(String contentType, byte[] body) {
        String boundary = boundaryOf(contentType);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break; // closing delimiter
            }
            start = skipLine(body, start);
            int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
            int end = next < 0 ? body.length : next;
            readPart(body, start, end);
            at = next < 0 ? -1 : next + 2;
        }
    }

    String text(String name) {
        byte[] value = parts.get(name);
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    private void readPart(byte[] body, int start, int end) {
        int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
        if (headersEnd < 0 || headersEnd > end) {
            return;
        }
        String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
        Matcher name = NAME.matcher(headers);
        if (!name.find()) {
            return;
        }
        int dataStart = headersEnd + 4;
        int dataEnd = end;
        byte[] trailer = "\r\n------".getBytes(StandardCharsets.ISO_8859_1);
        if (endsWith(body, dataStart, dataEnd, "\r\n".getBytes(StandardCharsets.ISO_8859_1))) {
            dataEnd -= 2;
        }
        Matcher fileName = FILENAME.matcher(headers);
        if (fileName.find()) {
            fileNames.put(name.group(1), fileName.group(1));
            if (endsWith(body, dataStart, dataEnd, trailer)) {
                dataEnd -= trailer.length;
            }
        }
        byte[] data = new byte[Math.max(0, dataEnd - dataStart)];
        System.arraycopy(body, dataStart, data, 0, data.length);
        parts.put(name.group(1), data);
    }

    static String boundaryOf(String contentType) {
        if (contentType == null || !contentType.contains("boundary=")) {
            throw new IllegalArgumentException("not a multipart body: " + contentType);
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length()).trim();
        return boundary.startsWith("\"") ? boundary.substring(1, boundary.length() - 1) : boundary;
    }

    private static int skipLine(byte[] body, int from) {
        int at = indexOf(body, "\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
        return at < 0 ? body.length : at + 2;
    }

    private static boolean endsWith(byte[] body, int start, int end, byte[] suffix) {
        if (end - start < suffix.length) {
            return false;
        }
        for (int i = 0; i < suffix.length; i++) {
            if (body[end - suffix.length + i] != suffix[i]) {
                return false;
            }
        }
        return true;
    }

    static int indexOf(byte[] body, byte[] what, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= body.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (body[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
