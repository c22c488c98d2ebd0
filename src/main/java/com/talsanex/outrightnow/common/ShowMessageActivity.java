/*
 * Shows a title and message passed as intent extras under TitleKey and MessageKey, with an OK
 * button that closes the screen. RegistrationGatewayActivity uses it for validation and
 * registration failures.
 */
package com.talsanex.outrightnow.common;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class ShowMessageActivity extends Activity {

    public  static  String MessageKey ="message";
    public  static  String TitleKey  ="title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_show_message);
        String title = getIntent().getStringExtra(TitleKey);
        // A missing extra shows an empty label instead of passing null to setText.
        if(title ==  null){
            title = "";
        }

        TextView lblTitle= (TextView)findViewById(R.id.lbltitle);
        lblTitle.setText(title);

        String message = getIntent().getStringExtra(MessageKey);
        if(message ==  null){
            message = "";
        }
        TextView lblMessage= (TextView)findViewById(R.id.lblMessage);

        lblMessage.setText(message);

        Button btnOk = (Button)findViewById(R.id.btnOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.show_message, menu);
        return true;
    }
}
