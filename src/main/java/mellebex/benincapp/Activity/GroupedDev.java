/*
 * Shows the devices of one category on the last clicked hub, lets the user move each one and keeps
 * their open/close states current. onCreate reads the category from the launching intent, loads
 * the matching devices from ExpandableListDataHubHome into a list shared with the adapter, and
 * wires item taps to sendmove. sendmove uses a socket command for hub type 0 and a REST call for
 * types 1 and 2, asking for confirmation first when CriticPreferences flags the device. While the
 * screen is resumed, a Runnable reposts itself every 3000 ms and calls getStates, which polls by
 * socket, by a web API thread, or both. Every state it gets is written back into the shared hub
 * data, and then the list is refreshed through the adapter.
 */
package mellebex.benincapp.Activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import mellebex.benincapp.Commands.Cmd;
import mellebex.benincapp.Commands.MGMySocket;
import mellebex.benincapp.Commands.MySocket;
import mellebex.benincapp.Commands.Protocols;
import mellebex.benincapp.List.CustomAdapterListGroupedDev;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.DeviceStates;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.AsyncRestOpenClose;
import mellebex.benincapp.RestConsumer.ThreadDispMoving;
import mellebex.benincapp.RestConsumer.ThreadGenealWebApi;
import mellebex.benincapp.Session.CriticPreferences;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutionException;

public class GroupedDev extends BaseActivity{
    SavePreferences pref;
    /**
     * Static, and set to this in onCreate, so it refers to the most recently created instance;
     * listeners, dialogs and resApi reach the screen through it.
     */
    public static Activity activity;
    Typeface icon;
    TextView checkOkicon,backicon;
    TextView lblAction;
    /**
     * In onCreate this is reassigned before the adapter is built; after that getListDevices only
     * clears and refills it, so the adapter keeps holding the same list object.
     */
    List<DispoObj> list;
    CustomAdapterListGroupedDev adapter;
    Resources res;
    Context mcon;

    //THREAD animazione sulle icone dei dispositivi che sono in movimento
    List<ThreadDispMoving> blinkThreads;
    List<Long> idList; //lista degli id dei dispositivi che sono in movimento

