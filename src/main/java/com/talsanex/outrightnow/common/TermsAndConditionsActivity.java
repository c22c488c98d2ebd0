/*
 * A title-less screen that fills a text view from a string resource and closes on its one button.
 */
package com.talsanex.outrightnow.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

/**
 * Shows the terms and conditions of the Digital Pride Card. Back returns to the registration form.
 */
public class TermsAndConditionsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_terms_and_conditions);

        TextView txtTerms = (TextView)findViewById(R.id.txtTerms);
        // The text comes from the termsAndConditions resource, so editing that resource alone
        // changes what is shown.
        txtTerms.setText(R.string.termsAndConditions);

        Button backButton = (Button)findViewById(R.id.backButton);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Finishing only pops this screen, and the activity below it is left as it was.
                finish();
            }
        });
    }
}
