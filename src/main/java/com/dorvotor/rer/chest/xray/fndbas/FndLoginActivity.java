/*
 * Shows a Google sign-in screen with a seven-language picker. Once a Google account is obtained,
 * it stores the account in FndConfig and launches AppSecuredActivity with this activity's intent
 * extras. onCreate starts an asynchronous fetch of the Firebase messaging token and builds the
 * sign-in client. It then either starts the Google sign-in intent at once (SILENT_LOGIN extra
 * true) or inflates the layout. Sign-in results from both paths return through onActivityResult
 * under request code 101. onStart signs out when the SIGNOUT extra asked for it, and outside
 * silent login it skips the screen for a cached account that GetRegister accepts.
 */
package com.dorvotor.rer.chest.xray.fndbas;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.dorvotor.rer.chest.xray.R;
import com.dorvotor.rer.chest.xray.app.AppSecuredActivity;

public class FndLoginActivity extends FndActivity implements View.OnClickListener {

    /**
     * Tag for the debug logs written by onStart when no usable account is found.
     */
    private static final String TAG = FndLoginActivity.class.getSimpleName();

    private GoogleSignInClient googleSignInClient;
    /**
     * Boxed Booleans set to false in onCreate before any read; onStart and onActivityResult unbox
     * them, so they must be assigned before those callbacks run.
     */
    Boolean signout, silentLogin;

    // setting framework
    Button btnSignIn;
    TextView txtcaption;
    ImageView imgcaption;

    /**
     * Each language has a row layout, a flag image and a text label; a click on any of the three
     * selects that language in onClick, and SetLanguage repaints all seven rows.
     */
    LinearLayout layout_ru;
    LinearLayout layout_en;
    LinearLayout layout_de;
    LinearLayout layout_pt;
    LinearLayout layout_zh;
    LinearLayout layout_es;
    LinearLayout layout_fr;

    ImageView img_ru;
    ImageView img_en;
    ImageView img_de;
    ImageView img_pt;
    ImageView img_zh;
    ImageView img_es;
    ImageView img_fr;

    TextView txt_ru;
    TextView txt_en;
    TextView txt_de;
    TextView txt_pt;
    TextView txt_zh;
    TextView txt_es;
    TextView txt_fr;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get firebase session id
        GetFirebaseId();

