/*
 * Edits one device that belongs to a hub, then saves it to the hub or server and to the app's
 * local preference lists. onCreate reads the hub serial and list position from the Intent and
 * finds the hub and device in ExpandableListDataHubHome. It then fills the name, category and
 * coding fields and the favourite, GPS, critical, notification and widget checkboxes. Confirm and
 * delete use a direct socket command when hub.getTypeHub() is 0, and REST calls otherwise. Local
 * choices are stored as JSON strings under fixed SavePreferences keys. The oncreating flag stays
 * true while onCreate sets checkboxes, so their listeners skip permission requests and dialogs.
 */
package mellebex.benincapp.Activity;

import android.Manifest;
import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;

import mellebex.benincapp.Activity.Widget.NewAppWidget;
import mellebex.benincapp.Commands.Cmd;
import mellebex.benincapp.Commands.MySocket;
import mellebex.benincapp.Commands.Protocols;
import mellebex.benincapp.Gps.GPSTracker;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.DeviceToServer;
import mellebex.benincapp.Pojo.DispoObj;
import mellebex.benincapp.Pojo.GpsDeviceObj;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.Pojo.NotificationPojo;
import mellebex.benincapp.R;
import mellebex.benincapp.RestConsumer.AsyncRestAddDevice;
import mellebex.benincapp.RestConsumer.AsyncRestRemove;
import mellebex.benincapp.Session.CriticPreferences;
import mellebex.benincapp.Session.GpsPreferences;
import mellebex.benincapp.Session.NotificationPreferences;
import mellebex.benincapp.Session.Preferred;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.Functions;
import mellebex.benincapp.Utils.Position_tutorial;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;
import mellebex.benincapp.Utils.Validation;

import java.text.DecimalFormat;

import org.json.JSONArray;
import org.json.JSONObject;

public class Settings433 extends BaseActivity {

	TextView 		backicon, arrowSpinnerCat, iconNomeDisp,  // CAMBIA DA OGNI FILE - ICONA DEL DISPOSITIVO
	iconComm, checkOkicon, iconCategory, iconDelete, lblAction, lblCritico;

	EditText 		etxtNomeDisp; // CAMBIA DA OGNI FILE - NOME DEL DISPOSITIVO

	//dichiaro le variabili per la pagina
	Spinner 		spinnerCat;
	Typeface 		custom_font,icon,iconB;
	Activity 		activity;
	TextView 		lblMetri,latlon,txtGps,txtPreferito,etxGpsMetri,txVCod,btnGps;
	CheckBox 		chB_gps, chB_preferito,chB_gps_NONOt,chB_Critico;
	GPSTracker 		gps;
	/**
	 * Set only by setGpsFunction after a valid fix, so both stay null until the user takes a
	 * reading here; saveGpsPref then falls back on the coordinates shown in latlon.
	 */
	Double 			lat,lon;
	/**
	 * Rounds coordinates to four decimals, e.g. 45.464211 becomes "45.4642". The default locale
	 * may print a comma as the decimal separator, which is why saveGpsPref turns commas back into
	 * dots before parsing.
	 */
	DecimalFormat 	precision = new DecimalFormat("0.0000");
	HubObj 			hub;
	DispoObj 		dispositivo;
	DeviceToServer  dev;
	Resources 		res;
	/**
	 * statotag is the key for this device in NotificationPreferences, built in onCreate as hub
	 * serial + device id + "_DEV"; pinHub is copied from the hub and may be null or empty.
	 */
	String          statotag,serialHub,pinHub;
	LinearLayout    lyNotStato,lyEnableGps,lyPreferito,lyAddToWidget,lyMetri,lyGps,lyEnableGpsNoNot ;
	LinearLayout    linearMetri;
	/**
	 * Static, but replaced in every onCreate, so it always points at the preferences file named by
	 * R.string.PrefsName.
	 */
	private static SavePreferences      pref;
	/**
	 * True from the start of onCreate until its last line. The GPS, no-notify and widget listeners
	 * return at once while it is set, so restoring saved state calls no permission requests,
	 * dialogs or widget limit checks.
	 */
	boolean         oncreating;
	TextView        lblNotificheStato;
	CheckBox        chB_NotificheStato,chB_Widget;


	/**
	 * Both come from Intent extras with -1 as the missing value. An expListPos of -99 means the
	 * device is looked up by session_devId instead of by its list position.
	 */
	int session_devId,expListPos;


	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		 // The layout must be set before setUpGui and setUpSpinnerCat, because both look up views
		 // by id; the listeners below need the fields those two methods assign.
		 setContentView(R.layout.activity_settings433); // CAMBIA DA OGNI FILE - VISTA XML IN CUI SONO RILEVATI I DATI
		 activity= this;

		 oncreating = true;
		 res= getResources();

		 //istanzio le preferenze
		 pref = new SavePreferences(this, getString(R.string.PrefsName));

		 setUpGui();
		 setUpSpinnerCat();
		 gps = new GPSTracker(this);

