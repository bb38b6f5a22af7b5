/*
 * Checks that server.Multipart parses a body built the app's hand-made way into the file's exact
 * bytes, its filename and its text parts.
 */
package server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

public class MultipartTest {

    /** A body written the way the app writes it (Create_Save): file part, extra "------" line, text parts. */
    private static byte[] appBody(byte[] file) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(("--*****\r\nContent-Disposition: form-data; name=\"imageFile\";filename=\""
                + "/data/user/0/app/filesspen_last_img.png\"\r\n\r\n").getBytes(StandardCharsets.UTF_8));
        out.write(file);
        // This stray line comes after the file's CRLF, and the file part must still end exactly
        // where the file's bytes end.
        out.write("\r\n------\r\n".getBytes(StandardCharsets.UTF_8));
        out.write("--*****\r\nContent-Disposition: form-data; name=\"isSpen\"\r\n\r\nfalse\r\n".getBytes(StandardCharsets.UTF_8));
        out.write("--*****\r\nContent-Disposition: form-data; name=\"description\"\r\n\r\nRose, #flower\r\nline two\r\n"
                .getBytes(StandardCharsets.UTF_8));
        out.write("--*****--\r\n".getBytes(StandardCharsets.UTF_8));
        return out.toByteArray();
    }

    @Test
    public void readsTheAppsHandMadeBody() throws Exception {
        // The file holds CR LF, "--" and a zero byte, so a parser splitting on line breaks or
        // dashes alone would cut it short.
        byte[] file = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', '-', '-', 0, 7};
        Multipart form = new Multipart("multipart/form-data;boundary=*****", appBody(file));

        assertArrayEquals(file, form.parts.get("imageFile"));
        assertEquals("/data/user/0/app/filesspen_last_img.png", form.fileNames.get("imageFile"));
        assertEquals("false", form.text("isSpen"));
        // The inner CRLF is kept; only the CRLF before the next boundary is dropped.
        assertEquals("Rose, #flower\r\nline two", form.text("description"));
    }
}
