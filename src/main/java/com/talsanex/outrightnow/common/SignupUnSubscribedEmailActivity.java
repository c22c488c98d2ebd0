/*
 * A title-less notice whose Sign Up listener sends the user to an external app at a link read from
 * string resources, while Cancel finishes the screen.
 */
package com.talsanex.outrightnow.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Shown when the address has unsubscribed: Sign Up opens the card's sign-up page in a browser,
 * Cancel closes it.
 */
public class SignupUnSubscribedEmailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_signup_un_subscribed_email);

        Button btnSignup = (Button)findViewById(R.id.btnSignup);
        btnSignup.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The target is whatever the prideCardSignupLink string resource holds, parsed
                // into a URI for any app that can view it.
                intent.setData(Uri.parse(getString(R.string.prideCardSignupLink)));
                // The notice does not finish here, so it is still showing when the user comes back
                // from the browser.
                startActivity(intent);
            }
        });

        Button btnCancel = (Button)findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
