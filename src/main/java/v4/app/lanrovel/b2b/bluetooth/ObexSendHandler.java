/*
 * A message with what 0 triggers one full send: list the files to send, connect the RFCOMM socket,
 * open an OBEX session announcing the file count, then PUT each file and disconnect. The socket,
 * the transport built on it and the OBEX session are kept in fields between these steps, so each
 * step relies on the one before it having set them. Every path through the send reports one
 * boolean to the listener, and a failed send tears down OBEX and the transport before that report.
 */
package v4.app.lanrovel.b2b.bluetooth;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.lanrovel.MainMenu;
import v4.app.lanrovel.b2b.bluetooth.obex.ObexClientSession;
import v4.app.lanrovel.b2b.bluetooth.obex.ObexHeaderSet;
import v4.app.lanrovel.b2b.bluetooth.obex.ObexOperation;
import v4.app.lanrovel.b2b.bluetooth.obex.RfcommTransport;

/**
 * Sends the SKON.zip of the files directory to the chosen printer (MainMenu.printerDevice) with
 * OBEX over an insecure RFCOMM socket. Runs on a background looper, so Bluetooth and OBEX I/O
 * block that thread rather than the UI. Progress and the result go to the listener, on this
 * thread. Message 0 is the only one handled. Create and MainMenu each send through one.
 */
public class ObexSendHandler extends Handler {

    /** Hears how a send goes. */
    public interface Listener {
        /**
         * Percent of the current file's bytes written so far, from 0 to 100, computed as position
         * * 100 / length; e.g. 400 of 1000 bytes gives 40.
         */
        void onProgress(long percent);

        /** sent: the printer took the whole file. */
        void onSendFinished(boolean sent);
    }

    /**
     * Used only to find the app's files directory.
     */
    private final Context context;
    private final Listener listener;
    /**
     * Set by connectObexSession and cleared by disconnectObex once the session disconnects.
     */
    private ObexClientSession obexSession;
    private BluetoothSocket bluetoothSocket;
    private RfcommTransport rfcommTransport;