		//setOnClickListner per il check (che equivale al comando di conferma)
		checkOkicon.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {

			// In demo mode nothing is validated or sent: the screen closes with RESULT_OK after a
			// toast.
			if (Constants.demo) {
				Toast.makeText(activity, R.string.demoVersion, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK, null);
				finish();
			} else {
				// validateInput runs first and on its own, so the name, category and coordinates
				// errors always show, even if a later check fails.
				boolean valid = validateInput();
				// When only checkPermission fails, the else-if below is reached with both
				// validations true. A user without edit rights on the hub can then still save the
				// local preferences, but nothing is sent to the hub or server.
				if (valid && validateGpsInformation() && checkPermission()) {    // creo un json e lo invio al server
					if (hub.getTypeHub() == 0) {
						// setto il nome scelto
						dispositivo.setName(etxtNomeDisp.getText().toString());
						// setto il tipo categoria scelto
						dispositivo.setCategory((int) spinnerCat.getSelectedItemId());
						//rimuovo il dispositivo dai widget
						saveWidget(false);
						// The category is sent as the selected position while dispositivo gets the
						// selected id; for an ArrayAdapter the item id is the position, so both
						// carry the same number.
						Cmd.RSave433 result = MySocket.save433(serialHub, Constants.userId, pinHub,
								dispositivo.getSerial(), etxtNomeDisp.getText().toString(), dispositivo.getParam1(),
								spinnerCat.getSelectedItemPosition(), dispositivo.getIdDevice());
						// Only a CMD_OK reply counts as saved. requestUpdate tells the hub list to
						// reload, and on this path only favourite and critical are written, with
						// no GPS settings.
						if (result != null && result.result == Protocols.CMD_OK) {
							ExpandableListDataHubHome.requestUpdate = true;
							savePref(chB_preferito.isChecked());
							saveCritcPref(chB_Critico.isChecked());
							setResult(RESULT_OK, null);
							finish();
						} else {
							UtilFunctions.sendToastError(activity, getString(R.string.error_Save433));
						}
					} else {
						// The notification choice is stored before the request, so it is kept even
						// if the server save fails below.
						saveNotificationPref(chB_NotificheStato.isChecked());
						// setto il nome scelto
						dispositivo.setName(etxtNomeDisp.getText().toString());
						// setto il tipo categoria scelto
						dispositivo.setCategory((int) spinnerCat.getSelectedItemId());

						// The request body is built from dispositivo after the new name and
						// category were set on it, so the server gets the edited values.
						dev = DispoObToDeviceTS(dispositivo);
						dev.setNotificationModel(Functions.getNotification());
						Gson gson = new Gson();
						final String jsonDev = gson.toJson(dev);


						String url;
						// The hub PIN is added as a ?pin= query parameter only when it is
						// non-empty; otherwise the URL ends at the hub serial.
						if (hub != null && hub.getPin() != null && !hub.getPin().isEmpty()) {
							url = res.getString(R.string.uriWebService) +
									res.getString(R.string.uri_AddDevice) + "/" + serialHub + "?pin=" + hub.getPin();
						} else {
							url = res.getString(R.string.uriWebService) +
									res.getString(R.string.uri_AddDevice) + "/" + serialHub;
						}
						try {
							AsyncRestAddDevice async = new AsyncRestAddDevice(activity);
							// get() blocks until the AsyncTask finishes, so this runs in effect
							// synchronously on the UI thread. Only the exact string "true" counts
							// as success; a null result throws on equals and ends up in the catch
							// with the same error toast.
							String result = async.execute(url, jsonDev, null).get();
							if (result.equals("true")) {
								// Copies the sent name and category back into dispositivo and puts
								// it into the in-memory hub list.
								updateLocaleData();
								//salvo preferenze
								boolean isFav = chB_preferito.isChecked();
								savePref(isFav);
								//salvo preferenze gps
								boolean isGps = chB_gps.isChecked();
								// An empty metres field falls back to 1. validateGpsInformation
								// already rejects empty or non-positive values when GPS is
								// checked, so the fallback only applies while GPS is off.
								int distance = !etxGpsMetri.getText().toString().isEmpty() ? Integer.valueOf(etxGpsMetri.getText().toString()) : 1;
								saveGpsPref(isGps, distance);
								//salvo preferenze critico
								boolean isCrit = chB_Critico.isChecked();
								saveCritcPref(isCrit);
								setResult(RESULT_OK, null);
								//salvo la preferenze messa o meno nei widget
								boolean isWidget = chB_Widget.isChecked();
								// Widget state is saved last and ends with a broadcast, so
								// home-screen widgets redraw with the name and category just
								// saved.
								saveWidget(isWidget);
								finish();
							} else {
								UtilFunctions.sendToastError(activity, getString(R.string.error_newDisp));
							}
						} catch (Exception ex) {
							if (Constants._LOG)
								Log.d("beninca", ex.toString());
							UtilFunctions.sendToastError(activity, getString(R.string.error_newDisp));
						}

					}
				} else if(validateGpsInformation() && validateInput()){
					//salvo preferenze
					boolean isFav = chB_preferito.isChecked();
					savePref(isFav);
					//salvo preferenze gps
					boolean isGps = chB_gps.isChecked();
					int distance = !etxGpsMetri.getText().toString().isEmpty() ? Integer.valueOf(etxGpsMetri.getText().toString()) : 1;
					saveGpsPref(isGps, distance);
					//salvo preferenze critico
					boolean isCrit = chB_Critico.isChecked();
					saveCritcPref(isCrit);
					//salvo la preferenze messa o meno nei widget
					boolean isWidget = chB_Widget.isChecked();
					saveWidget(isWidget);
					finish();
				}
			}
		}
	});
		//listener del pulsante indietro
		backicon.setOnClickListener(new  View.OnClickListener(){
			@Override
				public void onClick(View v) {
                    //ritorna all'attivtà precedente, ovvero quella in cui è stato fatto il click con i dati precedenti
					finish();
			}
		});

		// Nota: Click Cestino , Elimina Dispositivo
	iconDelete.setOnClickListener(new View.OnClickListener() {
		public void onClick(final View v) {
			// As with confirm, demo mode closes with RESULT_OK and deletes nothing.
			if (Constants.demo) {
				Toast.makeText(activity, R.string.demoVersion, Toast.LENGTH_SHORT).show();
				setResult(RESULT_OK, null);
				finish();
			} else {
				// checkPermission shows its own toast on refusal, so no dialog opens for such
				// users.
				if (checkPermission()) {
					// creo un json e lo invio al server
					AlertDialog.Builder alert = new AlertDialog.Builder(v.getContext());
					alert.setTitle(res.getString(R.string.titleDeleteDispDialog));
					alert.setMessage(res.getString(R.string.messageDeleteDispDialog));

					alert.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Cancella dispositivo dalla centrale
							if (hub.getTypeHub() == 0) {
								Cmd.BaseResponseCommand result = MySocket.deleteDev(serialHub, Constants.userId, pinHub,
										dispositivo.getIdDevice());
								if (result != null && result.result == Protocols.CMD_OK) {
									ExpandableListDataHubHome.removeDisp(serialHub, dispositivo.getIdDevice());
									String preferiti = new Gson().toJson(Preferred.getPreferiti());
									pref.save("preferiti", preferiti);
									saveCritcPref(false);
									setResult(RESULT_OK, null);
									finish();
								} else
									Toast.makeText(activity, getString(R.string.error_Delete433), Toast.LENGTH_SHORT).show();
							} else {
								// For other hubs every local preference for the device is cleared
								// before the DELETE request is sent. The task is started without
								// waiting for its result, so the local entries are gone whatever
								// the server answers.
								AsyncRestRemove async = new AsyncRestRemove(activity);
								// The serial is read again from the stored hub object rather than
								// from the Intent extra.
								String hubSerial = ExpandableListDataHubHome.getHub(serialHub).getSerial();
								saveNotificationPref(false);
								saveCritcPref(false);
								saveWidget(false);
								savePref(false);
								NotificationPojo notification = Functions.getNotification();
								Gson gson = new Gson();
								String jsonNotification = gson.toJson(notification);
								if (pinHub != null && !pinHub.isEmpty()) {
									int devId = dispositivo.getIdDevice();
									String url = res.getString(R.string.uriWebService) +
											res.getString(R.string.uri_Device) + "/" + hubSerial + "/" + devId + "?pin=" + pinHub;
									async.execute(url, jsonNotification);
								} else {
									int devId = dispositivo.getIdDevice();
									String url = res.getString(R.string.uriWebService) +
											res.getString(R.string.uri_Device) + "/" + hubSerial + "/" + devId;
									async.execute(url, jsonNotification);
								}
							}
							dialog.dismiss();
						}
					});
					alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});

					alert.create().show();

				}
			}
		}
	});

		// -1 marks a missing extra. The two ints choose between a lookup by list position and a
		// lookup by device id (-99) below.
		expListPos  = getIntent().getIntExtra("EXTRA_SESSION_EXPLISTPOS", -1);
		session_devId = getIntent().getIntExtra("EXTRA_SESSION_DEVID", -1);
		serialHub=getIntent().getStringExtra("EXTRA_SESSION_SERIALHUB");

		//inizializzo box
		ExpandableListDataHubHome.getData();

		// A missing serial or position shows the read error and closes the screen at once.
		if(serialHub!=null&& expListPos!=-1) {
			hub = ExpandableListDataHubHome.getHub(serialHub);
			try {
				//scorro le liste per andare a recuperare il dispositivo
				if (expListPos == -99)//dispositivo disassociato
					dispositivo = ExpandableListDataHubHome.getDispositivoFromDevId(serialHub, session_devId);
				else
					dispositivo = hub.getDispositivi().get(expListPos);
				pinHub = hub.getPin();
				//Carico le informazioni sul disposivo solo se centrale vecchio tipo
				if (Constants.demo ||hub.getTypeHub() == 0) {
					//carico le informazioni sul disposivo
					etxtNomeDisp.setText(dispositivo.getName());
					spinnerCat.setSelection(dispositivo.getCategory());

					lblAction.setText(R.string.title_activity_setting_disp);
					// param1 is a 1-based index into the coding labels: param1 1 shows element 0.
					// A value of 0 or past the end throws, and the catch below shows the read
					// error and closes the screen.
					txVCod.setText(getResources().getStringArray(R.array.codifica_433)[dispositivo.getParam1() - 1]);
				} else {
					int devId = dispositivo.getIdDevice();
					DispoObj disp433 = ExpandableListDataHubHome.getDeviceFromDevId(serialHub, devId);
					if (disp433 != null) {
						etxtNomeDisp.setText(disp433.getName());
						spinnerCat.setSelection(disp433.getCategory());
						txVCod.setText(getResources().getStringArray(R.array.codifica_433)[disp433.getParam1() - 1]);
					} else {
						UtilFunctions.sendToastError(activity, res.getString(R.string.error_Read433));
						finish();
					}
				}
				// E.g. serial "H1" and device id 7 give "H17_DEV". The same tag is used when
				// saving or removing notification preferences.
				statotag = serialHub + dispositivo.getIdDevice() + "_DEV";

				if (Preferred.isPreferred(dispositivo, serialHub))
					chB_preferito.setChecked(true);
				// Restores the saved GPS state while oncreating is still true, so setChecked here
				// starts no permission request. The saved distance and coordinates fill the
				// fields, and the GPS rows are shown directly.
				if (hub != null && GpsPreferences.isMonitored(dispositivo, serialHub)) {
					GpsDeviceObj gpsDev = GpsPreferences.getGpsDevice(dispositivo, serialHub);
					chB_gps.setChecked(true);
					chB_gps_NONOt.setChecked(gpsDev.isAutoCmd());
					etxGpsMetri.setText(String.valueOf(gpsDev.getDistanceToOpen()));
					latlon.setText(precision.format(gpsDev.getLat()) + " - " + precision.format(gpsDev.getLon()));
					setVisibleGps(true);
					lyEnableGps.setVisibility(View.VISIBLE);
				}
				if (hub != null && CriticPreferences.isCritic(dispositivo, serialHub))
					chB_Critico.setChecked(true);

				if (hub != null) {
                    //su centrali di vecchio tipo non posso usare il widget
					if(hub.getTypeHub()==0)
						lyAddToWidget.setVisibility(View.GONE);
					//su centrale i cui permessi non sono di tipo solo comandi e centrale non vecchio tipo
					if (hub.getUserRole() != 2&&hub.getTypeHub()!=0) {
						lyNotStato.setVisibility(View.VISIBLE);
						if (NotificationPreferences.getNotDevices().contains(statotag))
							chB_NotificheStato.setChecked(true);
						else
							chB_NotificheStato.setChecked(false);
					}
					else
						lyNotStato.setVisibility(View.GONE);
				}
			}catch (Exception e){
				Toast.makeText(activity, getString(R.string.error_Read433), Toast.LENGTH_SHORT).show();
				finish();
			}

        }else
		{
			Toast.makeText(activity, getString(R.string.error_Read433), Toast.LENGTH_SHORT).show();
			finish();
		}


		// Checks the name as soon as the field loses focus, so the empty-name error shows before
		// confirm is pressed.
		etxtNomeDisp.setOnFocusChangeListener(new View.OnFocusChangeListener() {
		public void onFocusChange(final View v, boolean hasFocus) {
			if (!hasFocus)
				validateInput();
		}

	});

		//checklistner per il checkbox Gps
		chB_gps.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(oncreating)
				return;
			if(isChecked) {
				// From API 29 both fine and background location must already be granted. If either
				// is missing, the box is unchecked again and an explanation dialog opens. The
				// uncheck re-enters this listener with false and hides the GPS rows.
				if (Build.VERSION.SDK_INT >= 29) {

					//Build.VERSION_CODES.Q
					if ((ActivityCompat.checkSelfPermission(activity,
							Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
							&& (ActivityCompat
							.checkSelfPermission(activity,
									Manifest.permission.ACCESS_BACKGROUND_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
							setVisibleGps(chB_gps.isChecked());
					} else {
						chB_gps.setChecked(false);
						showRichiestaBackground();
					}
				} else {

					// Below API 29 only fine location is requested, with request code 1;
					// onRequestPermissionsResult then takes a fix and shows the GPS rows.
					ActivityCompat.requestPermissions(activity,
							new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
				}
			}else
			{
				setVisibleGps(chB_gps.isChecked());
			}
		}
	});

		//checklistner per il checkbox Gpsnon non notificare
		chB_gps_NONOt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(oncreating)
					return;
				// "Don't notify" and "critical" cannot both be on: checking this one clears
				// critical, and the critical listener clears this one. The dialog cannot be
				// cancelled, so the user must keep or undo the choice.
				if (isChecked) {
					chB_Critico.setChecked(false);
					android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(activity);
					dialogBuilder.setCancelable(false).setPositiveButton(getResources().getString(R.string.gps_no_not_si), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							chB_gps_NONOt.setChecked(true);
						}
					})
							.setNegativeButton(getResources().getString(R.string.gps_no_not_no), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									chB_gps_NONOt.setChecked(false);
								}
							}).setMessage(getResources().getString(R.string.gps_no_not_msg)).setTitle(getResources().getString(R.string.gps_no_not_title));

					android.app.AlertDialog alert = dialogBuilder.create();
					alert.show();
					// Fonts are applied after show(), because the dialog's decor view only holds
					// its text views once shown.
					UtilFunctions.setFonts(alert.getWindow().getDecorView(), activity);

				}
			}
		});

		//checklistner per il checkbox Critico
		chB_Critico.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reacts only to checking. The uncheck it causes reaches the other listener with
				// false, which does nothing, so the two listeners never loop.
				if (isChecked) {
					chB_gps_NONOt.setChecked(false);

				}

			}
		});

		//setOnClickListner per il pulsante di rilevamento della posizione gps
		btnGps.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {
				setGpsFunction();


		}
	});

		// Set before oncreating turns false, so restoring a device already in the widget list does
		// not run the three-widget limit check.
		chB_Widget.setChecked(isWidget());
	    oncreating = false;
	}

	/**
	 * Shows the Position_tutorial dialog fragment with the location prompt text, used when
	 * background location is not granted on API 29 or later.
	 */
	private void showRichiestaBackground(){
		FragmentManager fm = getSupportFragmentManager();
		Position_tutorial dialogFragment =Position_tutorial.newInstance(getResources().getString(R.string.setting_disp_txtGps), this);
		dialogFragment.show(fm, "fragment_instructions");
	}
	//in questo metodo si controlla che il dispositivo corrente sia effettivamente nella lista dei widget
	//e quindi colui che recupera l'informazione se è già wdidget o no ha un riscontro reale e corretto
	private boolean isWidget() {
		// Reads the "wids" JSON array. A null, empty or unparsable value counts as an empty list.
		// Returns true only when one entry has this hub's serial and this device's id; any
		// exception, e.g. a missing key, gives false.
		try {
			String widsJson = pref.getString("wids");
			JSONArray jsonArray;

			if (widsJson == null) {
				// One time scenario only when the application is started for the first time on the device
				jsonArray = new JSONArray();
			} else if (widsJson.isEmpty()) {
				jsonArray = new JSONArray();
			} else {
				try {
					jsonArray = new JSONArray(widsJson);
				} catch (Exception e) {
					jsonArray = new JSONArray();
				}
			}


			for (int i = 0; i < jsonArray.length(); i++) {
				if(jsonArray.getJSONObject(i).getString("serialHub").equals(hub.getSerial())&&
						jsonArray.getJSONObject(i).getInt("idDispo")==dispositivo.getIdDevice())
					return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	private void updateLocaleData()
	{
		// Takes name and category from dev, the object just sent, so the local list matches the
		// server copy.
		dispositivo.setCategory(dev.getIdCategory());
		dispositivo.setName(dev.getNameDevice());
		ExpandableListDataHubHome.addDispositivo(dispositivo,serialHub);
	}

	private DeviceToServer DispoObToDeviceTS(DispoObj disp)
	{
		// Maps the device to the server format; serial and param1 are sent as strings.
		DeviceToServer dev= new DeviceToServer();
		dev.setCanale(disp.getCanale());
		dev.setIdCategory(disp.getCategory());
		dev.setDeviceId(disp.getIdDevice());
		dev.setSerial(String.valueOf(disp.getSerial()));
		dev.setTypeDeviceId(disp.getType());
		dev.setNameDevice(disp.getName());
		dev.setParam1(String.valueOf(disp.getParam1()));
		return dev;
	}

	private void setUpGui() {


		//inizializzo i font
		custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
		icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
		iconB= Typeface.createFromAsset(getAssets(), "fonts/iconFont.ttf");

		//action bar custom
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar);
		actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));	// set color to actionbar
		lblAction = (TextView) findViewById(R.id.action_bar_title);
		lblAction.setText(R.string.title_activity_setting_disp);

		checkOkicon  = (TextView) findViewById(R.id.checkOk);
		checkOkicon.setVisibility(View.VISIBLE);
		backicon = (TextView) findViewById(R.id.back);

		lblAction.setTypeface(custom_font);
		checkOkicon.setTypeface(icon);
		backicon.setTypeface(icon);
		Button btngpsinfoIcon = (Button)findViewById(R.id.btn_gpsinfoIcon);
		btngpsinfoIcon.setTypeface(icon);


		// Icons
		iconCategory  = (TextView) findViewById(R.id.iconCategory);
		arrowSpinnerCat = (TextView) findViewById(R.id.arrowSpinnerCat);
		iconNomeDisp = (TextView) findViewById(R.id.iconNomeDisp);
		iconComm = (TextView) findViewById(R.id.iconComm);
		txVCod = (TextView) findViewById(R.id.txVCod);
		iconDelete = (TextView) findViewById(R.id.iconDelete);
		lblCritico = (TextView) findViewById(R.id.txvCritico);


		iconCategory.setTypeface(iconB);
		arrowSpinnerCat.setTypeface(icon);
		iconNomeDisp.setTypeface(icon); 		// CAMBIA DA OGNI FILE - ICONA PER IL NOME DEL DISPOSITIVO
		iconComm.setTypeface(icon);
		iconDelete.setTypeface(icon);
		txVCod.setTypeface(custom_font);
		btnGps=(TextView) findViewById(R.id.btnGps);
		latlon=(TextView) findViewById(R.id.latlon);
		chB_gps=(CheckBox) findViewById(R.id.chB_gps);
		chB_preferito=(CheckBox) findViewById(R.id.chB_preferito);
		chB_Critico=(CheckBox) findViewById(R.id.chB_Critico);
		txtGps=(TextView) findViewById(R.id.txvgps);
		txtPreferito=(TextView) findViewById(R.id.txvpreferito);
		etxGpsMetri=(TextView) findViewById(R.id.etxGpsMetri);
		lblMetri=(TextView)findViewById(R.id.lblMetri);
		linearMetri=(LinearLayout) findViewById(R.id.linearMetri);
		lyNotStato=(LinearLayout) findViewById(R.id.lyNotificheStato);
		lyEnableGpsNoNot =(LinearLayout) findViewById(R.id.lyEnableGpsNoNot);
		lblNotificheStato=(TextView) findViewById(R.id.lblNotificheStato);
		chB_NotificheStato=(CheckBox) findViewById(R.id.chB_NotificheStato);
		lblNotificheStato.setTypeface(custom_font);

		etxtNomeDisp = (EditText) findViewById(R.id.etxtNomeDisp); // CAMBIA DA OGNI FILE - EDITTEXT DEL NOME

		etxtNomeDisp.setTypeface(custom_font);
		btnGps.setTypeface(custom_font);
		txtGps.setTypeface(custom_font);
		latlon.setTypeface(custom_font);
		lblMetri.setTypeface(custom_font);
		etxGpsMetri.setTypeface(custom_font);
		txtPreferito.setTypeface(custom_font);
		lblCritico.setTypeface(custom_font);
		lyGps =(LinearLayout) findViewById(R.id.lyGps);
		lyEnableGps =(LinearLayout) findViewById(R.id.lyEnableGps);
		lyPreferito =(LinearLayout) findViewById(R.id.lyPreferito);
		lyMetri =(LinearLayout) findViewById(R.id.lyMetri);
		lyAddToWidget=(LinearLayout) findViewById(R.id.lyAddToWidget);
		chB_gps_NONOt=(CheckBox) findViewById(R.id.chB_gps_NONOt);
		TextView txtgpsNoNot=(TextView) findViewById(R.id.txvgpsNoNot);
		txtgpsNoNot.setTypeface(custom_font);
		chB_Widget=(CheckBox) findViewById(R.id.chB_AddToWidget);
		// When the user checks the widget box, controlWidget may refuse and uncheck it again. That
		// uncheck re-enters the listener with false and does nothing more.
		chB_Widget.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(oncreating)
					return;
				if(chB_Widget.isChecked())
					chB_Widget.setChecked(controlWidget());

			}
		});
		// Demo mode hides the favourite option.
		if(Constants.demo)
		{
			lyPreferito.setVisibility(View.GONE);
		}

		// The hub here is found through Constants.lastHubClicked, not the Intent serial. Type 0
		// hubs lose the GPS option, and role 2 users lose both GPS and favourites.
		String serialHub = ExpandableListDataHubHome.getDataFromPosition(Constants.lastHubClicked);
		if (serialHub != null && !serialHub.isEmpty()) {
			HubObj hubobj = ExpandableListDataHubHome.getHub(serialHub);
			if (hubobj != null&&hubobj.getTypeHub() == 0) {
				setVisibleGps(false);
				lyEnableGps.setVisibility(View.GONE);
			}
			if(hubobj!=null&&hubobj.getUserRole()==2) {
				setVisibleGps(false);
				lyEnableGps.setVisibility(View.GONE);
				lyPreferito.setVisibility(View.GONE);
			}
		}


	}

	/**
	 * Allows at most three widget entries. A missing or empty list allows one. With three or more
	 * stored entries it shows a toast and returns false. A parse failure falls through to true.
	 */
	public boolean controlWidget() {
		try {
			String widsJson = pref.getString("wids");
			if (widsJson == null) {
				return true;
			} else if (widsJson.isEmpty()) {
				return true;
			}
			JSONArray jsonArray = new JSONArray(widsJson);
			if(jsonArray.length()>=3)
				Functions.sendToastError(this, getResources().getString(R.string.add_widget_toast));
			return !(jsonArray.length() >= 3);
		} catch (Exception e) {
		}
		return true;
	}


	public void showgpsinfo(View v)
	{
		// The listener is empty; pressing the button dismisses the dialog by itself.
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		};

		AlertDialog dialog = new AlertDialog.Builder(this)
				.setMessage(getResources().getString(R.string.setting_disp_infogps))
				.setPositiveButton(res.getString(R.string.newcomp_btn_okPopUp), okListener)
				.show();

		// set the message of the alertDialog custom font.
		TextView messageText = (TextView)dialog.findViewById(android.R.id.message);
		custom_font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
		messageText.setTypeface(custom_font);
	}

	private void setUpSpinnerCat() 		{
	    spinnerCat = (Spinner) findViewById(R.id.spinnerCat);

		// Overrides both row views so the closed spinner and its drop-down list both use the
		// custom font.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, //custom row
                getResources().getStringArray(R.array.device_categories)
                ) {
	        //override layout di solito non neccessario
		    @Override
		    public View getView(int position, View convertView, ViewGroup parent) {
		    	View view = super.getView(position, convertView, parent);
		    	((TextView) view).setTypeface(custom_font);
		    	return view;
		    }
		    @Override
			public View getDropDownView(int position, View convertView, ViewGroup parent) {
		    	View view =  super.getDropDownView(position, convertView, parent);
		    	((TextView) view).setTypeface(custom_font);
		    	return view;
		    }
		};
			//override layout di solito non neccessario
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerCat.setAdapter(adapter);

        spinnerCat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			/*
			 * Setta le icone sullo spinner category
			 */
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				// The icons array is indexed by the same position as device_categories, so the two
				// arrays must stay parallel in length and order.
				String[] icons = getResources().getStringArray(R.array.device_categories_icons);
				iconCategory.setText(icons[pos]);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
	}

	/**
	 * All three checks always run, so every invalid field gets its error at once. Category
	 * position 0 counts as no choice, and "-- --" in latlon means no coordinates were taken while
	 * GPS is on.
	 */
	public boolean validateInput() {

		boolean valid = true;

		if (etxtNomeDisp.getText().toString() == null || etxtNomeDisp.getText().toString().equals("")){ // CAMBIA DA OGNI FILE - EDITTEXT DA VALUTARE
			String message = res.getString(R.string.signup_message_errorEmpty);	// mssagio di tipo signup_message_....
			etxtNomeDisp.setError(message);
			valid = false;
		} else {
			etxtNomeDisp.setError(null);
		}

		if (spinnerCat.getSelectedItemPosition() == 0) {
			String message = res.getString(R.string.error_EmptyCategory);
			Validation.setSpinnerError(spinnerCat, message);
			valid = false;
		}
		if (chB_gps.isChecked() && latlon.getText().equals("-- --")) {
			String message = res.getString(R.string.signup_message_errorEmpty);    // messagio di tipo signup_message_....
			latlon.setError(message);
			valid = false;
		} else {
			latlon.setError(null);
		}
			return valid;
	}

