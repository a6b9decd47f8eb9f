/*
 * Sends JSON commands to a hub over plain TCP and turns its JSON replies into response objects.
 * Each command method fills a request object from Cmd, serializes it with Gson and passes the text
 * to a sendAndReceive variant. That variant runs MySocketReadAndWrite on the AsyncTask thread pool
 * and blocks until the task returns. The task connects, writes the NUL-terminated command, reads
 * until the reply parses as a JSON object, and retries on failure. initInstance must run first,
 * because the static context, activity and preferences it sets are used to react to PIN-error and
 * forced-delete results; configureHub also needs setUpConfHub or cleanConf.
 */
package mellebex.benincapp.Commands;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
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
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

public class MySocket {

    /**
     * Application context stored by initInstance; the hub-lookup send helpers read the preferences
     * name through it, so it must be set before any of them is called.
     */
    public static Context mcon;
    /**
     * Activity on which error toasts are shown when a hub answers with a forced-delete or
     * outdated-device result.
     */
    public static Activity activity;
    /**
     * Hub configuration that callers fill field by field before configureHub serializes it;
     * setUpConfHub creates it and cleanConf replaces it.
     */
    public static Cmd.ConfigHub configurationsHub;
    /**
     * Preferences opened by initInstance and handed to UtilFunctions.confirmPin whenever a reply
     * reports a PIN error.
     */
    private static SavePreferences pref;

    /**
     * Size in chars of each read chunk in receiveDataFromSocket; a longer reply is assembled from
     * several reads.
     */
    public static final int BUFFER_SIZE = 2048;
    /**
     * Extra read time in milliseconds for Wi-Fi scans, giving them 6000 + 4000 = 10000 ms per
     * read.
     */
    public static final int SOCKET_MORE_TIMEOUT = 4000;
    /**
     * Timeout in milliseconds, used both for the connect and for each blocking read.
     */
    public static final int SOCKET_TIMEOUT = 6000;
    /**
     * Default number of attempts for sendAndReceive; the one-time and offline-move variants pass a
     * single attempt instead.
     */
    public static final int SOCKET_TIMES = 6;
    /**
     * Serves only as the marker that initInstance has already run; nothing reads its members.
     */
    private static MySocket instance = null;

    public static String IP_actual = "";
    public static String PORT_actual;

    /**
     * Sets the shared context, activity and preferences once. A later call changes nothing unless
     * forceUpdate is true, in which case all three are replaced with the new arguments.
     */
    public static void initInstance(Context context, Activity act, boolean forceUpdate) {
        if (instance == null || forceUpdate) {
            instance = new MySocket();
            mcon = context;
            activity = act;
            pref = new SavePreferences(mcon, mcon.getString(R.string.PrefsName));
        }
    }

    private MySocket() {
    }

    /**
     * Creates the configuration only when none exists, so values that callers have already put
     * into it survive repeated calls.
     */
    public static void setUpConfHub() {
        if (configurationsHub == null) {
            configurationsHub = new Cmd().new ConfigHub();
        }
    }

    /**
     * Discards any filled-in configuration and starts again from an empty ConfigHub, unlike
     * setUpConfHub.
     */
    public static void cleanConf() {
        configurationsHub = new Cmd().new ConfigHub();
    }

    /**
     * Probes whether a TCP connection to the address can be opened within SOCKET_TIMEOUT and
     * closes it at once. Any failure inside the try, including an unknown host, gives false
     * instead of an exception.
     */
    public static boolean tryConnectWithSocket(String socketAddress, int socketPort) throws IOException {
        // Unconnected socket that the finally block can close when connectWithSocket throws before
        // the assignment.
        Socket socket = new Socket();

        try {
            socket = connectWithSocket(socketAddress, socketPort);

            if (!(socket != null && socket.isConnected())) {
                return false;
            }
            // Closing here makes isClosed() true, so the finally block skips a second close on the
            // success path.
            socket.close();
        } catch (Exception e) {
            if (Constants._LOG)
                Log.d("beninca - socket", e.toString());
            return false;
        } finally {
            if (socket.isClosed() == false) {
                socket.close();
            }
            if (Constants._LOG)
                Log.d("beninca - socket", "socket chiusa");
        }
        return true;
    }

    /**
     * Resolves the host name and then connects with SOCKET_TIMEOUT. A failure surfaces as an
     * exception, not as a null return. The caller owns the returned socket and must close it, as
     * disconnectWithSocket does for the task.
     */
    public static Socket connectWithSocket(String socketAddress, int socketPort) throws Exception {
        InetAddress adress = InetAddress.getByName(socketAddress);
        SocketAddress sockaddr = new InetSocketAddress(adress, socketPort);
        Socket client = new Socket();
        client.connect(sockaddr, SOCKET_TIMEOUT);
        return client;
    }

    /**
     * Closes the socket only when it exists and reports connected. An IOException on close is
     * logged and dropped, so cleanup paths can call this without their own try block.
     */
    public static void disconnectWithSocket(Socket client) {

        if (client != null && client.isConnected()) {
            try {
                client.close();
            } catch (IOException e) {
                if (Constants._LOG)
                    Log.d("beninca", e.toString());
            }
        }
    }

    /**
     * Does nothing for a null command or a socket that is not connected. The PrintWriter is left
     * open because closing it would close the socket's output stream and so the socket itself,
     * before the reply is read.
     */
    public static void sendDataToSocket(String command, Socket client) throws IOException {

        if (command != null && client.isConnected()) {
            // the hub expects commands terminated by a NUL character
            command += "\0";
            PrintWriter output = new PrintWriter(client.getOutputStream());
            output.write(command);
            // PrintWriter buffers its text, so the flush is what puts the command on the wire
            // before the caller starts waiting for the reply.
            output.flush();
        }
    }

