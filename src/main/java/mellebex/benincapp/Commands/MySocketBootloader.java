package mellebex.benincapp.Commands;

import android.app.Activity;
import android.util.Log;

import mellebex.benincapp.Activity.Bootloader;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.DataClass;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * Socket to a hub in bootloader mode, used by Bootloader to flash the hub firmware: boot version,
 * serial, erase, then one write per chunk of DataClass.firmware_chunk_list. Its address differs
 * from the ProUp's (MGMySocket._ip); it is not final so that a setting can point it elsewhere.
 * A request is the command byte, the payload length (2 bytes, big-endian) and the payload; the
 * reply carries the same 3-byte header before its payload.
 */
public class MySocketBootloader {
    private static String TAG = "MySocketBootloader";

    public static String _ip = "192.168.4.2";
    public static int _port = 1234;

    public static final int CMD_BOOT_VER = 1, CMD_SERIAL = 2, CMD_ERASE = 3, CMD_WRITE = 4;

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
        byte[] reply = request(CMD_BOOT_VER);
        return reply == null ? new byte[0] : reply;
    }

    /**
     * Reply to the serial request: the serial at [3..6], little-endian. null on failure.
     */
    public static byte[] getSerial() {
        byte[] reply = request(CMD_SERIAL);
        return reply != null && reply.length >= 7 ? reply : null;
    }

    /**
     * Erases the flash, then programs DataClass.firmware_chunk_list, reporting progress through
     * Bootloader.setProgressBar. true when every chunk was written.
     */
    public static boolean cleanFlash(Bootloader activity) {
        List<byte[]> chunks = DataClass.getInstance(activity).firmware_chunk_list;
        try (Socket socket = connect()) {
            if (!isOk(exchange(socket, CMD_ERASE, new byte[0]))) {
                return false;
            }
            for (int i = 0; i < chunks.size(); i++) {
                if (!isOk(exchange(socket, CMD_WRITE, chunks.get(i)))) {
                    return false;
                }
                activity.setProgressBar(5 + 95 * (i + 1) / chunks.size());
            }
            return true;
        } catch (Exception e) {
            if (Constants._LOG) {
                Log.d(TAG, e.toString());
            }
            return false;
        }
    }

    /** One command without payload on its own connection; the whole reply, or null on failure. */
    private static byte[] request(int cmd) {
        try (Socket socket = connect()) {
            return exchange(socket, cmd, new byte[0]);
        } catch (Exception e) {
            if (Constants._LOG) {
                Log.d(TAG, e.toString());
            }
            return null;
        }
    }

    private static Socket connect() throws IOException {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(InetAddress.getByName(_ip), _port), 5000);
        socket.setSoTimeout(10000);
        return socket;
    }

    /** Sends one request and reads its reply: the 3-byte header, then the payload it announces. */
    private static byte[] exchange(Socket socket, int cmd, byte[] payload) throws IOException {
        OutputStream out = socket.getOutputStream();
        out.write(new byte[]{(byte) cmd, (byte) (payload.length >> 8), (byte) payload.length});
        out.write(payload);
        out.flush();
        DataInputStream in = new DataInputStream(socket.getInputStream());
        byte[] header = new byte[3];
        in.readFully(header);
        byte[] reply = new byte[3 + ((header[1] & 0xFF) << 8 | (header[2] & 0xFF))];
        System.arraycopy(header, 0, reply, 0, 3);
        in.readFully(reply, 3, reply.length - 3);
        return reply;
    }

    /** A reply to erase or write: its command echoed and payload byte 1. */
    private static boolean isOk(byte[] reply) {
        return reply.length > 3 && reply[3] == 1;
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
