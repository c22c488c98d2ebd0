/*
 * A title-less confirmation screen inflated from one layout, with a single listener that finishes
 * it.
 */
package com.talsanex.outrightnow.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Tells the user the card is active. Its button closes it.
 */
public class SuccessSignUpActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_success_sign_up);

        Button btnAccept = (Button)findViewById(R.id.btnAccept);
        btnAccept.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishing returns the user to whichever activity opened this confirmation, and
                // nothing is passed back.
                finish();
            }
        });
    }
}
