/*
 * Lists the wireless networks reported by a hub or gateway and lets the user pick one, or pick the
 * ethernet row, before going on to the Modality screen. The isMg intent flag decides whether every
 * step uses MGMySocket and configurationsMgw or MySocket and configurationsHub. onCreate builds
 * the views and adapter, then runs askWifi on a background thread. askWifi fetches the access
 * points, or demo names when Constants.demo is set, and hands the rebuilt map to the adapter on
 * the UI thread. Expanding a group stores its SSID in the shared configuration, and the codes
 * Modality returns for request 7 are passed back to this screen's caller.
 */
package mellebex.benincapp.Activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import mellebex.benincapp.Commands.Cmd;
import mellebex.benincapp.Commands.MGMySocket;
import mellebex.benincapp.Commands.MySocket;
import mellebex.benincapp.List.CustomExpandableListAdapterWifi;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class Wireless extends BaseActivity {
	boolean isMg;
	private static SavePreferences pref;
	TextView lblAction, backicon, refreshicon;
	WifiManager wifi;
	Context mcon;
	Typeface icon, custom_font;
	ExpandableListView expandableListView;
	CustomExpandableListAdapterWifi expandableListAdapter;
	List<String> expandableListTitle;
	/**
	 * Keys are network ids in insertion order. Each value holds one string: elem.sec, or "1" in
	 * demo mode. askWifi replaces the whole map on every call.
	 */
	LinkedHashMap<String, List<String>> expandableListDetail;
	TextView lblEth, lblFrecciaeth, lblIconTh;
	LinearLayout ethly;
	String oldPin;
	LocationManager lm;
	private static final int PERMISSION_REQUEST_COARSE_LOCATION = 1;


	Cmd.RGetWifi apsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wireless);
		isMg = getIntent().getBooleanExtra(Constants.INTENT_ISMG, false);
		mcon = this;

		if (isMg)
			MGMySocket.setUpConfHub();
		else
			MySocket.setUpConfHub();

		setUpGui();

		pref = new SavePreferences(this, getString(R.string.PrefsName));

		oldPin = getIntent().getStringExtra("EXTRA_SESSION_PIN");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);
			}
		});

		// This must run before the fetch thread starts, because askWifi's UI runnable calls
		// updateAdapter on the adapter created here.
		setUpExpandableListView();

		// askWifi blocks on the socket request, so it runs off the UI thread; the refresh button
		// starts it the same way.
		new Thread(new Runnable() {
			public void run() {
				askWifi();
			}
		}).start();

		backicon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The back button returns result code 8 rather than one of the codes forwarded in
				// onActivityResult.
				setResult(8, null);
				finish();
			}
		});

		refreshicon.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						findViewById(R.id.loadingPanel).setVisibility(View.VISIBLE);

					}
				});

				new Thread(new Runnable() {
					public void run() {
						askWifi();
					}
				}).start();
			}
		});
	}

	/**
	 * eth is reset to 0 so a fresh fetch starts in Wi-Fi mode until the ethernet row is tapped.
	 * The map is built anew, so networks missing from the latest response disappear. Duplicate ids
	 * collapse into one entry holding the last sec value.
	 */
	public void askWifi() {
		if (isMg) {
			MGMySocket.configurationsMgw.eth = 0;
		} else {
			MySocket.configurationsHub.eth = 0;
		}

		expandableListDetail = new LinkedHashMap<String, List<String>>();

		if (Constants.demo) {
			String[] arr = getResources().getStringArray(R.array.wifiList);

			for (String s : arr) {
				List<String> ds = new ArrayList<String>();
				ds.add("1");
				expandableListDetail.put(s, ds);
			}
		} else {

			if (isMg) {
				apsList = MGMySocket.getWifi();
			} else {
				apsList = MySocket.getWifi(Constants.ip, Constants.port);
			}

			runOnUiThread(new Runnable() {
				public void run() {
					try {

						// The ethernet row is shown only when the response's eth field equals "1".
						// A null response or a null eth field hides it.
						if (apsList != null && apsList.eth != null) {
							if (apsList.eth.equals("1"))
								ethly.setVisibility(View.VISIBLE);
							else
								ethly.setVisibility(View.GONE);
						} else
							ethly.setVisibility(View.GONE);
					} catch (Exception e) {

					}

				}

			});

			// A null response or null aps leaves the map empty, which clears the list on screen.
			if (apsList != null && apsList.aps != null) {
				for (Cmd.ApsElem elem : apsList.aps) {
					List<String> ds = new ArrayList<String>();
					ds.add(String.valueOf(elem.sec));
					expandableListDetail.put(elem.id, ds);
				}
			}

		}
		runOnUiThread(new Runnable() {
			public void run() {
				// The title list follows the map's insertion order, so group index N is the Nth
				// network in the response. onGroupExpand relies on this when it looks up the SSID
				// by position.
				expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
				expandableListAdapter.updateAdapter(expandableListTitle, expandableListDetail);
				expandableListAdapter.notifyDataSetChanged();
				// Expanding group 0 fires the expand listener, so the first network becomes the
				// selected SSID without a tap.
				if (expandableListView.getCount() > 0)
					expandableListView.expandGroup(0);
			}
		});

		// This is posted after the adapter update, so the loading panel hides only once the new
		// list is in place.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				findViewById(R.id.loadingPanel).setVisibility(View.GONE);

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Coming back to this screen, for example from Modality after the ethernet row was chosen,
		// puts eth back to 0.
		if (isMg) {
			MGMySocket.configurationsMgw.eth = 0;
		} else {
			MySocket.configurationsHub.eth = 0;
		}
	}

	private void setUpGui() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar);
		actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
		actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));

		lblAction = (TextView) findViewById(R.id.action_bar_title);
		lblAction.setText(R.string.title_activity_wireless);
		backicon = (TextView) findViewById(R.id.back);
		refreshicon = (TextView) findViewById(R.id.txPlus);
		refreshicon.setText(getString(R.string.fa_refresh));
		refreshicon.setVisibility(View.VISIBLE);

		icon = Typeface.createFromAsset(
				mcon.getAssets(),
				"fonts/fontawesome-webfont.ttf");

		Typeface fontSolid = Typeface.createFromAsset(mcon.getAssets(),
				"fonts/fa_solid_900.ttf");

		custom_font = Typeface.createFromAsset(mcon.getAssets(), "fonts/AvenirNextRegular.ttf");

		backicon.setTypeface(icon);
		lblAction.setTypeface(custom_font);
		refreshicon.setTypeface(icon);

		lblEth = (TextView) findViewById(R.id.lblEth);
		lblIconTh = (TextView) findViewById(R.id.iconEth);
		lblFrecciaeth = (TextView) findViewById(R.id.iconIndicator);

		lblEth.setTypeface(custom_font);
		lblIconTh.setTypeface(fontSolid);
		lblFrecciaeth.setTypeface(icon);

		ethly = (LinearLayout) findViewById(R.id.lyethernet);
		ethly.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// eth set to 1 marks ethernet as chosen before Modality opens with request code 7.
				if (isMg)
					MGMySocket.configurationsMgw.eth = 1;
				else
					MySocket.configurationsHub.eth = 1;

				Intent intent = new Intent(Wireless.this, Modality.class);
				intent.putExtra(Constants.INTENT_ISMG, isMg);
				startActivityForResult(intent, 7);
			}
		});
	}

	private void setUpExpandableListView() {
		expandableListView = (ExpandableListView) findViewById(R.id.expandableListView);

		expandableListDetail = new LinkedHashMap<String, List<String>>();
		expandableListTitle = new ArrayList<String>(expandableListDetail.keySet());
		expandableListAdapter = new CustomExpandableListAdapterWifi(this, expandableListTitle, expandableListDetail, isMg);
		expandableListView.setAdapter(expandableListAdapter);
		expandableListView.setGroupIndicator(null);

		// keep only one network expanded at a time and remember the chosen SSID
		expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			int previousItem = -1;

			@Override
			public void onGroupExpand(int groupPosition) {
				// For example, expanding group 2 while group 0 is open collapses 0 and sets
				// previousItem to 2. Expanding 2 again skips the collapse.
				if (groupPosition != previousItem)
					expandableListView.collapseGroup(previousItem);
				previousItem = groupPosition;
				// The chosen index is also kept in a static field in Constants, so it outlives
				// this activity instance.
				Constants.lastWifiClicked = groupPosition;

				if (isMg) {
					MGMySocket.configurationsMgw.wifiSSID = expandableListTitle.get(groupPosition);    //dichiaro lo wifiSSID
				} else {
					MySocket.configurationsHub.wifiSSID = expandableListTitle.get(groupPosition);    //dichiaro lo wifiSSID
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_OK and 10 from Modality are passed on to this activity's caller and the screen
		// closes. Any other result keeps the list open.
		if (requestCode == 7) {
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK, null);
				finish();
			} else if (resultCode == 10) {
				setResult(10, null);
				finish();
			}
		}
	}
}
