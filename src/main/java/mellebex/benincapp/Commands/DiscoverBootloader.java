/*
 * Searches for a hub and an MG bootloader at the same time by running two threads that each probe
 * once a second through tryConnectWithAP. Each thread spends its own retry budget, and either
 * thread stops as soon as the other is done, any probe succeeded or Constants.requestInterrupt is
 * set. doInBackground busy-waits until one thread finishes, then publishes progress so the menu
 * items or the connect button are updated on the UI thread. It returns 1 for a hub, 2 for MG and
 * -1 for none. The menu constructor probes both kinds five times, and the button constructor
 * probes one kind almost indefinitely.
 */
package mellebex.benincapp.Commands;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import mellebex.benincapp.Activity.Home;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;

import java.io.IOException;

public class DiscoverBootloader extends AsyncTask<Void, Void, Integer> {

    /**
     * Static budgets shared by every instance; each constructor resets them, so building a second
     * task also changes the count of one still running.
     */
    public static int tentativiHub;
    public static int tentativiMG;

    Context ctx;
    TextView buttonConnect;
    View mview;
    MenuItem menu;
    MenuItem menuMG;
    /**
     * -1 probes both kinds, 1 only MG and 2 only the hub; a thread whose kind is excluded keeps
     * counting down without probing.
     */
    int specsearch = -1;
    // volatile: set by the search threads, read by the other one and by doInBackground
    volatile boolean doneMG = false;
    volatile boolean doneHub = false;
    volatile boolean resMG;
    volatile boolean resHub;
    Thread hubThread;
    Thread mgThread;

    Home home;

    public DiscoverBootloader(Context ctx, MenuItem menu, MenuItem menuMG, Home home) {
        this.ctx = ctx;
        this.menu = menu;
        // Five rounds each, about five seconds with the one-second sleep.
        tentativiHub = 5;
        tentativiMG = 5;
        this.home = home;
        this.menuMG = menuMG;
        specsearch = -1;
        // Cleared here because both loops stop while it is true, so a stop request left from an
        // earlier search would end this one at once.
        Constants.requestInterrupt = false;
    }


    public DiscoverBootloader(Context ctx, TextView buttonConnect, boolean mg) {
        this.ctx = ctx;
        this.buttonConnect = buttonConnect;
        // 100000 one-second rounds is about 27.8 hours, so in practice the search ends on a result
        // or on Constants.requestInterrupt.
        tentativiHub = 100000;
        tentativiMG = 100000;
        if(mg)
        {
            //Cerco solo MG
            specsearch = 1;
        }
        else
        {
            //Cerco solo HUB
            specsearch = 2;
        }
        Constants.requestInterrupt = false;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected void onProgressUpdate(Void[] values) {
        // Runs on the UI thread, which is why the views are changed here rather than in
        // doInBackground.
        setEnableConnect();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        resHub = false;
        resMG = false;
        doneMG = false;
        doneHub = false;
        // On the first run both threads are still null; cancelThread swallows the exceptions this
        // raises.
        cancelThread();
        hubThread = new Thread(new Runnable() {
            @Override
            public void run() {

                // The sleep comes before the probe, so successive probes are at least one second
                // apart.
                while ( (!doneMG && !resHub && !resMG &&!Constants.requestInterrupt) && (tentativiHub > 0)) {
                    SystemClock.sleep(1000L);
                    if(specsearch==-1 || specsearch==2) {
                        try {
                            resHub = MySocketBootloader.tryConnectWithAP();
                            Log.e("BOOTLOADER","RES: "+resHub);
                        } catch (IOException e) {
                            if (Constants._LOG) Log.e("BOOTLOADER",e.toString());
                        }
                    }

                    // Counts down even when specsearch excludes this kind, so the idle thread
                    // still ends when its budget runs out.
                    tentativiHub--;
                }
                doneHub = true;
            }
        });
        mgThread = new Thread(new Runnable() {
            @Override
            public void run() {

                while ((!doneHub && !resHub && !resMG &&!Constants.requestInterrupt) && (tentativiMG > 0)) {
                    SystemClock.sleep(1000L);
                    if(specsearch==-1 || specsearch==1) {
                        try {
                            resMG = MGMySocket.tryConnectWithAP();
                            Log.e("BOOTLOADER","RESMG: "+resMG);
                        } catch (IOException e) {
                            if (Constants._LOG) Log.e("BOOTLOADER", e.toString());
                        }
                    }

                    tentativiMG--;
                }
                doneMG = true;
            }
        });

        hubThread.start();
        mgThread.start();

        // Busy-wait until one of the two searches has finished
        while (!doneHub && !doneMG) {
            SystemClock.sleep(200);
        }

        // Sent whatever the outcome; setEnableConnect changes nothing when neither probe
        // succeeded.
        publishProgress();
        // The hub wins if both probes succeeded; -1 means both threads ran out of budget or were
        // interrupted.
        if (resHub) {
            return 1;
        }
        else if (resMG){
            return 2;
        }
        else {
            return -1;
        }
    }

    private void cancelThread() {
        try {
            // SystemClock.sleep does not throw on interrupt, so the loops end through the done
            // flags and counters rather than through this call.
            hubThread.interrupt();
            hubThread = null;
        }
        catch (Exception ex){}

        try {
            mgThread.interrupt();
            mgThread = null;
        }
        catch (Exception ex){}
    }

    @Override
    protected void onCancelled() {
    }

    @Override
    protected void onPostExecute(Integer result) {
        // One thread is already done by now, and the other leaves its loop at its next check of
        // that done flag.
        cancelThread();
    }

    //If a hub or MG bootloader answered, show the matching menu items or enable the connect button
    private void setEnableConnect() {
        // This path needs both menu items and a Home, which only the first constructor supplies;
        // each item is shown only for the kind that answered.
        if(menu != null && menuMG != null && (resHub || resMG)) {
            Log.e("BOOTLOADER","Visualizza item");
            menu.setVisible(resHub);
            menuMG.setVisible(resMG);
            home.isAlreadyConnected = true;
        }
        if (buttonConnect != null && (resHub || resMG)) {
            Log.e("BOOTLOADER","Visualizza bottone");
            buttonConnect.setEnabled(true);
            buttonConnect.setBackgroundResource(R.drawable.btn_selector);
            // From API 23 the color is resolved with the context theme; older versions use the
            // single-argument getColor.
            if (Build.VERSION.SDK_INT >= 23) {
                buttonConnect.setTextColor(ctx.getResources().getColor(R.color.colorBlackBeninca, ctx.getTheme()));
            } else {
                //noinspection deprecation
                buttonConnect.setTextColor(ctx.getResources().getColor(R.color.colorBlackBeninca));
            }
        }
    }

}
