package mellebex.benincapp.Commands;

import android.app.Activity;
import android.util.Log;

import mellebex.benincapp.Activity.Bootloader;
import mellebex.benincapp.Utils.Constants;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Socket to a hub in bootloader mode, used by Bootloader to flash the hub firmware: boot version,
 * serial, erase, then one write per chunk of DataClass.firmware_chunk_list. Its address differs
 * from the ProUp's (MGMySocket._ip); it is not final so that a setting can point it elsewhere.
 */
public class MySocketBootloader {
    private static String TAG = "MySocketBootloader";

    public static String _ip = "192.168.4.2";
    public static int _port = 1234;

    static MySocketBootloader instance;
    static Activity mcon;

    public static void initInstance(Activity con, boolean refresh) {
        if (instance == null || refresh) {
            instance = new MySocketBootloader();
        }
        mcon = con;
    }

    /**
     * "0A1B" gives {0x0A, 0x1B}. The text must have an even length.
     */
    public static byte[] hexStringToByteArray(String s) {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4) + Character.digit(s.charAt(i + 1), 16));
        }
        return data;
    }

    /**
     * Reply to the boot-version request: a 3-byte header, then the protocol, application and FPGA
     * versions at [3], [4] and [5]. Never null; a failure gives an empty array.
     */
    public static byte[] getBootVer() {
        // completed by a later issue
        return new byte[0];
    }

    /**
     * Reply to the serial request: the serial at [3..6], little-endian. null on failure.
     */
    public static byte[] getSerial() {
        // completed by a later issue
        return null;
    }

    /**
     * Erases the flash, then programs DataClass.firmware_chunk_list, reporting progress through
     * Bootloader.setProgressBar. true when every chunk was written.
     */
    public static boolean cleanFlash(Bootloader activity) {
        // completed by a later issue
        return false;
    }

    /**
     * true when a TCP connection to the bootloader address opens within 500 ms; it is closed
     * at once.
     */
    public static boolean tryConnectWithAP() throws IOException {
        boolean result;
        Socket tsocket = null;
        try {
            InetAddress serverAddr = InetAddress.getByName(_ip);
            InetSocketAddress sockaddr = new InetSocketAddress(serverAddr, _port);
            tsocket = new Socket();
            tsocket.connect(sockaddr, 500);
            result = tsocket.isConnected();
        } catch (Exception e) {
            if (Constants._LOG) {
                Log.d(TAG, e.toString());
            }
            return false;
        } finally {
            if (tsocket != null && !tsocket.isClosed()) tsocket.close();
        }
        return result;
    }
}
