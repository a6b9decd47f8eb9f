/*
 * Checks in Robolectric that Login, built after TestSupport.startApp, shows two EditText fields, a
 * remember-me CheckBox, four visible buttons with click listeners and a custom action-bar view,
 * and leaves Constants.android_id equal to TestSupport.ANDROID_ID.
 */
package mellebex.benincapp.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import mellebex.benincapp.R;
import mellebex.benincapp.TestSupport;
import mellebex.benincapp.Utils.Constants;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        TestSupport.startApp();
    }

    /** The start's job: the launcher opens Login with its fields and buttons. */
    @Test
    public void loginOpensWithItsFieldsAndButtons() {
        // setup() takes the activity through create, start and resume, so the lookups below see
        // the inflated layout.
        Login login = Robolectric.buildActivity(Login.class).setup().get();

        assertTrue(login.findViewById(R.id.usrusr) instanceof EditText);
        assertTrue(login.findViewById(R.id.pswrdd) instanceof EditText);
        assertTrue(login.findViewById(R.id.chB_rememberme) instanceof CheckBox);
        // Each of the four ids must be a visible TextView with a listener set; hasOnClickListeners
        // only tells that one is attached, not what it does.
        for (int id : new int[]{R.id.lin, R.id.sup, R.id.forgot, R.id.demo}) {
            TextView button = login.findViewById(id);
            assertEquals(View.VISIBLE, button.getVisibility());
            assertTrue(button.hasOnClickListeners());
        }
        assertNotNull(login.getSupportActionBar().getCustomView());
        assertEquals(TestSupport.ANDROID_ID, Constants.android_id);
    }
}
