/*
 * Listens on UDP port 5678 on a background thread for hub announcement packets and turns each one
 * into a serial/IP pair. runUdpServer starts the listener. Each datagram is parsed by
 * getInfoFromUdpPacket or getInfoFromUdpPacketProUp, depending on whether its text starts with
 * "hub". The result is matched against the caller's wanted serials and handed to whichever screen
 * started the scan. Listening ends when every wanted serial is heard, after about 30 seconds, or
 * on stop_UDP_Server; the static serverActive flag is the state the listener and the stopper
 * share.
 */
package mellebex.benincapp.Commands;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import mellebex.benincapp.Activity.Bootloader;
import mellebex.benincapp.Activity.Home;
import mellebex.benincapp.Activity.NewHubSettings;
import mellebex.benincapp.Activity.QrCodePinView;
import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.HubObj;
import mellebex.benincapp.R;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import mellebex.benincapp.Utils.UtilFunctions;

import java.io.UnsupportedEncodingException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class UDP_Server {
	
	/**
	 * Latest parsed packet: serial first, dotted IPv4 address second.
	 */
	Pair<String, String> serialIp;
	Thread udpThread ;
	private AsyncTask<Void, Void, Void> async;
	Activity parentActivity;
	/**
	 * Static, so every instance uses the preferences from the most recently constructed server.
	 */
	public static SavePreferences pref ;


	public UDP_Server(Activity parentActivity){
		this.parentActivity=parentActivity;
		pref = new SavePreferences(parentActivity , parentActivity.getResources().getString(R.string.PrefsName));
	}

	/**
	 * Any earlier listener is interrupted first; on the first call udpThread is null and the
	 * resulting exception is swallowed. The listener thread removes entries from serialList as
	 * serials are found.
	 */
	public synchronized void  runUdpServer( final List<String> serialList, final String pin) {
		try{
		udpThread.interrupt();
		udpThread=null;
	} catch (Exception e) {
	}

		udpThread = new Thread(new Runnable() {

			public void run() {
				// One 4 KB buffer is reused for every receive and is not cleared between packets.
				byte[] s_data = new byte[1024 * 4];
				DatagramSocket socket = null;
				Date startScan = new Date();
				boolean proUp=false;
				String stringPacket;

				// Reset here because an earlier stop left the shared flag false.
				serverActive =true;

				while (serverActive) {

					try {

						// A fresh socket is bound on each pass; address reuse lets it rebind port
						// 5678 right after the previous pass closed it.
						socket = new DatagramSocket(null);
						socket.setReuseAddress(true);
						socket.bind(new InetSocketAddress(5678));
						// Receive blocks for at most one second; the timeout exception is caught
						// below, so the loop still reaches the time-limit check.
						socket.setSoTimeout(1000);
						if (Constants._LOG)
							Log.e("SOCKET - UDP" , "WAITING..");
						socket.receive(new DatagramPacket(s_data, s_data.length));
						stringPacket =new String(s_data, 0, s_data.length);
						proUp=false;

						if (Constants._LOG)
							Log.e("SOCKET - UDP" , stringPacket.substring(0, 20));

						// Text starting with "hub" uses the fixed-byte layout. Anything else is
						// read as the MG layout, whose serial comes back with an "MG" prefix.
						if(stringPacket.startsWith("hub")) {
							serialIp = getInfoFromUdpPacket(s_data);
						}
						else{
							serialIp = getInfoFromUdpPacketProUp(s_data,stringPacket);
							proUp=true;
						}


						// With a wanted list, only listed serials are handled and removed; with a
						// null or empty list, the else branch updates the hub list for any hub
						// heard.
						if (serialList!=null && !serialList.isEmpty() ) {
							if ( serialList.contains(serialIp.first) || (proUp && serialList.contains("MG"+serialIp.first))) {

								try {
									serialList.remove(serialIp.first);
								} catch (Exception i) {
								}

								if(proUp) {
									try {
										serialList.remove("MG"+serialIp.first);
									} catch (Exception i) {
									}
								}

								// Clearing the flag here ends the loop after this pass, but this
								// packet is still dispatched below.
								if(serialList.isEmpty()){
									stop_UDP_Server();
								}

								String pinT;
								// With no PIN passed in, the PIN stored under the key serial +
								// "PIN" is used.
								if (pin == null)
									pinT = pref.getString(serialIp.first + "PIN");
								else
									pinT = pin;

								// Se viene dal qrcode
								if (parentActivity instanceof QrCodePinView) {
									((QrCodePinView) parentActivity).found = ((QrCodePinView) parentActivity).sendMessages(serialIp.first, serialIp.second, Constants.port);

									// Se viene dalle Settings
								}else if (parentActivity instanceof NewHubSettings) {

									((NewHubSettings) parentActivity).upDateData(serialIp.first, pinT, serialIp.second);
									((NewHubSettings) parentActivity).found=true;

									// Se viene dalla Home
								}else if (parentActivity instanceof Home) {
									// Aggiorna l'ip nel pojo ed in memoria
									HubObj auxHub = ExpandableListDataHubHome.getHub(serialIp.first);
									auxHub.setIp(serialIp.second);
									// Aggiorna indirizzo del hub trovato
									UtilFunctions.savePrefHubObj(pref, auxHub);

									// The home list is refreshed only when both the IP and the PIN
									// are known.
									if (!(serialIp.second == null || pinT == null)) {

										ExpandableListDataHubHome.updateData(parentActivity, serialIp.second, Constants.port, serialIp.first);

										((Home) parentActivity).RefreshData(true);
									}

					            // Se viene dal bootloader
								} else if (parentActivity instanceof Bootloader) {

									((Bootloader) parentActivity).found = true;
									((Bootloader) parentActivity).updateData(serialIp.first, serialIp.second);
								}
							}
						} else {
							ExpandableListDataHubHome.updateData(parentActivity, serialIp.second, Constants.port, serialIp.first);
						}

					} catch (Exception i) {
						// Receive timeouts also land here, once per idle second.
						i.printStackTrace();
					} finally {
						if (socket != null)
							socket.close();
					}

					// checked after a receive that timed out too, so a scan that hears nothing still ends
					Date endScan = new Date();

					long totalTimeMillis = endScan.getTime() - startScan.getTime();

					// toSeconds truncates: 30999 ms gives 30, which is not over 30, so the scan
					// ends on a later pass, about 31 seconds or more after it started.
					if (TimeUnit.MILLISECONDS.toSeconds(totalTimeMillis) > 30) {
						stop_UDP_Server();
					}

					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						// An interrupt during the pause returns at once and skips the UI cleanup
						// below.
						return;
					}
				}

				try {
					// View changes must run on the UI thread; this hides the QR screen's loading
					// panel once listening ends.
					parentActivity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								if (parentActivity instanceof QrCodePinView)
									parentActivity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);

							} catch (Exception e) {
							}
						}
					});
				} catch (Exception e) {
				}

			}
		});
		udpThread.start();
	}

	/**
	 * Static, so stopping any instance stops the listener of every instance.
	 */
	private static boolean serverActive = true;

	public void stop_UDP_Server() {
		serverActive = false;
		try {
			// the listener stopping itself is not interrupted: its sleep would throw and skip the ending
			if (udpThread != Thread.currentThread())
				udpThread.interrupt();
			udpThread=null;
		} catch (Exception e) {
		}
	}

	public Pair<String, String> getInfoFromUdpPacket(byte[] packet) {
		// seriale nei byte 3-10, ip nei byte 12-15

		byte[] serialByte = { packet[0 + 3], packet[1 + 3],
				packet[2 + 3], packet[3 + 3], packet[4 + 3], packet[5 + 3],
				packet[6 + 3], packet[7 + 3], };

		byte[] ipByte = { packet[0 + 3 + 9], packet[1 + 3 + 9],
				packet[2 + 3 + 9], packet[3 + 3 + 9], };

		String serial = "";

		try {

			// ISO-8859-1 maps each byte to exactly one char, so the serial is always 8 characters
			// long.
			serial = new String(serialByte, "ISO-8859-1");

		} catch (UnsupportedEncodingException e) {
            if(Constants._LOG)
			Log.d("hubapp", e.toString());
			}

		String ip = String.valueOf(ipByte[0] & 0xFF) + "."
				+ String.valueOf(ipByte[1] & 0xFF) + "."
				+ String.valueOf(ipByte[2] & 0xFF) + "."
				+ String.valueOf(ipByte[3] & 0xFF);

		return Pair.create(serial, ip);
	}

	public Pair<String, String> getInfoFromUdpPacketProUp(byte[] packet,	String stringPacket) {
		// seriale nei primi 10 caratteri, ip nei byte 12-15
		String serial = "";
		String ip = "";
		byte[] ipByte = { packet[0 + 12], packet[1 + 12],packet[2 + 12], packet[3 + 12], };

		// The first 10 characters of the packet text form the serial, which becomes 12 characters
		// with the prefix and is upper-cased on return.
		serial = stringPacket.substring(0, 10);
		serial="MG"+serial;


		ip = String.valueOf(ipByte[0] & 0xFF) + "."
			 + String.valueOf(ipByte[1] & 0xFF) + "."
				+ String.valueOf(ipByte[2] & 0xFF) + "."
				+ String.valueOf(ipByte[3] & 0xFF);


		return Pair.create(serial.toUpperCase(), ip);

	}

}
