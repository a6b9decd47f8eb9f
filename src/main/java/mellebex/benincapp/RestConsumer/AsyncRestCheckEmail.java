/*
 * Asks the server whether an e-mail is already taken and flags the input field. Body code 9 under
 * HTTP 200 counts as found. In that case publishProgress sets an error on the EditText on the UI
 * thread, and a Signup caller gets emailExits set to true; every other answer sets it to false.
 * The returned body description goes unused because onPostExecute is empty.
 */
package mellebex.benincapp.RestConsumer;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.widget.EditText;

import mellebex.benincapp.Activity.Signup;
import mellebex.benincapp.Pojo.Response;
import mellebex.benincapp.R;

/**
 * Classe contenente la chiamata al Rest tramite thread
 */
public class AsyncRestCheckEmail extends AsyncTask<String, String, String> {


    /**
     * The field to flag. It is set at construction and touched only on the UI thread, in
     * onProgressUpdate.
     */
    EditText mail;
    private Activity activity;

    public AsyncRestCheckEmail(Activity activity, EditText mail) {
        super();
        this.activity = activity;
        this.mail = mail;
    }

    @Override
    protected String doInBackground(String[] params) {
        String urlString = params[0]; // URL to call
        String payload = params[1]; //Jsonizzato
        String method = params[2];
        String tokenString = "YOUR_API_TOKEN";

        Response result = WebClientDevWrapper.getNewHttpClient(activity, urlString , payload, method, tokenString, null,0, -1);
        if(result.getHttpCode()==200 && result.getOutputBody() != null && result.getOutputBody().getCode()==9 ) {
            publishProgress();
            // emailExits is written from the background thread, so a reader sees the new value
            // only after this task has run.
            if(activity instanceof Signup) {
                ((Signup) activity).emailExits = true;
            }
        } else {
            if(activity instanceof Signup) {
                ((Signup) activity).emailExits = false;
            }

        }
        // Returns the body description, or null when the response has no body.
        return (result.getOutputBody() != null) ? result.getOutputBody().getDesc() : null;
    }

    /**
     * Runs on the UI thread after publishProgress; progress is empty because no values are passed.
     */
    protected void onProgressUpdate(String... progress) {
        super.onProgressUpdate();

        Resources res = activity.getResources();
        mail.setError(res.getString(R.string.signup_ch_emailFounded).toString());
    }

    @Override
    protected void onPostExecute(String result) {
    }

}
