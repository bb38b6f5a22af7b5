package app.lanrovel;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.UUID;

import printer.Printer;

/**
 * The device's Bluetooth radio, as far as the printer goes: an insecure RFCOMM socket to a
 * device reaches the printer stand-in at its address (Robolectric's own socket streams, served by
 * the stand-in); with no printer there, connecting fails.
 */
@Implements(BluetoothDevice.class)
public class PrinterLink extends ShadowBluetoothDevice {

    @RealObject
    private BluetoothDevice device;

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ShadowBluetoothSocket link = Shadow.extract(socket);
        Printer printer = Printer.at(device.getAddress());
        if (printer == null) {
            link.setConnectException(new IOException("Nothing answers at " + device.getAddress()));
        } else {
            printer.serve(link.getOutputStreamSink(), link.getInputStreamFeeder());
        }
        return socket;
    }
}
