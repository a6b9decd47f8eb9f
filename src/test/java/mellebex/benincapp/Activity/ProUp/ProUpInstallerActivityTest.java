/*
 * Walks ProUpInstallerActivity through the installer lifecycle of a ProUp hub registered on the
 * RestServer and checks each change on that hub's record. The hub is loaded into
 * ExpandableListDataHubHome from a one-element HubOnServer array and selected as position 0 before
 * the screen is built. Each change raises a confirmation AlertDialog that confirm() accepts, and
 * results are polled because the screen updates only after the server answers.
 */
package mellebex.benincapp.Activity.ProUp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import mellebex.benincapp.List.ExpandableListDataHubHome;
import mellebex.benincapp.Pojo.HubOnServer;
import mellebex.benincapp.R;
import mellebex.benincapp.TestSupport;
import mellebex.benincapp.Utils.Constants;
import mellebex.benincapp.Utils.SavePreferences;
import standin.RestServer;

@RunWith(RobolectricTestRunner.class)
public class ProUpInstallerActivityTest {

    private static final String MG = "MG1234567890", INSTALLER = "luca.bianchi@example.com";

    /** J32: installer info, a new installer by e-mail (an invalid one refused), duration, log access, removal. */
    @Test
    public void installerIsAuthorisedChangedAndRemoved() throws Exception {
        Application app = TestSupport.startApp();
        RestServer rest = TestSupport.rest();
        // Registers the installer's account so the address typed later names a known user.
        rest.addUser(INSTALLER, "Password1", "Italy", "20100");
        RestServer.Hub hub = rest.addHub("mario.rossi@example.com", MG, "ProUp", 2);
        // the ProUp hub selected on Home
        HubOnServer[] hubs = {new Gson().fromJson("{\"Serial\":\"" + MG + "\",\"Name\":\"ProUp\",\"IdType\":2,\"devices\":[]}", HubOnServer.class)};
        ExpandableListDataHubHome.clean();
        ExpandableListDataHubHome.initializeFromServer(hubs, new SavePreferences(app, app.getString(R.string.PrefsName)));
        Constants.lastHubClicked = 0;

        ProUpInstallerActivity screen = Robolectric.buildActivity(ProUpInstallerActivity.class).setup().get();
        Button enable = screen.findViewById(R.id.btnDisable);
        // btnDisable shows instAuthEnable while no installer is set, the state waited for here and
        // again after removal.
        assertTrue(TestSupport.waitFor(() -> enable.getText().toString().equals(app.getString(R.string.instAuthEnable)), 15000));

        enable.performClick();
        Dialog mailDialog = ShadowDialog.getLatestDialog();
        EditText mail = mailDialog.findViewById(R.id.etxtEmail);
        // An address that stops at the @ is refused with errorUser on the field, and the dialog
        // stays open for a second try.
        mail.setText("luca.bianchi@");
        ((android.app.AlertDialog) mailDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(app.getString(R.string.errorUser), mail.getError().toString());
        assertTrue(mailDialog.isShowing());
        mail.setText(INSTALLER);
        ((android.app.AlertDialog) mailDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the valid address a confirmation follows; once accepted, the server stores the
        // installer with limited authorisation.
        confirm();
        TextView user = screen.findViewById(R.id.lblMail);
        assertTrue(TestSupport.waitFor(() -> user.getText().toString().equals(INSTALLER), 15000));
        assertEquals(INSTALLER, hub.installer);
        assertTrue(hub.authLimited);

        ((Spinner) screen.findViewById(R.id.spin_auth)).setSelection(9);
        screen.findViewById(R.id.btnModAuth).performClick();
        confirm();
        TextView auth = screen.findViewById(R.id.lblCurrAuthH);
        assertTrue(TestSupport.waitFor(() -> auth.getText().toString().endsWith(app.getString(R.string.Auth_permanente)), 15000));
        assertFalse(hub.authLimited);

        screen.findViewById(R.id.ckLogs).performClick();
        confirm();
        assertTrue(TestSupport.waitFor(() -> hub.logAccess, 15000));

        screen.findViewById(R.id.checkOk).performClick();
        confirm();
        // Removal clears the installer on the server and the button returns to its enable text.
        assertTrue(TestSupport.waitFor(() -> hub.installer == null
                && enable.getText().toString().equals(app.getString(R.string.instAuthEnable)), 15000));
        assertNull(rest.hubs.get(MG).installer);
    }

    /** Answers yes to the confirmation the screen asks before each change. */
    private static void confirm() {
        TestSupport.waitFor(() -> true, 100);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
