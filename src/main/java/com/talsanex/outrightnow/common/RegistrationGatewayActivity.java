/*
 * Collects an email and zip code behind a terms checkbox, validates them, then registers the
 * contact through a contacts manager on a background task. The Activate listener checks terms,
 * then email, then zip, and any failure opens ShowMessageActivity with a title and message; only
 * when all three pass does it start AddContacts. AddContacts shows a blocking progress dialog and
 * calls activateContact off the main thread. Its onPostExecute then reads the manager's
 * subscribed, error and bounced flags to either store the registration through RegistrationManager
 * and open the success screen, or route to an error or unsubscribed screen. The fields _email,
 * _zipCode and registerdContact carry values from the background step to onPostExecute.
 */
package com.talsanex.outrightnow.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.constantcontact.components.contacts.Contact;
import com.talsanex.outright.now.constantContact.ConstantContactsAccount;
import com.talsanex.outright.now.constantContact.ConstantContactsManager;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegistrationGatewayActivity extends Activity {

    private CheckBox _chkAcceptTerms;
    private EditText _txtEmail;
    private EditText _txtZipCode;
    private Button _btnActivate;

    private String _email;
    private String _zipCode;
    /**
     * Caps zip input at five characters through the length filter set in onCreate, matching the
     * five digits isValidZipCode requires.
     */
    private int _zipCodeMaxLenght = 5;

    private ProgressDialog _progressDialog;
    private ConstantContactsManager _contactsManager;

    /**
     * Set by the background task and read in onPostExecute; stays null until activateContact
     * returns a contact.
     */
    private Contact registerdContact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The account is built from the app's assets, and this one manager is reused by every
        // AddContacts run, whose flags are read after each call.
        _contactsManager = new ConstantContactsManager(new ConstantContactsAccount(getAssets()));
        setContentView(R.layout.activity_registration_gateway);
        TextView txtTermsLink = (TextView) findViewById(R.id.linkTerms);
        txtTermsLink.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), TermsAndConditionsActivity.class);
                startActivity(intent);
            }
        });

        TextView txtSkip = (TextView) findViewById(R.id.linkSkip);
        txtSkip.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        _txtEmail = (EditText) findViewById(R.id.txtEmail);
        _txtZipCode = (EditText) findViewById(R.id.txtZipCode);
        _txtZipCode.setFilters(new InputFilter[]{new InputFilter.LengthFilter(_zipCodeMaxLenght)});

        _btnActivate = (Button) findViewById(R.id.btnActivate);
        _btnActivate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                _email = _txtEmail.getText().toString();
                _zipCode = _txtZipCode.getText().toString();
                Intent intent = new Intent(RegistrationGatewayActivity.this, ShowMessageActivity.class);

                // Checks run in a fixed order and only the first failure is reported; for example,
                // unchecked terms with a bad email shows only the accept-terms message.
                if (_chkAcceptTerms.isChecked()) {
                    if (isEmailValid(_email)) {

                        if (isValidZipCode(_zipCode)) {
                            new AddContacts().execute();
                        } else {
                            intent.putExtra(ShowMessageActivity.MessageKey, getString(R.string.invalidZipMessage));
                            intent.putExtra(ShowMessageActivity.TitleKey, getString(R.string.invalidZipeTitle));
                            startActivity(intent);
                        }
                    } else {
                        intent.putExtra(ShowMessageActivity.MessageKey, getString(R.string.invalidEmailMessage));
                        intent.putExtra(ShowMessageActivity.TitleKey, getString(R.string.invalidEmailTitle));
                        startActivity(intent);
                    }
                } else {
                    intent.putExtra(ShowMessageActivity.MessageKey, getString(R.string.acceptTermsMessage));
                    intent.putExtra(ShowMessageActivity.TitleKey, getString(R.string.acceptTermsTitle));
                    startActivity(intent);
                }
            }
        });

        // Looked up after the Activate listener is attached, which works because the listener
        // reads it only on a click, after onCreate has finished.
        _chkAcceptTerms = (CheckBox) findViewById(R.id.chkAcceptTerms);
    }

    private boolean isValidZipCode(String zipCode) {
        // matches() needs the whole string to fit, so this accepts exactly five digits: "02139"
        // passes, while "0213" and "0213a" fail.
        Pattern zipeCodePattern = Pattern.compile("^\\d{5}");
        Matcher matcher = zipeCodePattern.matcher(zipCode);
        return matcher.matches();
    }

    private boolean isEmailValid(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public class AddContacts extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable dialog keeps the user from pressing Activate again until
            // onPostExecute dismisses it.
            _progressDialog = new ProgressDialog(RegistrationGatewayActivity.this);
            _progressDialog.setMessage("Please wait...");
            _progressDialog.setIndeterminate(false);
            _progressDialog.setCancelable(false);
            _progressDialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            _email = _txtEmail.getText().toString();
            _zipCode = _txtZipCode.getText().toString();
            try {
                // If activateContact throws, the exception is swallowed, registerdContact keeps
                // its prior value, and onPostExecute decides from the manager's flags.
                registerdContact = _contactsManager.activateContact(_email, _zipCode);
            }catch (Exception exception){

            }
            return null;
        }

        protected void onPostExecute(String file_url) {
            _progressDialog.dismiss();

            // Success needs four things at once: subscribed, no error, a non-null contact and not
            // bounced. Any other subscribed case falls through to the failure message, and an
            // unsubscribed email goes to its own screen.
            if (_contactsManager.getIsSubscribed()) {
                if(!_contactsManager.getHasError())
                {
                    if(registerdContact != null){
                        if(!_contactsManager.getBounced()) {
                            String cardNumber = _contactsManager.getPrideCardNumber(registerdContact);
                            RegistrationManager registrationManager = new RegistrationManager(getApplicationContext());
                            // Saving these values makes RegistrationManager.isUserRegistered
                            // report true afterward.
                            registrationManager.registerUser(_email, _zipCode, cardNumber, registerdContact.getId());
                            // Finishing first removes this form from the back stack, so leaving
                            // the success screen does not return here.
                            finish();
                            Intent intent = new Intent(getApplicationContext(), SuccessSignUpActivity.class);
                            startActivity(intent);
                            return;
                        }
                    }
                }

                Intent intent = new Intent(RegistrationGatewayActivity.this, ShowMessageActivity.class);
                intent.putExtra(ShowMessageActivity.TitleKey, getString(R.string.registrationFailTitle));

                if(_contactsManager.getBounced())
                    intent.putExtra(ShowMessageActivity.MessageKey, getString(R.string.bouncedEmailMessage));
                else
                    intent.putExtra(ShowMessageActivity.MessageKey, getString(R.string.registrationFailMessage));

                startActivity(intent);
            } else {
                Intent intent = new Intent(RegistrationGatewayActivity.this, SignupUnSubscribedEmailActivity.class);
                startActivity(intent);
            }
        }

    }
}