    //THREAD che periodicamente richiede lo stato dei dispositivi
    Handler handlerRequestState = new Handler();
    /**
     * The next run is queued before getStates is called, so an exception in one poll is only
     * logged and the 3000 ms cycle carries on; only removeCallbacks in onPause or onDestroy breaks
     * the chain.
     */
    private final Runnable getStatesDevs = new Runnable(){
        public void run(){
            try{
                handlerRequestState.postDelayed(this, 3000);
                getStates();
            }catch (Exception e){
                Log.d("beninca",e.toString());
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grouped_dev);

        // Both blink lists must exist before blinkIcon can be called from the adapter or the
        // polling code.
        blinkThreads=new ArrayList<ThreadDispMoving>();
        idList=new ArrayList<Long>();
        mcon=this;
        activity=this;
        res=getResources();
        // Kept so resApi can delete the saved hub entry when the server reports code 8.
        pref=new SavePreferences(this,getString(R.string.PrefsName));
        setUpGui();
        final ListView listViewDev = (ListView) findViewById(R.id.listViewDev);
        list = new ArrayList<DispoObj>();
        // The category string is both the action bar title and the filter key passed to
        // getDispositivi.
        final String cat=getIntent().getStringExtra("EXTRA_SESSION_CATEGORY");
        if(cat==null){
            finish();
        }
        lblAction.setText(cat);

        try{
            String serial=ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
            list=ExpandableListDataHubHome.getDispositivi(serial,cat,activity.getApplicationContext());
            // device_categories and device_categories_icons are read as index-aligned arrays, e.g.
            // a category at index 2 gets the glyph at index 2, drawn with the iconFont typeface
            // set in setUpGui; the scenari category switches to the FontAwesome list glyph, and
            // any other category gets the star glyph.
            int pos=Arrays.asList(activity.getResources().getStringArray(R.array.device_categories)).indexOf(cat);
            if(pos!=-1){
                String cod=activity.getResources().getStringArray(R.array.device_categories_icons)[pos];
                checkOkicon.setText(cod);
            }else {
                if(cat.equals(getResources().getString(R.string.CATEGORY_SCENARI))){
                    checkOkicon.setTypeface(icon);
                    checkOkicon.setText(getResources().getString(R.string.icon_fa_list));
                }else {
                    checkOkicon.setText(activity.getResources().getString(R.string.icon_fa_star));
                }
            }
        }catch(Exception e){ //questa activity deve contenere almeno 1 dispositivo
            finish();
        }

        adapter=new CustomAdapterListGroupedDev(this,R.layout.list_item_home,list);
        listViewDev.setAdapter(adapter);
        listViewDev.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, final View view,int position, long id)
            {
                // In demo mode a tap only toggles the status icon between the accent and disabled
                // colours; no command is sent.
                final DispoObj dispositivo= (DispoObj)listViewDev.getItemAtPosition(position);
                final String serial=ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
                final HubObj h= ExpandableListDataHubHome.getData().get(serial);
                if(Constants.demo){
                    TextView iconStateDisp = view.findViewById(R.id.iconStateDisp);
                    if(iconStateDisp.getCurrentTextColor()==getResources().getColor(R.color.colorAccent)){
                        iconStateDisp.setTextColor(getResources().getColor(R.color.colorDisabled));
                    }else{
                        iconStateDisp.setTextColor(getResources().getColor(R.color.colorAccent));
                    }
                }else {
                    // For a device flagged as critical, the same listener serves both dialog
                    // buttons and calls sendmove only for the positive one.
                    if(CriticPreferences.isCritic(dispositivo,h.getSerial())){
                        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if(which==DialogInterface.BUTTON_POSITIVE) {
                                    sendmove(h, serial, dispositivo,view);
                                }
                            }
                        };
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder.setMessage(res.getString(R.string.txtDispCritico)).setPositiveButton
                                (res.getString(R.string.yes), listener).setNegativeButton(res.getString(R.string.no), listener).show();
                    }else {
                        sendmove(h, serial, dispositivo,view);
                    }
                }

            }
        });

        // First poll at creation; onResume then posts the Runnable, which polls again straight
        // away.
        getStates();

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }



    /**
     * Runs on the caller's thread, which is the UI thread for list taps; both branches wait for
     * the command's result before showing a toast.
     */
    public void sendmove(HubObj h,String serial,DispoObj dispositivo,View view){ //muove il dispositivo

        if(h!=null && h.getTypeHub() == 0) { //Socket
            String pin=h.getPin();
            // Socket path: a CMD_OK result gives a success toast, while any other result or a null
            // reply shows nothing.
            Cmd.BaseResponseCommand resCmd=MySocket.moveDev(serial, Constants.userId,pin, dispositivo.getIdDevice(),0);
            if(resCmd!=null && resCmd.result== Protocols.CMD_OK){
                UtilFunctions.sendToastNormal(activity,res.getString(R.string.msg_commandOk));
            }else{
                if(resCmd!=null && resCmd.result!= Protocols.CMD_KO){ //RESPONSE ERROR con il codice
                }
            }

        }else {
            // REST URL is base + open/close path + "/" + hub serial + "/" + device id, and "?pin="
            // is added only for a non-empty pin, e.g. serial ABC, id 5, pin 1234 gives
            // ".../ABC/5?pin=1234".
            if(h.getTypeHub()==1 || h.getTypeHub()==2){ //web service
                String hubSerial=h.getSerial();
                int idDev=dispositivo.getIdDevice();
                String url="";
                if(h.getPin()==null || h.getPin().isEmpty()){
                    url=res.getString(R.string.uriWebService)+
                            res.getString(R.string.uri_OpenClose)+"/"+hubSerial+"/"+idDev;
                }else{
                    url=res.getString(R.string.uriWebService)+
                            res.getString(R.string.uri_OpenClose)+"/"+hubSerial+"/"+idDev+
                            "?pin="+h.getPin();
                }
                String resp = null;
                AsyncRestOpenClose  openCloseTask=new AsyncRestOpenClose(activity);
                try {
                    // get() blocks until the AsyncTask finishes; an interruption or a failed task
                    // leaves resp null, which falls through to the error toast.
                    resp = openCloseTask.execute(url).get();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
                // The reply is compared as a string: "200" means success, "10" shows the busy
                // dialog plus an error toast, and anything else, including null, gives only the
                // error toast.
                if(resp!=null && resp.equals(String.valueOf(200))){ //successo
                    UtilFunctions.sendToastNormal(this,(res.getString(R.string.msg_commandOk)));
                }else if(resp!=null && resp.equals("10")){ //scheda occupata
                    showSchedaOccupata();
                    UtilFunctions.sendToastError(activity,res.getString(R.string.msg_commandKo));
                }else{ //errore
                    UtilFunctions.sendToastError(activity,res.getString(R.string.msg_commandKo));
                }


            }else{
                // Any hub type other than 0, 1 or 2 is rejected with the error toast.
                UtilFunctions.sendToastError(activity,res.getString(R.string.msg_commandKo));
            }
        }
    }

    private void showSchedaOccupata(){
        // Posted to the UI thread so it can be called from any thread; the message and OK button
        // are looked up only after show(), once the dialog's views exist, and then given the
        // Avenir font.
        runOnUiThread(new  Runnable() {
            public void run() {
                Typeface tfAvenir=Typeface.createFromAsset(getAssets(),"fonts/AvenirNextRegular.ttf");
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(activity);
                builder.setMessage(getResources().getString(R.string.canc_occ));
                builder.setPositiveButton(getResources().getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });
                android.app.AlertDialog alert = builder.create();
                alert.show();
                TextView messageText = (TextView)alert.getWindow().findViewById(android.R.id.message);
                Button btnOk = (Button)alert.getWindow().findViewById(android.R.id.button1);
                messageText.setTypeface(tfAvenir);
                btnOk.setTypeface(tfAvenir);
            }
        });
    }

    /**
     * idList and blinkThreads are parallel lists: the id at index i belongs to the thread at index
     * i, so every add and remove must touch both at the same index. A new blink thread is started
     * and recorded only when stop is false.
     */
    public void blinkIcon(TextView v,long idDev,boolean stop,int color){
        try {
            if (!stop) {
                // The thread gets the icon view it animates; the id and the thread are appended
                // together, which keeps the two lists index-aligned.
                ThreadDispMoving blinkThread = new ThreadDispMoving(this, v);
                idList.add(idDev);
                blinkThread.start();
                blinkThreads.add(blinkThread);
            }
            while (idList.contains(idDev) && stop) {
                // A stop ends every thread recorded for this id, oldest first.
                int pos = idList.indexOf(idDev);
                try {
                    blinkThreads.get(pos).stopThread(color);
                } catch (Exception e) {

                }
                // Both entries are removed even if stopThread threw, so the lists stay aligned and
                // the loop cannot spin on the same index.
                blinkThreads.remove(pos);
                idList.remove(pos);

            }
        }catch (Exception e){
            Log.d("blink",e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels any queued poll so the Runnable stops rescheduling itself after the screen is
        // gone.
        handlerRequestState.removeCallbacks(getStatesDevs);
    }
    @Override
    protected void onResume() {
        super.onResume();
        handlerRequestState.post(getStatesDevs);
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Every blink thread is stopped with the disabled colour, and polling pauses until
        // onResume posts the Runnable again.
        for (int i=0;i<blinkThreads.size();i++){
            blinkThreads.get(i).stopThread(getResources().getColor(R.color.colorDisabled));
        }
        handlerRequestState.removeCallbacks(getStatesDevs);
    }

    /**
     * Reloads the category's devices into the adapter's list and sorts them by lower-cased name,
     * e.g. "beta", "Alpha" becomes "Alpha", "beta"; if a name is null, compare returns 0 for that
     * pair.
     */
    public void getListDevices(){
        final String cat=getIntent().getStringExtra("EXTRA_SESSION_CATEGORY");
        if(cat==null){
            finish();
        }
        lblAction.setText(cat);
        String serial=ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
        list.clear();
        // Refilled in place rather than reassigned, because the adapter holds this list object.
        list.addAll(ExpandableListDataHubHome.getDispositivi(serial,cat,activity.getApplicationContext()));
        Collections.sort(list, new Comparator<DispoObj>() {
            @Override
            public int compare(DispoObj o1, DispoObj o2) {
                try{
                    return o1.getName().toLowerCase().compareTo(o2.getName().toLowerCase());
                }catch(Exception e){
                    return 0;
                }
            }
        });
        adapter.notifyDataSetChanged();
    }
    /**
     * The hub is looked up by Constants.lastSerialClicked; the socket poll and the web API poll
     * are independent checks, so a hub with a non-zero type and a non-empty pin and ip is polled
     * both ways.
     */
    private void getStates(){
        final String serialHub=Constants.lastSerialClicked;
        if(ExpandableListDataHubHome.getHub(serialHub)==null) return; // e.g. removed on code 8: nothing to poll
        String pin=ExpandableListDataHubHome.getHub(serialHub).getPin();
        String ip=ExpandableListDataHubHome.getHub(serialHub).getIp();
        int port= Constants.port;
        final HubObj h= ExpandableListDataHubHome.getHub(serialHub);
        if(h!=null){
            if(pin!=null && ip!=null && ip!=null && !pin.isEmpty() && !ip.isEmpty() && !ip.isEmpty()){
                try {
                    Cmd.RGetStateDev stateReply;
                    // isMG picks which socket client sends the state request; the call is
                    // synchronous, so the reply is handled on the same pass.
                    if (h.isMG()){
                        stateReply=MGMySocket.getStatesDev(Constants.userId, pin, ip, port);
                    }else{
                        stateReply=MySocket.getStatesDev(Constants.userId, pin, ip, port);
                    }

                if(stateReply!=null) {
                    // A PIN error marks the hub as unverified, stores it back in the shared hub
                    // data and closes the screen.
                    if (stateReply.result==Protocols.CMD_PIN_ERROR) {
                        try {
                            h.setPinVerified(false);
                            ExpandableListDataHubHome.addHub(h);
                            finish();
                        } catch (Exception e) {
                            if(Constants._LOG){
                                Log.d("beninca",e.toString());
                            }
                        }
                    }else{
                        if(stateReply.states!=null) {
                            // Each state updates its stored device and reloads the list; an
                            // exception for one device is caught inside the loop, so the remaining
                            // states are still applied.
                            for (Cmd.StateDev stat : stateReply.states) {
                                try{
                                    DispoObj d=ExpandableListDataHubHome.getDeviceFromDevId(serialHub,stat.idDev);
                                    d.setStateOpenClose(stat.state);
                                    ExpandableListDataHubHome.addHubData(serialHub, d);
                                    getListDevices();
                                }catch (Exception e){
                                    if(Constants._LOG){
                                        Log.d("beninca",e.toString());
                                    }
                                }
                            }
                        }
                    }
                }
                }catch (Exception e){
                    Log.d("server",e.toString());
                }
            }
            if(h.getTypeHub() !=0){
                String url="";
                // Type 2 uses the URL without a pin, and every other non-zero type appends "?pin="
                // plus the hub pin.
                if(h.getTypeHub() ==2){
                    url=res.getString(R.string.uriWebService)+
                            res.getString(R.string.uri_GetStateDeviceFromHub_1)+serialHub+
                            res.getString(R.string.uri_GetStateDeviceFromHub_2);
                }else{
                    url=res.getString(R.string.uriWebService)+
                            res.getString(R.string.uri_GetStateDeviceFromHub_1)+serialHub+
                            res.getString(R.string.uri_GetStateDeviceFromHub_2)+"?pin="+h.getPin();
                }
                // Request code 1 is the value resApi checks to recognise this state reply.
                ThreadGenealWebApi t=new ThreadGenealWebApi (this,url,null,1,
                        "GET",true);
                t.start();
            }
        }
    }

    @Override
    public void resApi(final Response res, int reqCode) {
        if(reqCode==1){ //recupera lo stato
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On HTTP 200 each device state is passed to refreshState together with
                        // the last clicked serial; an exception for one state is caught and does
                        // not stop the others.
                        if (res.getHttpCode() == 200) {
                            DeviceStates[] states=res.getOutputBodyDevStates().getDevStates();
                            if(states!=null){
                                for (DeviceStates statoDev: states) {
                                    try{
                                        if(activity instanceof Home){
                                            ((Home)activity).refreshState(Constants.lastSerialClicked,statoDev.getDevId(),statoDev.getStatoOpenClose());
                                        }else if(activity instanceof GroupedDev){
                                            ((GroupedDev)activity).refreshState(Constants.lastSerialClicked,statoDev.getDevId(),statoDev.getStatoOpenClose());
                                        }
                                    }catch (Exception e){
                                        if(Constants._LOG){
                                            Log.d("server",e.toString());
                                        }
                                    }
                                }
                            }
                        }else{
                            if(res.getOutputBody()!=null) {
                                // Code 8 deletes the saved hub and removes it from the shared
                                // data, so later polls return early in getStates.
                                if (res.getOutputBody().getCode() == 8) { //schedina non è più nell'hub associato
                                    //ripulisco l'hub
                                    UtilFunctions.deletePrefHubObj(pref, Constants.lastSerialClicked);
                                    ExpandableListDataHubHome.removeHub(Constants.lastSerialClicked);
                                    UtilFunctions.sendToastError(activity, getResources().getString(R.string.error_deleteFromHub));
                                }
                            }
                        }
                    }
                });
            }catch(Exception e){

            }
        }
    }
    /**
     * Writes one device's new state into the shared hub data and then refreshes the list on the UI
     * thread; an unknown id makes d null and throws to the caller, whose catch handles it.
     */
    public void refreshState(String serial,int devID,int state){
        DispoObj d=ExpandableListDataHubHome.getDeviceFromDevId(serial,devID);
        d.setStateOpenClose(state);
        ExpandableListDataHubHome.addHubData(serial,d);
        RefreshData(true);
    }
    /**
     * Nothing happens unless refresh is true. The refresh runs on the UI thread so callers on any thread
     * can use it.
     */
    public void RefreshData(boolean refresh){
        if(refresh){
            runOnUiThread(new  Runnable() {
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }
    /**
     * Must run before onCreate sets the title or icon, because it assigns lblAction, checkOkicon,
     * backicon and the FontAwesome typeface; the views belong to the custom action bar layout.
     */
    private void setUpGui(){
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        backicon=(TextView)findViewById(R.id.back);
        checkOkicon=(TextView)findViewById(R.id.checkOk);
        checkOkicon.setVisibility(View.VISIBLE);
        icon= Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        Typeface tfBeninca=Typeface.createFromAsset(getAssets(),"fonts/iconFont.ttf");
        Typeface tfAvenir=Typeface.createFromAsset(getAssets(),"fonts/AvenirNextRegular.ttf");
        backicon.setTypeface(icon);
        lblAction.setTypeface(tfAvenir);
        checkOkicon.setTypeface(tfBeninca);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode 9 reloads the device list; resultCode and data are not checked.
        if (requestCode == 9) {
            getListDevices();
        }
    }

}
