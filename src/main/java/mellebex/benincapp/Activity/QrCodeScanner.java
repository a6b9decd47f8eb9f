/*
 * Full-screen camera scanner that decodes a QR code and returns its text as the "QRCODE_RESULT"
 * extra with RESULT_OK, which QrCodePinView reads for request code 5. The camera is started in
 * onResume and stopped in onPause. From Android M on, camera permission is requested at runtime,
 * and a refusal closes the screen with a toast and no result.
 */
package mellebex.benincapp.Activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import com.google.zxing.Result;

import mellebex.benincapp.R;

import me.dm7.barcodescanner.zxing.ZXingScannerView;

/**
 * Registers itself as the scan callback, so handleResult receives each decoded code.
 */
public class QrCodeScanner extends BaseActivity implements ZXingScannerView.ResultHandler {

    private ZXingScannerView mScannerView;
    /**
     * Request code that onRequestPermissionsResult matches for the camera prompt.
     */
    public static final int PERMISSION_REQUEST_CAMERA = 1;
    TextView backicon;
    Context mcon;
    TextView lblAction;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        mcon = this;

        // The action bar is set up before the content is replaced by the scanner view; the title
        // and back views come from the action bar's custom layout.
        setUpGui();

        backicon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mScannerView = new ZXingScannerView(this);   // Programmatically initialize the scanner view
        setContentView(mScannerView);
        // Below M permissions are granted at install, so the request is made only on M and later.
        if (!haveCameraPermission() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[] {Manifest.permission.CAMERA}, PERMISSION_REQUEST_CAMERA);
        }
        //Attivo il focus
        mScannerView.setAutoFocus(true);
    }

    private boolean haveCameraPermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        } else {
            // True only when the camera permission is granted.
            return !(checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The handler is registered again on each resume, and the camera is restarted after every
        // pause.
        mScannerView.setResultHandler(this); // Register ourselves as a handler for scan results.
        mScannerView.setAspectTolerance(0.2f);   // Set the tolerance relative to the frame aspect ratio.
        mScannerView.startCamera();         // Start camera on resume
    }

    @Override
    public void onPause() {
        super.onPause();
        mScannerView.stopCamera();           // Stop camera on pause
    }

    @Override
    public void handleResult(Result rawResult) {
        // The target class on the intent plays no part in returning it; the caller only reads the
        // extra from the result data.
        Intent resultIntent = new Intent(this, QrCodeView.class);
        resultIntent.putExtra("QRCODE_RESULT", rawResult.getText());
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Empty arrays come from an interrupted permission request, which is ignored.
        if ((permissions.length == 0) || (grantResults.length == 0)) return;
        switch (requestCode)
        {
            case PERMISSION_REQUEST_CAMERA:
            {
                // Only the camera permission is requested, so the first result decides the case.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    startCamera();
                }
                else
                {
                    Toast.makeText(mcon, mcon.getResources().getString(R.string.noPermissionQRCode), Toast.LENGTH_LONG).show();
                    // Finishing without setResult leaves the caller with null data, which
                    // QrCodePinView checks for.
                    finish();
                }
            }
            return;
        }
    }

    public void startCamera()
    {
        // Registers the handler again before starting, so results are delivered right after the
        // permission is granted.
        mScannerView.setResultHandler(this);
        mScannerView.startCamera();
    }

    /**
     * Imposta il layout e resource
     */
    private void setUpGui()
    {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.actionbar);
        actionBar.setHomeAsUpIndicator(R.drawable.arrowbackbeninca);
        actionBar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
        // TypeFace personalizzati
        lblAction = (TextView) findViewById(R.id.action_bar_title);
        // The scanner shows no title, only the back icon.
        lblAction.setText("");

        backicon = (TextView) findViewById(R.id.back);

        /**AVENIR**/
        Typeface font = Typeface.createFromAsset(getAssets(), "fonts/AvenirNextRegular.ttf");
        Typeface icon = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");

        backicon.setTypeface(icon);
        lblAction.setTypeface(font);
    }
}