    /**
     * Reads the hub's reply as text on the same socket after sendDataToSocket. The command is used
     * only to choose the read timeout. A read that waits longer than that throws
     * SocketTimeoutException to the caller. The result is "" only when the stream ends before any
     * data arrives.
     */
    public static String receiveDataFromSocket(String command, Socket client) throws IOException {
        String response = "";
        char[] buffer = new char[BUFFER_SIZE];

        // controllo se voglio read per scan wifi, a quel punto useremo un altro timeout
        if (command.indexOf("scan_wifi") > 0) {
            client.setSoTimeout(SOCKET_TIMEOUT + SOCKET_MORE_TIMEOUT);
        } else {
            client.setSoTimeout(SOCKET_TIMEOUT);
        }

        // The readers are not closed, because that would close the socket; the caller closes it.
        InputStreamReader input = new InputStreamReader(client.getInputStream());
        BufferedReader br = new BufferedReader(input);
        // the reply has no terminator and may come in several reads: read on until it is a whole JSON object
        int len;
        // A return of -1 means the hub closed the stream; the text gathered so far is returned
        // even if it is not complete JSON.
        while ((len = br.read(buffer, 0, BUFFER_SIZE)) != -1) {
            // Only the first len chars of the buffer come from this read; the rest still hold data
            // from an earlier, longer read. Example: a 3000-char reply arriving as 2048 then 952
            // chars fails the JSON check once, passes the second time, and the loop stops.
            response += new String(buffer).substring(0, len);
            try {
                // Parsing serves only as a completeness test; the parsed object is discarded and
                // the raw text returned. A reply that never becomes valid JSON keeps the loop
                // reading until a timeout or the end of the stream.
                new JSONObject(response);
                break;
            } catch (JSONException e) {
            }
        }
        return response;
    }

    /**
     * Background task that performs one request with retries. Its parameters are, in order, the
     * command text, the host, the port as text, the number of attempts as text, and a mode string
     * in which "moveOffline" changes how a connect timeout is handled.
     */
    static class MySocketReadAndWrite extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {

            String socketAddress = params[1];
            String response = "";
            Socket client = null;
            // Keeps SOCKET_TIMES when the attempts parameter is not a number.
            int attemptsLeft = SOCKET_TIMES;

            try {
                attemptsLeft = Integer.valueOf(params[3]);
            } catch (Exception e) {

            }
            // The sendAndReceive and sendAndReceiveOneTime paths pass "" here; only
            // sendAndReceiveMoveOffline passes "moveOffline".
            String mode = params[4];

            if (Constants._LOG) {
                Log.e("SOCKET", "@@@@@ IP: " + params[1] + " WRITE " + params[0]);
            }

            // Loops until a non-empty reply arrives or the attempts run out. An attempt is counted
            // as it starts: with 6 attempts that all fail, attemptsLeft goes from 6 down to 0 and
            // "" is returned.
            for (; response.equals("") && attemptsLeft > 0; ) {

                try {
                    attemptsLeft--;

                    // Reuses a socket that is still open; after a failed attempt the block below
                    // has set client to null, so every retry opens a new connection.
                    if (client == null || !client.isConnected())
                        client = connectWithSocket(socketAddress, Integer.parseInt(params[2]));

                    if (client != null && client.isConnected()) {

                        sendDataToSocket(params[0], client);
                        response = receiveDataFromSocket(params[0], client);
                        if (Constants._LOG) {
                            Log.e("SOCKET", "#### READ: " + response);
                        }
                    }
                }catch (ConnectException e) {
                    if (Constants._LOG) {
                        Log.e("SOCKET", "TENTATIVO " + attemptsLeft + " EXCEPTION " + e.toString() + " CMD: " + params[0]);
                    }
                } catch (SocketTimeoutException e) {

                    // A timeout whose cause is itself a SocketTimeoutException is taken as a read
                    // timeout and leaves the count alone, so the loop tries again. Any other
                    // timeout is taken as the hub not answering the connect.
                    if (e.getCause() != null && e.getCause() instanceof SocketTimeoutException) {
                        if (Constants._LOG) {
                            Log.e("SOCKET", "READ TIMEOUT");
                        }
                    } else {
                        if (mode != "moveOffline") {
                            if (Constants._LOG) {
                                Log.e("SOCKET", "CONNECT TIMEOUT");
                            }
                            // Setting -1 ends the loop at once, so an unreachable hub costs one
                            // connect timeout instead of SOCKET_TIMES of them. In moveOffline mode
                            // the count is left unchanged.
                            attemptsLeft = -1;
                        }

                    }

                    if (Constants._LOG) {
                        Log.e("SOCKET", "TENTATIVO " + attemptsLeft + " EXCEPTION " + e.toString() + " CMD: " + params[0]);
                    }

                } catch (SocketException e) {
                    if (Constants._LOG) {
                        Log.e("SOCKET", "TENTATIVO " + attemptsLeft + " EXCEPTION " + e.toString() + " CMD: " + params[0]);
                    }

                } catch (Exception e) {
                    if (Constants._LOG) {
                        Log.e("SOCKET", "TENTATIVO " + attemptsLeft + " EXCEPTION " + e.toString() + " CMD: " + params[0]);
                    }
                }
                // a failed attempt leaves the socket broken though isConnected() stays true: the next one connects anew
                if (response.equals("")) {
                    disconnectWithSocket(client);
                    client = null;
                }

            }
            // A successful request also closes its socket, so each request opens a fresh
            // connection. After a failed last attempt client is already null and this call does
            // nothing.
            disconnectWithSocket(client);

