/*
 * Lists firmware entries stored as JSON in the default shared preferences, newest version first,
 * and sends the chosen file from the app's FWDir storage to a device. When ismg is set, the file
 * is cut into 1000-byte chunks and sent as hex inside JSON messages through MGMySocket on a worker
 * thread. Otherwise S3 lines are parsed into byte chunks, then the bootloader's version and serial
 * are read and cleanFlash is run. A successful non-ismg run stores the serial, and the test button
 * then waits for a UDP_Server discovery that is checked every 10 seconds, up to four times. Worker
 * threads hand their view changes back through runOnUiThread, and the buttons stay disabled while
 * work runs.
 */
package mellebex.benincapp.Activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.common.util.IOUtils;
import com.google.gson.Gson;

import mellebex.benincapp.Commands.Cmd;
import mellebex.benincapp.Commands.MGCmd;
import mellebex.benincapp.Commands.MGMySocket;
import mellebex.benincapp.Commands.MySocket;
import mellebex.benincapp.Commands.MySocketBootloader;
import mellebex.benincapp.Commands.UDP_Server;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.DataClass;
import mellebex.benincapp.Utils.Functions;
import mellebex.benincapp.Utils.UtilFunctions;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Bootloader extends AppCompatActivity {

    /**
     * Hex digits indexed by a 4-bit value, so index 10 gives 'A'; only bytesToHex reads it.
     */
    private static final char HEX_ARRAY[] = "0123456789ABCDEF".toCharArray();
    /**
     * When true, sendFW opens the system file chooser instead of using the stored list, and
     * onCreate asks for read access to external storage.
     */
    static boolean MODE_DEV = false;

    /**
     * Address and port used by every MGMySocket call in the chunked upload thread.
     */
    public static String ipMG = "192.168.4.1";
    public static int portaMG = 1234;

    /**
     * Created on the first runUdp call, and stopped when the polling timer sees force_close or
     * found.
     */
    UDP_Server Server;
    /**
     * serial is written by the sendFW worker thread and by updateData, and runUdp reads it as the
     * one serial to look for.
     */
    String serial, selected_file = "";
    /**
     * Filled by updateData and passed to MySocket.getInfo once the device is found.
     */
    String ip = "";
    ActionBar actionBar;
    DataClass dataClass;
    /**
     * tentativi counts the re-polls left before runUdp gives up; btnTest resets it to 3.
     */
    int porta = 0, tentativi = 3;
    /**
     * found and force_close are public and are checked each time the runUdp timer fires; cant_back
     * decides whether back closes the screen; ismg comes from the launching intent.
     */
    public boolean found, cant_back, force_close = false, ismg;

    /*
     * Android components
     */
    Typeface custom_font;

    Bootloader activity;
    Context mcon;
    ProgressBar progressBar;
    Handler handler;

    TextView lblAction, backicon, lblInfoWait, btnAggiorna, btnTest, iconFwfile,
            arrowSpinnerFw;
    Spinner spinner_fw;
    /**
     * Paths kept in the same order as the spinner's version labels, so a spinner position indexes
     * this list directly.
     */
    List<String> names;

    public boolean pinError;

    /**
     * Chunk index last handed to the UI runnable that moves the progress bar during the chunked
     * upload.
     */
    int progress;

    /**
     * Encodes the first size bytes as uppercase hex, two characters per byte. For example, byte
     * 0xAF gives v = 175, so 175 >>> 4 = 10 gives 'A' and 175 & 0x0F = 15 gives 'F'. size must not
     * exceed bytes.length.
     */
    public String bytesToHex(byte[] bytes, int size) {
        char[] hexChars = new char[size * 2];
        for (int j = 0; j < size; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = Bootloader.HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = Bootloader.HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    /*
     * Comando utilizzato per inviare l'update del firmware al dispositvo selezionato
     */
    public void sendFW(final View v) {

        // The MODE_DEV path never touches the spinner: with permission, the picked file comes back
        // through onActivityResult with request code 123; without it, the permission is requested
        // with code 200 and nothing is sent.
        if (MODE_DEV) {
            if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.
                    READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Intent chooseFile = new Intent();
                chooseFile.setType("*/*");
                chooseFile.setAction(Intent.ACTION_GET_CONTENT);
                Intent intent = Intent.createChooser(chooseFile, "Select a file");
                startActivityForResult(intent, 123);

            }else{
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.
                        READ_EXTERNAL_STORAGE}, 200);
            }
            return;
        }
        try {

            int spinner_position = spinner_fw.getSelectedItemPosition();
            // With no firmware listed nothing is selected, and nothing happens either.
            if (spinner_position == AdapterView.INVALID_POSITION)
                return;

            InputStream fileIS = null;
            // setUpGui builds names in step with the spinner adapter's list, so the selected
            // position maps to the matching stored path.
            String fileName = names.get(spinner_position);
            // getFileStreamPath resolves FWDir inside the app's private files directory; if the
            // named file is not there, the method ends without any message.
            File logDir = activity.getBaseContext().getFileStreamPath("FWDir");
            File file = new File(logDir, fileName);
            if (file.exists()) {
                fileIS = new FileInputStream(file);

                dataClass = DataClass.getInstance(this);
                // A fresh list on the shared DataClass instance, so chunks from an earlier run are
                // not mixed in.
                dataClass.firmware_chunk_list = new ArrayList<>();

                // On the ismg path, the MGMySocket data stream is interrupted and its socket
                // closed before MySocketBootloader is initialised and the raw file is handed to
                // sendFWMG.
                if (ismg) {
                    /* Utilizzato per l'aggiornamento del firmware sui moduli di generazione */
                    MGMySocket.interruptGetData();
                    MGMySocket.disconnectWithSocket();
                    MySocketBootloader.initInstance(this, false);
                    sendFWMG(fileIS, file.length(), file);
                } else {

                    /*
                     * Andiamo a generare la struttura dei chunk di dati tramite le stringhe S3
                     */
                    BufferedReader r = new BufferedReader(new InputStreamReader(fileIS));
                    String line = r.readLine();
                    while (line != null) {
                        // Only S3 lines longer than 6 characters count; each yields one byte
                        // array, so the chunk count equals the number of such lines.
                        if (line.startsWith("S3") && line.length() > 6) {
                            // ci son anche gli ultimi 2 valori di crc, che altera l'esadecimale
                            byte data[] = MySocketBootloader.hexStringToByteArray(line.substring(4, line.length() - 2));
                            dataClass.firmware_chunk_list.add(data);
                        }
                        line = r.readLine();
                    }

                    r.close();
                    fileIS.close();


                    // A file with no usable S3 lines is deleted from FWDir, so it cannot be picked
                    // again until it is stored anew.
                    if (dataClass.firmware_chunk_list.size() == 0) {
                        file.delete();
                        Functions.sendToastError(Bootloader.this, getResources().getString(R.string.bootloader_error_fileNotValid));
                        return;
                    }

                    /* Utilizzato per l'aggiornamento del firmware sui device */
                    lblInfoWait.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    // The bar is set to 5 of 100 and is not moved again on this path; it is hidden
                    // when the worker ends.
                    progressBar.setMax(100);
                    progressBar.setProgress(5);
                    // Buttons stay disabled until one of the worker's outcomes re-enables them on
                    // the UI thread.
                    disablebuttons();
                    new Thread(new Runnable() {
                        public void run() {

                            // The boot version reply must hold at least 6 bytes, since bytes 3, 4
                            // and 5 are read next; a shorter reply ends the run with an error
                            // toast.
                            byte[] bootVer = MySocketBootloader.getBootVer();
                            if (bootVer.length < 6) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        enablebuttons();
                                        progressBar.setVisibility(View.GONE);
                                        lblInfoWait.setVisibility(View.GONE);
                                        btnTest.setEnabled(false);
                                        UtilFunctions.sendToastError(activity, getResources().getString(R.string.bootloader_message_Error));
                                    }
                                });
                                return;
                            }

                            int VER_PROTO = bootVer[3];
                            int VER_APP = bootVer[4];
                            int VER_FPGA = bootVer[5];

                            // Get Serial
                            byte[] serialBytes = MySocketBootloader.getSerial();
                            if (serialBytes == null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Functions.sendToastError(activity, getString(R.string.bootloader_message_Error));
                                        enablebuttons();
                                        progressBar.setVisibility(View.GONE);
                                        lblInfoWait.setVisibility(View.GONE);
                                        btnTest.setEnabled(false);
                                        btnTest.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                                        btnTest.setTextColor(getResources().getColor(R.color.colorTextDisabled));
                                    }
                                });
                                return;
                            }

                            // numero seriale dai byte 3..6, il byte 3 e' il meno significativo
                            int num = ((serialBytes[6] & 0xFF) << 24) | ((serialBytes[5] & 0xFF) << 16) | ((serialBytes[4] & 0xFF) << 8) | (serialBytes[3] & 0xFF);
                            // Zero-padded to eight digits. For example, bytes 3 = 0x39, 4 = 0x30
                            // and 5, 6 = 0 give num = 12288 + 57 = 12345, stored as "00012345",
                            // the serial that btnTest later searches for.
                            Bootloader.this.serial = String.format("%08d", num);


                            // cleanFlash runs on this worker thread; its boolean alone chooses the
                            // success or error branch.
                            if (MySocketBootloader.cleanFlash(activity)) {
                      /* All ok  */
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Functions.sendToastNormal(activity, getString(R.string.bootloader_message_OK));
                                        enablebuttons();
                                        progressBar.setVisibility(View.GONE);
                                        // On success the label stays visible with the test prompt,
                                        // and enablebuttons turns btnTest on, which is how the
                                        // test step becomes reachable.
                                        lblInfoWait.setText(R.string.bootloader_info_message_test);
                                    }
                                });
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Functions.sendToastError(activity, getString(R.string.bootloader_message_Error));
                                        enablebuttons();
                                        progressBar.setVisibility(View.GONE);
                                        lblInfoWait.setVisibility(View.GONE);
                                        btnTest.setEnabled(false);
                                        btnTest.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
                                        btnTest.setTextColor(getResources().getColor(R.color.colorTextDisabled));
                                    }
                                });
                            }

                        }
                    }).start();
                }

            }

        } catch (IOException ex) {
            // Reached from file reading or S3 parsing before the worker starts, so the views can
            // be changed directly on the calling thread.
            ex.printStackTrace();
            Functions.sendToastError(activity, getString(R.string.bootloader_message_Error));
            enablebuttons();
            progressBar.setVisibility(View.GONE);
            lblInfoWait.setVisibility(View.GONE);
            btnTest.setEnabled(false);
            btnTest.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
            btnTest.setTextColor(getResources().getColor(R.color.colorTextDisabled));
        }
    }

    /**
     * Reads the picked content fully into memory, so available() on the byte stream reports the
     * whole length and serves as the file size. No File is passed, so nothing is deleted on an
     * empty result. Any exception is swallowed without a message.
     */
    private void sendFWMGDEBUG(Uri content) {

        try {

            InputStream fileIS = activity.getContentResolver().openInputStream(content);
            InputStream inputStream = new ByteArrayInputStream(IOUtils.toByteArray(fileIS));
            sendFWMG(inputStream, inputStream.available(), null);


        }catch (Exception e){

        }
    }

    /**
     * Splits the raw stream into chunks, then a worker sends each chunk as a JSON push_fw_mg
     * message until one send gets no reply. fileSize drives the chunk lengths; f is only used to
     * delete the file when no chunk is produced.
     */
    private void sendFWMG(final InputStream fileIS, final long fileSize, final File f) {

        /* Utilizzato per l'aggiornamento del firmware sui moduli generazione */
        try {

            BufferedReader r = new BufferedReader(new InputStreamReader(fileIS));

            dataClass = DataClass.getInstance(this);
            dataClass.firmware_chunk_list = new ArrayList<>();
            // One reusable 1000-byte read buffer; each chunk is a copy of it, so clearing it later
            // does not change stored chunks.
            byte[] buffer = new byte[1000];
            int reads = fileIS.read(buffer);
            MGMySocket.senttest = 0;

            // chunk da 1000 byte, l'ultimo ridotto ai byte rimanenti del file
            int chunkLength = 1000;
            int total = 0;
            // Chunk lengths come from fileSize, not from the count returned by read. For example,
            // a 2500-byte file gives 1000, then 1000; total becomes 2000, and 2500 - 2000 = 500
            // sets the third chunk to 500. The next read returns -1.
            while (reads != -1) {
                try{
                    dataClass.firmware_chunk_list.add(Arrays.copyOfRange(buffer, 0, chunkLength));
                }catch (Exception e){
                }

                total += chunkLength;

                if (fileSize - total < 1000)
                    chunkLength = (int) fileSize - total;

                // Zeroing the buffer before each read means any bytes not filled by a short read
                // copy out as zeros.
                Arrays.fill(buffer, (byte) 0);
                reads = fileIS.read(buffer);

            }

            // r only wraps fileIS and is never read from; all data came from fileIS directly.
            r.close();
            fileIS.close();


            // An empty list means the first read already returned -1.
            if (dataClass.firmware_chunk_list.size() == 0) {
                if (f != null) {
                    if (f.exists())
                        f.delete();
                }
                Functions.sendToastError(Bootloader.this, getResources().getString(R.string.bootloader_error_fileNotValid));
                return;
            }


            lblInfoWait.setVisibility(View.VISIBLE);
            lblInfoWait.setText(getResources().getString(R.string.info_fw_proUp));
            progressBar.setVisibility(View.VISIBLE);
            // The maximum equals the chunk count, so the bar position is the index of the chunk
            // being sent.
            progressBar.setMax(dataClass.firmware_chunk_list.size());
            progressBar.setProgress(5);

            disablebuttons();
            new Thread(new Runnable() {
                public void run() {

                    MGMySocket.streamStatus(ipMG, portaMG, 0);
                    MGCmd mgCmd = new MGCmd();
                    Gson gson = new Gson();

                    MGCmd.MGBootL mgUpdate = mgCmd.new MGBootL();
                    mgUpdate.command = "push_fw_mg";
                    // tot_chunk is the index of the last chunk, not the count: three chunks give
                    // 2.
                    mgUpdate.tot_chunk = dataClass.firmware_chunk_list.size() - 1;
                    String risp = null;
                    int tries = 0;

                    try{

                        for (int i = 0; i < dataClass.firmware_chunk_list.size(); i++) {

                            // The UI runnable reads this shared field when it runs, not the value
                            // of i at the time it was posted.
                            progress = i;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setProgress(progress);
                                }
                            });


                            mgUpdate.num_chunk = i;

                            // Each chunk becomes a hex string twice its byte length, so a full
                            // 1000-byte chunk is sent as 2000 characters.
                            mgUpdate.chunk = bytesToHex(dataClass.firmware_chunk_list.get(i), dataClass.firmware_chunk_list.get(i).length);

                            boolean send = true;
                            tries = 0;

                            // Each chunk is sent up to five times: the loop stops at the first
                            // non-null, non-empty reply or after the fifth try, whichever comes
                            // first.
                            while (send) {

                                risp = MGMySocket.sendChunk(ipMG, portaMG, gson.toJson(mgUpdate));

                                tries++;

                                if (risp != null && !risp.isEmpty() || tries >= 5)
                                    send = false;

                            }

                            // After chunk 0 only, the thread pauses five seconds before sending
                            // chunk 1.
                            if (i == 0){
                                Thread.sleep(5000);
                            }

                            // Clearing the hex string keeps only one chunk's text referenced at a
                            // time.
                            mgUpdate.chunk = null;

                            // If all five tries got no reply, the error is shown, the buttons come
                            // back and no later chunk is sent.
                            if (risp == null || risp.isEmpty()) {

                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        lblInfoWait.setText(getResources().getString(R.string.bootloader_message_Error));
                                        enablebuttons();

                                    }
                                });

                                break;
                            }

                        }

                    } catch (Exception e) {


                    }

                    // The completion message appears only when the last reply was non-empty, so a
                    // failed or interrupted run shows just the error text.
                    if (risp != null && !risp.isEmpty())
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            lblInfoWait.setText(getResources().getString(R.string.ok_fwcancello));
                            enablebuttons();
                        }
                    });

                    // The chunk list is emptied whatever the outcome, so a new upload must rebuild
                    // it.
                    dataClass.firmware_chunk_list.clear();

                }
            }).start();

        }catch(Exception e){
            // Reached on the calling thread if reading the stream fails, before any worker starts.
            lblInfoWait.setText(getResources().getString(R.string.bootloader_message_Error));
            enablebuttons();
        }

    }

    /**
     * Can be called from any thread, because the bar update is posted to the UI thread.
     */
    public void setProgressBar(final int prog) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressBar.setProgress(prog);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bootloader);

        progressBar = (ProgressBar) findViewById(R.id.bl_progressBar);
        progressBar.setVisibility(View.INVISIBLE);
        UtilFunctions.netUnbinding(getApplicationContext());

        mcon = this;
        // activity must be set before setUpGui, which loads fonts and preferences through it.
        activity = this;
        found = false;

        // ismg must be read before setUpGui, because the firmware list is filtered by it.
        ismg = getIntent().getBooleanExtra(Constants.INTENT_ISMG, false);

        setUpGui();

        // On a freshly created instance Server has not been assigned yet, so this stops only a
        // server set before this point.
        if (Server != null)
            Server.stop_UDP_Server();

        if (ismg) {


            // With ismg, the test button is hidden, since the discovery test is tied to the serial
            // read on the other path.
            btnTest.setVisibility(View.GONE);


        }

        cant_back = false;

        // In MODE_DEV, storage read access is requested up front with request code 200.
        if (MODE_DEV) {
            if (!(ActivityCompat.checkSelfPermission(this, Manifest.permission.
                    READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED))
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.
                        READ_EXTERNAL_STORAGE}, 200);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the request code sendFW uses for the chooser; the picked content always goes down
        // the chunked sendFWMG path.
        if (requestCode == 123 && resultCode == RESULT_OK) {

            Uri uri = data.getData();

            sendFWMGDEBUG(uri);

        }
    }

    /**
     * Metodo utilizzato per disabilitare i bottoni 'Home', 'Aggiorna' e 'Test'.
     */
    private void disablebuttons() {
        // Disables back, update and test together and greys out the two buttons.
        backicon.setEnabled(false);
        btnAggiorna.setEnabled(false);
        btnTest.setEnabled(false);
        btnAggiorna.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
        btnAggiorna.setTextColor(getResources().getColor(R.color.colorTextDisabled));
        btnTest.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
        btnTest.setTextColor(getResources().getColor(R.color.colorTextDisabled));
    }

    /**
     * Metodo utilizzato per riabilitare i bottoni 'Home', 'Aggiorna' e 'Test'.
     */
    private void enablebuttons() {
        // Re-enables all three buttons, including btnTest, whatever the earlier state was.
        backicon.setEnabled(true);
        btnAggiorna.setEnabled(true);
        btnTest.setEnabled(true);
        btnAggiorna.setBackground(getResources().getDrawable(R.drawable.btn_selector));
        btnAggiorna.setTextColor(getResources().getColor(R.color.colorBlackBeninca));
        btnTest.setBackground(getResources().getDrawable(R.drawable.btn_selector));
        btnTest.setTextColor(getResources().getColor(R.color.colorBlackBeninca));
        // After this runs, the update button shows the logout text and its new listener finishes
        // the activity, so from then on a tap closes the screen.
        btnAggiorna.setText(getResources().getString(R.string.home_logout));
        btnAggiorna.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                activity.finish();

            }
        });
    }

    /**
     * Comando utilizzato per effettuare il test del dispositivo aggiornato.
     * Mediante una connessione UDP siamo in grado di ottenere i dati necessari ad effettuare la connessione
     * con un device il cui numero seriale verrà utilizzato per estrarte le informazioni di base
     *
     * @param v view
     */

    public void btnTest(View v) {
        // Shows the loading panel and resets the retry count and both polling flags before the
        // first discovery round, so an earlier result cannot end this one.
        View loadingPanel = activity.findViewById(R.id.bl_loadingPanel);
        loadingPanel.setVisibility(View.VISIBLE);
        disablebuttons();
        tentativi = 3;
        force_close = false;
        found = false;
        runUdp(true, "");
    }

    /**
     * Only the first call creates and starts a UDP_Server for the single stored serial. Every call
     * then schedules one check 10 seconds later. The check ends on force_close, ends on found, or
     * calls runUdp again while tentativi is above 0. Starting at 3, it re-polls with 2, 1 and 0
     * left, so there are four checks, about 40 seconds in all.
     */
    private void runUdp(boolean first, String pin) {

        if (Constants._LOG)
            Log.v("UDP", "Tentativo numero: " + tentativi);

        if (first) {
            Server = new UDP_Server(activity);
            List<String> serials = new ArrayList<>();
            serials.add(serial);
            WifiManager wifi = (WifiManager) mcon.getSystemService(Context.WIFI_SERVICE);
            if (wifi != null) {
                // Acquires a Wi-Fi multicast lock so the device keeps delivering multicast packets
                // to the UDP server while it listens.
                WifiManager.MulticastLock lock = wifi.createMulticastLock("Log_Tag");
                lock.acquire();
            }
            Server.runUdpServer(serials, pin);
        }

        // The Handler is bound to the calling thread's looper; btnTest calls this from a click, so
        // the checks run on the UI thread.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {

                if (force_close) {
                    // force_close takes priority over found when both are set.
                    Server.stop_UDP_Server();
                    View loadingPanel = activity.findViewById(R.id.bl_loadingPanel);
                    loadingPanel.setVisibility(View.GONE);
                    Functions.sendToastError(activity, getString(R.string.bootloader_message_Error_CheckConnectivity));
                    enablebuttons();

                } else if (found) {
                    Server.stop_UDP_Server();
                    View loadingPanel = activity.findViewById(R.id.bl_loadingPanel);
                    loadingPanel.setVisibility(View.GONE);
                    enablebuttons();

                    /* Provo il login e ottengo i dati relativi al modulo */
                    Cmd.RInfo rInfo = MySocket.getInfo(serial, ip, Constants.port);
                    Log.v("UDP", "Ricevuto: " + serial + ", " + ip);

                    if (rInfo != null) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                lblInfoWait.setText(R.string.bootloader_info_message_end);

                            }
                        });
                        Functions.sendToastNormal(activity, getString(R.string.bootloader_message_OKTest));
                    } else {
                        Functions.sendToastError(activity, getString(R.string.bootloader_message_Error_CheckConnectivity));
                    }
                    // RESULT_OK is set whether or not getInfo returned data, as long as the device
                    // was found.
                    setResult(RESULT_OK, null);
                } else {

                    // Each retry passes the same pin but does not start a new server, so the one
                    // from the first call keeps listening.
                    if (tentativi > 0) {
                        tentativi--;
                        runUdp(false, pin);
                    } else {
                        View loadingPanel = activity.findViewById(R.id.bl_loadingPanel);
                        loadingPanel.setVisibility(View.GONE);
                        Functions.sendToastError(activity, getString(R.string.bootloader_message_Error_CheckConnectivity));
                        enablebuttons();
                    }
                }
            }
        }, 10000);
    }

    /**
     * Stores the address and serial reported for a device, which the found branch of runUdp passes
     * to MySocket.getInfo.
     */
    public void updateData(String number, String ip) {
        this.ip = ip;
        this.serial = number;
    }

    @Override
    public void onBackPressed() {
        // While cant_back is true, back only shows a wait message.
        if (!cant_back)
            finish();
        else {
            Functions.sendToastError(Bootloader.this, getResources().getString(R.string.bootloader_message_wait));
        }
    }

    /**
     * Compares dotted numeric versions part by part. For example, "1.10" against "1.9" returns 1
     * because 10 > 9. "1.2" against "1.2.0" returns 2 - 3 = -1. A null or empty version2, or any
     * part that is not a number, returns 0.
     */
    public int compareVersion(String version1, String version2) {

        if (version2 == null)
            return 0;

        if (version2.length() == 0)
            return 0;

        try {
            String[] version1Parts = version1.split("\\.");
            String[] version2Parts = version2.split("\\.");
            for (int i = 0; i < version1Parts.length && i < version2Parts.length; i++)
                if (Integer.parseInt(version1Parts[i]) < Integer.parseInt(version2Parts[i]))
                    return -1;
                else if (Integer.parseInt(version1Parts[i]) > Integer.parseInt(version2Parts[i]))
                    return 1;
            // When all shared parts match, the version with more parts counts as larger.
            return version1Parts.length - version2Parts.length;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Sets up the action bar, fonts and buttons, and fills the spinner from the "json" preference.
     * It depends on activity and ismg already being set.
     */
    private void setUpGui() {
        actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        lblAction.setText(getResources().getString(R.string.title_activity_bootloader));

        backicon = (TextView) findViewById(R.id.back);

        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        arrowSpinnerFw = (TextView) findViewById(R.id.arrowSpinner_FW);
        iconFwfile = (TextView) findViewById(R.id.iconFwfile);
        Typeface iconFont = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        iconFwfile.setTypeface(iconFont);
        arrowSpinnerFw.setTypeface(iconFont);

        btnAggiorna = (TextView) findViewById(R.id.bl_btnAggiorna);
        btnAggiorna.setTypeface(custom_font);

        btnTest = (TextView) findViewById(R.id.bl_btnTest);
        // The test button starts disabled; it is only turned on by enablebuttons after an update
        // attempt.
        btnTest.setEnabled(false);
        btnTest.setBackgroundColor(getResources().getColor(R.color.colorDisabled));
        btnTest.setTextColor(getResources().getColor(R.color.colorTextDisabled));
        btnTest.setTypeface(custom_font);

        final Typeface customfont = Typeface.createFromAsset(activity.getAssets(), "fonts/AvenirNextRegular.ttf");
        lblAction.setTypeface(customfont);
        backicon.setTypeface(iconFont);
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lblInfoWait = (TextView) findViewById(R.id.lbl_infoWait);
        lblInfoWait.setTypeface(customfont);
        lblInfoWait.setVisibility(View.INVISIBLE);
        lblInfoWait.setMovementMethod(new ScrollingMovementMethod());

        spinner_fw = (Spinner) findViewById(R.id.spinner_FW);

        SharedPreferences sharePreference = PreferenceManager.getDefaultSharedPreferences(activity);

        List<String> names_ver = new ArrayList<>();
        names = new ArrayList<>();

        try {
            // An empty or missing preference fails to parse as JSON; the exception is only logged
            // and the spinner stays empty.
            JSONArray arr = new JSONArray(sharePreference.getString("json", ""));
            for (int i = 0; i < arr.length(); i++) {
                boolean add = true;
                // With ismg, only entries whose IsMG is true are kept. Otherwise entries are kept
                // when IsMG is absent or false.
                if (ismg) {
                    if (arr.getJSONObject(i).has("IsMG"))
                        add = arr.getJSONObject(i).getBoolean("IsMG");
                    else
                        add = false;
                } else {
                    if (arr.getJSONObject(i).has("IsMG"))
                        add = !arr.getJSONObject(i).getBoolean("IsMG");
                }
                if (add) {
                    // inserimento ordinato per versione decrescente
                    int index = names_ver.size();
                    String ver = arr.getJSONObject(i).getString("Version");
                    for (int j = 0; j < names_ver.size(); j++) {

                        if (compareVersion(ver, names_ver.get(j)) > 0) {
                            index = j;
                            break;
                        }
                    }
                    // Version and path are inserted at the same index so the two lists stay
                    // parallel for sendFW.
                    if (index == names_ver.size()) {
                        names_ver.add(ver);
                        names.add(arr.getJSONObject(i).getString("Path"));
                    } else {
                        names_ver.add(index, ver);
                        names.add(index, arr.getJSONObject(i).getString("Path"));
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The adapter shows version labels only; the matching path is looked up in names by
        // position.
        ArrayAdapter versionAdapter = new ArrayAdapter(
                this, android.R.layout.simple_spinner_item, names_ver) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(customfont);
                return v;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(customfont);
                return v;
            }
        };

        versionAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_fw.setAdapter(versionAdapter);
        // The selection listener does nothing; sendFW reads the current position directly when it
        // runs.
        spinner_fw.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
