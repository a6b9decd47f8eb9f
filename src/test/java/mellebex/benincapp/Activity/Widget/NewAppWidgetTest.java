/*
 * Checks the NewAppWidget home-screen widget through Robolectric's AppWidgetManager shadow. The
 * test saves a JSON list under "wids" in the app's preferences, sends APPWIDGET_UPDATE, and reads
 * back the widget's views. A second, shorter list shows that entries fill the slots from the first
 * one onward and that unused slots are hidden.
 */
package mellebex.benincapp.Activity.Widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

import mellebex.benincapp.R;
import mellebex.benincapp.TestSupport;
import mellebex.benincapp.Utils.SavePreferences;

@RunWith(RobolectricTestRunner.class)
public class NewAppWidgetTest {

    /** J35: the widget shows the entries of "wids" and redraws on the settings screens' APPWIDGET_UPDATE. */
    @Test
    public void widgetShowsTheFlaggedEntriesAndTheirChange() {
        Application app = TestSupport.startApp();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Binds a new widget id to NewAppWidget with this layout; getViewFor later returns the
        // views as last drawn for that id.
        int id = widgets.createWidget(NewAppWidget.class, R.layout.new_app_widget);
        SavePreferences pref = new SavePreferences(app, app.getString(R.string.PrefsName));

        // Two entries: they go to slots 1 and 2, and slot 3 must be GONE.
        pref.save("wids", "[{\"idDispo\":1,\"pinHub\":\"\",\"serialHub\":\"10000001\",\"dispname\":\"Cancello\",\"disptype\":1},"
                + "{\"idDispo\":9,\"pinHub\":\"\",\"serialHub\":\"10000001\",\"dispname\":\"Notte\",\"disptype\":-2}]");
        sendUpdate(app);
        View view = widgets.getViewFor(id);
        assertEquals("Cancello", ((TextView) view.findViewById(R.id.widget_text1)).getText().toString());
        assertEquals("Notte", ((TextView) view.findViewById(R.id.widget_text2)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.widget_item3).getVisibility());

        // With only "Notte" left, it moves up to slot 1 and slot 2 goes GONE. Slots therefore
        // follow list order rather than staying tied to an entry.
        pref.save("wids", "[{\"idDispo\":9,\"pinHub\":\"\",\"serialHub\":\"10000001\",\"dispname\":\"Notte\",\"disptype\":-2}]");
        sendUpdate(app);
        view = widgets.getViewFor(id);
        assertEquals("Notte", ((TextView) view.findViewById(R.id.widget_text1)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.widget_item2).getVisibility());
    }

    /** The broadcast the settings screens send after a widget flag changes. */
    private static void sendUpdate(Application app) {
        Intent intent = new Intent(app, NewAppWidget.class).setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // "appWidgetIds" is the value of AppWidgetManager.EXTRA_APPWIDGET_IDS. The ids are all
        // those bound to this provider, which includes the one created in the test.
        intent.putExtra("appWidgetIds", AppWidgetManager.getInstance(app).getAppWidgetIds(new ComponentName(app, NewAppWidget.class)));
        app.sendBroadcast(intent);
        // The broadcast is delivered on the main looper, so it has to be idled before the views
        // are read.
        ShadowLooper.idleMainLooper();
    }
}
