package mellebex.benincapp.Utils;

import android.util.Patterns;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Checks of the values typed in the forms. Each caller shows its own error string (errorEmail,
 * errorEmail2, errorPwd, errorPhone, signup_message_errorEmpty, error_EmptyCategory).
 */
public class Validation {

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }

    /**
     * At least 8 characters, with at least one letter and one digit.
     */
    public static boolean isValidPassword(String pwd) {
        return pwd != null && pwd.length() >= 8 && pwd.matches(".*[A-Za-z].*") && pwd.matches(".*[0-9].*");
    }

    public static boolean isSameEmail(String email, String email2) {
        return email != null && email2 != null && email.trim().equalsIgnoreCase(email2.trim());
    }

    /**
     * The postal code may not be empty.
     */
    public static boolean isValidCap(String cap) {
        return cap != null && !cap.trim().isEmpty();
    }

    public static boolean isValidPhone(String phone) {
        return phone != null && Patterns.PHONE.matcher(phone.trim()).matches()
                && phone.replaceAll("[^0-9]", "").length() >= 6;
    }

    /**
     * Puts the error on the text view of the selected item, as EditText.setError does.
     */
    public static void setSpinnerError(Spinner spinner, String error) {
        View selectedView = spinner.getSelectedView();
        if (selectedView instanceof TextView) {
            spinner.requestFocus();
            TextView selectedTextView = (TextView) selectedView;
            selectedTextView.setError(error);
        }
    }
}
