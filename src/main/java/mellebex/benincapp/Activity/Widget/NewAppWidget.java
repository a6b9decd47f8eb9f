package mellebex.benincapp.Activity.Widget;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import org.json.JSONArray;

import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;

/**
 * Home-screen widget with up to three devices or scenarios, the entries of the preference "wids"
 * (a JSON array of {idDispo, pinHub, serialHub, dispname, disptype}; disptype -2 is a scenario).
 * The settings screens send APPWIDGET_UPDATE when the list changes.
 */
public class NewAppWidget extends AppWidgetProvider {

    private static final int[] ITEMS = new int[]{R.id.widget_item1, R.id.widget_item2, R.id.widget_item3};
    private static final int[] TEXTS = new int[]{R.id.widget_text1, R.id.widget_text2, R.id.widget_text3};
    private static final int[] ICONS = new int[]{R.id.widget_icon1, R.id.widget_icon2, R.id.widget_icon3};

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        JSONArray wids = new JSONArray();
        try {
            SavePreferences pref = new SavePreferences(context, context.getString(R.string.PrefsName));
            String widsJson = pref.getString("wids");
            if (widsJson != null && !widsJson.isEmpty()) {
                wids = new JSONArray(widsJson);
            }
        } catch (Exception e) {
            if (Constants._LOG) {
                Log.d("beninca", e.toString());
            }
        }
        TypedArray icons = context.getResources().obtainTypedArray(R.array.device_categories_drawables);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.new_app_widget);
            for (int i = 0; i < ITEMS.length; i++) {
                if (i < wids.length() && wids.optJSONObject(i) != null) {
                    views.setViewVisibility(ITEMS[i], View.VISIBLE);
                    views.setTextViewText(TEXTS[i], wids.optJSONObject(i).optString("dispname", ""));
                    int disptype = wids.optJSONObject(i).optInt("disptype", 0);
                    views.setImageViewResource(ICONS[i], disptype == -2 ? R.drawable.ic_cat_scenari
                            : icons.getResourceId(disptype, R.drawable.ic_cat_nessuna));
                } else {
                    views.setViewVisibility(ITEMS[i], View.GONE);
                }
            }
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
        icons.recycle();
    }
}
