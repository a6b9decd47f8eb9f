/*
 * Static helpers: toast calls that delegate to UtilFunctions, bit unpacking of an int, date
 * shifting, building the push-registration record from the current token and device tags, and
 * flattening a view tree into its leaves.
 */
package mellebex.benincapp.Utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;

import mellebex.benincapp.Activity.BaseActivity;
import mellebex.benincapp.Pojo.NotificationPojo;
import mellebex.benincapp.Session.NotificationPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class Functions {

    /**
     * Unpacks the low array_len bits, least significant first: 6 with length 4 gives false, true,
     * true, false, and bits above the length are dropped.
     */
    public static boolean[] FromIntToBoolArray(int number, int array_len) {
        int i = 0;
        boolean[] bool_array = new boolean[array_len];
        while( i < array_len ){
            bool_array[i] = (number % 2 == 0) ? false : true;
            number = number / 2;
            i = i + 1;
        }
        return bool_array;
    }

    public static void sendToastError(Activity activity, String messageHeader) {
        UtilFunctions.sendToastError(activity, messageHeader);
    }

    public static Date addDays(Date date, int days) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        // Calendar.add carries over into the month and year, and a negative count moves backwards.
        cal.add(Calendar.DATE, days);
        return cal.getTime();
    }

    private static boolean isCallable(Context context, Intent intent) {
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    public static void sendToastNormal(Activity activity, String messageHeader) {
        UtilFunctions.sendToastNormal(activity, messageHeader);
    }

    public static NotificationPojo getNotification() {
        NotificationPojo notificationPojo= new NotificationPojo();
        notificationPojo.setToken(BaseActivity.FirebaseToken);
        notificationPojo.setPlatform("fcm2");
        // The tag list is fetched twice, once to size the array and once to fill it.
        String[] array=new String[NotificationPreferences.getNotDevices().size()];
        array= NotificationPreferences.getNotDevices().toArray(array);
        notificationPojo.setTags(array);
        return notificationPojo;
    }

    /** gets an arraylist of all leaf views */
    public static List<View> getAllChildren(View v) {

        // A view that is not a ViewGroup is itself a leaf. Group nodes never appear in the result,
        // an empty group contributes nothing, and leaves come out depth-first in child order.
        if (!(v instanceof ViewGroup)) {
            ArrayList<View> viewArrayList = new ArrayList<View>();
            viewArrayList.add(v);
            return viewArrayList;
        }

        ArrayList<View> result = new ArrayList<View>();

        ViewGroup viewGroup = (ViewGroup) v;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {

            View child = viewGroup.getChildAt(i);

            result.addAll(getAllChildren(child));
        }
        return result;
    }

}