            return response;
        }
    }

    /**
     * Resolves the address and sends with the default retries, the same way as
     * sendAndReceive(String, String). The port is always Constants.port, whether or not the hub
     * was found.
     */
    public static String sendAndReceivePrintLog(String cmd, String id_hub) {

        SavePreferences pref = new SavePreferences(mcon, mcon.getString(R.string.PrefsName));
        String socketAddress = "";
        int socketPort = 0;
        HubObj hub = ExpandableListDataHubHome.getHub(id_hub);

        if (hub != null) socketAddress = hub.getIp();
        socketPort = Constants.port;

        // An unknown hub or an empty IP sends the command to the default Constants.ip instead of
        // failing.
        if (socketAddress == null || socketAddress.equals("")) {
            socketAddress = Constants.ip;
            socketPort = Constants.port;
        }

        return sendAndReceive(cmd, socketAddress, socketPort);
    }

    /**
     * Looks up the hub by id and sends to its IP on Constants.port with SOCKET_TIMES attempts.
     * When the hub is unknown or has no IP, Constants.ip is used instead.
     */
    public static String sendAndReceive(String cmd, String id_hub) {

        SavePreferences pref = new SavePreferences(mcon, mcon.getString(R.string.PrefsName));
        String socketAddress = "";
        int socketPort = 0;
        HubObj hub = ExpandableListDataHubHome.getHub(id_hub);

        if (hub != null) socketAddress = hub.getIp();
        socketPort = Constants.port;

        if (socketAddress == null || socketAddress.equals("")) {
            socketAddress = Constants.ip;
            socketPort = Constants.port;
        }
        return sendAndReceive(cmd, socketAddress, socketPort);
    }

    /**
     * Runs the task on the thread pool and blocks the calling thread on get() until every attempt
     * has finished. For example, a hub that accepts connections but never answers uses all six
     * attempts, each waiting out a 6000 ms read, which takes about 36 seconds. An interruption or
     * a failed task gives "".
     */
    public static String sendAndReceive(String cmd, String socketAddress, int socketPort) {

        String response = "";

        try {
            response = new MySocketReadAndWrite().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cmd, socketAddress, "" + socketPort, "" + SOCKET_TIMES, "").get();
        } catch (InterruptedException e) {
            Log.d("beninca", e.toString());
        } catch (ExecutionException e) {
            Log.d("beninca", e.toString());
        }

        return response;
    }

    /**
     * Same as sendAndReceive but with one attempt, so any failure returns "" after a single try.
     */
    public static String sendAndReceiveOneTime(String cmd, String socketAddress, int socketPort) {

        String response = "";

        try {
            response = new MySocketReadAndWrite().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cmd, socketAddress, "" + socketPort, "1", "").get();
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
     * One attempt in moveOffline mode, so a connect timeout is logged without changing the attempt
     * count before the loop ends.
     */
    public static String sendAndReceiveMoveOffline(String cmd, String socketAddress, int socketPort) {

        String response = "";
        try {
            response = new MySocketReadAndWrite().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, cmd, socketAddress, "" + socketPort, "1", "moveOffline").get();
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
     * The cmd argument is overwritten: the method always sends an "info" request with user -1 and
     * an empty PIN. It returns null when no reply arrives or Gson cannot map the reply.
     */
    public static Cmd.RInfo getInfo(String cmd, String ip, int port) {
        Gson gson = new Gson();
        Cmd.BaseRequestCommand command = new Cmd().new BaseRequestCommand();

        command.command = "info";
        command.userID = -1;
        command.pin = "";
        cmd = gson.toJson(command);

        Cmd.RInfo response = null;
        String raw = sendAndReceive(cmd, ip, port);

        if (!raw.equals("")) {
            try {
                response = gson.fromJson(raw, Cmd.RInfo.class);
            } catch (IllegalStateException e) {

            } catch (JsonSyntaxException e) {

            }
        }
        return response;
    }

    /**
     * Sends the shared configurationsHub as a "config_hub" command, so its fields must already be
     * filled. A PIN-error result opens the PIN confirmation through UtilFunctions and a
     * forced-delete result shows a toast; both rely on initInstance. No reply gives null.
     */
    public static Cmd.BaseResponseCommand configureHub(String id_hub) {
        Gson gson = new Gson();
        Cmd.BaseResponseCommand response = null;
        // This changes the shared object, so the command name stays set for later uses of
        // configurationsHub.
        configurationsHub.command = "config_hub";
        String cmd = gson.toJson(configurationsHub);

        String responseString = sendAndReceive(cmd, id_hub);
        if (!responseString.equals("")) {
            try {
                response = gson.fromJson(responseString, Cmd.BaseResponseCommand.class);
                // confirmPin receives the static preferences from initInstance, not a fresh
                // instance.
                if (response.result == Protocols.CMD_PIN_ERROR) {
                    UtilFunctions.confirmPin(id_hub, pref, null);

                } else if (response.result == Protocols.CMD_FORCE_DELETE) {
                    UtilFunctions.sendToastError(activity, activity.getString(R.string.error_deleteFromHub));
                }
            } catch (Exception e) {
                // Any exception while parsing or handling the reply, including one thrown by the
                // toast or dialog helpers, is replaced by a response parsed from {"c":"","res":0}.
                // Callers therefore get an object whenever some text came back.
                response = gson.fromJson("{\"c\":\"\",\"res\":0}", Cmd.BaseResponseCommand.class);
            }
        }
        return response;
    }

    /**
     * Sends "save_hub" with the new icon, the name, and the access-point password in setPin.
     * PIN-error, forced-delete and parse failures are handled exactly as in configureHub.
     */
    public static Cmd.BaseResponseCommand saveHub(String id_hub, String pin, int userId, int id_icon, String name, String password_ap) {
        Gson gson = new Gson();
        Cmd.SaveHub command = new Cmd().new SaveHub();

        command.pin = pin;
        command.userID = userId;
        command.command = "save_hub";

        command.idIcon = id_icon;
        command.nameHub = name;
        command.setPin = password_ap;

        String cmd = gson.toJson(command);

        Cmd.BaseResponseCommand response = null;
        String responseString = sendAndReceive(cmd, id_hub);
        if (!responseString.equals("")) {
            try {
                response = gson.fromJson(responseString, Cmd.BaseResponseCommand.class);
                if (response.result == Protocols.CMD_PIN_ERROR) {
                    UtilFunctions.confirmPin(id_hub, pref, null);

                } else if (response.result == Protocols.CMD_FORCE_DELETE) {
                    UtilFunctions.sendToastError(activity, activity.getString(R.string.error_deleteFromHub));
                }
            } catch (Exception e) {
                response = gson.fromJson("{\"c\":\"\",\"res\":0}", Cmd.BaseResponseCommand.class);
            }
        }
        return response;

    }

    /**
     * Sends "config_done" straight to the given address instead of going through the hub list.
     * id_hub is used only for the PIN confirmation. The reply is handled as in configureHub.
     */
    public static Cmd.BaseResponseCommand confDone(String id_hub, String pin, String ip, int port, int userId) {
        Gson gson = new Gson();
        Cmd.BaseResponseCommand response = null;
        Cmd.ConfigDone command = new Cmd().new ConfigDone();

        command.pin = pin;
        command.userID = userId;
        command.command = "config_done";
        String cmd = gson.toJson(command);

        String responseString = sendAndReceive(cmd, ip, port);

        if (!responseString.equals("")) {
            try {

                response = gson.fromJson(responseString, Cmd.BaseResponseCommand.class);
                if (response.result == Protocols.CMD_PIN_ERROR) {
                    UtilFunctions.confirmPin(id_hub, pref, null);


                } else if (response.result == Protocols.CMD_FORCE_DELETE) {
                    UtilFunctions.sendToastError(activity, activity.getString(R.string.error_deleteFromHub));
                }


            } catch (Exception e) {
                response = gson.fromJson("{\"c\":\"\",\"res\":0}", Cmd.BaseResponseCommand.class);
            }
        }

        return response;
    }


    /**
     * Sends "check_pin" to an explicit address. It returns null when there is no reply or Gson
     * rejects it. It raises no PIN dialog, because checkPin reads the result code itself.
     */
    public static Cmd.BaseResponseCommand checkPinCmd(String pin, String ip, int port, int userId) {
        Gson gson = new Gson();

        Cmd.CheckPin command = new Cmd().new CheckPin();
        command.command = "check_pin";
        command.userID = Constants.userId;
        command.pin = pin;
        // Overwrites the Constants.userId value set two lines above, so the parameter is what gets
        // sent.
        command.userID = userId;
        String cmd = gson.toJson(command);
        Cmd.BaseResponseCommand response = null;
        String rawResponse = sendAndReceive(cmd, ip, port);

        if (!rawResponse.equals("")) {
            try {
                response = gson.fromJson(rawResponse, Cmd.BaseResponseCommand.class);
            } catch (IllegalStateException e) {

            } catch (JsonSyntaxException e) {

            }
        }

        return response;
    }

    /**
     * Asks the hub to add idUser with role 1, acting as the app's own user from Constants.userId
     * with the given PIN. A parse failure gives null, and no PIN or forced-delete handling takes
     * place.
     */
    public static Cmd.BaseResponseCommand addUser(String pin, String ip, int port, long idUser) {
        Gson gson = new Gson();

        Cmd.AddUser command = new Cmd().new AddUser();

        command.command = "add_user";
        command.userID = Constants.userId;
        command.pin = pin;
        command.targetUser = idUser;
        command.roleTargetUser = 1;

        String cmd = gson.toJson(command);

        if (Constants._LOG)
            Log.d("SOCKET", "ip " + ip + ", pin ****" + ", porta " + port + ", user" + idUser);
        if (Constants._LOG)
            Log.d("SOCKET", "cmd " + cmd);

        Cmd.BaseResponseCommand response = null;
        String rawResponse = sendAndReceive(cmd, ip, port);

        if (!rawResponse.equals("")) {
            try {
                response = gson.fromJson(rawResponse, Cmd.BaseResponseCommand.class);
            } catch (IllegalStateException e) {

            } catch (JsonSyntaxException e) {

            }
        }

        return response;
    }

    /**
     * Removes idUser from the hub, acting as user. The hub is found by id, with the Constants.ip
     * fallback. The result is null when there is no reply or it cannot be parsed.
     */
    public static Cmd.BaseResponseCommand deleteUser(String id_hub, String pin, int user, int idUser) {
        Gson gson = new Gson();

        Cmd.DeleteUser command = new Cmd().new DeleteUser();

        command.command = "delete_user";
        command.userID = user;
        command.pin = pin;
        command.targetUser = idUser;

        String cmd = gson.toJson(command);

        Cmd.BaseResponseCommand response = null;
        String rawResponse = sendAndReceive(cmd, id_hub);

        if (!rawResponse.equals("")) {
            try {
                response = gson.fromJson(rawResponse, Cmd.BaseResponseCommand.class);
            } catch (IllegalStateException e) {

            } catch (JsonSyntaxException e) {

            }
        }

        return response;
    }

    /**
     * Requests the device list. Unlike the id_hub overload of sendAndReceive, there is no fallback
     * address: the hub must exist in ExpandableListDataHubHome, or hub.getIp() throws on a null
     * lookup.
     */
    public static Cmd.RListDev getListDevice(String id, int userId, String pin) {
        Gson gson = new Gson();
        Cmd.BaseRequestCommand command = new Cmd().new BaseRequestCommand();

        command.command = "list_dev";
        command.userID = userId;
        command.pin = pin;

        HubObj hub = ExpandableListDataHubHome.getHub(id);
        String ip = hub.getIp();
        int port = Constants.port;

        Cmd.RListDev response = null;
        String rawResponse = sendAndReceive(gson.toJson(command), ip, port);
        if (rawResponse != null && !rawResponse.equals("")) {
            try {
                response = gson.fromJson(rawResponse, Cmd.RListDev.class);
            } catch (IllegalStateException e) {

            } catch (JsonSyntaxException e) {

            }
        }
        return response;
    }

    /**
     * Polls device states with a single attempt, so a slow hub gives null quickly instead of
     * blocking through several retries.
     */
    public static Cmd.RGetStateDev getStatesDev(int user, String pin, String ip, int port) {
        Gson gson = new Gson();
        Cmd.GetStatesDev command = new Cmd().new GetStatesDev();

        command.command = "get_states";
        command.userID = user;
        command.pin = pin;

        String rawResponse = sendAndReceiveOneTime(gson.toJson(command), ip, port);

        Cmd.RGetStateDev response = null;

        if (rawResponse != null && !rawResponse.equals("")) {
            try {
                response = gson.fromJson(rawResponse, Cmd.RGetStateDev.class);
            } catch (IllegalStateException e) {

            } catch (JsonSyntaxException e) {

            }
        }
        return response;
    }

    /**
     * Fetches one device by id from the hub's listed IP; as in getListDevice, the hub must be
     * known.
     */
    public static Cmd.RDevice getSingleDevice(String id_hub, int userId, String pin, int idDevice) {
        Gson gson = new Gson();
        Cmd.GetDev command = new Cmd().new GetDev();

        command.command = "get_dev";

        command.userID = userId;
        command.pin = pin;
        command.idDevice = idDevice;

        HubObj hub = ExpandableListDataHubHome.getHub(id_hub);
        String ip = hub.getIp();
        int port = Constants.port;

        Cmd.RDevice response = null;
        String rawResponse = sendAndReceive(gson.toJson(command), ip, port);
        if (!rawResponse.equals("")) {
            try {
                response = gson.fromJson(rawResponse, Cmd.RDevice.class);
            } catch (IllegalStateException e) {

            } catch (JsonSyntaxException e) {

            }
        }

        return response;
    }

    /**
     * Deletes a device through the id_hub lookup. There is no PIN or forced-delete handling; the
     * result is null when there is no reply or it cannot be parsed.
     */
    public static Cmd.BaseResponseCommand deleteDev(String id_hub, int userId, String pin, int idDevice) {
        Gson gson = new Gson();
        Cmd.DeleteDev command = new Cmd().new DeleteDev();

        command.command = "delete_dev";
        command.userID = userId;
        command.pin = pin;
        command.idDevice = idDevice;

        String cmd = gson.toJson(command);

        Cmd.BaseResponseCommand response = null;
        String rawResponse = sendAndReceive(cmd, id_hub);
        if (!rawResponse.equals("")) {
            try {
                response = gson.fromJson(rawResponse, Cmd.BaseResponseCommand.class);
            } catch (IllegalStateException e) {

            } catch (JsonSyntaxException e) {

            }
        }

        return response;

    }

    /**
     * Sends a "move" with a direction. A hub whose type is 0 is treated as offline and gets one
     * attempt in moveOffline mode; any other hub uses the retrying lookup path. The hub must be
     * known, since getTypeHub is called on the lookup result.
     */
    public static Cmd.BaseResponseCommand moveDev(String id_hub, int userId, String pin, int idDevice, int direction) {
        Gson gson = new Gson();

        Cmd.Move command = new Cmd().new Move();

        command.command = "move";
        command.userID = userId;
        command.pin = pin;
        command.idDevice = idDevice;
        command.direction = direction;

        String cmd = gson.toJson(command);

        Cmd.BaseResponseCommand response = null;
        String rawResponse = null;

        HubObj hub = ExpandableListDataHubHome.getHub(id_hub);

        if (hub.getTypeHub() == 0) { // offline
            rawResponse = sendAndReceiveMoveOffline(cmd, hub.getIp(), Constants.port);
        } else {
            rawResponse = sendAndReceive(cmd, id_hub);
        }

        if (!rawResponse.equals("")) {


            try {
                response = gson.fromJson(rawResponse, Cmd.BaseResponseCommand.class);
                if (response.result == Protocols.CMD_PIN_ERROR) {
                    UtilFunctions.confirmPin(id_hub, pref, null);

                } else if (response.result == Protocols.CMD_FORCE_DELETE) {
                    UtilFunctions.sendToastError(activity, activity.getString(R.string.error_deleteFromHub));
                }
            } catch (IllegalStateException | JsonSyntaxException e) {
                // unparsable reply: wrap the raw text in a response with result -1
                try {
                    // The raw text goes into "c" with -1 in "res" and is then parsed like a normal
                    // reply, so the caller can still see what the hub sent. If even this fails,
                    // response stays null.
                    JSONObject json = new JSONObject();
                    json.put("c", rawResponse);
                    json.put("res", -1);
                    response = gson.fromJson(json.toString(), Cmd.BaseResponseCommand.class);
                } catch (Exception ine) {

                }
            }
        }
        return response;
    }

    /**
     * Starts 433 pairing for a device serial with a time and a type. PIN-error and forced-delete
     * results trigger the usual dialog or toast, and parse failures give null.
     */
    public static Cmd.BaseResponseCommand accoppia433(String id_hub, int userId, String
            pin, int serialeDev, int time, int type) {
        Gson gson = new Gson();
        Cmd.StartAccoppiamento433 command = new Cmd().new StartAccoppiamento433();

        command.command = "acc_433";
        command.userID = userId;
        command.pin = pin;
        command.serialeDev = serialeDev;
        command.time = time;
        command.type = type;

        String cmd = gson.toJson(command);

        Cmd.BaseResponseCommand response = null;
        String rawResponse = sendAndReceive(cmd, id_hub);

        if (!rawResponse.equals("")) {
            try {
                response = gson.fromJson(rawResponse, Cmd.BaseResponseCommand.class);

                if (response.result == Protocols.CMD_PIN_ERROR) {
                    UtilFunctions.confirmPin(id_hub, pref, null);

                } else if (response.result == Protocols.CMD_FORCE_DELETE) {
                    UtilFunctions.sendToastError(activity, activity.getString(R.string.error_deleteFromHub));
                }

            } catch (IllegalStateException e) {

            } catch (JsonSyntaxException e) {

            }
        }

        return response;
    }

    /**
     * Sends "test_433" for a serial and a type, with the same reply handling as accoppia433.
     */
    public static Cmd.BaseResponseCommand test433(String id_hub, int userId, String pin, int serialeDev, int type) {
        Gson gson = new Gson();

        Cmd.Test433 command = new Cmd().new Test433();

        command.command = "test_433";
        command.userID = userId;
        command.pin = pin;
        command.type = type;
        command.serialeDev = serialeDev;

        String cmd = gson.toJson(command);

        Cmd.BaseResponseCommand response = null;
        String rawResponse = sendAndReceive(cmd, id_hub);


        if (!rawResponse.equals("")) {
            try {
                response = gson.fromJson(rawResponse, Cmd.BaseResponseCommand.class);
                if (response.result == Protocols.CMD_PIN_ERROR) {
                    UtilFunctions.confirmPin(id_hub, pref, null);

                } else if (response.result == Protocols.CMD_FORCE_DELETE) {
                    UtilFunctions.sendToastError(activity, activity.getString(R.string.error_deleteFromHub));
                }
            } catch (IllegalStateException e) {

            } catch (JsonSyntaxException e) {

            }
        }
        return response;
    }

    /**
     * Saves a 433 device: the icon id is sent as category and serialeDev as serialDevice.
     * PIN-error and forced-delete results are handled as in the other saves, and an unparsable
     * reply gives null.
     */
    public static Cmd.RSave433 save433(String id_hub, int userId, String pin, int serialeDev, String
            name, int type, int idIcon, int idDevice) {
        Gson gson = new Gson();

        Cmd.Save433 command = new Cmd().new Save433();

        command.command = "save_433";
        command.userID = userId;
        command.pin = pin;
        command.serialDevice = serialeDev;
        command.name = name;
        command.category = idIcon;
        command.type = type;
        command.idDevice = idDevice;

        String cmd = gson.toJson(command);

        Cmd.RSave433 response = null;
        String rawResponse = sendAndReceive(cmd, id_hub);


        if (!rawResponse.equals("")) {
            try {
                response = gson.fromJson(rawResponse, Cmd.RSave433.class);
                if (response.result == Protocols.CMD_PIN_ERROR) {
                    UtilFunctions.confirmPin(id_hub, pref, null);
                } else if (response.result == Protocols.CMD_FORCE_DELETE) {
                    UtilFunctions.sendToastError(activity, activity.getString(R.string.error_deleteFromHub));
                }
            } catch (IllegalStateException e) {
            } catch (JsonSyntaxException e) {
            }
        }
        return response;
    }

    /**
     * Asks which 433 channels are in use. The outer catch also absorbs anything thrown while
     * sending or by the error helpers, so callers see null instead of an exception.
     */
    public static Cmd.RGet433ChUsed getChannelUsed(String id_hub, int userId, String pin) {
        Gson gson = new Gson();

        Cmd.Get433ChUsed command = new Cmd().new Get433ChUsed();
        command.command = "get_433ch_used";
        command.userID = userId;
        command.pin = pin;

        String cmd = gson.toJson(command);

        Cmd.RGet433ChUsed response = null;

        try {
            String rawResponse = sendAndReceive(cmd, id_hub);
            if (!rawResponse.equals("")) {
                try {
                    response = gson.fromJson(rawResponse, Cmd.RGet433ChUsed.class);
                    if (response.result == Protocols.CMD_PIN_ERROR) {
                        UtilFunctions.confirmPin(id_hub, pref, null);

                    } else if (response.result == Protocols.CMD_FORCE_DELETE) {
                        UtilFunctions.sendToastError(activity, activity.getString(R.string.error_deleteFromHub));
                    }
                } catch (IllegalStateException e) {

                } catch (JsonSyntaxException e) {

                }
            }
        } catch (Exception e) {

        }
        return response;
    }

    /**
     * Starts 868 pairing. wired selects the StartAccopiamento485 request with wired = 1, but both
     * request shapes carry the command name "acc_868". The command goes through
     * sendAndReceivePrintLog.
     */
    public static Cmd.RAcc868 accoppia868(String id_hub, int userId, String pin, boolean wired) {
        Gson gson = new Gson();
        String cmd = "";
        if (!wired) {
            Cmd.StartAccoppiamento868 command = new Cmd().new StartAccoppiamento868();

            command.command = "acc_868";
            command.userID = userId;
            command.pin = pin;

            cmd = gson.toJson(command);
        } else {
            Cmd.StartAccopiamento485 command = new Cmd().new StartAccopiamento485();

            command.command = "acc_868";
            command.userID = userId;
            command.pin = pin;
            command.wired = 1;

            cmd = gson.toJson(command);
        }

        Cmd.RAcc868 response = null;
        String rawResponse = sendAndReceivePrintLog(cmd, id_hub);


        if (!rawResponse.equals("")) {

            try {
                response = gson.fromJson(rawResponse, Cmd.RAcc868.class);
                if (response.result == Protocols.CMD_PIN_ERROR) {
                    UtilFunctions.confirmPin(id_hub, pref, null);
                } else if (response.result == Protocols.CMD_FORCE_DELETE) {
                    UtilFunctions.sendToastError(activity, activity.getString(R.string.error_deleteFromHub));
                }
            } catch (IllegalStateException e) {

            } catch (JsonSyntaxException e) {

            }
        }
        return response;
    }

    /**
     * Asks for discovered 868 devices. Besides PIN-error and forced-delete, it shows the
     * outdated-device toast when the result is CMD_RES_OLD.
     */
    public static Cmd.RGetDisc868 requireServDev(String id_hub, int userId, String pin) {
        Gson gson = new Gson();

        Cmd.GetDisc868 command = new Cmd().new GetDisc868();
        command.command = "get_disc_868";
        command.userID = userId;
        command.pin = pin;

        String cmd = gson.toJson(command);

        Cmd.RGetDisc868 response = null;
        String rawResponse = sendAndReceive(cmd, id_hub);

        if (!rawResponse.equals("")) {
            try {
                response = gson.fromJson(rawResponse, Cmd.RGetDisc868.class);
                if (response.result == Protocols.CMD_PIN_ERROR) {
                    UtilFunctions.confirmPin(id_hub, pref, null);

                } else if (response.result == Protocols.CMD_FORCE_DELETE) {
                    UtilFunctions.sendToastError(activity, activity.getString(R.string.error_deleteFromHub));
                } else if (response.result == Protocols.CMD_RES_OLD) {
                    UtilFunctions.sendToastError(activity, activity.getString(R.string.error_OldGMove));
                }
            } catch (IllegalStateException e) {

            } catch (JsonSyntaxException e) {

            }
        }

        return response;
    }

    /**
     * Tests an 868 channel. wired only chooses the Test485 request, which sends the same fields
     * plus wired = 1.
     */
    public static Cmd.BaseResponseCommand test868(String id_hub, int userId, String pin, long
            serialDevice, int type, int time, int channel, boolean wired) {
        Gson gson = new Gson();
        String cmd = "";

        if (wired) {
            Cmd.Test485 command485 = new Cmd().new Test485();

            command485.command = "test_868";
            command485.userID = userId;
            command485.pin = pin;
            command485.serialDevice = serialDevice;
            command485.type = type;
            command485.time = time;
            command485.channel = channel;
            command485.wired = 1;

            cmd = gson.toJson(command485);
        } else {
            Cmd.Test868 command868 = new Cmd().new Test868();

            command868.command = "test_868";
            command868.userID = userId;
            command868.pin = pin;
            command868.serialDevice = serialDevice;
            command868.type = type;
            command868.time = time;
            command868.channel = channel;

            cmd = gson.toJson(command868);
        }


        Cmd.BaseResponseCommand response = null;
        String rawResponse = sendAndReceive(cmd, id_hub);

        if (!rawResponse.equals("")) {
            try {
                response = gson.fromJson(rawResponse, Cmd.BaseResponseCommand.class);
                if (response.result == Protocols.CMD_PIN_ERROR) {
                    UtilFunctions.confirmPin(id_hub, pref, null);

                } else if (response.result == Protocols.CMD_FORCE_DELETE) {
                    UtilFunctions.sendToastError(activity, activity.getString(R.string.error_deleteFromHub));
                }
            } catch (IllegalStateException e) {

            } catch (JsonSyntaxException e) {

            }
        }
        return response;
    }


    /**
     * Saves both channels of an 868 device; wired picks the 485 request shape with wired = 1. For
     * either channel, a null or empty name is sent as "".
     */
    public static Cmd.RSave868 save868(String id_hub, int userId, String pin, long serialDevice,
                                       String name1, String name2, int typeC1, int typeC2, int timeC1, int timeC2, int idIconC1, int idIconC2,
                                       int idDeviceC1, int idDeviceC2, boolean wired) {

        Gson gson = new Gson();
        String cmd = "";

        if (wired) {
            Cmd.Save485 command485 = new Cmd().new Save485();
            command485.command = "save_868";
            // Either channel holding its local device id turns the request into "save_local". For
            // example, idDeviceC1 equal to ID_DEV_LOCAL1 switches it even when channel 2 is an
            // ordinary device.
            if (idDeviceC1 == Protocols.ID_DEV_LOCAL1 || idDeviceC2 == Protocols.ID_DEV_LOCAL2)
                command485.command = "save_local";

            command485.userID = userId;
            command485.pin = pin;
            command485.serialDevice = serialDevice;
            command485.nameC1 = "";
            if (name1 != null && !name1.isEmpty()) {
                command485.nameC1 = name1;
            }
            command485.typeC1 = typeC1;
            command485.timeC1 = timeC1;
            command485.catC1 = idIconC1;
            command485.idDeviceC1 = idDeviceC1;
            command485.nameC2 = "";
            if (name2 != null && !name2.isEmpty()) {
                command485.nameC2 = name2;
            }
            command485.typeC2 = typeC2;
            command485.timeC2 = timeC2;
            command485.catC2 = idIconC2;
            command485.idDeviceC2 = idDeviceC2;
            command485.wired = 1;


            cmd = gson.toJson(command485);
        } else {
            Cmd.Save868 command868 = new Cmd().new Save868();
            command868.command = "save_868";
            if (idDeviceC1 == Protocols.ID_DEV_LOCAL1 || idDeviceC2 == Protocols.ID_DEV_LOCAL2)
                command868.command = "save_local";

            command868.userID = userId;
            command868.pin = pin;
            command868.serialDevice = serialDevice;
            command868.nameC1 = "";
            if (name1 != null && !name1.isEmpty()) {
                command868.nameC1 = name1;
            }
            command868.typeC1 = typeC1;
            command868.timeC1 = timeC1;
            command868.catC1 = idIconC1;
            command868.idDeviceC1 = idDeviceC1;
            command868.nameC2 = "";
            if (name2 != null && !name2.isEmpty()) {
                command868.nameC2 = name2;
            }
            command868.typeC2 = typeC2;
            command868.timeC2 = timeC2;
            command868.catC2 = idIconC2;
            command868.idDeviceC2 = idDeviceC2;

            cmd = gson.toJson(command868);
        }


        Cmd.RSave868 response = null;
        String rawResponse = sendAndReceive(cmd, id_hub);

        if (!rawResponse.equals("")) {
            try {
                response = gson.fromJson(rawResponse, Cmd.RSave868.class);
                if (response.result == Protocols.CMD_PIN_ERROR) {
                    UtilFunctions.confirmPin(id_hub, pref, null);
                } else if (response.result == Protocols.CMD_FORCE_DELETE) {
                    UtilFunctions.sendToastError(activity, activity.getString(R.string.error_deleteFromHub));
                }
            } catch (IllegalStateException e) {

            } catch (JsonSyntaxException e) {

            }
        }
        return response;
    }

    /**
     * Saves one channel. canale 1 puts the given values into the C1 fields and canale 2 into the
     * C2 fields, and wired picks the request type. Names are passed as given, without the ""
     * substitution used by save868.
     */
    public static Cmd.RSave868 save868_single(String id_hub, int canale, int userId, String pin, long
            serialDevice,
                                              String name1, int typeC1, int timeC1, int idIconC1, int idDeviceC1, boolean wired) {

        Gson gson = new Gson();
        String cmd = null;

        if (wired) {
            if (canale == 1) {
                Cmd.Save485_1 command485 = new Cmd().new Save485_1();
                command485.command = "save_868";
                // idDeviceC1 stands for whichever channel is saved, so it is checked against both
                // local ids.
                if (idDeviceC1 == Protocols.ID_DEV_LOCAL1 || idDeviceC1 == Protocols.ID_DEV_LOCAL2)
                    command485.command = "save_local";
                command485.userID = userId;
                command485.pin = pin;
                command485.serialDevice = serialDevice;
                command485.nameC1 = name1;
                command485.typeC1 = typeC1;
                command485.timeC1 = timeC1;
                command485.catC1 = idIconC1;
                command485.idDeviceC1 = idDeviceC1;
                command485.wired = 1;

                cmd = gson.toJson(command485);
            } else if (canale == 2) {
                Cmd.Save485_2 command485 = new Cmd().new Save485_2();
                command485.command = "save_868";
                if (idDeviceC1 == Protocols.ID_DEV_LOCAL1 || idDeviceC1 == Protocols.ID_DEV_LOCAL2)
                    command485.command = "save_local";
                command485.userID = userId;
                command485.pin = pin;
                command485.serialDevice = serialDevice;
                command485.nameC2 = name1;
                command485.typeC2 = typeC1;
                command485.timeC2 = timeC1;
                command485.catC2 = idIconC1;
                command485.idDeviceC2 = idDeviceC1;
                command485.wired = 1;

                cmd = gson.toJson(command485);
            }
        } else {
            if (canale == 1) {
                Cmd.Save868_1 command868_1 = new Cmd().new Save868_1();
                command868_1.command = "save_868";
                if (idDeviceC1 == Protocols.ID_DEV_LOCAL1 || idDeviceC1 == Protocols.ID_DEV_LOCAL2)
                    command868_1.command = "save_local";

                command868_1.userID = userId;
                command868_1.pin = pin;
                command868_1.serialDevice = serialDevice;
                command868_1.nameC1 = name1;
                command868_1.typeC1 = typeC1;
                command868_1.timeC1 = timeC1;
                command868_1.catC1 = idIconC1;
                command868_1.idDeviceC1 = idDeviceC1;

                cmd = gson.toJson(command868_1);
            } else if (canale == 2) {
                Cmd.Save868_2 command868_2 = new Cmd().new Save868_2();
                command868_2.command = "save_868";
                if (idDeviceC1 == Protocols.ID_DEV_LOCAL1 || idDeviceC1 == Protocols.ID_DEV_LOCAL2)
                    command868_2.command = "save_local";

                command868_2.userID = userId;
                command868_2.pin = pin;
                command868_2.serialDevice = serialDevice;
                command868_2.nameC2 = name1;
                command868_2.typeC2 = typeC1;
                command868_2.timeC2 = timeC1;
                command868_2.catC2 = idIconC1;
                command868_2.idDeviceC2 = idDeviceC1;

                cmd = gson.toJson(command868_2);
            }
        }


        Cmd.RSave868 response = null;
        String rawResponse = sendAndReceive(cmd, id_hub);

        if (!rawResponse.equals("")) {
            try {
                response = gson.fromJson(rawResponse, Cmd.RSave868.class);
                if (response.result == Protocols.CMD_PIN_ERROR) {
                    UtilFunctions.confirmPin(id_hub, pref, null);
                } else if (response.result == Protocols.CMD_FORCE_DELETE) {
                    UtilFunctions.sendToastError(activity, activity.getString(R.string.error_deleteFromHub));
                }
            } catch (IllegalStateException e) {
                response = null;
            } catch (JsonSyntaxException e) {
                response = null;
            }
        }
        return response;
    }


    /**
     * Derives the local device id from the channel: 1 maps to ID_DEV_LOCAL1 and any other value,
     * such as 2, to ID_DEV_LOCAL2.
     */
    public static Cmd.BaseResponseCommand testLocal(String id_hub, int userId, String pin, int
            type, int durata, int channel) {
        return testLocal(id_hub, userId, pin, type, durata, channel, channel == 1 ? Protocols.ID_DEV_LOCAL1 : Protocols.ID_DEV_LOCAL2);
    }

    /**
     * Sends "test_local" for the given device id with type, duration and channel. Results are
     * handled as in the 868 test.
     */
    public static Cmd.BaseResponseCommand testLocal(String id_hub, int userId, String pin, int
            type, int durata, int channel, int idDeviceC1) {
        Gson gson = new Gson();
        Cmd.TestLocal command = new Cmd().new TestLocal();
        command.command = "test_local";
        command.userID = userId;
        command.pin = pin;
        command.idDevice = idDeviceC1;
        command.type = type;
        command.time = durata;
        command.channel = channel;

        String cmd = gson.toJson(command);

        Cmd.BaseResponseCommand response = null;
        String rawResponse = sendAndReceive(cmd, id_hub);
        if (!rawResponse.equals("")) {
            try {
                response = gson.fromJson(rawResponse, Cmd.BaseResponseCommand.class);
                if (response.result == Protocols.CMD_PIN_ERROR) {
                    UtilFunctions.confirmPin(id_hub, pref, null);

                } else if (response.result == Protocols.CMD_FORCE_DELETE) {
                    UtilFunctions.sendToastError(activity, activity.getString(R.string.error_deleteFromHub));
                }
            } catch (IllegalStateException e) {

            } catch (JsonSyntaxException e) {

            }
        }
        return response;
    }

    /**
     * Saves both local channels as "save_local", sending "" for any null or empty name.
     */
    public static Cmd.RSaveLocal saveLocal(String id_hub, int userId, String pin, String name1,
                                           String name2, int typeC1, int typeC2, int timeC1, int timeC2, int idIconC1, int idIconC2,
                                           int idDeviceC1, int idDeviceC2) {
        Gson gson = new Gson();
        Cmd.SaveLocal command = new Cmd().new SaveLocal();
        command.command = "save_local";
        command.userID = userId;
        command.pin = pin;
        command.nameC1 = "";
        if (name1 != null && !name1.isEmpty()) {
            command.nameC1 = name1;
        }
        command.typeC1 = typeC1;
        command.timeC1 = timeC1;
        command.catC1 = idIconC1;
        command.idDeviceC1 = idDeviceC1;
        command.nameC2 = "";
        if (name2 != null && !name2.isEmpty()) {
            command.nameC2 = name2;
        }
        command.typeC2 = typeC2;
        command.timeC2 = timeC2;
        command.catC2 = idIconC2;
        command.idDeviceC2 = idDeviceC2;

        String cmd = gson.toJson(command);


        Cmd.RSaveLocal response = null;
        String rawResponse = sendAndReceive(cmd, id_hub);
        if (!rawResponse.equals("")) {
            try {
                response = gson.fromJson(rawResponse, Cmd.RSaveLocal.class);
                if (response.result == Protocols.CMD_PIN_ERROR) {
                    UtilFunctions.confirmPin(id_hub, pref, null);

                } else if (response.result == Protocols.CMD_FORCE_DELETE) {
                    UtilFunctions.sendToastError(activity, activity.getString(R.string.error_deleteFromHub));
                }
            } catch (IllegalStateException e) {

            } catch (JsonSyntaxException e) {

            }
        }
        return response;
    }

    /**
     * Single-channel local save. Channel 1 uses SaveLocal_1; channel 2 reuses the Save868_2
     * request shape with its command name set to "save_local". Names are sent as given.
     */
    public static Cmd.RSaveLocal saveLocal_single(String id_hub, int canale, int userId, String
            pin,
                                                  String name1, int typeC1, int timeC1, int idIconC1, int idDeviceC1) {
        Gson gson = new Gson();
        Cmd.RSaveLocal response = null;
        String cmd = null;

        if (canale == 1) {
            Cmd.SaveLocal_1 command = new Cmd().new SaveLocal_1();
            command.command = "save_local";
            command.userID = userId;
            command.pin = pin;
            command.nameC1 = name1;
            command.typeC1 = typeC1;
            command.timeC1 = timeC1;
            command.catC1 = idIconC1;
            command.idDeviceC1 = idDeviceC1;

            cmd = gson.toJson(command);
        } else if (canale == 2) {
            Cmd.Save868_2 command = new Cmd().new Save868_2();
            command.command = "save_local";
            command.userID = userId;
            command.pin = pin;
            command.nameC2 = name1;
            command.typeC2 = typeC1;
            command.timeC2 = timeC1;
            command.catC2 = idIconC1;
            command.idDeviceC2 = idDeviceC1;

            cmd = gson.toJson(command);
        }

        String rawResponse = sendAndReceive(cmd, id_hub);
        if (!rawResponse.equals("")) {
            try {
                response = gson.fromJson(rawResponse, Cmd.RSaveLocal.class);
                if (response.result == Protocols.CMD_PIN_ERROR) {
                    UtilFunctions.confirmPin(id_hub, pref, null);

                } else if (response.result == Protocols.CMD_FORCE_DELETE) {
                    UtilFunctions.sendToastError(activity, activity.getString(R.string.error_deleteFromHub));
                }
            } catch (IllegalStateException e) {

            } catch (JsonSyntaxException e) {

            }
        }
        return response;
    }

    /**
     * Returns the hub's result code for a PIN check. It returns 0 when there is no reply, the
     * reply cannot be parsed, or an exception occurs, so 0 also covers every failure.
     */
    public static Integer checkPin(int userId, String pin, String ip, int port) {
        Integer esito = 0;
        try {
            if (Constants._LOG)
                Log.e("SOCKET", "CHECK PIN");
            Cmd.BaseResponseCommand response = checkPinCmd(pin, ip, port, userId);
            if (response != null) {
                esito = response.result;
            }
        } catch (Exception e) {
            if (Constants._LOG)
                Log.d("beninca", e.toString());
        }
        return esito;
    }

    /**
     * Asks the hub to scan for Wi-Fi networks, with no user and an empty PIN. The "scan_wifi"
     * command name makes receiveDataFromSocket wait 10000 ms per read instead of 6000. Any failure
     * gives null.
     */
    public static Cmd.RGetWifi getWifi(String ip, int port) {

        Cmd.RGetWifi response = null;
        try {
            if (Constants._LOG)
                Log.e("SOCKET", "GET WIFI");
            Gson gson = new Gson();
            Cmd.GetWifi command = new Cmd().new GetWifi();
            command.command = "scan_wifi";
            command.userID = -1;
            command.pin = "";
            String cmd = gson.toJson(command);

            String rawResponse = sendAndReceive(cmd, ip, port);
            if (!rawResponse.equals("")) {
                try {


                    response = gson.fromJson(rawResponse, Cmd.RGetWifi.class);


                } catch (IllegalStateException | JsonSyntaxException e) {

                }
            }
        } catch (Exception e) {
            if (Constants._LOG)
                Log.d("beninca - WIFI", e.toString());
        }
        return response;
    }
}
