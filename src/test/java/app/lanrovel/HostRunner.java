package app.lanrovel;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.Collections;
import java.util.List;

/**
 * Starts the app as Android would, on the stand-in server, with the printer stand-in paired as
 * "TattooPrinter P3 000001" and the camera stand-in as the front camera, and plays the device from a script:
 * mvn -q test -Dtest=HostRunner [-Dscript=FILE] [-Dlog=1]. Without a script it shows the first
 * screen that waits for the user; -Dlog=1 prints the app's log. Script lines (# starts a comment):
 *   deny PERMISSION        answer this permission's next requests with "deny" (before "start")
 *   start                  launch StartApp (done first by itself if the script starts with neither start nor link)
 *   tap ID                 tap a view by its id name; dialog buttons: positive, negative, neutral;
 *                          #N for a numeric id (renumbered rows), ID@k for the k-th view with that id,
 *                          LIST[i] for the i-th row of the list LIST, LIST[i]/ID for the view ID in it
 *   type ID TEXT           type text into a field
 *   code ID EMAIL          type into a field the secret that the stand-in server last mailed to EMAIL
 *                          (a sign-up check code or a reset's temporary password)
 *   pick [ID] ITEM         pick an item of the open list dialog, or of the spinner ID, by its text or position
 *   drag ID X1 Y1 X2 Y2    drag across a view, in its own pixels
 *   back                   press the back key
 *   answer cancel | answer ok [URI] | answer file PATH
 *                          answer the Intent that asks another app for a result (file: a picked image)
 *   film N                 the camera films N frames (while a camera preview is open)
 *   restart                start the app again as a new process: static state fresh; preferences, files and
 *                          the stand-in server's state kept; StartApp launched as the launcher does
 *   link URL               start the app with a link, as the system does when the user opens it (a new process,
 *                          as with restart; the manifest picks the screen that takes the link)
 *   other-phone EMAIL PASSWORD
 *                          sign EMAIL in on another phone (the server's sign-in call with that phone's id)
 *   wait                   wait until the app is idle
 *   show                   print the screen: activity, texts by id, dialog, last toast, Intents that left the
 *                          app, and the last file that the printer received whole
 *   png FILE               save a picture of the screen
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostRunner {

    /** Thrown instead of ending the JVM when the app calls System.exit. */
    static final class AppExited extends SecurityException {
        AppExited(int status) {
            super("the app ended its process (System.exit " + status + ")");
        }
    }

    private static printer.Printer printer;
    private static camera.Camera camera;

    @Test
    public void run() throws Exception {
        String scriptPath = System.getProperty("script");
        List<String> script = scriptPath == null || scriptPath.isEmpty()
                ? Collections.emptyList()
                : Files.readAllLines(Paths.get(scriptPath), StandardCharsets.UTF_8);
        if (System.getProperty("log") != null) {
            org.robolectric.shadows.ShadowLog.stream = System.out;
        }
        Device device = Device.withServer();
        System.out.println("stand-in server at " + device.server.baseUrl());
        printer = device.pairPrinter("TattooPrinter P3 000001", "00:11:22:33:44:55");
        camera = device.installCamera();
        trapExit();
        try {
            boolean started = false;
            for (String raw : script) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                String[] words = line.split("\\s+", 3);
                if (words[0].equals("deny")) {
                    device.deny(words[1]);
                    continue;
                }
                if (!started) {
                    started = true;
                    if (words[0].equals("link")) {
                        device.openLink(words[1]);
                        continue;
                    }
                    device.launch();
                    if (words[0].equals("start")) {
                        continue;
                    }
                }
                try {
                    run(device, words, line);
                } catch (AppExited exited) {
                    System.out.println(exited.getMessage() + "; \"restart\" starts it again");
                }
            }
            if (!started) {
                device.launch();
                run(device, new String[]{"show"}, "show");
            }
        } catch (AppExited exited) {
            System.out.println(exited.getMessage());
        } finally {
            System.setSecurityManager(null);
            device.server.stop();
        }
    }

    private static void run(Device device, String[] words, String line) throws Exception {
        switch (words[0]) {
            case "start": break;
            case "tap": device.tap(words[1]); break;
            case "type": device.type(words[1], words.length > 2 ? words[2] : ""); break;
            case "code": {
                String code = device.server.accounts.sentCode(words[2]);
                if (code == null) {
                    throw new IllegalArgumentException("The stand-in server mailed no code or password to " + words[2]);
                }
                device.type(words[1], code);
                break;
            }
            case "film": {
                boolean filming = device.film(camera, Integer.parseInt(words[1]));
                System.out.println(filming ? "filmed " + words[1] + " frames" : "no camera preview is open");
                break;
            }
            case "restart": device.restart(); break;
            case "link": device.openLink(words[1]); break;
            case "other-phone": {
                String[] n = line.split("\\s+");
                System.out.println("the other phone's sign-in: " + device.signInOnAnotherPhone(n[1], n[2]).trim());
                break;
            }
            case "pick": pick(device, line.substring(5).trim()); break;
            case "drag": {
                String[] n = line.split("\\s+");
                device.drag(n[1], Float.parseFloat(n[2]), Float.parseFloat(n[3]), Float.parseFloat(n[4]), Float.parseFloat(n[5]));
                break;
            }
            case "back": device.back(); break;
            case "answer": {
                if (words.length > 2 && words[1].equals("file")) {
                    device.answerPickedFile(words[2]);
                    break;
                }
                boolean ok = words.length > 1 && words[1].equals("ok");
                Intent data = ok && words.length > 2 ? new Intent().setData(Uri.parse(words[2])) : null;
                device.answer(ok ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
                break;
            }
            case "wait": device.idle(); break;
            case "show": {
                System.out.print(device.screen());
                System.out.println(printer.received == null ? "the printer has received no file"
                        : "the printer received " + printer.receivedName + " (" + printer.received.length + " bytes)");
                break;
            }
            case "png": device.savePng(words[1]); System.out.println("saved " + words[1]); break;
            default: throw new IllegalArgumentException("Unknown script line: " + line);
        }
    }

    private static void pick(Device device, String rest) {
        String[] words = rest.split("\\s+", 2);
        if (words.length == 2 && device.dialog() == null) {
            device.pick(words[0], words[1]);
        } else {
            device.pick(rest);
        }
    }

    @SuppressWarnings("removal")
    private static void trapExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new AppExited(status);
            }

            @Override
            public void checkPermission(Permission perm) {
                // everything else is allowed
            }
        });
    }
}
