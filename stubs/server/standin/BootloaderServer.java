package standin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for a hub in bootloader mode (a device: not rebuilt), for runs and tests on
 * 127.0.0.x. It speaks the frames of the app's Commands.MySocketBootloader (command byte, 2-byte
 * big-endian length, payload; the reply carries the same header), reports its versions and serial,
 * and stores what it is sent: the erase and every chunk written after it.
 */
public class BootloaderServer {
    static final int CMD_BOOT_VER = 1, CMD_SERIAL = 2, CMD_ERASE = 3, CMD_WRITE = 4;

    public final String host;
    public final int port;
    /** Serial reported to the app (printed by it as %08d). */
    public int serial;
    public byte protocolVer = 2, appVer = 1, fpgaVer = 0;
    public boolean erased;
    public final List<byte[]> written = new ArrayList<>();
    private ServerSocket server;

    public BootloaderServer(String host, int port, int serial) {
        this.host = host;
        this.port = port;
        this.serial = serial;
    }

    public BootloaderServer start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getByName(host), port));
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try (Socket s = server.accept()) {
                    serve(s);
                } catch (IOException ignored) {
                    // connection closed by the app, or the server stopped
                }
            }
        }, "bootloader-stand-in");
        t.setDaemon(true);
        t.start();
        return this;
    }

    public void stop() throws IOException {
        server.close();
    }

    private void serve(Socket s) throws IOException {
        DataInputStream in = new DataInputStream(s.getInputStream());
        OutputStream out = s.getOutputStream();
        while (true) {
            int cmd = in.read();
            if (cmd < 0) return;
            byte[] payload = new byte[in.readUnsignedShort()];
            in.readFully(payload);
            byte[] reply;
            synchronized (this) {
                switch (cmd) {
                    case CMD_BOOT_VER: reply = new byte[]{protocolVer, appVer, fpgaVer}; break;
                    case CMD_SERIAL: reply = new byte[]{(byte) serial, (byte) (serial >> 8), (byte) (serial >> 16), (byte) (serial >> 24)}; break;
                    case CMD_ERASE: erased = true; written.clear(); reply = new byte[]{1}; break;
                    case CMD_WRITE: reply = new byte[]{(byte) (erased ? 1 : 0)}; if (erased) written.add(payload); break;
                    default: reply = new byte[]{0};
                }
            }
            out.write(new byte[]{(byte) cmd, (byte) (reply.length >> 8), (byte) reply.length});
            out.write(reply);
            out.flush();
        }
    }
}