        // Requests an ID token for the web client id resource plus the email address;
        // FndNotificationService later reads that email from the stored account when it posts a
        // new token.
        googleSignInClient = GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail().build());

        // Extras are null when the launching intent carried none, which is why each check below
        // tests for null first.
        Bundle extras = getIntent().getExtras();

        signout = false;
        silentLogin = false;

        // the sign out itself is done in onStart()
        if (extras != null && extras.containsKey("SIGNOUT"))
            signout = extras.getBoolean("SIGNOUT");

        // SetLayout runs unless SILENT_LOGIN is true; on the silent path the layout and its view
        // fields are set only if that sign-in does not go on, so SetLanguage must not be reached
        // before.
        if (extras != null){
            if (extras.containsKey("SILENT_LOGIN")) {
                silentLogin = extras.getBoolean("SILENT_LOGIN", false);
                if (silentLogin) {
                    Log.i("LOG_INFO", "Silent login");
                    // Uses the same request code 101 as the sign-in button, so onActivityResult
                    // handles both paths alike.
                    startActivityForResult(googleSignInClient.getSignInIntent(), 101);

                }
                else
                    SetLayout();
            }
            else
                SetLayout();
        }
        else
            SetLayout();

    }

    private void SetLayout(){
        // Every view field is assigned here and nowhere else, so onClick and SetLanguage depend on
        // this having run at least once.
        setContentView(R.layout.activity_fnd_login_layout);
        btnSignIn = findViewById(R.id.fnd_btnSignIn);
        txtcaption = findViewById(R.id.txtCaption);
        imgcaption = findViewById(R.id.imgCaption);

        btnSignIn.setOnClickListener(this);

        layout_zh = findViewById(R.id.layout_zh);
        layout_en = findViewById(R.id.layout_en);
        layout_de = findViewById(R.id.layout_de);
        layout_pt = findViewById(R.id.layout_pt);
        layout_ru = findViewById(R.id.layout_ru);
        layout_es = findViewById(R.id.layout_es);
        layout_fr = findViewById(R.id.layout_fr);

        img_zh = findViewById(R.id.img_zh);
        img_en = findViewById(R.id.img_en);
        img_de = findViewById(R.id.img_de);
        img_pt = findViewById(R.id.img_pt);
        img_ru = findViewById(R.id.img_ru);
        img_es = findViewById(R.id.img_es);
        img_fr = findViewById(R.id.img_fr);

        txt_zh = findViewById(R.id.txt_zh);
        txt_en = findViewById(R.id.txt_en);
        txt_de = findViewById(R.id.txt_de);
        txt_pt = findViewById(R.id.txt_pt);
        txt_ru = findViewById(R.id.txt_ru);
        txt_es = findViewById(R.id.txt_es);
        txt_fr = findViewById(R.id.txt_fr);

        // set language events
        layout_zh.setOnClickListener(this);
        layout_en.setOnClickListener(this);
        layout_de.setOnClickListener(this);
        layout_pt.setOnClickListener(this);
        layout_ru.setOnClickListener(this);
        layout_es.setOnClickListener(this);
        layout_fr.setOnClickListener(this);

        img_zh.setOnClickListener(this);
        img_en.setOnClickListener(this);
        img_de.setOnClickListener(this);
        img_pt.setOnClickListener(this);
        img_ru.setOnClickListener(this);
        img_es.setOnClickListener(this);
        img_fr.setOnClickListener(this);

        txt_zh.setOnClickListener(this);
        txt_en.setOnClickListener(this);
        txt_de.setOnClickListener(this);
        txt_pt.setOnClickListener(this);
        txt_ru.setOnClickListener(this);
        txt_es.setOnClickListener(this);
        txt_fr.setOnClickListener(this);

        // Highlights the language already held in FndConfig.LANGUAGE_CODE and saves it again
        // through SetDefaultLanguage.
        SetLanguage(FndConfig.LANGUAGE_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled or failed sign-in (result other than RESULT_OK) shows no message; only an
        // ApiException from a returned intent shows a toast.
        if (resultCode == RESULT_OK && requestCode == 101) {
            // The Task returned from this call is always completed, no need to attach a listener.
            try {
                // getResult throws ApiException when the intent holds a failed sign-in, so
                // onLoggedIn is reached only with an account.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                GoogleSignInAccount account = task.getResult(ApiException.class);
                onLoggedIn(account);
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                Log.e("LOG_AUTH_EXCEPTION", "signInResult:failed code=" + e.getStatusCode());
                ShowToast(e.getMessage(), R.drawable.fnd_error_black);
            }
        }
        // A silent sign-in that was cancelled or failed shows the sign-in screen, not a blank one.
        if (requestCode == 101 && silentLogin && !isFinishing()) {
            silentLogin = false;
            SetLayout();
        }
    }

    private void onLoggedIn(GoogleSignInAccount googleAccount) {
        // Static state shared with FndNotificationService, which checks this account before
        // posting a new token and sends its email.
        FndConfig.mGoogleSignInAccount = googleAccount;
        // Forwards the extras this activity was started with, including SIGNOUT or SILENT_LOGIN
        // when present.
        LaunchActivity(AppSecuredActivity.class, getIntent().getExtras());
    }

    @Override
    public void onStart() {
        super.onStart();

        // signout keeps its value for the life of the activity, so signOut is called on every
        // onStart, not only the first.
        if (signout) {
            googleSignInClient.signOut();
        }

        // Skipped during silent login, whose outcome is handled in onActivityResult instead.
        if (!silentLogin) {
            GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);

            if (account != null) {
                // already signed in. need to check if we have access to the app
                if (GetRegister())
                    onLoggedIn(account);
                else
                    Log.d(TAG, "Not logged in");

            } else {
                // Not signed in.
                Log.d(TAG, "Not logged in");
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Views are matched by reference, so these checks rely on SetLayout having assigned the
        // fields; the button case returns early and never reaches the language checks.
        if (v == btnSignIn) {
            // The network check applies only to the button; the silent path in onCreate starts
            // sign-in without it.
            if (!isNetworkAvailable())
                ShowToast(getResources().getString(R.string.fnd_no_connection), R.drawable.fnd_error_black);
            else
                startActivityForResult(googleSignInClient.getSignInIntent(), 101);
            return;
        }


        // set language
        if (v == layout_ru || v == img_ru || v == txt_ru)
            SetLanguage("ru");
        else

        if (v == layout_en || v == img_en || v == txt_en)
            SetLanguage("en");
        else

        if (v == layout_de || v == img_de || v == txt_de)
            SetLanguage("de");
        else

        if (v == layout_pt || v == img_pt || v == txt_pt)
            SetLanguage("pt");
        else

        if (v == layout_zh || v == img_zh || v == txt_zh)
            SetLanguage("zh");
        else

        if (v == layout_es || v == img_es || v == txt_es)
            SetLanguage("es");
        else

        if (v == layout_fr || v == img_fr || v == txt_fr)
            SetLanguage("fr");
    }

    /**
     * Example: SetLanguage("de") stores "de" and clears all seven rows to a transparent background
     * with fnd_blackwhite text. It then gives the de row the rounded selection drawable and the
     * selected text colour, and loads the _de caption, button text and title image.
     */
    private void SetLanguage(String languagecode) {

        // save language
        SetDefaultLanguage(languagecode);
        // Static field that later SetLayout calls read back and re-apply.
        FndConfig.LANGUAGE_CODE = languagecode;

        // set all to default color
        layout_ru.setBackgroundColor(Color.TRANSPARENT);
        layout_en.setBackgroundColor(Color.TRANSPARENT);
        layout_de.setBackgroundColor(Color.TRANSPARENT);
        layout_pt.setBackgroundColor(Color.TRANSPARENT);
        layout_zh.setBackgroundColor(Color.TRANSPARENT);
        layout_es.setBackgroundColor(Color.TRANSPARENT);
        layout_fr.setBackgroundColor(Color.TRANSPARENT);

        txt_ru.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
        txt_en.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
        txt_de.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
        txt_pt.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
        txt_zh.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
        txt_es.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
        txt_fr.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));

        // set selected
        switch (languagecode) {
            case "en":
                layout_en.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_en.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
                txtcaption.setText(getResources().getString(R.string.fnd_login_caption_en));
                btnSignIn.setText(getResources().getString(R.string.fnd_btnSignIn_en));
                imgcaption.setImageResource(R.drawable.fnd_language_title_en);
                break;
            case "de":
                layout_de.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_de.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
                txtcaption.setText(getResources().getString(R.string.fnd_login_caption_de));
                btnSignIn.setText(getResources().getString(R.string.fnd_btnSignIn_de));
                imgcaption.setImageResource(R.drawable.fnd_language_title_de);
                break;
            case "pt":
                layout_pt.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_pt.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
                txtcaption.setText(getResources().getString(R.string.fnd_login_caption_pt));
                btnSignIn.setText(getResources().getString(R.string.fnd_btnSignIn_pt));
                imgcaption.setImageResource(R.drawable.fnd_language_title_pt);
                break;
            case "ru":
                layout_ru.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_ru.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
                txtcaption.setText(getResources().getString(R.string.fnd_login_caption_ru));
                btnSignIn.setText(getResources().getString(R.string.fnd_btnSignIn_ru));
                imgcaption.setImageResource(R.drawable.fnd_language_title_ru);
                break;
            case "zh":
                layout_zh.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_zh.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
                txtcaption.setText(getResources().getString(R.string.fnd_login_caption_zh));
                btnSignIn.setText(getResources().getString(R.string.fnd_btnSignIn_zh));
                imgcaption.setImageResource(R.drawable.fnd_language_title_zh);
                break;
            case "es":
                layout_es.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_es.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
                txtcaption.setText(getResources().getString(R.string.fnd_login_caption_es));
                btnSignIn.setText(getResources().getString(R.string.fnd_btnSignIn_es));
                imgcaption.setImageResource(R.drawable.fnd_language_title_es);
                break;
            case "fr":
                layout_fr.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_fr.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
                txtcaption.setText(getResources().getString(R.string.fnd_login_caption_fr));
                btnSignIn.setText(getResources().getString(R.string.fnd_btnSignIn_fr));
                imgcaption.setImageResource(R.drawable.fnd_language_title_fr);
                break;
        }


    }

    private void GetFirebaseId(){
        // getToken completes asynchronously, so FndConfig.FIREBASE_TOKEN can still hold its
        // earlier value while the screen and sign-in go ahead.
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                // On failure the token field is left unchanged and only the error is logged.
                if (!task.isSuccessful()) {
                    Log.e("LOG_FIREBASE_TOKEN", "Fetching FCM registration token failed", task.getException());
                    return;
                }
                // Get new FCM registration token
                FndConfig.FIREBASE_TOKEN = task.getResult();
                Log.i("LOG_FIREBASE_TOKEN", FndConfig.FIREBASE_TOKEN);
            }
        });
    }
}
