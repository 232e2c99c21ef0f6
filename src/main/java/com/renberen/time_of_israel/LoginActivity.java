/*
 * Collects an email and password and posts them as JSON to the login endpoint through Api. On
 * success it stores the returned user id and both credentials in App's shared preferences,
 * broadcasts "loginStatusChanged" locally and closes. On an error response it shows an alert with
 * the server's message instead. Tapping the root view closes the soft keyboard. The Go key on the
 * password field also closes it and then runs the same sign-in path as the button.
 */
package com.renberen.time_of_israel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.renberen.time_of_israel.model.LoginResponse;
import com.renberen.time_of_israel.util.Api;
import com.renberen.time_of_israel.util.Utils;

import java.lang.reflect.Type;

public class LoginActivity extends Activity {

    private static final String TAG = LoginActivity.class.getSimpleName();

    public static final String ERROR = "Error";

    private EditText usernameEditText;
    private EditText passwordEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // Tapping anywhere outside the fields hides the soft keyboard.
        findViewById(R.id.root_view).setOnClickListener(v -> closeKeyboard());

        usernameEditText = findViewById(R.id.email_edittext);
        passwordEditText = findViewById(R.id.password_edittext);
        Button fButton = findViewById(R.id.forgot_button);
        // OR-ing keeps the button's existing paint flags and only adds underlining.
        fButton.setPaintFlags(fButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // Only the Go action is consumed; any other action returns false so the default editor
        // handling still runs.
        passwordEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_GO) {
                closeKeyboard();
                signinButtonClicked(findViewById(R.id.signin_button));
                return true;
            }
            return false;
        });
    }

    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) LoginActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
        // getCurrentFocus is null when no view holds focus, so the check avoids asking a null view
        // for its window token.
        if (LoginActivity.this.getCurrentFocus() != null)
            imm.hideSoftInputFromWindow(LoginActivity.this.getCurrentFocus().getWindowToken(), 0);
    }

    public void closeButtonClicked(View view) {
        finish();
    }

    public void signinButtonClicked(View view) {
        final ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Logging in, please wait...");
        progressDialog.show();

        final String username = usernameEditText.getText().toString();
        final String password = passwordEditText.getText().toString();
        JsonObject body = new JsonObject();
        body.addProperty("email", username);
        body.addProperty("password", password);
        Api api = new Api();
        api.sendRequest("https://crm.newsportal.example/api/login", "POST", body.toString());
        api.setOnNetworkResponse(result -> {
            progressDialog.dismiss();
            Log.d(TAG, "reponse:" + result);

            Gson g = new Gson();
            Type type = new TypeToken<LoginResponse>() {
            }.getType();

            LoginResponse resp = g.fromJson(result, type);
            // A non-null error field marks a failed login. The id and message are read from the
            // same parsed response.
            if (resp.error != null) {
                // The alert and finish both go through runOnUiThread, so they run on the main
                // thread whichever thread delivers the response.
                runOnUiThread(() -> Utils.showSimpleAlert(this, ERROR, resp.message));
            } else {
                SharedPreferences.Editor e = App.getInstance().getPreferences().edit();
                e.putInt("user_id", resp.id);
                e.putString("SavedAccountEmail", username);
                e.putString("SavedAccountPass", password);
                // commit writes synchronously, so user_id is already stored when listeners react
                // to the broadcast below.
                e.commit();
                LocalBroadcastManager.getInstance(LoginActivity.this).sendBroadcast(new Intent("loginStatusChanged"));

                runOnUiThread(() -> finish());
            }
        });
    }

    public void forgotButtonClicked(View view) {
        Intent i = new Intent(this, ForgotPasswordActivity.class);
        startActivity(i);
    }
}
