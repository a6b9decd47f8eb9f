/*
 * Screen that creates or edits one band for the current hub: its name, active flag, devices, users
 * and a start and end time for each weekday. onCreate resets the shared static lists
 * Constants.devicesList and Constants.usersList, wires every listener and, when a band name
 * arrives in the intent, loads that band into the per-day maps. Those maps (hoursDictInit,
 * hoursDictEnd, stateDays, update) are keyed by the string form of each day circle's view id, and
 * lastSelected marks the day whose times the two hour fields show. Saving reads the maps and the
 * static lists, sends them as JSON with AsyncRestAddFascia and waits for the status; deleting
 * sends the band id through AsyncRestRemove.
 */
package mellebex.benincapp.Activity;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;

import mellebex.benincapp.Dialog.TimePickerFragmentFasceEnd;
import mellebex.benincapp.Dialog.TimePickerFragmentFasceInit;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.List.ExpandableListDataPumpFasce;
import mellebex.benincapp.Pojo.DaysSlot;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.Pojo.FasciaObj;
import mellebex.benincapp.Pojo.FasciaToServer;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.AsyncRestAddFascia;
import mellebex.benincapp.RestConsumer.AsyncRestRemove;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.UtilFunctions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class FasceDetails extends BaseActivity{
	
    /**
     * Kept as the Context for toasts, dialogs and async tasks created inside the anonymous
     * listeners, where this would mean the listener.
     */
    Activity activity;
	EditText etxtNomeFascia;
	CheckBox chB_attivo;
	TextView txtNomeDispo;
	TextView txtNomeUtente;
	TextView txtHourInit;
	TextView txtHourEnd;
	
	TextView iconNomeFascia;
	TextView iconNomeDispo;
	TextView iconNomeUtente;
	TextView iconHourInit;
	TextView iconHourEnd;
	TextView iconDelete;
	
	TextView arrowSpinnerDispo;
	TextView arrowSpinnerUser;
	TextView arrowHourInit;
	TextView arrowHourEnd;
	TextView actived;
	/**
	 * Mirrors the checkbox: seeded from the EXTRA_SESSION_ACTIVE extra, updated by the
	 * checked-change listener and sent as the band's active flag on save.
	 */
	Boolean fasciaActived=false;
	/**
	 * Per-day flag keyed by view-id string. The day listeners unbox update.get(...) directly, so
	 * onCreate must store an entry for all seven days before any click. A time-picker click sets
	 * the flag to true, and toggling a day off sets it to false.
	 */
	Map<String, Boolean> update = new LinkedHashMap<String,Boolean>();
	/**
	 * The value -1 means no time has been picked yet. setHeM overwrites these, and the end picker
	 * falls back to the start pair when both end values are still -1.
	 */
	public int minInit=-1;
	public int hourInit=-1;
	public int minEnd=-1;
	public int hourEnd=-1;
	/**
	 * Chooses which pair setHeM writes: true for start, false for end. It is set just before the
	 * matching picker is shown.
	 */
	public boolean selectinit;
	
	/**
	 * Day circle whose times are shown in txtHourInit and txtHourEnd. setUpGui sets it to Monday,
	 * and changeBackgroud moves it.
	 */
	public TextView lastSelected;
	TextView circleDom;
	TextView circleLun;
	TextView circleMar;
	TextView circleMer;
	TextView circleGio;
	TextView circleVen;
	TextView circleSab;
	/**
	 * Start and end text per day, keyed by circle view-id string. A missing entry or
	 * placeHolderHours means no time was set.
	 */
	public Map<String,String> hoursDictInit = new LinkedHashMap<String,String>(); 
	public Map<String,String> hoursDictEnd = new LinkedHashMap<String,String>(); 
	/**
	 * Value 1 means the day is on and 0 means it is off. A missing key counts as off, which is why
	 * every read checks for null before comparing.
	 */
	public Map<String,Integer> stateDays = new LinkedHashMap<String,Integer>();
	/**
	 * Shown in an hour field when no time is stored, and turned into null when a slot is sent to
	 * the server.
	 */
	public static String placeHolderHours="-:-";
	public List<Long> devicesTmp = new ArrayList<Long>();
	public List<Long> usersTmp = new ArrayList<Long>();
	String nameFascia;
    Typeface icon;
    TextView backicon;
    TextView checkOk;
    TextView lblAction;
    Typeface custom_font;
    Resources res;
    int sdk;
		
	/**
	 * View-id keys for the seven circles, filled at the end of setUpGui. setUpFascia and getDayPos
	 * depend on them, so they must be set before either runs.
	 */
	String lun;
	String mar;
	String mer;
	String gio;
	String ven;
	String sab;
	String dom;
	FasciaObj myfascia;
	/**
	 * Parsed with Integer.valueOf when a band name is present, so in that case the extra must hold
	 * a numeric string.
	 */
	String position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached for setUpColor, which picks between setBackgroundDrawable and setBackground.
		sdk = Build.VERSION.SDK_INT;
		setContentView(R.layout.activity_fasce_details);
		// Clears any selection left in the static lists by an earlier screen, because setDevices
		// and setUsers append to them rather than replacing them.
		Constants.devicesList = new ArrayList<Long>();
		Constants.usersList = new ArrayList<Long>();
		activity=this;
		res =getResources();
		// Must run first, because the circle fields used as map keys just below are null until
		// setUpGui finds the views.
		setUpGui();
        // Fills update for all seven days, so the unboxing in the day listeners never meets a
        // missing key.
        update.put(String.valueOf(circleLun.getId()),true);
        update.put(String.valueOf(circleMar.getId()), true);
        update.put(String.valueOf(circleMer.getId()), true);
        update.put(String.valueOf(circleGio.getId()), true);
        update.put(String.valueOf(circleVen.getId()), true);
        update.put(String.valueOf(circleSab.getId()), true);
        update.put(String.valueOf(circleDom.getId()), true);
        //----------------------------------SETUP INTENT-------------------------------------------------------------------
        position= getIntent().getStringExtra("EXTRA_SESSION_POSITION");
        nameFascia = getIntent().getStringExtra("EXTRA_SESSION_FASCIA");
        fasciaActived=getIntent().getBooleanExtra("EXTRA_SESSION_ACTIVE", false);
        chB_attivo.setChecked(fasciaActived);
        
    	Constants.devicesList = new ArrayList<Long>();
    	Constants.usersList = new ArrayList<Long>();
		//----------------------------------LISTENER-------------------------------------------------------------------
        txtNomeUtente.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(nameFascia!=null && !nameFascia.isEmpty() && Constants.usersList.isEmpty()){
					myfascia = mellebex.benincapp.List.ExpandableListDataPumpFasce.getFascia(nameFascia);
					if(myfascia!=null){
						setListUser(myfascia.getUsers());
						
					}
				}
				
				// Opens the user list with EXTRA_SESSION_ISEVENT false.
				Intent returnPage = new Intent(FasceDetails.this, UsersList.class);
	  			returnPage.putExtra("EXTRA_SESSION_ISEVENT", false);
	  			startActivity(returnPage);}
		});
        // Same lazy load and navigation as the user name field.
        arrowSpinnerUser.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(nameFascia!=null && !nameFascia.isEmpty() && Constants.usersList.isEmpty()){
					myfascia= ExpandableListDataPumpFasce.getFascia(nameFascia);
					if(myfascia!=null){
						setListUser(myfascia.getUsers());
						
					}
				}
				Intent returnPage = new Intent(FasceDetails.this, UsersList.class);
	  			returnPage.putExtra("EXTRA_SESSION_ISEVENT", false);
	  			startActivity(returnPage);}
			
		});
        // Device counterpart of the user field: fills Constants.devicesList from the stored band
        // only when the list is still empty, then opens DeviceList.
        txtNomeDispo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(nameFascia!=null && !nameFascia.isEmpty() && Constants.devicesList.isEmpty()){
					myfascia=ExpandableListDataPumpFasce.getFascia(nameFascia);
					if(myfascia!=null)
						setListDevice(myfascia.getDispositivi());
					
				}
				Intent returnPage = new Intent(FasceDetails.this, DeviceList.class);
	  			returnPage.putExtra("EXTRA_SESSION_ISEVENT", false);
	  			startActivity(returnPage);}
		});
        arrowSpinnerDispo.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(nameFascia!=null && !nameFascia.isEmpty() && Constants.devicesList.isEmpty()){
					myfascia=ExpandableListDataPumpFasce.getFascia(nameFascia);
					if(myfascia!=null)
						setListDevice(myfascia.getDispositivi());
					
				}
				Intent returnPage = new Intent(FasceDetails.this, DeviceList.class);
	  			returnPage.putExtra("EXTRA_SESSION_ISEVENT", false);
	  			startActivity(returnPage);}
		});
        
       
        backicon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();}
        });
        
        // Save flow. The demo build stops with a toast, and validation stops on an empty name,
        // device list or user list. Otherwise the band is built, posted and the status is
        // reported.
        checkOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(Constants.demo){
					UtilFunctions.sendToastNormal(activity,getResources().getString(R.string.demoVersion));
					return ;
				}
				if(!validation())return;
				
				// Serial of the hub at Constants.lastHubClicked, used as the last path segment of
				// the request URI.
				String serial = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
				String result=null;
				FasciaToServer fasciaToServer = new FasciaToServer();
				// Only a band loaded in edit mode carries its id, so a new band is sent without
				// one.
				if(myfascia!=null){
				fasciaToServer.setIdFascia(myfascia.getIdFascia());
				}
				
				fasciaToServer.setNameFascia(etxtNomeFascia.getText().toString());
				fasciaToServer.setActive(fasciaActived);
				List <DaysSlot> days = new ArrayList<DaysSlot>();
				// Only days that have a key in hoursDictInit are sent. Keys are written by
				// setUpFascia and by a day listener when the user leaves a day for another circle.
				for(String key : hoursDictInit.keySet()){	
					// Days with state 1 are kept. For example, with Monday and Wednesday on, two
					// slots with day numbers 1 and 3 are built.
					if(stateDays.get(key)!=null && stateDays.get(key)==1){
						DaysSlot daySlot = new DaysSlot();
						Integer nDay = getDayPos(key);
						// The placeholder becomes null, so a day with no start time is sent with a
						// null start rather than with the placeholder text.
						daySlot.setTimeStart(placeHolderHours.equals(hoursDictInit.get(key))?null:hoursDictInit.get(key));
						daySlot.setTimeEnd(placeHolderHours.equals(hoursDictEnd.get(key))?null:hoursDictEnd.get(key));
						daySlot.setIdDay(nDay);
						// The same getDayPos number (Sunday 0 to Saturday 6) fills both day
						// fields.
						daySlot.setNday(nDay);
						days.add(daySlot);
					}
				}
				fasciaToServer.setDaysSlot(days);
				// Ids come from the shared static lists, which are filled either by the lazy loads
				// above or by the list screens.
				fasciaToServer.setDevices(Constants.devicesList.toArray(new Long[Constants.devicesList.size()]));
				fasciaToServer.setUsers(Constants.usersList.toArray(new Long[Constants.usersList.size()]));
				ExpandableListDataHubHome.getHub(serial);
				// The band is posted under the hub serial, as base URI + band path + "/" + serial.
				String addrs = res.getString(R.string.uriWebService)+res.getString(R.string.uri_Fasce)+"/" + serial;
				// Gson serializes the whole FasciaToServer, including null ids and times, as the
				// request body.
				String json = new Gson().toJson(fasciaToServer);	 
				AsyncRestAddFascia asyncAddFascia = new AsyncRestAddFascia(activity);
				try {
					// get() waits for the task's result. An interrupt or failure is only logged,
					// which leaves result null, and the failure toast then shows.
					result=asyncAddFascia.execute(addrs,json).get();
					
				} catch (InterruptedException e) {
					if(Constants._LOG)
						Log.d("beninca",e.toString());
				} catch (ExecutionException e) {
					if(Constants._LOG)
						Log.d("beninca",e.toString());
				}
				if(result!=null){
					// Only the text "200" counts as success, and any other value shows the failure
					// toast.
					if(result.equals(String.valueOf(200)))
						UtilFunctions.sendToastNormal(activity,res.getString(R.string.msg_commandOk));
					else Toast.makeText(v.getContext(),res.getString(R.string.msg_commandKo), Toast.LENGTH_SHORT).show();
				}else Toast.makeText(v.getContext(),res.getString(R.string.msg_commandKo), Toast.LENGTH_SHORT).show();
			}
		});
        // Delete flow: asks for confirmation, then removes the band.
        iconDelete.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(Constants.demo){
					UtilFunctions.sendToastNormal(activity,getResources().getString(R.string.demoVersion));
					return ;
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(res.getString(R.string.title_dialog_delete));
				builder.setMessage(res.getString(R.string.fasce_message_DeleteDialog));

				builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				    	if(Constants.demo){
				    		ExpandableListDataPumpFasce.removeFascia(etxtNomeFascia.getText().toString());
				    	}else if(myfascia!=null){
				    		// The removal is addressed by the band id taken from the loaded band; a band
				    		// that was never loaded has no id, so nothing is sent.
				    		String uri = res.getString(R.string.uriWebService)+res.getString(R.string.uri_Fasce)+"/"+myfascia.getIdFascia();
				    		// The removal is started without waiting for its result, and the
				    		// dialog closes right away.
				    		AsyncRestRemove asyncRemove = new AsyncRestRemove(activity);
				    		asyncRemove.execute(uri);
				    	}
				        dialog.dismiss();
				    }
				});
				
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int id) {
				    	dialog.dismiss();
				    }
				});

				AlertDialog dialog = builder.create();
				dialog.show();
				
				
			}
		});
        // Leaving a day: its on-screen times are first stored under the old lastSelected. Then
        // changeBackgroud repaints the circles, or toggles the day if it was already selected, and
        // setHours shows the clicked day's times. Example: Monday showing 08:00 to 10:00, then
        // Tuesday is clicked. Monday's entries become 08:00 and 10:00, Monday is drawn active or
        // off, and the fields show Tuesday's stored times or the placeholder.
        circleLun.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hoursDictInit.put(String.valueOf(lastSelected.getId()),txtHourInit.getText().toString());
				hoursDictEnd.put(String.valueOf(lastSelected.getId()),txtHourEnd.getText().toString());
				
				changeBackgroud(circleLun);
				// By this point changeBackgroud has already moved lastSelected to the clicked
				// circle, so these reads refer to the new day.
				if(update.get(String.valueOf(lastSelected.getId()))){
					if(hoursDictInit.get(String.valueOf(lastSelected.getId()))!=null && !hoursDictInit.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours) && hoursDictEnd.get(String.valueOf(lastSelected.getId()))!=null && !hoursDictEnd.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours) && stateDays.get(String.valueOf(lastSelected.getId()))!=null && stateDays.get(String.valueOf(lastSelected.getId()))==1)
						stateDays.put(String.valueOf(lastSelected.getId()),1);}
				setHours(String.valueOf(circleLun.getId()));
				
			}
		});
        
        circleMar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hoursDictInit.put(String.valueOf(lastSelected.getId()),txtHourInit.getText().toString());
				hoursDictEnd.put(String.valueOf(lastSelected.getId()),txtHourEnd.getText().toString());
				
				changeBackgroud(circleMar);
				if(update.get(String.valueOf(lastSelected.getId()))){
					if(hoursDictInit.get(String.valueOf(lastSelected.getId()))!=null && hoursDictInit.get(String.valueOf(lastSelected.getId()))!=null && !hoursDictInit.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours) && hoursDictEnd.get(String.valueOf(lastSelected.getId()))!=null && !hoursDictEnd.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours) && stateDays.get(String.valueOf(lastSelected.getId()))!=null && stateDays.get(String.valueOf(lastSelected.getId()))==1)
						stateDays.put(String.valueOf(lastSelected.getId()),1);}
				
				
				setHours(String.valueOf(circleMar.getId()));
				
			}
		});
        circleMer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hoursDictInit.put(String.valueOf(lastSelected.getId()),txtHourInit.getText().toString());
				hoursDictEnd.put(String.valueOf(lastSelected.getId()),txtHourEnd.getText().toString());
				
				changeBackgroud(circleMer);
				if(update.get(String.valueOf(lastSelected.getId()))){
					if(hoursDictInit.get(String.valueOf(lastSelected.getId()))!=null && !hoursDictInit.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours) && hoursDictEnd.get(String.valueOf(lastSelected.getId()))!=null && !hoursDictEnd.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours) && stateDays.get(String.valueOf(lastSelected.getId()))!=null && stateDays.get(String.valueOf(lastSelected.getId()))==1)
						stateDays.put(String.valueOf(lastSelected.getId()),1);}
				setHours(String.valueOf(circleMer.getId()));
				
			}
		});
        circleGio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hoursDictInit.put(String.valueOf(lastSelected.getId()),txtHourInit.getText().toString());
				hoursDictEnd.put(String.valueOf(lastSelected.getId()),txtHourEnd.getText().toString());
				
				changeBackgroud(circleGio);
				if(update.get(String.valueOf(lastSelected.getId()))){
					if(hoursDictInit.get(String.valueOf(lastSelected.getId()))!=null && !hoursDictInit.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours) && hoursDictEnd.get(String.valueOf(lastSelected.getId()))!=null && !hoursDictEnd.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours) && stateDays.get(String.valueOf(lastSelected.getId()))!=null && stateDays.get(String.valueOf(lastSelected.getId()))==1)
						stateDays.put(String.valueOf(lastSelected.getId()),1);}
				setHours(String.valueOf(circleGio.getId()));
				
			}
		});
        circleVen.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hoursDictInit.put(String.valueOf(lastSelected.getId()),txtHourInit.getText().toString());
				hoursDictEnd.put(String.valueOf(lastSelected.getId()),txtHourEnd.getText().toString());
				
				changeBackgroud(circleVen);
				if(update.get(String.valueOf(lastSelected.getId()))){
					if(hoursDictInit.get(String.valueOf(lastSelected.getId()))!=null && !hoursDictInit.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours) && hoursDictEnd.get(String.valueOf(lastSelected.getId()))!=null && !hoursDictEnd.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours) && stateDays.get(String.valueOf(lastSelected.getId()))!=null && stateDays.get(String.valueOf(lastSelected.getId()))==1)
						stateDays.put(String.valueOf(lastSelected.getId()),1);}
				setHours(String.valueOf(circleVen.getId()));
				
			}
		});
        circleSab.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hoursDictInit.put(String.valueOf(lastSelected.getId()),txtHourInit.getText().toString());
				hoursDictEnd.put(String.valueOf(lastSelected.getId()),txtHourEnd.getText().toString());
				
				changeBackgroud(circleSab);
				if(update.get(String.valueOf(lastSelected.getId()))){
					if(hoursDictInit.get(String.valueOf(lastSelected.getId()))!=null && !hoursDictInit.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours) && hoursDictEnd.get(String.valueOf(lastSelected.getId()))!=null && !hoursDictEnd.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours) && stateDays.get(String.valueOf(lastSelected.getId()))!=null && stateDays.get(String.valueOf(lastSelected.getId()))==1)
						stateDays.put(String.valueOf(lastSelected.getId()),1);}
				setHours(String.valueOf(circleSab.getId()));
				
			}
		});
        
        circleDom.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hoursDictInit.put(String.valueOf(lastSelected.getId()),txtHourInit.getText().toString());
				hoursDictEnd.put(String.valueOf(lastSelected.getId()),txtHourEnd.getText().toString());
				
				changeBackgroud(circleDom);
				if(update.get(String.valueOf(lastSelected.getId()))){
					if(hoursDictInit.get(String.valueOf(lastSelected.getId()))!=null && !hoursDictInit.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours) && hoursDictEnd.get(String.valueOf(lastSelected.getId()))!=null && !hoursDictEnd.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours) && stateDays.get(String.valueOf(lastSelected.getId()))!=null && stateDays.get(String.valueOf(lastSelected.getId()))==1)
						stateDays.put(String.valueOf(lastSelected.getId()),1);}
				setHours(String.valueOf(circleDom.getId()));
				
			}
		});
        // Opens the start picker seeded with the current start pair, which is -1 if nothing was
        // picked. show() does not wait, so the state updates below run when the picker opens, not
        // after a time is chosen.
        txtHourInit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DialogFragment newFragment = new TimePickerFragmentFasceInit();
				selectinit=true;
				((TimePickerFragmentFasceInit) newFragment).setHeM(hourInit, minInit);
			    newFragment.show(getFragmentManager(), "TimePicker");
				 update.put(String.valueOf(lastSelected.getId()),true);
				if(txtHourEnd.getText()==null || txtHourEnd.getText().equals(placeHolderHours))return;
				stateDays.put(String.valueOf(lastSelected.getId()),1);
				
			}
		});
        // End picker. It works like the start picker, but selectinit is false, so setHeM writes
        // the end pair.
        txtHourEnd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogFragment newFragment;
				newFragment = new TimePickerFragmentFasceEnd();
				selectinit=false;
				// with no end time yet, the picker starts from the start time
				if(hourEnd==-1&&minEnd==-1){hourEnd=hourInit;minEnd=minInit;}
				((TimePickerFragmentFasceEnd) newFragment).setHeM(hourEnd, minEnd);
			    newFragment.show(getFragmentManager(), "TimePicker");
			    update.put(String.valueOf(lastSelected.getId()),true);
				if(txtHourInit.getText()==null || txtHourInit.getText().equals(placeHolderHours))return;
				stateDays.put(String.valueOf(lastSelected.getId()),1);
			}
		});
        // Only records the flag. It is sent to the server on the next save.
        chB_attivo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				fasciaActived=isChecked;
				
			}
		});
		// Edit mode. The name must be in the EditText before setUpFascia, because setDevices and
		// setUsers look the band up by that text. setUpColor reads stateDays, so it must come
		// after setUpFascia.
		if(nameFascia!=null){
			etxtNomeFascia.setText(nameFascia);
			myfascia= ExpandableListDataPumpFasce.getFascia(Integer.valueOf(position));
			setUpFascia();
			setUpColor(circleLun);
			setUpColor(circleMar);
			setUpColor(circleMer);
			setUpColor(circleGio);
			setUpColor(circleVen);
			setUpColor(circleSab);
			setUpColor(circleDom);
			
		}
	}
	
	/**
	 * Stores the time chosen in a picker into the start or end pair, depending on selectinit. The
	 * pair then seeds the next opening of that picker.
	 */
	public void setHeM(int hour,int min){
		if(selectinit){
			hourInit = hour;
			minInit = min;
		}
		else{
			hourEnd = hour;
			minEnd = min;
		}
	}
	/**
	 * A different circle is drawn as selected, and the previous one is repainted as active or off
	 * from its stateDays value before lastSelected moves. A click on the already selected circle
	 * toggles it: a day that is on becomes 0 with its update flag false, and a day that is off
	 * becomes 1 only if both stored times differ from the placeholder. Devices below API 16 use
	 * setBackgroundDrawable instead of setBackground.
	 */
	private void changeBackgroud(TextView new_selected){
		if(new_selected!=lastSelected){
		   if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
				   new_selected.setBackgroundDrawable(getResources().getDrawable(R.drawable.dayshape));
					if(stateDays.get(String.valueOf(lastSelected.getId()))!=null&& stateDays.get(String.valueOf(lastSelected.getId()))==1)
					         lastSelected.setBackgroundDrawable(getResources().getDrawable(R.drawable.dayshapeactive));
					        else 
					          lastSelected.setBackgroundDrawable(getResources().getDrawable(R.drawable.dayshapeoff));
				   
			}
			else{
				new_selected.setBackground(getResources().getDrawable(R.drawable.dayshape));
				if(stateDays.get(String.valueOf(lastSelected.getId()))!=null && stateDays.get(String.valueOf(lastSelected.getId()))==1)
			        lastSelected.setBackground(getResources().getDrawable(R.drawable.dayshapeactive));
			       else 
			        lastSelected.setBackground(getResources().getDrawable(R.drawable.dayshapeoff));
			}
				// Moved only after the old circle has been repainted, because that repaint reads
				// the old circle's state through lastSelected.
				lastSelected=new_selected;
				
					
				}
		else{
			// a second click on the selected day toggles it on or off
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
				if(stateDays.get(String.valueOf(lastSelected.getId()))!=null &&stateDays.get(String.valueOf(lastSelected.getId()))==1){
					lastSelected.setBackgroundDrawable(getResources().getDrawable(R.drawable.dayshapeactive));
					stateDays.put(String.valueOf(lastSelected.getId()),0);
					update.put(String.valueOf(lastSelected.getId()),false);
				}
				else if(hoursDictInit.get(String.valueOf(lastSelected.getId()))!=placeHolderHours && hoursDictEnd.get(String.valueOf(lastSelected.getId()))!=placeHolderHours){
					lastSelected.setBackgroundDrawable(getResources().getDrawable(R.drawable.dayshape));
					stateDays.put(String.valueOf(lastSelected.getId()),1);
				}
			}
			else{
				if(stateDays.get(String.valueOf(lastSelected.getId()))!=null && stateDays.get(String.valueOf(lastSelected.getId()))==1){
					lastSelected.setBackground(getResources().getDrawable(R.drawable.dayshapeactive));
					stateDays.put(String.valueOf(lastSelected.getId()),0);
					update.put(String.valueOf(lastSelected.getId()),false);
				}
				else if(!hoursDictInit.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours) && !hoursDictEnd.get(String.valueOf(lastSelected.getId())).equals(placeHolderHours)){
					lastSelected.setBackground(getResources().getDrawable(R.drawable.dayshape));
					stateDays.put(String.valueOf(lastSelected.getId()),1);
				}
			}
		}
	}
	/**
	 * Shows the stored times of the given day key, using the placeholder for any side that has no
	 * entry.
	 */
	private void setHours(String day){
		String tempLastInit = hoursDictInit.get(day); 
		String tempLastEnd = hoursDictEnd.get(day);
		if(tempLastInit==null){
			txtHourInit.setText(placeHolderHours);
		}
		else txtHourInit.setText(tempLastInit);
		if(tempLastEnd==null){
			txtHourEnd.setText(placeHolderHours);}
	    else txtHourEnd.setText(tempLastEnd);
		
	}
	/**
	 * Checks all three fields without stopping at the first failure, so every field that fails
	 * shows its error at the same time. A passing field has its error cleared.
	 */
	private boolean validation( ) {
		boolean allOk = true;
		if(etxtNomeFascia.getText().toString()!=null&& !etxtNomeFascia.getText().toString().equals("")){
			etxtNomeFascia.setError(null); 
		}
		else {etxtNomeFascia.setError(res.getString(R.string.signup_message_errorEmpty)); allOk=false;}
		if (Constants.devicesList.isEmpty()) {
			
			txtNomeDispo.setError(res.getString(R.string.error_0Devices));
			allOk = false;
		} else txtNomeDispo.setError(null);
		if (Constants.usersList.isEmpty()) {
			txtNomeUtente.setError(res.getString(R.string.error_0Users));
			allOk = false;
		} else txtNomeUtente.setError(null);
		
		if (!allOk) return false;
		return true;
	}
	/**
	 * Maps a view-id key to the day number sent to the server: Monday 1 through Saturday 6, and
	 * Sunday 0. A key matching no circle also gives 0. The numbering matches the switch in
	 * setUpFascia.
	 */
	private int getDayPos(String day){
		if(day.equals(lun))return 1;
		else if(day.equals(mar))return 2;
		else if(day.equals(mer))return 3;
		else if(day.equals(gio))return 4;
		else if(day.equals(ven))return 5;
		else if(day.equals(sab))return 6;
		else if(day.equals(dom))return 0;
		else return 0;
	}
	
	/**
	 * Walks the devices of the hub at Constants.lastHubClicked and keeps those whose id string is
	 * a key in dev, in hub order. Only presence is checked, so an entry mapped to false is kept
	 * too. The result replaces Constants.devicesList.
	 */
	private void setListDevice(Map<String,Boolean> dev){
		List<Long> result = new ArrayList<Long>();
		for(DispoObj device : ExpandableListDataHubHome.getHub(ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked)).getDispositivi()){
			if(dev.get(String.valueOf(device.getId()))!=null)
					result.add(device.getId());
		}
		Constants.devicesList=result;
	}
	/**
	 * Keeps every user id whose value is not false, in the map's iteration order, and replaces
	 * Constants.usersList with the result.
	 */
	private void setListUser(Map<Long,Boolean> user){
		List<Long> result = new ArrayList<Long>();
		ExpandableListDataHubHome.getHub(ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked));
		
		for(Long userId : user.keySet()){
			if(user.get(userId)!=false)
					result.add(userId);
		}
		Constants.usersList=result;
	}
	
	/**
	 * Does nothing without a loaded band. It appends the band's devices and users to the static
	 * lists, then copies each slot's times into the maps under its day key and marks that day on.
	 * Day numbers outside 0 to 6 are skipped. At the end it shows Monday's times, because Monday
	 * is the initially selected circle.
	 */
	private void setUpFascia(){if(myfascia==null)return;
		setDevices();
		setUsers();
			
			for(DaysSlot day : myfascia.getDays()){
				switch(day.getNday()){
				case 0: hoursDictInit.put(dom, day.getTimeStart());hoursDictEnd.put(dom, day.getTimeEnd());stateDays.put(dom, 1);break;
				case 1: hoursDictInit.put(lun, day.getTimeStart());hoursDictEnd.put(lun, day.getTimeEnd());stateDays.put(lun, 1);break;
				case 2: hoursDictInit.put(mar, day.getTimeStart());hoursDictEnd.put(mar, day.getTimeEnd());stateDays.put(mar, 1);break;
				case 3: hoursDictInit.put(mer, day.getTimeStart());hoursDictEnd.put(mer, day.getTimeEnd());stateDays.put(mer, 1);break;
				case 4: hoursDictInit.put(gio, day.getTimeStart());hoursDictEnd.put(gio, day.getTimeEnd());stateDays.put(gio, 1);break;
				case 5: hoursDictInit.put(ven, day.getTimeStart());hoursDictEnd.put(ven, day.getTimeEnd());stateDays.put(ven, 1);break;
				case 6: hoursDictInit.put(sab, day.getTimeStart());hoursDictEnd.put(sab, day.getTimeEnd());stateDays.put(sab, 1);break;
				default: break;
				}
			}
			String init = hoursDictInit.get(lun);
			String end = hoursDictEnd.get(lun);
			txtHourInit.setText(init!=null? init : placeHolderHours);
			txtHourEnd.setText(end!=null? end : placeHolderHours);
		
	}
	/**
	 * Sets up the custom action bar with title, back and confirm icons, finds every view and
	 * applies the two asset fonts. The icon TextViews draw their glyphs through the icon font. It
	 * finishes by deriving the day keys from the circle ids.
	 */
	private void setUpGui(){
		ActionBar actionBar=getSupportActionBar();
    	actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        lblAction = (TextView)findViewById(R.id.action_bar_title);lblAction.setText(R.string.titleactivity_listaFasce);
		backicon = (TextView)findViewById(R.id.back);
        checkOk = (TextView)findViewById(R.id.checkOk);checkOk.setVisibility(View.VISIBLE);
        icon = Typeface.createFromAsset(this.getAssets(), "fonts/fontawesome-webfont.ttf");
        custom_font = Typeface.createFromAsset(this.getAssets(),"fonts/AvenirNextRegular.ttf");
        lblAction.setTypeface(custom_font);
        backicon.setTypeface(icon);
        checkOk.setTypeface(icon);
		
		iconNomeFascia = (TextView)findViewById(R.id.iconNomeFascia);
		iconNomeDispo = (TextView)findViewById(R.id.iconNomeDispo);arrowSpinnerDispo = (TextView)findViewById(R.id.arrowSpinnerDispo);
		iconNomeUtente = (TextView)findViewById(R.id.iconNomeUtente);arrowSpinnerUser = (TextView)findViewById(R.id.arrowSpinnerUser);
		actived= (TextView)findViewById(R.id.actived);
		iconHourInit = (TextView)findViewById(R.id.iconHourInit);txtHourInit = (TextView)findViewById(R.id.txtHourInit);
		iconHourEnd = (TextView)findViewById(R.id.iconHourEnd);txtHourEnd = (TextView)findViewById(R.id.txtHourEnd);
		iconDelete= (TextView)findViewById(R.id.iconDelete);
		
		
		txtNomeDispo = (TextView)findViewById(R.id.txtNomeDispo);
		txtNomeUtente = (TextView)findViewById(R.id.txtNomeUtente);
		arrowHourInit = (TextView)findViewById(R.id.arrowHourInit);
		arrowHourEnd = (TextView)findViewById(R.id.arrowHourEnd);
		etxtNomeFascia = (EditText)findViewById(R.id.etxtNomeFascia);
		chB_attivo = (CheckBox)findViewById(R.id.chB_attivo);
		circleLun = (TextView)findViewById(R.id.circleLun);
		circleMar = (TextView)findViewById(R.id.circleMar);
		circleMer= (TextView)findViewById(R.id.circleMer);
		circleGio= (TextView)findViewById(R.id.circleGiov);
		circleVen= (TextView)findViewById(R.id.circleVen);
		circleSab= (TextView)findViewById(R.id.circleSab);
		circleDom= (TextView)findViewById(R.id.circleDom);
		// Monday starts as the selected day. The first day click stores the on-screen times under
		// this key.
		lastSelected=circleLun;
		
		
		iconNomeFascia.setTypeface(icon);
		iconNomeDispo.setTypeface(icon);
		iconNomeUtente.setTypeface(icon);
		arrowSpinnerDispo.setTypeface(icon);
		arrowSpinnerUser.setTypeface(icon);
		iconHourInit.setTypeface(icon);
		iconHourEnd.setTypeface(icon);
		iconDelete.setTypeface(icon);
		arrowHourInit.setTypeface(icon);
		arrowHourEnd.setTypeface(icon);
		actived.setTypeface(custom_font);
		
		etxtNomeFascia.setTypeface(custom_font);
		txtNomeDispo.setTypeface(custom_font);
		txtNomeUtente.setTypeface(custom_font);
		circleLun.setTypeface(custom_font);
		circleMar.setTypeface(custom_font);
		circleMer.setTypeface(custom_font);
		circleGio.setTypeface(custom_font);
		circleVen.setTypeface(custom_font);
		circleSab.setTypeface(custom_font);
		circleDom.setTypeface(custom_font);
		
		txtHourInit.setTypeface(custom_font);
		txtHourEnd.setTypeface(custom_font);
		// the view ids are used as keys of the per-day maps
		lun = String.valueOf(circleLun.getId());
		mar = String.valueOf(circleMar.getId());
		mer = String.valueOf(circleMer.getId());
		gio = String.valueOf(circleGio.getId());
		ven = String.valueOf(circleVen.getId());
		sab = String.valueOf(circleSab.getId());
		dom = String.valueOf(circleDom.getId());
		
		
		
	}
    
    /**
     * Paints a day that is not selected as active (state 1) or off (state 0). A day with no state
     * entry, or the selected day, keeps its layout background. For example, with Monday selected
     * and Tuesday loaded as on, Tuesday gets dayshapeactive and Monday is left unchanged.
     */
    private void setUpColor(TextView day){
		if(sdk<Build.VERSION_CODES.JELLY_BEAN){
			if (stateDays.get(String.valueOf(day.getId()))!=null && stateDays.get(String.valueOf(day.getId()))==1&& lastSelected.getId()!=day.getId())
				day.setBackgroundDrawable(getResources().getDrawable(R.drawable.dayshapeactive));
			else if(stateDays.get(String.valueOf(day.getId()))!=null && stateDays.get(String.valueOf(day.getId()))==0&& lastSelected.getId()!=day.getId())
				day.setBackgroundDrawable(getResources().getDrawable(R.drawable.dayshapeoff));
			}
		else{
			if (stateDays.get(String.valueOf(day.getId()))!=null && stateDays.get(String.valueOf(day.getId()))==1&& lastSelected.getId()!=day.getId())
				day.setBackground(getResources().getDrawable(R.drawable.dayshapeactive));
			else if(stateDays.get(String.valueOf(day.getId()))!=null && stateDays.get(String.valueOf(day.getId()))==0&& lastSelected.getId()!=day.getId())
				day.setBackground(getResources().getDrawable(R.drawable.dayshapeoff));
		}
	}
    
    /**
    * function for set de list of devices that are active and relative to the fascia in Constants.devicesList variables
    */
    private void setDevices(){
		// Appends the id of each device mapped to true in the band found by the EditText name.
		// Because it adds rather than replaces, it relies on onCreate having cleared
		// Constants.devicesList first.
		FasciaObj fascia = ExpandableListDataPumpFasce.getFascia(etxtNomeFascia.getText().toString());
		if(fascia!=null){
			// Device keys are strings here and are parsed with Long.valueOf. User keys below are
			// already Long.
			for(String idDevice : fascia.getDispositivi().keySet()){
				if(fascia.getDispositivi().get(idDevice))
				Constants.devicesList.add(Long.valueOf(idDevice));
			}
		}
    }
    /**
     * function for set de list of users that are active and relative to the fascia in Constants.usersList variables
     */
    private void setUsers(){
 		// Same lookup and append as setDevices, for users mapped to true, into
 		// Constants.usersList.
 		FasciaObj fascia = ExpandableListDataPumpFasce.getFascia(etxtNomeFascia.getText().toString());
 		if(fascia!=null){
 			for(Long idUser : fascia.getUsers().keySet()){
 				if(fascia.getUsers().get(idUser))
 				Constants.usersList.add(idUser);
 			}
 		}
     }
	
	

}
