/*
 * A title-less notice built from one layout, whose two button listeners either hand over to the
 * registration gateway or simply dismiss the notice.
 */
package com.talsanex.outrightnow.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * Asks an unregistered user to activate the Digital Pride Card. Activate opens the registration
 * form; both buttons close this notice.
 */
public class ActivationNotifcationActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, because the platform
        // rejects it once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_activation_notifcation);

        Button btnActivate = (Button)findViewById(R.id.btnActivate);
        btnActivate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ActivationNotifcationActivity.this, RegistrationGatewayActivity.class);
                startActivity(intent);
                // Finishing right after starting the gateway drops the notice from the back stack,
                // so Back from the form skips it.
                finish();
            }
        });

        Button btnNotNow = (Button)findViewById(R.id.btnNotNow);
        btnNotNow.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