    /**
     * The looper decides which thread runs the send and the listener calls.
     */
    public ObexSendHandler(Looper looper, Context context, Listener listener) {
        super(looper);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Opens an OBEX client session on the transport and sends CONNECT with the file count; true
     * only when both the session creation and the CONNECT succeeded. A count of 0 returns false
     * without touching the transport, and a failed CONNECT is swallowed, leaving the flag false.
     */
    private boolean connectObexSession(int fileNum) {
        boolean connectFlag = false;
        if(fileNum == 0) {
            return connectFlag;
        }
        try {
            obexSession = new ObexClientSession(rfcommTransport);
            connectFlag = true;
        } catch (IOException e) {
            Log.e("TEST", "OBEX Client session create error", e);
        }
        // The flag is reused: reset here so it ends true only when CONNECT itself succeeds.
        if(connectFlag) {
            connectFlag = false;
            ObexHeaderSet connectRequest = new ObexHeaderSet();
            // OBEX count header
            connectRequest.setHeader(192, (long)fileNum);
            try {
                obexSession.connect(connectRequest);
                connectFlag = true;
            } catch (IOException e) {
            }
        }
        return connectFlag;
    }

    /**
     * Creates and connects an RFCOMM socket to the printer's service record with this UUID,
     * but only when no connected socket exists. The result is true only when a socket was
     * created and connected in this call. A socket that is already connected, or one whose
     * creation or connect threw, gives false. rfcommTransport is set only after a successful
     * connect.
     */
    private boolean connectRfcommSocket() {
        // The standard Bluetooth OBEX Object Push service class UUID, so the socket reaches the
        // printer's push service.
        ParcelUuid BTOPP_UUID = ParcelUuid.fromString("00001105-0000-1000-8000-00805f9b34fb");
        boolean socketConnected = false;
        // A socket that is already connected skips this block, so socketConnected stays false.
        if (bluetoothSocket == null || !bluetoothSocket.isConnected()) {
            try {
                bluetoothSocket = MainMenu.printerDevice.createInsecureRfcommSocketToServiceRecord(BTOPP_UUID.getUuid());
            } catch (IOException e) {
                Log.v("TEST", "Rfcomm socket create error", e);
                return socketConnected;
            }
            try {
                bluetoothSocket.connect();
                // The transport wraps the socket only after connect, so a failed connect leaves
                // rfcommTransport unchanged.
                rfcommTransport = new RfcommTransport(bluetoothSocket);
                socketConnected = true;
            } catch (IOException e) {
                Log.v("TEST", "Rfcomm socket connect exception", e);
                try {
                    // A socket whose connect failed is closed here, so the next call creates a
                    // fresh one.
                    bluetoothSocket.close();
                } catch (IOException closeException) {
                    Log.v("TEST", "Rfcomm socket close error", closeException);
                }
            }
        }
        return socketConnected;
    }

    /**
     * Each field is nulled only when its close succeeds, so after a failure the old session or
     * transport stays referenced. A second call after a successful one does nothing.
     */
    private void disconnectObex() {
        if (obexSession != null) {
            try {
                obexSession.disconnect(null);
                obexSession = null;
                Log.e("TEST", "OBEX Client session disconnected");
            } catch (IOException e) {
                Log.e("TEST", "OBEX Client session disconnect error", e);
            }
        }
        if (rfcommTransport != null) {
            try {
                rfcommTransport.close();
                rfcommTransport = null;
            } catch (IOException e) {
                Log.e("TEST", "mBluetoothOppRfcommTransport.close() error");
            }
        }
    }

    /**
     * Loops because one read may return fewer bytes than asked. Returns the bytes read, less than
     * size when the stream ends early; e.g. 1000 bytes with size 400 reads 400 bytes.
     */
    private int readFully(InputStream in, byte[] data, int size) throws IOException {
        int readCount = 0;
        while (readCount < size) {
            int count = in.read(data, readCount, size - readCount);
            if (count <= 0) {
                break;
            }
            readCount += count;
        }
        return readCount;
    }

    private File[] listSkonFiles() {
        // The filter keeps only entries named exactly SKON.zip, so the array holds at most one
        // file.
        File filesDir = new File("" + context.getFilesDir());
        File[] skonFiles = filesDir.listFiles((dir, name) -> name.equals("SKON.zip"));
        Log.e("TEST", "updateList length:" + skonFiles.length);
        return skonFiles;
    }

    /**
     * Handles each file in turn. It sends a PUT with name, type and length headers, then
     * streams the file in packets of the operation's maximum size. It then closes that file's
     * streams and operation, and waits 500 ms if more files follow. OBEX is disconnected once
     * all files are done. True when the printer took every file whole.
     */
    private boolean sendFiles(File[] skonFiles){
        boolean sent = true;

        int remainingFiles = skonFiles.length;

        FileInputStream fileInputStream = null;
        OutputStream outputStream = null;
        InputStream inputStream = null;
        boolean error = false;
        ObexOperation operation = null;

        // Each file gets its own PUT operation within the one session.
        for(File file : skonFiles) {
            ObexHeaderSet headerSet = new ObexHeaderSet();
            // OBEX name, type and length headers
            headerSet.setHeader(1, file.getName());
            headerSet.setHeader(66, "*/*");
            headerSet.setHeader(195, file.length());
            try {
                // If the PUT fails, error is set and the later blocks skip this file.
                operation = obexSession.put(headerSet);
            } catch (IOException e) {
                Log.e("TEST", "Error when put HeaderSet");
                error = true;
            }
            if (!error) {
                try {
                    Log.e("TEST", "openOutputStream " + file.getName());
                    outputStream = operation.openOutputStream();
                    inputStream = operation.openInputStream();
                } catch (IOException e) {
                    Log.e("TEST", "Error when new openOutputStream", e);
                    error = true;
                }
            }

            if (!error) {
                try {
                    fileInputStream = new FileInputStream(file);
                } catch (FileNotFoundException e) {
                    Log.e("TEST", "Error when new FileInputStream");
                    return false;
                }

                // One read fills at most one packet's worth, the largest the operation accepts.
                int bufferSize = operation.getMaxPacketSize();
                final byte[] data = new byte[bufferSize];
                BufferedInputStream bufferInput = new BufferedInputStream(
                        fileInputStream, 16384);
                int position;
                boolean sending = false;
                boolean rejected;

                // An empty file skips the first write, so position stays 0 and it counts as fully
                // written.
                if (0 != file.length()) {
                    int responseCode;
                    try {
                        int readLength = readFully(bufferInput, data, bufferSize);
                        outputStream.write(data, 0, readLength);
                        position = readLength;
                        responseCode = operation.getResponseCode();
                        // Progress after the first packet; e.g. a 400-byte packet of a 1000-byte
                        // file reports 40.
                        long percent = position * 100 / file.length();
                        listener.onProgress(percent);
                    } catch (IOException e) {
                        Log.e("TEST", "Failed to get ResponseCode", e);
                        try {
                            fileInputStream.close();
                            inputStream.close();
                            operation.close();
                        } catch (IOException closeException) {
                            Log.e("TEST", "Error when closing stream after send");
                        }
                        // Returns without disconnecting; sendPendingFiles disconnects on a false
                        // result.
                        return false;
                    }
                    // 0x90 = CONTINUE, 0xA0 = OK
                    if (responseCode != 0x90 && responseCode != 0xA0) {
                        Log.i("TEST",
                                "Remote reject, Response code is " + responseCode);
                        rejected = true;
                    } else {
                        sending = true;
                        rejected = false;
                    }
                } else {
                    position = 0;
                    rejected = false;
                }
                // Each pass writes the next packet; continue repeats until the whole file is out
                // or a refusal or exception stops it. A refusal clears sending, so the next pass
                // skips writing and reaches the final check with position short of the length.
                while (true) {
                    if (rejected) {
                        sending = false;
                        rejected = false;
                        continue;
                    }
                    if (sending && position != file.length()) {
                        try {
                            // Later packets use a single read, not readFully; the buffered stream
                            // fills up to the packet size.
                            int readLength = bufferInput.read(data, 0, bufferSize);
                            outputStream.write(data, 0, readLength);

                            int responseCode = operation.getResponseCode();
                            if (responseCode != 0x90 && responseCode != 0xA0) {
                                rejected = true;
                                continue;
                            }
                            // Position advances only after the printer accepted the packet.
                            position += readLength;
                            long percent = position * 100 / file.length();
                            listener.onProgress(percent);
                            continue;
                        } catch (Exception e) {
                            Log.e("TEST", "Failed to transfer file", e);
                        }
                    }
                    if (position == file.length()) {
                        Log.i("TEST", "SendFile finished send out file "
                                + file.getName() + " length " + file.length());
                        try {
                            // Closing the output stream ends the PUT's body; a failure here marks
                            // the send as failed.
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            sent = false;
                        }
                    }
                    // A file counts as sent only when all of its bytes were written and the final
                    // response is OK (0xA0); otherwise this clears sent.
                    sent &= position == file.length() && operation.getResponseCode() == 0xA0;
                    break;
                }
            }

            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (operation != null) {
                        operation.close();
                    }
                } catch (IOException e) {
                    Log.e("TEST", "Error when closing stream after send");
                }
            }
            // The pause runs only between files, not after the last one.
            if (--remainingFiles != 0) {
                try {
                    Log.v("TEST", "FileUpdateHandler Thread  waiting for next update file, sleep for 500");
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    Log.e("TEST", "Failed to sleep", e);
                }
            }
        }
        // Disconnects here once every file has been handled.
        disconnectObex();
        // A failed PUT or stream opening sets error, which also makes the result false.
        return sent && !error;
    }

    /**
     * Runs the steps in order, stopping at the first that fails. An empty list returns true
     * without connecting, since there is nothing to send.
     */
    private boolean sendPendingFiles(){
        boolean sendResult = true;
        File[] fileList = listSkonFiles();
        int numFiles = fileList.length;

        if (numFiles <= 0) {
            Log.v("TEST", "Update file is wrong");
            return sendResult;
        }

        boolean connectRfcommSocket = connectRfcommSocket();
        if (!connectRfcommSocket) {
            sendResult = false;
            Log.v("TEST", "Failed to connect BluetoothSocket");
            return sendResult;
        }

        boolean connectObexSession = connectObexSession(numFiles);
        if (!connectObexSession) {
            sendResult = false;
            Log.v("TEST", "Failed to connect OBEX Server");
            // The OBEX connect failed but the transport exists, so it is closed here.
            disconnectObex();
            return sendResult;
        }

        sendResult = sendFiles(fileList);
        // sendFiles returns early on some failures before reaching its own disconnect, so this
        // call covers those paths.
        if (!sendResult) {
            disconnectObex();
        }
        return sendResult;
    }

    @Override
    public void handleMessage(Message msg) {
        // Other message codes are ignored.
        if (msg.what == 0) {
            // The whole send blocks this looper's thread until it finishes, then reports the
            // result once.
            listener.onSendFinished(sendPendingFiles());
        }
    }
}
