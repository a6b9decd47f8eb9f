/*
 * Runs a request/reply protocol of NUL-terminated JSON strings over one shared TCP socket to a
 * hub, and wraps each hub command as a static helper that builds a request object, sends it and
 * parses the reply with Gson. Every command goes through sendAndReceive, which blocks the caller
 * while a MySocketReadAndWrite task on the AsyncTask thread pool connects if needed, starts the
 * getdata reader thread, writes the request and busy-waits for the reader to publish a reply in
 * stringresponse. All connection state is static and shared: the socket, the reader's buffers, the
 * writing flag that lets one task talk at a time, and isbootloader, which sendChunk sets to put
 * the next task into a longer, retrying mode. initInstance must run before any helper that reaches
 * UtilFunctions.confirmPin, because it creates the preferences object passed there.
 */
package mellebex.benincapp.Commands;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Date;
import java.util.concurrent.ExecutionException;

import javax.net.SocketFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MGMySocket {
    private static String TAG = "MGMySocket";
    /**
     * Size of one read by the reader thread; a frame longer than this is assembled in message
     * across several reads.
     */
    public final static int BUFFER_SIZE = 2048;
    /**
     * Connect timeout in milliseconds, and also the outer cap on how long a task waits for a
     * reply.
     */
    public final static int SOCKET_TIMEOUT = 60000;
    /**
     * A task in bootloader mode may wait this long for a reply; otherwise it waits a tenth of it,
     * 6000 ms.
     */
    public final static int SOCKET_TIMEOUT_LONG = 60000;
    /**
     * Number of send attempts a task makes when isbootloader is set; otherwise it makes one.
     */
    public final static int SOCKET_TIMES = 6;


    /**
     * Default hub address, used by getInfo(), getWifi, tryConnectWithAP and configureHub.
     */
    public static String _ip = "192.168.4.1";
    public static int _port = 1234;

    /**
     * When true, the next MySocketReadAndWrite task retries up to SOCKET_TIMES, waits the long
     * timeout and keeps the connection open between attempts; the task clears it when it finishes.
     */
    public static boolean isbootloader = false;


    /**
     * The single connection shared by every command; connectWithSocket replaces it and
     * disconnectWithSocket sets it to null.
     */
    static Socket socket = null;
    /**
     * Set by a running task and cleared when it returns; other tasks sleep in 100 ms steps until
     * it is false, so requests do not interleave on the socket.
     */
    static boolean writing = false;
    static boolean threadrunning = false;
    /**
     * Receive buffer used only by the reader thread started in getdata.
     */
    static byte[] buffer = new byte[BUFFER_SIZE];
    /**
     * Created lazily by the reader thread and reused while non-null; disconnectWithSocket clears
     * it so the next connection gets a stream on its own socket.
     */
    static DataInputStream inputStream;
    static JSONObject jsonb;
    /**
     * Bytes received but not yet split into frames; everything after the last NUL stays here until
     * more data arrives.
     */
    static StringBuffer message;
    static String touse;
    /**
     * Latest reply frame published by the reader thread and polled by the writing task; volatile
     * so the task's loop sees the reader's store without other synchronisation.
     */
    static volatile String stringresponse;
    static OutputStream mOutputStream;
    public static Thread threadGetData;
    static ByteArrayOutputStream byteArrayOutputStream;

    /**
     * Activity used for error toasts in save868_single and moveDev.
     */
    public static Activity mcon;
    /**
     * Passed to UtilFunctions.confirmPin when a reply reports a PIN error; null until initInstance
     * has run.
     */
    private static SavePreferences pref;

    /**
     * Only tested for null by initInstance, to decide whether setup has already been done.
     */
    private static MGMySocket instance;

    static BufferedReader in;
    static OutputStreamWriter out;

    /**
     * Running count of characters written by sendDataToSocket, each terminating NUL included.
     */
    public static long senttest = 0;

    /**
     * Hub configuration that configureHub sends; setUpConfHub must create it first.
     */
    public static MGCmd.ConfigMgw configurationsMgw;

    /**
     * When set, connectWithSocket creates its socket through this factory instead of a plain
     * Socket, on API 21 and up.
     */
    public static SocketFactory tobindnet;

    /**
     * Setup runs only on the first call or when refresh is true, so a later call without refresh
     * leaves mcon unchanged; setActivity exists for that case. Setup also clears isbootloader.
     */
    public static void initInstance(Activity con, boolean refresh) {
        if (instance == null || refresh) {
            instance = new MGMySocket();
            mcon = con;
            pref = new SavePreferences(mcon, mcon.getString(R.string.PrefsName));
            isbootloader = false;
        }
    }

    public static void setActivity(Activity con) {
        mcon = con;
    }

    /**
     * Replaces the shared connection: the old socket is closed first, then a new one is created
     * and connected to ip:port. Any resolve or connect failure is thrown to the caller, where
     * MySocketReadAndWrite catches it and counts the attempt as failed.
     */
    public static void connectWithSocket(String ip, int port, boolean bindtonet) throws Exception {
        try {
            // Closing the old socket makes the previous reader thread's blocking read throw, so
            // that thread leaves its loop before a new reader is started.
            disconnectWithSocket();
        } catch (Exception e) {
        }
        InetAddress serverAddr = InetAddress.getByName(ip);
        InetSocketAddress sockaddr = new InetSocketAddress(serverAddr, port);
        // The factory is used only on API 21 and up and only when set; if it throws, a plain
        // Socket is used so the connect still goes ahead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (tobindnet != null) {
                try {
                    socket = tobindnet.createSocket();
                } catch (Exception e) {
                    Log.d("TAG", e.toString());
                    socket = new Socket();
                }


            } else socket = new Socket();
        } else socket = new Socket();
        // No-delay makes each small request frame go out at once instead of being held back to
        // merge with later writes.
        socket.setKeepAlive(true);
        socket.setTcpNoDelay(true);



        // Both branches connect with the same SOCKET_TIMEOUT of 60000 ms.
        if (bindtonet)
            socket.connect(sockaddr, SOCKET_TIMEOUT);
        else socket.connect(sockaddr, SOCKET_TIMEOUT);
    }


    /**
     * Probes whether the default address accepts a TCP connection within 500 ms, using a separate
     * socket so the shared connection and reader are left alone. Any exception, including timeout
     * or an unresolvable host, yields false.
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
            Log.d(TAG, e.toString());
            return false;
        } finally {
            // The probe socket is closed on every path, success included, so a successful check
            // leaves nothing open.
            if (tsocket != null && !tsocket.isClosed()) tsocket.close();
            Log.d(TAG, "socket chiusa");
        }

        return result;
    }


    /**
     * Drops the reference to the current reader thread so getdata can start a new one; with no
     * thread yet the NullPointerException is swallowed.
     */
    public static void interruptGetData() {
        try {
            threadGetData.interrupt();
            threadGetData = null;
        } catch (Exception e) {
        }
    }

    /**
     * Starts the background reader that splits incoming bytes into NUL-terminated JSON frames and
     * publishes each reply in stringresponse. It must be called after connectWithSocket, because
     * the thread exits at once when socket is null.
     */
    public static void getdata() {
        interruptGetData();
        threadGetData = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With no socket the thread returns before touching threadrunning or message.
                    if (socket != null) {
                        threadrunning = true;
                        if (inputStream == null)
                            inputStream = new DataInputStream(socket.getInputStream());
                        message = new StringBuffer("");
                    } else {
                        return;
                    }
                    // Reads until the socket is set to null, the stream ends or a read throws;
                    // each pass appends one chunk and then drains every complete frame.
                    while (socket != null && socket.isConnected()) {
                        int bytesRead = 0;
                        try {
                            bytesRead = inputStream.read(buffer, 0, BUFFER_SIZE);
                            if (bytesRead != -1) {
                                message.append(new String(buffer, 0, bytesRead));
                                Log.d("SOCKET", "RECEIVED" + message);
                                // A leading NUL, such as a stray terminator between frames, is
                                // removed so the next test finds the real end of a frame; for
                                // example "\0{...}" becomes "{...}".
                                if (message.indexOf("\0") == 0) message.deleteCharAt(0);
                                // indexOf is -1 while no terminator has arrived yet, so the loop
                                // goes back to read more before trying to parse.
                                if (message.indexOf("\0") <= 0) continue;

                            } else break; // the other end closed the connection: nothing more will come
                        } catch (Exception e) {
                            Log.d("SOCKET", e.toString());
                            break; // a reset or closed connection throws again on every read
                        }
                        try {
                            // messages are NUL-terminated; those tagged 0 are not kept as a response
                            while (message.indexOf("\0") > 0) {
                                touse = message.substring(0, message.indexOf("\0"));
                                jsonb = new JSONObject(touse);
                                boolean tempfromhub = false;
                                // Only a frame whose "tag" is exactly 0 is held back; frames with
                                // another tag or no tag count as replies.
                                if (jsonb.has("tag")) {
                                    int tag = jsonb.getInt("tag");
                                    switch (tag) {
                                        case 0:
                                            tempfromhub = true;
                                            break;
                                    }
                                }
                                if (!tempfromhub) {
                                    // If several reply frames arrive in one read, each overwrites
                                    // the last, so the waiting task sees only the last one.
                                    stringresponse = message.substring(0, message.indexOf("\0"));

                                }
                                // When the terminator is the last character the buffer is reset;
                                // otherwise the remainder after it is kept as the start of the
                                // next frame.
                                if (message.indexOf("\0") == message.length() - 1)
                                    message = new StringBuffer("");
                                else
                                    message = new StringBuffer(message.substring(message.indexOf("\0") + 1));
                            }
                        } catch (Exception e) {
                            // a frame that is not JSON is dropped, so the ones after it are still read
                            message = new StringBuffer(message.substring(message.indexOf("\0") + 1));
                        }
                    }
                    // Reached only when the loop ends normally; an exception escaping the body
                    // goes to the outer catch and leaves the flag as it was.
                    threadrunning = false;
                } catch (Exception e) {
                    Log.e("Network Connect", "S: Error", e);
                }
            }
        });
        try {
            threadGetData.start();
        } catch (Exception e) {
        }
    }

    /**
     * Reports false when no socket exists; otherwise defers to the socket's own connected state.
     */
    public static boolean isConnected() {
        if (socket != null) return socket.isConnected();
        else return false;
    }

    /**
     * Tears down the shared connection; failures while closing are logged or ignored so that the
     * references below are always cleared.
     */
    public static void disconnectWithSocket() {

        if (socket != null && socket.isConnected())
            try {
                try {
                    out.close();
                    inputStream.close();
                } catch (Exception e) {
                }
                socket.close();
            } catch (IOException e) {
                Log.d("beninca", e.toString());
            }


        // Cleared even if the socket was never connected, so the next task sees socket == null and
        // reconnects, and the reader thread's loop condition fails.
        socket = null;
        out = null;
        inputStream = null;
    }

    /**
     * Frames data by appending a NUL; for example "abc" is written as the four characters "abc"
     * plus NUL and senttest grows by 4. A null data string sends nothing.
     */
    public static void sendDataToSocket(String data, Socket socket) throws IOException {

        if (data != null && socket.isConnected()) {
            data = data + "\0";
            senttest += data.length();
            socket.getOutputStream().write(data.getBytes());
            socket.getOutputStream().flush();
        }
    }

    /**
     * Reads once, directly, with a 300000 ms (5 × SOCKET_TIMEOUT) read timeout, returning only
     * what that single read delivered, at most 2048 characters.
     */
    public static String receiveDataFromSocket(Socket socket) throws IOException {
        char[] buffer = new char[BUFFER_SIZE];
        int readDim = 0;
        socket.setSoTimeout(SOCKET_TIMEOUT * 5);
        // The reader is created once and kept across calls.
        if (in == null) in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        readDim = in.read(buffer, 0, BUFFER_SIZE);
        String result = "";
        result += new String(buffer).substring(0, readDim);
        return result;

    }


    /**
     * Runs one request on a pool thread: params[0] is the payload, params[1] the host, params[2]
     * the port, and params[4], when it parses to 2, sets the wifi flag passed to
     * connectWithSocket.
     */
    static class MySocketReadAndWrite extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            // Waits for any other task to finish with the shared socket before claiming it.
            while (writing) {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
            writing = true;
            // One attempt normally; SOCKET_TIMES (6) attempts when sendChunk has set isbootloader.
            int attemptsLeft = SOCKET_TIMES;
            try {
                if (!isbootloader)
                    attemptsLeft = 1;
            } catch (Exception ex) {
            }
            boolean wifi = false;
            // Callers that pass only four params, or a non-numeric fifth such as "moveOffline",
            // make this throw; the exception is ignored and wifi stays false.
            try {
                if (Integer.valueOf(params[4]) == 2)
                    wifi = true;
            } catch (Exception ignored) {
            }
            Log.e("SOCKET", "@@@@@ IP: " + params[1] + " WRITE");
            String response = "";
            // Retries only while the reply is still empty, so the first non-empty reply ends the
            // loop.
            while (response.equals("") && attemptsLeft > 0) {
                attemptsLeft--;
                try {
                    // The reader is started right after connecting; reversing the order would make
                    // getdata's thread exit immediately on a null socket.
                    if (socket == null || !socket.isConnected()) {
                        connectWithSocket(params[1], Integer.parseInt(params[2]), wifi);
                        getdata();
                    }

                    if (socket != null && socket.isConnected()) {
                        // Cleared before sending so a reply left over from an earlier request is
                        // not taken as the answer to this one.
                        stringresponse = null;
                        sendDataToSocket(params[0], socket);
                        Date start = new Date();
                        // start and startread are taken together, so the wait is capped at 60000
                        // ms in bootloader mode and at 60000 / 10 = 6000 ms otherwise; it ends
                        // early as soon as the reader publishes a frame.
                        Date startread = new Date();
                        // busy-wait for the reader thread to publish a response
                        while (stringresponse == null && (new Date().getTime() - start.getTime()) < SOCKET_TIMEOUT && (isbootloader ? (new Date().getTime() - startread.getTime()) <= SOCKET_TIMEOUT_LONG * 1 : (new Date().getTime() - startread.getTime()) <= SOCKET_TIMEOUT_LONG / 10)) {

                        }
                        // A timeout leaves stringresponse null, which becomes "" and, outside
                        // bootloader mode, counts as a failed attempt.
                        response = stringresponse;
                        if (response == null) response = "";
                        Log.e("SOCKET", "#### READ: " + response);

                    }
                } catch (Exception e) {
                    Log.e("SOCKET", "TENTATIVO " + attemptsLeft + " EXCEPTION " + e.toString());
                    response = "";
                }
                // Outside bootloader mode the connection is dropped after every attempt, so each
                // normal request opens a new socket and reader thread.
                if (!isbootloader) disconnectWithSocket();

            }
            // Bootloader mode lasts for one task; every chunk must set it again through sendChunk.
            if (isbootloader) isbootloader = false;
            // Released only after the last attempt, so queued tasks wait for the whole retry
            // sequence.
            writing = false;
            return response;
        }
    }


    /**
     * Resolves the hub code to its address through ExpandableListDataHubHome and sends on the
     * default port without the wifi flag.
     */
    public static String sendAndReceive(String toSend, String ipsocket) {
        return sendAndReceive(toSend, ExpandableListDataHubHome.getHub(ipsocket).getIp(), _port, false);
    }

    /**
     * Blocks the calling thread until the task returns; an interrupt or execution failure is
     * logged and "" is returned, the same value as a timeout.
     */
    public static String sendAndReceive(String toSend, String ip, int port, boolean wifi) {
        String response = "";
        try {
            response = new MySocketReadAndWrite().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, toSend, ip, "" + port, "" + SOCKET_TIMES, wifi ? "2" : "0").get();
        } catch (InterruptedException e) {
            Log.d("beninca", e.toString());
        } catch (ExecutionException e) {
            Log.d("beninca", e.toString());
        }
        return response;
    }

    /**
     * The wifi argument goes straight into params[4], so only the string "2" turns the flag on.
     */
    public static String sendAndReceiveBootLoader(String toSend, String ip, int port, String wifi) {
        String response = "";
        try {
            response = new MySocketReadAndWrite().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, toSend, ip, "" + port, "" + SOCKET_TIMES, wifi).get();
        } catch (InterruptedException e) {
            Log.d("beninca", e.toString());
        } catch (ExecutionException e) {
            Log.d("beninca", e.toString());
        }
        return response;
    }

    /**
     * Passes four params, so the task's wifi parse fails and the flag stays false.
     */
    public static String sendAndReceiveOneTime(String toSend, String ip, int port) {
        String response = "";
        try {
            response = new MySocketReadAndWrite().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, toSend, ip, "" + port, "" + 1).get();
        } catch (InterruptedException e) {
            Log.d("beninca", e.toString());
        } catch (ExecutionException e) {
            Log.d("beninca", e.toString());
        }
        return response;
    }

    public static MGCmd.Info getInfo() {
        return getInfo(_ip, _port);
    }

    /**
     * Asks the hub for its info with tag 1, user -1 and an empty PIN. Returns null on an empty
     * reply, on malformed JSON or on any other exception.
     */
    public static MGCmd.Info getInfo(String ip, int port) {
        try {
            MGCmd.Info result = null;
            Gson gson = new Gson();
            MGCmd mc = new MGCmd();
            MGCmd.BaseCmd b = mc.new BaseCmd();
            b.command = "info";
            b.tag = 1;
            b.userID = -1;
            b.pin = "";
            String temp = MGMySocket.sendAndReceive(gson.toJson(b), ip, port, false);
            if (temp == null) return null;
            if (!temp.equals("")) {
                try {
                    result = gson.fromJson(temp, MGCmd.Info.class);
                } catch (IllegalStateException | JsonSyntaxException ignored) {
                }
            }
            return result;
        } catch (Exception e) {
        }
        return null;
    }



    /**
     * Sends a test_local request for the given device id and parses the result; an empty reply
     * yields null, and malformed JSON yields null as well.
     */
    public static Cmd.BaseResponseCommand testSerial(String codHub, int userId, String pin, int serialDevice, String ip) {
        Cmd.BaseResponseCommand toreturn = null;
        Gson gson = new Gson();
        Cmd mc = new Cmd();
        Cmd.TestLocal t = mc.new TestLocal();
        t.command = "test_local";
        t.userID = userId;
        t.pin = pin;
        t.idDevice = serialDevice;
        String temp = MGMySocket.sendAndReceive(gson.toJson(t), ip, _port, false);
        if (temp.equals("")) return null;
        try {
            toreturn = gson.fromJson(temp, Cmd.BaseResponseCommand.class);
            // A PIN-error result makes confirmPin run with the stored preferences; the response
            // object is still returned.
            if (toreturn.result == Protocols.CMD_PIN_ERROR) {
                UtilFunctions.confirmPin(codHub, pref, null);
            }
        } catch (IllegalStateException | JsonSyntaxException ignored) {
        }
        return toreturn;
    }

    public static Cmd.BaseResponseCommand testLocal(String codHub, int userId, String pin, int type, int time, int channel, Activity con, String ip) {
        // Channel 1 selects ID_DEV_LOCAL1; any other value, 2 or not, selects ID_DEV_LOCAL2.
        return testLocal(codHub, userId, pin, type, time, channel, channel == 1 ? Protocols.ID_DEV_LOCAL1 : Protocols.ID_DEV_LOCAL2, con, ip);
    }

    /**
     * Same request as testSerial, with type, time and channel added; a forced-delete result also
     * shows an error toast on the given activity.
     */
    public static Cmd.BaseResponseCommand testLocal(String codHub, int userId, String pin, int type, int time, int channel, int idDevice, Activity con, String ip) {
        Cmd.BaseResponseCommand toreturn = null;
        Gson gson = new Gson();
        Cmd mc = new Cmd();
        Cmd.TestLocal t = mc.new TestLocal();
        t.command = "test_local";
        t.userID = userId;
        t.pin = pin;
        t.idDevice = idDevice;
        t.type = type;
        t.time = time;
        t.channel = channel;
        String temp = MGMySocket.sendAndReceive(gson.toJson(t), ip, _port, false);
        if (temp.equals("")) return null;
        try {
            toreturn = gson.fromJson(temp, Cmd.BaseResponseCommand.class);
            if (toreturn.result == Protocols.CMD_PIN_ERROR) {
                UtilFunctions.confirmPin(codHub, pref, null);
            } else if (toreturn.result == Protocols.CMD_FORCE_DELETE) {
                UtilFunctions.sendToastError(con, con.getString(R.string.error_deleteFromHub));
            }
        } catch (IllegalStateException | JsonSyntaxException ignored) {
        }
        return toreturn;
    }

    /**
     * Builds one of four save requests, wired (is485) or radio crossed with channel 1 or 2, always
     * from the C1 arguments. The command becomes save_local when the device id is one of the two
     * local ids, otherwise save_868.
     */
    public static Cmd.RSave868 save868_single(String codHub, int channel, int userId, String pin, long serialDevice, String nameC1, int typeC1, int timeC1, int catC1, int idDeviceC1, boolean is485, String ip) {
        Gson gson = new Gson();
        Cmd mc = new Cmd();
        String tosend = null;
        // Wired requests carry wired = 1; the radio variants leave that field out.
        if (is485) {

            if (channel == 1) {
                Cmd.Save485_1 t = mc.new Save485_1();
                t.command = "save_868";
                if (idDeviceC1 == Protocols.ID_DEV_LOCAL1 || idDeviceC1 == Protocols.ID_DEV_LOCAL2)
                    t.command = "save_local";
                t.userID = userId;
                t.pin = pin;
                t.serialDevice = serialDevice;
                t.nameC1 = nameC1;
                t.typeC1 = typeC1;
                t.timeC1 = timeC1;
                t.catC1 = catC1;
                t.idDeviceC1 = idDeviceC1;
                t.wired = 1;
                tosend = gson.toJson(t);
            } else if (channel == 2) {
                Cmd.Save485_2 t = mc.new Save485_2();
                t.command = "save_868";
                if (idDeviceC1 == Protocols.ID_DEV_LOCAL1 || idDeviceC1 == Protocols.ID_DEV_LOCAL2)
                    t.command = "save_local";
                t.userID = userId;
                t.pin = pin;
                t.serialDevice = serialDevice;
                // For channel 2 the C1 arguments fill the C2 fields, so callers always pass the
                // one channel's values as C1.
                t.nameC2 = nameC1;
                t.typeC2 = typeC1;
                t.timeC2 = timeC1;
                t.catC2 = catC1;
                t.idDeviceC2 = idDeviceC1;
                t.wired = 1;
                tosend = gson.toJson(t);
            }

        } else {

            if (channel == 1) {
                Cmd.Save868_1 t = mc.new Save868_1();
                t.command = "save_868";
                if (idDeviceC1 == Protocols.ID_DEV_LOCAL1 || idDeviceC1 == Protocols.ID_DEV_LOCAL2)
                    t.command = "save_local";
                t.userID = userId;
                t.pin = pin;
                t.serialDevice = serialDevice;
                t.nameC1 = nameC1;
                t.typeC1 = typeC1;
                t.timeC1 = timeC1;
                t.catC1 = catC1;
                t.idDeviceC1 = idDeviceC1;

                tosend = gson.toJson(t);
            } else if (channel == 2) {
                Cmd.Save868_2 t = mc.new Save868_2();
                t.command = "save_868";
                if (idDeviceC1 == Protocols.ID_DEV_LOCAL1 || idDeviceC1 == Protocols.ID_DEV_LOCAL2)
                    t.command = "save_local";
                t.userID = userId;
                t.pin = pin;
                t.serialDevice = serialDevice;
                t.nameC2 = nameC1;
                t.typeC2 = typeC1;
                t.timeC2 = timeC1;
                t.catC2 = catC1;
                t.idDeviceC2 = idDeviceC1;

                tosend = gson.toJson(t);
            }
        }
        // With a channel other than 1 or 2, tosend stays null, sendDataToSocket writes nothing,
        // the task times out after 6000 ms and the method returns null.
        String mS = MGMySocket.sendAndReceive(tosend, ip, _port, false);
        if (mS.equals("")) return null;
        try {
            Cmd.RSave868 toreturn = gson.fromJson(mS, Cmd.RSave868.class);
            // PIN errors trigger confirmPin and forced deletes show a toast on mcon; the parsed
            // response is returned in both cases.
            if (toreturn.result == Protocols.CMD_PIN_ERROR) {
                UtilFunctions.confirmPin(codHub, pref, null);
            } else if (toreturn.result == Protocols.CMD_FORCE_DELETE) {
                UtilFunctions.sendToastError(mcon, mcon.getString(R.string.error_deleteFromHub));
            }
            return toreturn;
        } catch (IllegalStateException | JsonSyntaxException ignored) {
        }
        return null;
    }

    /**
     * Sends delete_dev through sendAndReceiveOneTime and returns the parsed result, or null on an
     * empty or malformed reply.
     */
    public static Cmd.BaseResponseCommand deleteDev(String codHub, int userId, String pin, String ip, int iddevice) {
        Gson gson = new Gson();
        Cmd mc = new Cmd();
        Cmd.DeleteDev t = mc.new DeleteDev();
        t.command = "delete_dev";
        t.userID = userId;
        t.pin = pin;
        t.idDevice = iddevice;
        Cmd.BaseResponseCommand toreturn = null;
        String temp = MGMySocket.sendAndReceiveOneTime(gson.toJson(t), ip, _port);
        if (temp.equals("")) return null;
        try {
            toreturn = gson.fromJson(temp, Cmd.BaseResponseCommand.class);
        } catch (IllegalStateException | JsonSyntaxException ignored) {
        }
        return toreturn;
    }

    /**
     * The only device helper here that takes the port from the caller instead of using _port.
     */
    public static Cmd.RGetStateDev getStatesDev(int userId, String pin, String ip, int port) {
        Gson gson = new Gson();
        Cmd mc = new Cmd();
        Cmd.GetStatesDev t = mc.new GetStatesDev();
        t.command = "get_states";
        t.userID = userId;
        t.pin = pin;
        Cmd.RGetStateDev toreturn = null;
        String temp = MGMySocket.sendAndReceiveOneTime(gson.toJson(t), ip, port);
        if (temp == null || temp.equals("")) return null;
        try {
            toreturn = gson.fromJson(temp, Cmd.RGetStateDev.class);
        } catch (IllegalStateException | JsonSyntaxException ignored) {
        }
        return toreturn;
    }


    public static Cmd.RDevice getSingleDevice(String codHub, int userId, String pin, int idDevice, String ip) {
        Gson gson = new Gson();
        Cmd mc = new Cmd();
        Cmd.GetDev t = mc.new GetDev();
        t.command = "get_dev";
        t.userID = userId;
        t.pin = pin;
        t.idDevice = idDevice;
        Cmd.RDevice toreturn = null;
        String temp = MGMySocket.sendAndReceive(gson.toJson(t), ip, _port, false);
        if (temp.equals("")) return null;
        try {
            toreturn = gson.fromJson(temp, Cmd.RDevice.class);
        } catch (IllegalStateException | JsonSyntaxException ignored) {
        }
        return toreturn;
    }

    /**
     * Requests the device list; returns null on an empty reply and on JSON that does not fit
     * RListDev.
     */
    public static Cmd.RListDev getListDevice(String codHub, int userId, String pin, String ip) {
        Gson gson = new Gson();
        Cmd mc = new Cmd();
        Cmd.BaseRequestCommand b = mc.new BaseRequestCommand();
        b.command = "list_dev";
        b.userID = userId;
        b.pin = pin;
        Cmd.RListDev toreturn = null;
        String temp = MGMySocket.sendAndReceive(gson.toJson(b), ip, _port, false);
        if (temp == null || temp.equals("")) return null;
        try {
            toreturn = gson.fromJson(temp, Cmd.RListDev.class);
        } catch (IllegalStateException | JsonSyntaxException ignored) {
        }

        return toreturn;
    }

    /**
     * The request always carries Constants.userId as sender and role 1 for the target user.
     */
    public static Cmd.BaseResponseCommand addUser(String pin, String ip, long idUser) {
        Gson gson = new Gson();
        Cmd mc = new Cmd();
        Cmd.AddUser b = mc.new AddUser();
        b.command = "add_user";
        b.userID = Constants.userId;
        b.pin = pin;
        b.targetUser = idUser;
        b.roleTargetUser = 1;
        Cmd.BaseResponseCommand toreturn = null;
        String temp = MGMySocket.sendAndReceive(gson.toJson(b), ip, _port, false);
        if (temp.equals("")) return null;
        try {
            toreturn = gson.fromJson(temp, Cmd.BaseResponseCommand.class);
        } catch (IllegalStateException | JsonSyntaxException ignored) {
        }

        return toreturn;
    }

    /**
     * Returns the raw reply string, which is "" on timeout, without parsing it.
     */
    public static String getIngressiDisp(String pin, String ip, int userId) {
        Gson gson = new Gson();
        MGCmd mc = new MGCmd();
        MGCmd.BridgeCmd t = mc.new BridgeCmd();
        t.command = "serial_disp";
        t.tag = 5;
        t.userID = userId;
        t.force = 1;
        t.pin = pin;
        return MGMySocket.sendAndReceive(gson.toJson(t), ip, _port, false);
    }

    /**
     * Null or empty names are sent as "" so the name fields are always strings in the JSON.
     */
    public static Cmd.RSaveLocal saveLocal(String codHub, int userId, String pin, String nameC1, String nameC2, int typeC1, int typeC2, int timeC1, int timeC2, int catC1, int catC2, int idDeviceC1, int idDeviceC2, String ip) {
        Gson gson = new Gson();
        Cmd mc = new Cmd();
        Cmd.SaveLocal t = mc.new SaveLocal();
        t.command = "save_local";
        t.userID = userId;
        t.pin = pin;
        t.nameC1 = nameC1 == null || nameC1.isEmpty() ? "" : nameC1;
        t.typeC1 = typeC1;
        t.timeC1 = timeC1;
        t.catC1 = catC1;
        t.idDeviceC1 = idDeviceC1;
        t.nameC2 = nameC2 == null || nameC2.isEmpty() ? "" : nameC2;
        t.typeC2 = typeC2;
        t.timeC2 = timeC2;
        t.catC2 = catC2;
        t.idDeviceC2 = idDeviceC2;
        Cmd.RSaveLocal toreturn = null;
        String temp = MGMySocket.sendAndReceive(gson.toJson(t), ip, _port, false);
        if (temp.equals("")) return null;
        try {
            toreturn = gson.fromJson(temp, Cmd.RSaveLocal.class);
            if (toreturn.result == Protocols.CMD_PIN_ERROR) {
                UtilFunctions.confirmPin(codHub, pref, null);
            }
        } catch (IllegalStateException | JsonSyntaxException ignored) {
        }
        return toreturn;
    }

    /**
     * Routes by hub type: type 0 sends straight to the hub's address through
     * sendAndReceiveMoveOffline, any other type goes through the hub-code overload of
     * sendAndReceive.
     */
    public static Cmd.BaseResponseCommand moveDev(String codHub, int userId, String pin, int idDevice, int direction) {
        Cmd.BaseResponseCommand toreturn = null;
        Gson gson = new Gson();
        Cmd mc = new Cmd();
        Cmd.Move t = mc.new Move();
        t.command = "move";
        t.userID = userId;
        t.pin = pin;
        t.idDevice = idDevice;
        t.direction = direction;
        String tosend = gson.toJson(t);
        HubObj hub = ExpandableListDataHubHome.getHub(codHub);
        String temp = "";
        if (hub.getTypeHub() == 0) {
            temp = MGMySocket.sendAndReceiveMoveOffline(tosend, hub.getIp(), _port);
        } else temp = MGMySocket.sendAndReceive(tosend, codHub);
        if (temp.equals("")) return null;
        try {
            // The reply is read with JSONObject rather than Gson, taking "res" and "c"; a missing
            // key or non-JSON text throws JSONException and falls to the fallback below.
            JSONObject jso = new JSONObject(temp);
            toreturn = new Cmd().new BaseResponseCommand();
            toreturn.result = jso.getInt("res");
            toreturn.command = jso.getString("c");
            if (toreturn.result == Protocols.CMD_PIN_ERROR) {
                UtilFunctions.confirmPin(codHub, pref, null);
            } else if (toreturn.result == Protocols.CMD_FORCE_DELETE) {
                UtilFunctions.sendToastError(mcon, mcon.getString(R.string.error_deleteFromHub));
            }
        } catch (IllegalStateException | JsonSyntaxException | JSONException e) {
            // The fallback keeps the raw reply as the command text and sets result -1; for example
            // a plain reply busy gives res -1 and c "busy".
            try {
                JSONObject resonse = new JSONObject();
                resonse.put("c", temp);
                resonse.put("res", -1);
                toreturn = gson.fromJson(resonse.toString(), Cmd.BaseResponseCommand.class);
            } catch (Exception erre) {
            }
        }
        return toreturn;
    }

    /**
     * Its fifth param is not a number, so the task treats the connection as non-wifi.
     */
    public static String sendAndReceiveMoveOffline(String toSend, String ip, int port) {
        String response = "";
        try {
            response = new MySocketReadAndWrite().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, toSend, ip, "" + port, "" + 1, "moveOffline").get();
        } catch (InterruptedException e) {
            if (Constants._LOG)
                Log.d("beninca", e.toString());
        } catch (ExecutionException e) {
            if (Constants._LOG)
                Log.d("beninca", e.toString());
        }
        return response;
    }

    /**
     * Returns the hub's result code for a check_pin request, or 0 when the reply is empty,
     * unparseable or anything throws.
     */
    public static Integer checkPin(int userId, String pin, String ip) {
        try {
            if (Constants._LOG)
                Log.e("SOCKET", "CHECK PIN");
            Gson gson = new Gson();
            Cmd mc = new Cmd();
            Cmd.CheckPin t = mc.new CheckPin();
            t.command = "check_pin";
            // The request is sent with Constants.userId as sender.
            t.userID = Constants.userId;
            t.pin = pin;
            String temp = MGMySocket.sendAndReceive(gson.toJson(t), ip, _port, false);

            if (temp.equals("")) return 0;
            try {
                Cmd.BaseResponseCommand toreturn = gson.fromJson(temp, Cmd.BaseResponseCommand.class);
                return toreturn.result;
            } catch (Exception e) {
            }
        } catch (Exception e) {
            if (Constants._LOG)
                Log.d("beninca", e.toString());
        }
        return 0;

    }

    public static Cmd.BaseResponseCommand deleteUser(String codHub, String pin, int userId, int idUser, String ip) {
        Cmd.BaseResponseCommand toreturn = null;
        Gson gson = new Gson();
        Cmd mc = new Cmd();
        Cmd.DeleteUser t = mc.new DeleteUser();
        t.command = "delete_user";
        t.userID = userId;
        t.pin = pin;
        t.targetUser = idUser;
        String temp = MGMySocket.sendAndReceive(gson.toJson(t), ip, _port, false);
        if (temp.equals("")) return null;
        try {
            toreturn = gson.fromJson(temp, Cmd.BaseResponseCommand.class);
        } catch (IllegalStateException | JsonSyntaxException ignored) {
        }
        return toreturn;
    }

    /**
     * Sends save_hub via the hub code. If parsing the reply throws for any reason, a result of 0
     * with an empty command is returned instead of null.
     */
    public static Cmd.BaseResponseCommand saveHub(String codHub, String pin, int userId, int idIcon, String nomeHub, String setPin) {
        Cmd.BaseResponseCommand toreturn = null;
        Gson gson = new Gson();
        Cmd mc = new Cmd();
        Cmd.SaveHub t = mc.new SaveHub();
        t.pin = pin;
        t.userID = userId;
        t.command = "save_hub";
        t.idIcon = idIcon;
        t.nameHub = nomeHub;
        t.setPin = setPin;
        String temp = MGMySocket.sendAndReceive(gson.toJson(t), codHub);
        if (temp.equals("")) return null;
        try {
            toreturn = gson.fromJson(temp, Cmd.BaseResponseCommand.class);
            if (toreturn.result == Protocols.CMD_PIN_ERROR) {
                UtilFunctions.confirmPin(codHub, pref, null);
            }
        } catch (Exception er) {
            toreturn = gson.fromJson("{\"c\":\"\",\"res\":0}", Cmd.BaseResponseCommand.class);
        }
        return toreturn;
    }


    /**
     * Same fallback as saveHub: a reply that cannot be parsed yields result 0 with an empty
     * command.
     */
    public static Cmd.BaseResponseCommand confDone(String codHub, String pin, String ip, int userid) {
        Cmd.BaseResponseCommand toreturn = null;
        Gson gson = new Gson();
        Cmd mc = new Cmd();
        Cmd.ConfigDone t = mc.new ConfigDone();
        t.pin = pin;
        t.userID = userid;
        t.command = "config_done";
        String temp = MGMySocket.sendAndReceive(gson.toJson(t), ip, _port, false);
        if (temp.equals("")) return null;
        try {
            toreturn = gson.fromJson(temp, Cmd.BaseResponseCommand.class);
            if (toreturn.result == Protocols.CMD_PIN_ERROR) {
                UtilFunctions.confirmPin(codHub, pref, null);
            }
        } catch (Exception er) {
            toreturn = gson.fromJson("{\"c\":\"\",\"res\":0}", Cmd.BaseResponseCommand.class);
        }
        return toreturn;
    }

    /**
     * Sends a bridge request with a fixed payload and force 1 and returns the raw reply, or null
     * if building or sending throws.
     */
    public static String getStato(String ip, int port) {
        try {
            return MGMySocket.sendAndReceive(makeBridgeCommand("0008", true), ip, port, false);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Enables or disables status streaming with tag 1; the reply is discarded.
     */
    public static void streamStatus(String ip, int port, int enable) {
        try {
            Gson gson = new Gson();
            MGCmd mc = new MGCmd();
            MGCmd.StatusCmd t = mc.new StatusCmd();
            t.command = "stream_status";
            t.tag = 1;
            t.enable = enable;
            MGMySocket.sendAndReceive(gson.toJson(t), ip, port, false);
        } catch (Exception e) {
        }
    }

    public static String getCUInfo(String ip, int port, boolean b) {
        try {
            return MGMySocket.sendAndReceive(makeBridgeCommand("0007", true), ip, port, false);
        } catch (Exception e) {
        }
        return null;
    }

    public static String getPwd(String ip, int port) {
        try {
            return MGMySocket.sendAndReceive(makeBridgeCommand("000B", true), ip, port, false);
        } catch (Exception e) {
        }
        return null;
    }

    public static String getIngressi(String ip, int port) {
        try {
            return MGMySocket.sendAndReceive(makeBridgeCommand("000A", true), ip, port, false);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Forwards the caller's bridge payload with force 0 and returns the raw reply.
     */
    public static String getMenu(String ip, int port, String stringa) {
        try {
            return MGMySocket.sendAndReceive(makeBridgeCommand(stringa, false), ip, port, false);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Forwards the caller's bridge payload with force 1.
     */
    public static String send81(String ip, int port, String stringa) {
        try {
            return MGMySocket.sendAndReceive(makeBridgeCommand(stringa, true), ip, port, false);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Forwards the caller's bridge payload with force 0 and returns the raw reply or null.
     */
    public static String send85(String ip, int port, String stringa, Activity ac) {
        try {
            return MGMySocket.sendAndReceive(makeBridgeCommand(stringa, false), ip, port, false);
        } catch (Exception e) {
        }
        return null;
    }

    public static String send82(String ip, int port, String stringa, Activity ac) {
        try {
            return MGMySocket.sendAndReceive(makeBridgeCommand(stringa, false), ip, port, false);
        } catch (Exception e) {
        }
        return null;
    }

    public static String send8B(String ip, int port, String stringa, Activity ac) {
        try {
            return MGMySocket.sendAndReceive(makeBridgeCommand(stringa, false), ip, port, false);
        } catch (Exception e) {
        }
        return null;
    }

    public static String sendBridge(String ip, int port, String stringa, Activity ac) {
        try {
            return MGMySocket.sendAndReceive(makeBridgeCommand(stringa, false), ip, port, false);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Asks the hub at the default address for a Wi-Fi scan with the wifi flag set. Returns null on
     * an empty reply, malformed JSON or any exception.
     */
    public static Cmd.RGetWifi getWifi() {
        try {
            Log.e("SOCKET", "GET WIFI");
            Gson gson = new Gson();
            MGCmd mc = new MGCmd();
            MGCmd.GetWifi t = mc.new GetWifi();
            t.command = "scan_wifi";
            String temp = MGMySocket.sendAndReceive(gson.toJson(t), _ip, _port, true);
            Cmd.RGetWifi toreturn = null;
            if (!temp.equals("")) {
                try {
                    toreturn = gson.fromJson(temp, Cmd.RGetWifi.class);
                } catch (IllegalStateException | JsonSyntaxException ignored) {
                }

            }
            return toreturn;
        } catch (Exception e) {
            Log.d("beninca - WIFI", e.toString());
        }
        return null;
    }

    /**
     * Creates the shared configuration only once, so edits made to it survive until configureHub
     * sends it.
     */
    public static void setUpConfHub() {
        if (configurationsMgw == null) {
            MGCmd mc = new MGCmd();
            configurationsMgw = mc.new ConfigMgw();
        }
    }

    /**
     * Setting isbootloader just before the send puts this task into the 6-attempt, 60-second,
     * keep-connected mode; the task clears the flag on return.
     */
    public static String sendChunk(String toIP, int port, String chunk) {
        isbootloader = true;
        return MGMySocket.sendAndReceive(chunk, toIP, port, true);
    }

    /**
     * Sends the given command with the wifi flag set and no bootloader mode.
     */
    public static String sendStatoFW(String toIP, int port, String comando, String stato) {
        return MGMySocket.sendAndReceive(comando, toIP, port, true);
    }

    /**
     * Queries the log state with a fixed tag and returns the raw reply.
     */
    public static String getLogIsOn(String URL, int port) {
        MGCmd m = new MGCmd();
        MGCmd.BaseCmd r = m.new BaseCmd();
        r.command = "stato_log";
        r.tag = 0x0101;
        return MGMySocket.sendAndReceive(new Gson().toJson(r), URL, port, false);
    }

    /**
     * Starts or stops logging; start_time, in milliseconds since the epoch, is filled only when
     * active is 1.
     */
    public static String ssLog(String URL, int port, int active) {
        MGCmd m = new MGCmd();
        MGCmd.StartStopLogCmd r = m.new StartStopLogCmd();
        r.command = "log";
        r.inon = active;
        if (active == 1) r.start_time = System.currentTimeMillis();
        return MGMySocket.sendAndReceive(new Gson().toJson(r), URL, port, true);
    }

    /**
     * Queries the log count with tag 1 and returns the raw reply.
     */
    public static String getLogInfo(String URL, int port) {
        MGCmd m = new MGCmd();
        MGCmd.BaseCmd r = m.new BaseCmd();
        r.command = "num_log";
        r.tag = 0x0001;
        return MGMySocket.sendAndReceive(new Gson().toJson(r), URL, port, false);
    }

    /**
     * Requests num log entries starting from first and returns the raw reply.
     */
    public static String getLogs(String URL, int port, long verso, long quanti) {
        MGCmd m = new MGCmd();
        MGCmd.GetLogCmd r = m.new GetLogCmd();
        r.command = "get_log";
        r.first = verso;
        r.num = quanti;
        return MGMySocket.sendAndReceive(new Gson().toJson(r), URL, port, true);
    }

    /**
     * Sends a fixed bridge payload with force 1 and returns the raw reply.
     */
    public static String getNMan(String ip, int port) {
        String cmd = makeBridgeCommand("0004", true);
        return MGMySocket.sendAndReceive(cmd, ip, port, false);
    }

    /**
     * Uses tag 25 when the caller gives none.
     */
    public static String makeBridgeCommand(String command, boolean binary) {
        return makeBridgeCommand(command, binary, 25);
    }

    public static String makeBridgeCommand(String command, boolean binary, int tag) {
        Gson gson = new Gson();
        MGCmd mc = new MGCmd();
        MGCmd.BridgeCmd t = mc.new BridgeCmd();
        t.command = "bridge";
        t.tag = tag;
        t.par = command;
        // binary selects force 1, otherwise force 0.
        t.force = binary ? 1 : 0;
        return gson.toJson(t);
    }

    /**
     * Sends the shared configuration to the default address and returns its "res" value, or -1
     * when the reply is empty, not JSON or lacks "res". setUpConfHub must have run first.
     */
    public static int configureHub(String toIP) {
        Gson gson = new Gson();
        // The command name is set on every call, overwriting whatever the shared object held.
        configurationsMgw.command = "config_mg";
        String temp = MGMySocket.sendAndReceive(gson.toJson(configurationsMgw), _ip, _port, false);
        try {
            JSONObject jso = new JSONObject(temp);
            return jso.getInt("res");
        } catch (Exception e) {
        }
        return -1;
    }


}
