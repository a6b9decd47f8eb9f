/*
 * Lists the users of the current hub and lets the logged-in user add, edit or remove them
 * according to his role on that hub. The static fields activity, res, pref, serialHub and
 * selectedUser are filled by onCreate, remove and the dialog, and read by the static
 * MyBaseAdapter, so onCreate must have run before a row is swiped. onResume starts ThreadGetUsers;
 * refreshData rereads ListDataPumpUtenti, syncs the hub's cached role and refills the adapter. A
 * swipe drops a row and sends the delete request; a tap or the plus icon opens a dialog whose OK
 * sends a connect request and then restarts this activity.
 */
package mellebex.benincapp.Activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.hudomju.swipe.SwipeToDismissTouchListener;
import com.hudomju.swipe.adapter.ListViewAdapter;

import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.List.ListDataPumpUtenti;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.Pojo.NotificationPojo;
import mellebex.benincapp.Pojo.UserObj;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.AsyncRestConnectUserToHub;
import mellebex.benincapp.RestConsumer.AsyncRestRemove;
import mellebex.benincapp.RestConsumer.ThreadGetUsers;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.Functions;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;
import mellebex.benincapp.Utils.Validation;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class Utenti extends BaseActivity {
    private static final int TIME_TO_AUTOMATICALLY_DISMISS_ITEM = 3000;
    /**
     * Static so the static nested adapter can reach the running screen; each onCreate overwrites
     * it with the newest instance.
     */
    static Activity activity;
    static Resources res;
    /**
     * Set by remove() to the user being deleted and by addModifyUserLogic to the user being
     * edited; deletedUser and the OK handler read it.
     */
    public static UserObj selectedUser;
    public static SavePreferences pref;
    TextView txt_data;
    static String serialHub;
    Typeface icon;
    TextView lblAction;
    TextView txPlus;
    TextView backicon;
    Typeface custom_font;
    TextView iconType;
    TextView iconArrowType;
    MyBaseAdapter adapter;
    String usrnameToDelete;






    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_utenti);
        ListView listView = (ListView) findViewById(R.id.list_view_utenti);
        // init only builds the adapter and registers listeners, so it can run before activity and
        // res are set; they are first read when a row is swiped or tapped.
        init(listView);
        activity = this;
        res = getResources();

        pref = new SavePreferences(Utenti.this, getString(R.string.PrefsName));
        serialHub = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
        // The value kept is Constants.lastSerialClicked, which is the key used for getHub, the PIN
        // preference and the delete URL below.
        serialHub = Constants.lastSerialClicked;
        //setUpGui
        setUpGui();

        txPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The plus icon opens the same dialog with modify mode off and no name, so the
                // user name field stays editable.
                addModifyUserLogic(false, null);

            }
        });
        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void init(ListView listView) {
        listView.setAdapter(adapter = new MyBaseAdapter());

        SwipeToDismissTouchListener<ListViewAdapter> touchListener =
                new SwipeToDismissTouchListener<>(
                        new ListViewAdapter(listView),
                        new SwipeToDismissTouchListener.DismissCallbacks<ListViewAdapter>() {
                            @Override
                            public boolean canDismiss(int position) {
                                return true;
                            }


                            @Override
                            public void onDismiss(ListViewAdapter view, int position) {
                                adapter.remove(position);

                            }
                        });
        listView.setOnTouchListener(touchListener);
        listView.setOnScrollListener((AbsListView.OnScrollListener) touchListener.makeScrollListener());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> listView, final View view, int position, long id) {
                HubObj h = ExpandableListDataHubHome.getHub(serialHub);
                // A tap while a swipe dismiss is still pending undoes that dismiss instead of
                // opening the editor.
                if (touchListener.existPendingDismisses()) {
                    touchListener.undoPendingDismiss();
                } else {
                    // Only roles 0 and 1 may edit; the row's displayed name is passed so the
                    // dialog can look the user up in ListDataPumpUtenti.
                    if (h.getUserRole() == 0 || h.getUserRole() == 1) {
                        // update mode
                        TextView txt_data = (TextView) view.findViewById(R.id.txt_data);
                        String name = txt_data.getText().toString();
                        addModifyUserLogic(true, name);
                    } else
                        UtilFunctions.sendToastError(Utenti.activity, res.getString(R.string.permissionDenied));
                }
            }
        });

    }

    @Override
    protected void onResume() {
        // Runs on every resume, including after the dialog restarts the activity, so the list is
        // fetched again each time.
        getData();
        super.onResume();
    }


    static class MyBaseAdapter extends BaseAdapter {
        /**
         * Filled from ListDataPumpUtenti.getData in the constructor; remove drops single rows from
         * it locally and refreshUsers replaces its whole contents.
         */
        private final List<UserObj> mDataSet;

        public MyBaseAdapter() {
            mDataSet = ListDataPumpUtenti.getData(Constants.demo);
        }

        @Override
        public int getCount() {
            return mDataSet.size();
        }

        @Override
        public String getItem(int position) {
            return mDataSet.get(position).getName();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void remove(int position) {
            if(Constants.demo==false) {

                // The position is the row the swipe dismissed; the user is looked up again by its
                // name.
                String username = mDataSet.get(position).getName();
                UserObj user = ListDataPumpUtenti.getUser(username);
                // Stored before the checks so deletedUser can later tell whether the removed user
                // was the logged-in one.
                Utenti.selectedUser = user;
                HubObj h = ExpandableListDataHubHome.getHub(serialHub);
                // Checked in order: a role 0 user cannot delete himself, a role 1 user cannot
                // delete a user of type 0, and any role other than 0 or 1 is refused; each refusal
                // keeps the row and notifyDataSetChanged draws it back.
                if (h.getUserRole() == 0 && user.getName().equals(Constants.user)) {
                    UtilFunctions.sendToastError(Utenti.activity, res.getString(R.string.error_DeleteSuperMaster));
                    notifyDataSetChanged();
                    return;
                }
                if (h.getUserRole() == 1 && user.getIdType() == 0) {
                    UtilFunctions.sendToastError(Utenti.activity, res.getString(R.string.error_DeleteUser));
                    notifyDataSetChanged();
                    return;
                }
                if (!(h.getUserRole() == 0 || h.getUserRole() == 1)) {
                    UtilFunctions.sendToastError(Utenti.activity, res.getString(R.string.permissionDenied));
                    notifyDataSetChanged();
                    return;
                }
                NotificationPojo n = Functions.getNotification();
                Gson gson = new Gson();
                String json = gson.toJson(n);
                String uri = res.getString(R.string.uriWebService);
                uri += res.getString(R.string.uri_DeleteUserHub);
                uri += "?usrName=" + username + "&hubSerial=" + serialHub;

                // The loading panel is shown on the UI thread; any exception there, such as a
                // missing view, is swallowed so the request is still sent.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                        } catch (Exception e) {

                        }

                    }
                });

                new AsyncRestRemove(activity).execute(uri, json);
            }
            else{
                // In demo mode no request is sent, but the row below is still removed from the
                // local list.
                UtilFunctions.sendToastNormal(Utenti.activity,activity.getResources().getString(R.string.demoVersion));
            }

            // The row leaves the list at once, without waiting for the server's answer.
            mDataSet.remove(position);
            notifyDataSetChanged();
        }

        public void refreshUsers(List<UserObj> users){
            // The old rows are cleared before the new ones are added, so the result holds exactly
            // the given users.
            mDataSet.clear();
            mDataSet.addAll(users);
            notifyDataSetChanged();

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;
            // A new typeface is loaded from assets on every call, for new and recycled rows alike.
            Typeface custom_font = Typeface.createFromAsset(parent.getContext().getAssets(), "fonts/AvenirNextRegular.ttf");

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                View inflatedView = inflater.inflate(R.layout.list_item_utenti, parent, false);
                viewHolder = new ViewHolder(inflatedView);
                convertView = inflatedView;
            } else {
                // Recycled rows carry their ViewHolder as tag, set by the ViewHolder constructor
                // when the row was inflated.
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.dataTextView.setText(mDataSet.get(position).getName());
            viewHolder.dataTextView.setTypeface(custom_font);
            viewHolder.dataTextView.setTextColor(parent.getResources().getColor(R.color.colorBlackBeninca));
            return convertView;
        }



        static class ViewHolder {
            TextView dataTextView;

            ViewHolder(View rootView) {
                dataTextView = (TextView) rootView.findViewById(R.id.txt_data);
                // Storing the holder as the tag lets getView skip findViewById when a row is
                // reused.
                rootView.setTag(this);
            }
        }
    }

    //Alert Input Crea Utente
    private void addModifyUserLogic(final boolean modifyMode, String name) {

        // get input_dialog_user view
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.input_dialog_user, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        // set input_dialog_user to alertdialog builder
        alertDialogBuilder.setView(promptsView);
        // salva il testo
        final EditText editText = (EditText) promptsView.findViewById(R.id.usrusr);
        // custom_font and icon are created in setUpGui, which onCreate runs before any click can
        // open this dialog.
        editText.setTypeface(custom_font);
        TextView txtusr = (TextView) promptsView.findViewById(R.id.txVuser);
        txtusr.setTypeface(icon);
        iconType = (TextView) promptsView.findViewById(R.id.iconType);
        iconType.setTypeface(icon);
        iconArrowType = (TextView) promptsView.findViewById(R.id.arrowSpinnerType);
        iconArrowType.setTypeface(icon);
        final Spinner spinnerType = (Spinner) promptsView.findViewById(R.id.spinnerType);
        // In modify mode selectedUser is the user being edited. The type checks in the OK handler compare
        // against it.
        selectedUser = ListDataPumpUtenti.getUser(name);

        // Spinner Drop down elements
        String hb_usertype[] = getResources().getStringArray(R.array.hb_usertype);
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter;
        dataAdapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_spinner_item, hb_usertype) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }

            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                ((TextView) v).setTypeface(custom_font);
                return v;
            }
        };


        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spinnerType.setAdapter(dataAdapter);
        spinnerType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Positions 0 and 1 show the plain user icon, position 2 the secret-user icon.
                switch (position) {
                    case 0:

                        iconType.setText(R.string.icon_user);
                        break;
                    case 1:
                        iconType.setText(R.string.icon_user);
                        break;
                    case 2:
                        iconType.setText(R.string.icon_user_secret);
                        break;

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }

        });
        //if modify mode
        if (modifyMode == true) {
            // In modify mode the name is fixed and the field disabled, so only the type can
            // change.
            editText.setText(name);
            editText.setEnabled(false);
            if (selectedUser != null) {
                // Maps the stored type to a spinner position, the reverse of the OK handler: type
                // 1 gives position 1, type 2 gives position 0, and any other type, such as 0,
                // gives position 2.
                if (selectedUser.getIdType() == 1)
                    spinnerType.setSelection(1);
                else if (selectedUser.getIdType() == 2)
                    spinnerType.setSelection(0);
                else
                    spinnerType.setSelection(2);


            }
        }
        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                final String nameUser = editText.getText().toString();


                                // A request is built only for a name that passes the e-mail check;
                                // otherwise an error toast is shown.
                                if (Validation.isValidEmail(nameUser)) {

                                    final HubObj h = ExpandableListDataHubHome.getHub(serialHub);
                                    final int typeUs;
                                    //0 master 1 slave 2 ospite
                                    switch (spinnerType.getSelectedItemPosition()) {
                                        // Spinner position to user type: 0 gives 2, 1 gives 1, 2
                                        // gives 0, and any other position falls back to 2.
                                        case 0:
                                            typeUs = 2;
                                            break;
                                        case 1:
                                            typeUs = 1;
                                            break;
                                        case 2:
                                            typeUs = 0;
                                            break;
                                        default:
                                            typeUs = 2;
                                            break;
                                    }
                                    // A role 1 user may not grant type 0; the spinner is moved
                                    // back to position 1, an error toast is shown and no request
                                    // is sent.
                                    if (h.getUserRole() == 1 && typeUs == 0) {
                                        spinnerType.setSelection(1);
                                        UtilFunctions.sendToastError(Utenti.activity, res.getString(R.string.error_NoPermissionToSetSuperMaster));
                                        return;

                                    }

                                    else if (h.getUserRole() == 0 && nameUser.equals(Constants.user)) {

                                        // A role 0 user editing his own entry must stay type 0;
                                        // any other choice is refused with a toast and no request.
                                        if (typeUs != 0) {
                                            spinnerType.setSelection(0);
                                            UtilFunctions.sendToastError(Utenti.activity, res.getString(R.string.error_DeleteSuperMaster));
                                            return;
                                        }


                                    }
                                    else if (h.getUserRole() == 0 && !nameUser.equals(Constants.user)) {
                                        // A role 0 user giving type 0 to someone else must confirm
                                        // first; the request is then sent from the Yes branch, and
                                        // the return after show() keeps the direct path below from
                                        // running.
                                        if (typeUs == 0) {
                                            DialogInterface.OnClickListener setSuperMaster = new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    switch (which) {
                                                        case DialogInterface.BUTTON_POSITIVE: //modifica setMaster

                                                            //Yes button clicked
                                                            if (selectedUser != null) {
                                                                // Nothing is sent when the edited user already has
                                                                // the chosen type.
                                                                if (selectedUser.getIdType() == typeUs) {
                                                                    return;

                                                                }
                                                            }
                                                            // Same URL as the direct path below, with the PIN
                                                            // read from preferences under the hub serial plus
                                                            // "PIN".
                                                            String pin = Utenti.pref.getString(serialHub + "PIN");
                                                            String serial = Constants.lastSerialClicked;
                                                            String uri = res.getString(R.string.uriWebService);
                                                            uri += res.getString(R.string.uri_ConnectHubUser);
                                                            uri += "?usrName=" + nameUser;
                                                            uri += "&usrType=" + typeUs;
                                                            uri += "&hubSerial=" + serial;
                                                            if (!pin.isEmpty())// PIN is not empty
                                                                uri += "&PIN=" + pin;

                                                            final AsyncRestConnectUserToHub asyncR = new AsyncRestConnectUserToHub(activity);


                                                            final String finalUri = uri;
                                                            activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                                                            // The request is waited on in a separate thread so
                                                            // the UI thread is not held while it runs.
                                                            Thread t = new Thread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    try {
                                                                        NotificationPojo n = Functions.getNotification();
                                                                        Gson gson = new Gson();
                                                                        String json = gson.toJson(n);
                                                                        String response = asyncR.execute(finalUri, json).get();
                                                                        activity.runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {

                                                                                // Finishing and starting the same intent rebuilds
                                                                                // the screen, and its onResume fetches the updated
                                                                                // list.
                                                                                Intent refresh = activity.getIntent();
                                                                                activity.finish();
                                                                                activity.startActivity(refresh);
                                                                            }
                                                                        });
                                                                    } catch (InterruptedException e) {
                                                                        e.printStackTrace();
                                                                    } catch (ExecutionException e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                            t.start();


                                                            break;
                                                        case DialogInterface.BUTTON_NEGATIVE:
                                                            //No button clicked
                                                            break;
                                                    }
                                                }
                                            };
                                            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                            builder.setTitle(res.getString(R.string.users_ChangeSuperMaster_popuptitle)).setMessage(res.getString(R.string.users_ChangeSuperMaster_popuptext)).setPositiveButton(res.getString(R.string.yes), setSuperMaster)
                                                    .setNegativeButton(res.getString(R.string.no), setSuperMaster).show();
                                            // Returns so the direct request below is not also sent
                                            // before the user answers.
                                            return;
                                        }
                                    }

                                    // Same no-change check as in the Yes branch: an unchanged type
                                    // sends nothing.
                                    if (selectedUser != null) {
                                        if (selectedUser.getIdType() == typeUs) {
                                            return;

                                        }
                                    }
                                    String pin = Utenti.pref.getString(serialHub + "PIN");
                                    String serial = Constants.lastSerialClicked;
                                    String uri = res.getString(R.string.uriWebService);
                                    uri += res.getString(R.string.uri_ConnectHubUser);
                                    uri += "?usrName=" + nameUser;
                                    uri += "&usrType=" + typeUs;
                                    uri += "&hubSerial=" + serial;
                                    if (!pin.isEmpty())// PIN is not empty
                                        uri += "&PIN=" + pin;

                                    final AsyncRestConnectUserToHub asyncR = new AsyncRestConnectUserToHub(activity);


                                    final String finalUri = uri;
                                    activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
                                    Thread t = new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                NotificationPojo n = Functions.getNotification();
                                                Gson gson = new Gson();
                                                String json = gson.toJson(n);
                                                // get() blocks this worker thread until the request
                                                // completes; the returned response is not used.
                                                String response = asyncR.execute(finalUri, json).get();
                                                activity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        Intent refresh = activity.getIntent();
                                                        activity.finish();
                                                        activity.startActivity(refresh);
                                                    }
                                                });
                                            } catch (InterruptedException e) {
                                                // On interruption or failure only the stack trace is
                                                // printed, and the screen is not restarted.
                                                e.printStackTrace();
                                            } catch (ExecutionException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    t.start();
                                } else
                                    UtilFunctions.sendToastError(Utenti.activity, getResources().getString(R.string.errorUser));

                            }
                        })
                .setNegativeButton(getString(R.string.users_txView_undo),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cancel closes the dialog without sending anything.
                                dialog.cancel();
                            }
                        });
        final AlertDialog alert = alertDialogBuilder.create();
        alert.show();

    }

    /**
     * This acts only when the last removed user, stored in selectedUser by remove(), is the logged-in user.
     * In that case the hub's saved preferences are deleted and the screen closes. For any other
     * user nothing happens.
     */
    public void deletedUser(){
        // selectedUser must already hold the user from the last remove(); the match is by id
        // against Constants.userId.
        if (selectedUser.getId() == Constants.userId) {

            selectedUser = null;
            // The hub is found by its home-list position, not by serialHub, and its saved
            // preferences are deleted under its serial.
            String key = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
            HubObj h = ExpandableListDataHubHome.getData().get(key);
            UtilFunctions.deletePrefHubObj(pref, h.getSerial());
            // finish is posted to the UI thread so this method works from whichever thread calls
            // it.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.finish();
                }
            });
        }
    }

    private void getData() {
        if(Constants.demo == false)
        {
            // Builds the same URL as UsersList.getData, with the pin added only when the hub has a
            // non-empty one, but passes false as the ThreadGetUsers flag.
            activity.findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
        String key = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
        HubObj h = ExpandableListDataHubHome.getData().get(key);
        String serial = h.getSerial();
        String url;
        if (h.getPin() != null && !h.getPin().isEmpty())
            url=res.getString(R.string.uriWebService)+res.getString(R.string.uri_GetUserHub)+"/?hubSerial="+serial+"&pin="+h.getPin();
        else
            url=res.getString(R.string.uriWebService)+res.getString(R.string.uri_GetUserHub)+"/?hubSerial="+serial;

        Thread t = new ThreadGetUsers(Utenti.this, url,false);
        t.start();}

    }


    public void refreshData(){

       // Reads the rows already held by ListDataPumpUtenti; the network fetch itself is started by
       // getData.
       final List<UserObj> users = ListDataPumpUtenti.getData(Constants.demo);
            try {

                // The hub's cached role is set to the type the logged-in user has in the new list,
                // so later permission checks use it; e.g. cached role 1 with listed type 0 makes
                // the role 0. Any exception here, such as a missing hub, is swallowed and the list
                // is still shown.
                HubObj h = ExpandableListDataHubHome.getHub(serialHub);
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i).getId() == Constants.userId) {
                        if (h.getUserRole() != users.get(i).getIdType())
                            h.setUserRole(users.get(i).getIdType());

                    }
                }
            } catch (Exception e) {

            }


        // The adapter is refilled on the UI thread whichever thread calls refreshData.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.refreshUsers(users);
            }
        });
    }


    /**
     * Assigns backicon and txPlus, which onCreate uses right after this call, and the typefaces
     * used by the dialog.
     */
    private void setUpGui() {
        ActionBar actionBar = getSupportActionBar();
        // Cambio background action bar
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);

        final Drawable colorDrawable = new ColorDrawable(Color.parseColor("#000000"));
        actionBar.setBackgroundDrawable(colorDrawable);
        //ACTION BAR Title
        lblAction = (TextView) findViewById(R.id.action_bar_title);// title view

        lblAction.setText(R.string.title_activity_listaUtenti);
        backicon = (TextView) findViewById(R.id.back);
        txPlus = (TextView) findViewById(R.id.txPlus);
        // Made visible here so its click listener can open the add-user dialog.
        txPlus.setVisibility(View.VISIBLE);

        icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        backicon.setTypeface(icon);
        txPlus.setTypeface(icon);
        lblAction.setTypeface(custom_font);



    }
}