public boolean validateGpsInformation(){

	boolean valid = true;

	// The empty check comes first so "" is never parsed. A value of 0 or below, e.g. "0", is
	// rejected; the check runs only when GPS is checked.
	if (chB_gps.isChecked()&&(etxGpsMetri.getText().toString().isEmpty()||Integer.valueOf(etxGpsMetri.getText().toString())<=0)){
		String message = res.getString(R.string.signup_message_errorEmpty);    // messagio di tipo signup_message_....
		etxGpsMetri.setError(message);
		valid = false;
	} else {
		etxGpsMetri.setError(null);
	}

	return valid;
}

	/**
	 * Refuses only the pairing of hub type 2 and user role 2, showing a toast; every other pairing
	 * is allowed.
	 */
	private boolean checkPermission(){
		if(hub.getTypeHub()==2&&hub.getUserRole()==2)
		{
			//false
			UtilFunctions.sendToastError(activity,res.getString(R.string.permissionDenied));
			return false;
		}
		else
		{
			return true;
		}
	}

	private boolean setGpsFunction(){
		// A fix counts only if location is available and neither coordinate is exactly 0. It is
		// stored in lat and lon and shown as e.g. "45.4642 - 9.1900", and GPS is then stopped.
		// Otherwise a prompt toast is shown and false returned.
		gps.getLocation();
		if (gps.canGetLocation()&&gps.getLatitude()!=0&&gps.getLongitude()!=0)
		{
			latlon.setError(null);
			lat=gps.getLatitude();
			lon=gps.getLongitude();
			latlon.setText(precision.format(lat)+" - "+precision.format(lon));
			gps.stopUsingGPS();
			return true;

		} else
		{
			UtilFunctions.sendToastNormal(activity, getResources().getString(R.string.setting_disp_txtGps));
			return  false;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String[] permissions, int[] grantResults) {
		// Code 1 matches the request made by the GPS checkbox listener below API 29.
		switch (requestCode) {
			case 1: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// The GPS rows appear only if a fix is obtained too, so a granted permission
					// with no fix leaves the box checked but the rows hidden.
					if(chB_gps.isChecked()) {
						if (setGpsFunction())
							setVisibleGps(chB_gps.isChecked());
					}
					else
					{
						setVisibleGps(chB_gps.isChecked());
					}
				}
				return;
			}
		}
	}
	/**
	 * Shows or hides the four GPS-related rows together, so the location, distance and no-notify
	 * fields always share the same visibility.
	 */
	private void setVisibleGps(boolean isVisible){
		if (isVisible){
			lyGps.setVisibility(View.VISIBLE);
			lyMetri.setVisibility(View.VISIBLE);
			linearMetri.setVisibility(View.VISIBLE);
			lyEnableGpsNoNot.setVisibility(View.VISIBLE);
		}
		else{
			lyGps.setVisibility(View.GONE);
			lyMetri.setVisibility(View.GONE);
			linearMetri.setVisibility(View.GONE);
			lyEnableGpsNoNot.setVisibility(View.GONE);
		}
	}


	private void saveWidget(boolean add)
	{
		try{
		// Loads the widget list with the same fallbacks as isWidget: null, empty or unparsable
		// data start from an empty array.
		String widsJson = pref.getString("wids");
		JSONArray jsonArray;

		if (widsJson == null) {
			jsonArray = new JSONArray();
		} else if (widsJson.isEmpty()) {
			jsonArray = new JSONArray();
		} else {
			try {
				jsonArray = new JSONArray(widsJson);
			} catch (Exception e) {
				jsonArray = new JSONArray();
			}
		}

		// Adding updates the matching entry in place when the device is already listed, so no
		// duplicate entry is made; otherwise a new entry is appended.
		if(add)
		{
			//se il dispositio è già nella lista dei widget
			if(isWidget())
			{
				for (int i = 0; i < jsonArray.length(); i++) {
					if(jsonArray.getJSONObject(i).getString("serialHub").equals(hub.getSerial())&&
							jsonArray.getJSONObject(i).getInt("idDispo")==dispositivo.getIdDevice())
					{
						//modifico i parametri
						jsonArray.getJSONObject(i).put("idDispo", dispositivo.getIdDevice());
						jsonArray.getJSONObject(i).put("pinHub", hub.getPin());
						jsonArray.getJSONObject(i).put("serialHub", hub.getSerial());
						jsonArray.getJSONObject(i).put("dispname", dispositivo.getName());
						jsonArray.getJSONObject(i).put("disptype", dispositivo.getCategory());
						pref.save("wids", jsonArray.toString());
					}
				}
			}else {
				//costruisco l'oggetto e lo aggiungo
				JSONObject widget = new JSONObject();
				widget.put("idDispo", dispositivo.getIdDevice());
				widget.put("pinHub", hub.getPin());
				widget.put("serialHub", hub.getSerial());
				widget.put("dispname", dispositivo.getName());
				widget.put("disptype", dispositivo.getCategory());
				jsonArray.put(widget);
				pref.save("wids", jsonArray.toString());
			}

		}
		else
		{
			// Removing rebuilds the array from every entry that differs in hub serial or device
			// id. A missing device leaves the list unchanged.
			JSONArray otherWidgets = new JSONArray();
			for (int i = 0; i < jsonArray.length(); i++) {
				if(!jsonArray.getJSONObject(i).getString("serialHub").equals(hub.getSerial())||
						jsonArray.getJSONObject(i).getInt("idDispo")!=dispositivo.getIdDevice())
				{
					otherWidgets.put(jsonArray.getJSONObject(i));
				}
			}
			pref.save("wids", otherWidgets.toString());
		}
		// Sends ACTION_APPWIDGET_UPDATE with the ids of every placed NewAppWidget, so all of them
		// redraw from the saved list. Any exception in this method is ignored.
		Intent intent = new Intent(this, NewAppWidget.class);
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		// Need to update all of them
		AppWidgetManager mgr = AppWidgetManager.getInstance(getApplication());
		int[] ids = mgr.getAppWidgetIds(new ComponentName(getApplication(),
				NewAppWidget.class));
		intent.putExtra("appWidgetIds", ids);
		sendBroadcast(intent);

		} catch (Exception e) {
		}
	}

	private void savePref(boolean add) {
		//aggiungo con no preferiti
		if(add)
		{
			// Adds only when absent, so confirming twice does not add a duplicate favourite.
			if (!Preferred.isPreferred(dispositivo, serialHub))
				Preferred.addPref(dispositivo.getIdDevice(), dispositivo.getType(),serialHub);
		}
		else
		{
			Preferred.removePref(dispositivo.getIdDevice(), serialHub);
		}


		// The whole favourites list is written again after each change, so the stored "preferiti"
		// always matches Preferred in memory.
		String preferiti = new Gson().toJson(Preferred.getPreferiti());
		pref.save("preferiti", preferiti);
	}



	private void saveGpsPref(boolean add,int distance){

		if(add)
		{
			// A new entry uses the fix from setGpsFunction. An existing entry is removed and added
			// again with a fresh fix if there is one, or else the shown coordinates, e.g. "45,4642
			// - 9,1900" becomes 45.4642 and 9.19.
			if(!GpsPreferences.isMonitored(dispositivo,serialHub))
			{
					GpsPreferences.addPref(dispositivo.getIdDevice(), dispositivo.getName(), dispositivo.getType(),
							serialHub, lat, lon, distance, hub.getPin(),chB_gps_NONOt.isChecked(),hub.getNameHub());
			}else {
				Double lat =Double.valueOf(latlon.getText().toString().split(" - ")[0].replace(",","."));
				Double lng = Double.valueOf(latlon.getText().toString().split(" - ")[1].replace(",","."));
				GpsPreferences.removeGpsDev(dispositivo.getIdDevice(), serialHub);
				GpsPreferences.addPref(dispositivo.getIdDevice(), dispositivo.getName(), dispositivo.getType(),
						serialHub, this.lat!=null?this.lat:lat, this.lon!=null?this.lon: lng, distance, hub.getPin(),chB_gps_NONOt.isChecked(),hub.getNameHub());
			}
		}
		else
		{
			GpsPreferences.removeGpsDev(dispositivo.getIdDevice(), serialHub);
		}
		// Saves the full GPS list and sets "JustSaved" to true after every change.
		String gpsDevices = new Gson().toJson(GpsPreferences.getGpsDevices());
		pref.save("gpsDevices", gpsDevices);
		pref.save("JustSaved", true);
	}

	private void saveCritcPref(boolean add){
		if(add)
		{
			CriticPreferences.addPref(dispositivo,serialHub);
		}
		else
		{
			CriticPreferences.removeCritDev(dispositivo.getIdDevice(),serialHub);
		}

		// The whole critical list is written again under "critDevices" after each add or remove.
		String critDevices = new Gson().toJson(CriticPreferences.getCritDevices());
		pref.save("critDevices", critDevices);
	}


	private void saveNotificationPref(boolean add){

		try{
		if(add)
		{
			// statotag must be set by onCreate first. Errors while saving are ignored, so a
			// failure leaves "NotificationsDevices" as it was.
			NotificationPreferences.addPref(statotag);
		}
		else
		{
			NotificationPreferences.removeNotDev(statotag);
		}

 			JSONArray notDevices=new JSONArray(NotificationPreferences.getNotDevices());
			pref.save("NotificationsDevices",notDevices.toString());
		} catch (Exception e) {
		}
	}

}
