/*
 * Makes a TextView blink from a background thread until stopThread is called, then sets it to the
 * colour passed there. It switches between two colours every half second. Every colour change is
 * posted with runOnUiThread, because the view may only be touched on the UI thread. One blink
 * cycle lasts about a second, so a stop can take up to that long to show.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;
import android.widget.TextView;

import mellebex.benincapp.R;

public class ThreadDispMoving extends Thread {

    TextView textView;
    Activity activity;
    /**
     * Set by stopThread from another thread and read by the loop in run only once per full blink
     * cycle.
     */
    boolean stop;

    /**
     * Colour applied after the loop ends; stopThread stores it before raising stop, so the final
     * post uses it.
     */
    int color;

    public ThreadDispMoving(Activity ac, TextView tv){
        activity = ac;
        textView = tv;
        stop = false;
    }

    @Override
    public void run() {
        try {
            while (!stop) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (textView != null)
                            textView.setTextColor(activity.getResources().getColor(R.color.colorAccent));
                    }
                });

                try {
                    // Interruptions are swallowed, so interrupting the thread does not end the
                    // blinking; the loop ends through stopThread.
                    Thread.sleep(500);
                } catch (Exception e) {
                }


                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (textView != null)
                            textView.setTextColor(activity.getResources().getColor(R.color.colorDisabled));
                    }
                });
                try {
                    Thread.sleep(500);
                } catch (Exception e) {
                }
            }
            // The final colour goes through runOnUiThread, like the loop's.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (textView != null)
                        textView.setTextColor(color);
                }
            });
        }catch (Exception e){

        }
    }

    /**
     * Calling it again before the loop sees the flag just replaces the final colour.
     */
    public void stopThread(int _color){
        color = _color;
        stop = true;
    }
}
