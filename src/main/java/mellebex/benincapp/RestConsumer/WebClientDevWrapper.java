/*
 * Opens one HttpURLConnection per call, sends the optional JSON body, reads the whole reply and
 * hands it to the Gson parser chosen by the caller's type. getNewHttpClient runs the steps in
 * order: configure the connection, write the body, read the status, read the body through readAll,
 * fill the Response, then parse. A failure in any step is caught and logged, so callers only see
 * the Response, whose httpCode stays -1 if the exchange broke before the body was read. The
 * connection is disconnected on every path.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;
import android.util.Log;

import com.google.gson.Gson;

import mellebex.benincapp.Pojo.HubOnServerUpload;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.Pojo.ResultAuthMove;
import mellebex.benincapp.Pojo.ResultDevStates;
import mellebex.benincapp.Pojo.ResultEvents;
import mellebex.benincapp.Pojo.ResultFasce;
import mellebex.benincapp.Pojo.ResultHome;
import mellebex.benincapp.Pojo.ResultLogin;
import mellebex.benincapp.Pojo.ResultModels;
import mellebex.benincapp.Pojo.ResultTimeZones;
import mellebex.benincapp.Pojo.ResultUsers;
import mellebex.benincapp.Utils.Constants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Makes one HTTP call to the web service and parses the reply by the caller's type:
 * 0 ResultModels, 1 HubOnServerUpload, 3 ResultEvents, 4 ResultHome, 5 ResultTimeZones,
 * 6 ResultFasce, 7 ResultUsers, 8 ResultDevStates, 9 ResultAuthMove, 10 ResultLogin. A reply
 * other than 200 is parsed as ResultModels. The Response is never null: with no reply its
 * httpCode is -1 and its payload "".
 */
public class WebClientDevWrapper {

    private static final int DEFAULT_TIMEOUT_MS = 30000;

    public static Response getNewHttpClient(Activity activity, String url, String payload, String method, String token,
                                            String user, int type, int timeoutMs) {
        Response response = new Response();
        response.setHttpCode(-1);
        response.setHttpResponsePayload("");
        HttpURLConnection conn = null;
        try {
            // Zero or negative means the default: -1 gives 30000 ms, 5000 gives 5000. The same
            // value is set for connect and for read, so one call can last up to about twice that.
            int timeout = timeoutMs > 0 ? timeoutMs : DEFAULT_TIMEOUT_MS;
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setUseCaches(false);
            conn.setRequestProperty("Accept", "application/json");
            if (token != null) {
                conn.setRequestProperty("Token", token);
            }
            if (user != null) {
                conn.setRequestProperty("User", user);
            }
            // GET sends no body; POST, PUT and DELETE send the payload when there is one.
            if (!"GET".equalsIgnoreCase(method) && payload != null) {
                // The length is taken from the UTF-8 bytes, not the characters: "è" counts as 2,
                // which matches the fixed length declared below.
                byte[] body = payload.getBytes(StandardCharsets.UTF_8);
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                // A fixed length streams the body as it is, with that Content-Length; writing more
                // or fewer bytes than declared makes the write or the request fail.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                try {
                    os.write(body);
                } finally {
                    os.close();
                }
            }

            int httpCode = conn.getResponseCode();
            // Codes 400 and up carry their body on the error stream; getErrorStream can return
            // null when there is none, which readAll turns into an empty array.
            InputStream is = httpCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
            byte[] bytes = readAll(is);
            String text = new String(bytes, StandardCharsets.UTF_8);
            // The code is set only after the body is read, so a read failure still leaves -1 even
            // though the server answered.
            response.setHttpCode(httpCode);
            response.setHttpResponseBytes(bytes);
            response.setHttpResponsePayload(text);
            // Any code other than 200, such as 201, 204 or 500, is parsed as ResultModels whatever
            // type was asked for.
            parse(response, text, httpCode == 200 ? type : 0);
        } catch (Exception e) {
            if (Constants._LOG) {
                Log.d("beninca", "http " + method + " " + url + ": " + e.toString());
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    private static byte[] readAll(InputStream is) throws java.io.IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // A null stream gives an empty array instead of a failure.
        if (is == null) {
            return bos.toByteArray();
        }
        try {
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
        } finally {
            is.close();
        }
        return bos.toByteArray();
    }

    /**
     * A body that is not a JSON object of the expected shape (an array, plain text, nothing)
     * leaves the parsed field null.
     */
    private static void parse(Response response, String text, int type) {
        // Only a body whose first non-blank character is "{" reaches Gson; arrays and empty
        // replies return here.
        if (text == null || !text.trim().startsWith("{")) {
            return;
        }
        Gson gson = new Gson();
        try {
            switch (type) {
                case 1:
                    response.setHub(gson.fromJson(text, HubOnServerUpload.class));
                    break;
                case 3:
                    ResultEvents events = gson.fromJson(text, ResultEvents.class);
                    response.setOutputBody(events);
                    break;
                case 4:
                    ResultHome home = gson.fromJson(text, ResultHome.class);
                    response.setOutputBody(home);
                    break;
                case 5:
                    ResultTimeZones zones = gson.fromJson(text, ResultTimeZones.class);
                    response.setOutputBody(zones);
                    break;
                case 6:
                    ResultFasce fasce = gson.fromJson(text, ResultFasce.class);
                    response.setOutputBody(fasce);
                    break;
                case 7:
                    ResultUsers users = gson.fromJson(text, ResultUsers.class);
                    response.setOutputBody(users);
                    break;
                case 8:
                    ResultDevStates states = gson.fromJson(text, ResultDevStates.class);
                    response.setOutputBody(states);
                    break;
                case 9:
                    ResultAuthMove authMove = gson.fromJson(text, ResultAuthMove.class);
                    response.setOutputBody(authMove);
                    break;
                case 10:
                    response.setOutBodyLogin(gson.fromJson(text, ResultLogin.class));
                    break;
                // Types 0 and 2 and every number not listed above land here.
                default:
                    ResultModels models = gson.fromJson(text, ResultModels.class);
                    response.setOutputBody(models);
                    break;
            }
        } catch (Exception e) {
            if (Constants._LOG) {
                Log.d("beninca", "parse type " + type + ": " + e.toString());
            }
        }
    }
}
