/*
 * Runs the registration flow end to end. The form checks the terms box, email and zip, then
 * consults the contacts service and starts a success screen, a message screen or a sign-up-again
 * screen. The stored registration then decides what the Digital Pride Card menu row opens. fill
 * builds a fresh form activity for each attempt, and activate presses its button and returns the
 * next started intent. Further tests cover the card screen's background status check, the message
 * and terms screens, and the reminder that shows at most once a day at start.
 */
package com.talsanex.outrightnow.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.constantcontact.ConstantContact;
import com.constantcontact.components.contacts.Contact;
import com.constantcontact.components.contacts.EmailAddress;
import com.talsanex.outright.now.constantContact.ConstantContactsAccount;
import com.talsanex.outright.now.constantContact.ConstantContactsManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.util.Arrays;

public class RegistrationTest extends AppTestCase {

    private RegistrationGatewayActivity fill(boolean acceptTerms, String email, String zip) {
        // setup takes the activity through create, start and resume, so its views exist before the
        // fields are filled.
        RegistrationGatewayActivity form = Robolectric.buildActivity(RegistrationGatewayActivity.class).setup().get();
        ((CheckBox) form.findViewById(R.id.chkAcceptTerms)).setChecked(acceptTerms);
        ((EditText) form.findViewById(R.id.txtEmail)).setText(email);
        ((EditText) form.findViewById(R.id.txtZipCode)).setText(zip);
        return form;
    }

    /** Activates the form and returns the activity that shows the outcome. */
    private Intent activate(RegistrationGatewayActivity form) throws Exception {
        form.findViewById(R.id.btnActivate).performClick();
        // Waits for the intent instead of reading it at once, because the outcome screen may start
        // only after the click handler has returned.
        return waitForStarted();
    }

    /**
     * Message screens get their title and text as string extras, which are compared with the
     * resource strings.
     */
    private void assertMessage(Intent intent, int title, int message) {
        assertEquals(ShowMessageActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(app.getString(title), intent.getStringExtra(ShowMessageActivity.TitleKey));
        assertEquals(app.getString(message), intent.getStringExtra(ShowMessageActivity.MessageKey));
    }

    private static String startedClass(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void invalidInputIsReportedInOrder() throws Exception {
        // Each attempt breaks one rule and keeps the others valid, so the checks are seen in
        // order: terms first, then email ("member@example" is refused), then zip ("9210" is
        // refused).
        assertMessage(activate(fill(false, "member@example.com", "92101")), R.string.acceptTermsTitle, R.string.acceptTermsMessage);
        assertMessage(activate(fill(true, "member@example", "92101")), R.string.invalidEmailTitle, R.string.invalidEmailMessage);
        assertMessage(activate(fill(true, "member@example.com", "9210")), R.string.invalidZipeTitle, R.string.invalidZipMessage);

        // Built straight from an intent with extras to test the message screen on its own: it
        // shows the given title, and OK finishes it.
        ShowMessageActivity message = Robolectric.buildActivity(ShowMessageActivity.class,
                new Intent(app, ShowMessageActivity.class).putExtra(ShowMessageActivity.TitleKey, "Title").putExtra(ShowMessageActivity.MessageKey, "Text")).setup().get();
        assertEquals("Title", ((TextView) message.findViewById(R.id.lbltitle)).getText().toString());
        message.findViewById(R.id.btnOk).performClick();
        assertTrue(message.isFinishing());
    }

    @Test
    public void registrationOutcomes() throws Exception {
        RegistrationGatewayActivity form = fill(true, "new.member@example.com", "92101");
        assertEquals(SuccessSignUpActivity.class.getName(), startedClass(activate(form)));
        // The form closes itself once registration succeeds.
        assertTrue(form.isFinishing());
        RegistrationManager registration = new RegistrationManager(app);
        assertTrue(registration.isUserRegistered());
        assertEquals("new.member@example.com", registration.getEmail());
        assertEquals("92101", registration.getZipCode());
        // The member id is 30000 plus the numeric contact id, so contact id 5 gives "30005".
        assertEquals(Integer.toString(30000 + Integer.parseInt(registration.getConstantContactId())), registration.getMemberId());

        // An address that opted out is sent to sign up again.
        ConstantContact service = new ConstantContact("key", "token");
        Contact optedOut = new Contact();
        optedOut.setEmailAddresses(Arrays.asList(new EmailAddress("opted.out@example.com")));
        service.addContact(optedOut).setStatus("OPTOUT");
        Intent intent = activate(fill(true, "opted.out@example.com", "92101"));
        assertEquals(SignupUnSubscribedEmailActivity.class.getName(), startedClass(intent));
        SignupUnSubscribedEmailActivity signup = Robolectric.buildActivity(SignupUnSubscribedEmailActivity.class, intent).setup().get();
        signup.findViewById(R.id.btnSignup).performClick();
        // The sign-up button opens the pride card sign-up link as a view intent.
        assertEquals(app.getString(R.string.prideCardSignupLink), nextStarted().getDataString());

        // Mail to the first address bounced, so the second try is refused.
        assertEquals(SuccessSignUpActivity.class.getName(), startedClass(activate(fill(true, "member@mail.invalid", "92101"))));
        assertMessage(activate(fill(true, "member@mail.invalid", "92101")), R.string.registrationFailTitle, R.string.bouncedEmailMessage);

        // The service refuses calls without an access token.
        form = fill(true, "another.member@example.com", "92101");
        // Reflection reaches the form's private manager and that manager's account to blank the
        // token; renaming _contactsManager or constantContactsAccount breaks this test.
        Field managerField = RegistrationGatewayActivity.class.getDeclaredField("_contactsManager");
        managerField.setAccessible(true);
        Field accountField = ConstantContactsManager.class.getDeclaredField("constantContactsAccount");
        accountField.setAccessible(true);
        ((ConstantContactsAccount) accountField.get(managerField.get(form))).setAccessToken("");
        // A refused call ends in the general failure message, not the bounced one.
        assertMessage(activate(form), R.string.registrationFailTitle, R.string.registrationFailMessage);
    }

    @Test
    public void skipClosesAndTermsOpen() throws Exception {
        RegistrationGatewayActivity form = fill(false, "", "");
        // The terms link opens the terms screen, which shows the termsAndConditions string.
        form.findViewById(R.id.linkTerms).performClick();
        Intent intent = nextStarted();
        assertEquals(TermsAndConditionsActivity.class.getName(), startedClass(intent));
        TermsAndConditionsActivity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.termsAndConditions), ((TextView) terms.findViewById(R.id.txtTerms)).getText().toString());
        form.findViewById(R.id.linkSkip).performClick();
        // Skip finishes the form without registering anything.
        assertTrue(form.isFinishing());
    }

    /** Registers an address the way the registration form does. */
    private void register(String email) {
        // Stores a registered user without the form's checks or screens, taking the card number
        // and id from the contact that activation returns.
        ConstantContactsManager manager = new ConstantContactsManager(new ConstantContactsAccount(app.getAssets()));
        Contact contact = manager.activateContact(email, "92101");
        new RegistrationManager(app).registerUser(email, "92101", manager.getPrideCardNumber(contact), contact.getId());
    }

    @Test
    public void digitalPrideCard() throws Exception {
        MainActivity main = startMain();
        ListView menu = main.findViewById(R.id.menuPopupListView);
        // While no one is registered, the menu row opens the activation notice, and its button
        // opens the form and closes the notice.
        tap(menu, "Digital Pride Card");
        Intent intent = nextStarted();
        assertEquals(ActivationNotifcationActivity.class.getName(), startedClass(intent));
        ActivationNotifcationActivity notice = Robolectric.buildActivity(ActivationNotifcationActivity.class, intent).setup().get();
        notice.findViewById(R.id.btnActivate).performClick();
        assertEquals(RegistrationGatewayActivity.class.getName(), startedClass(nextStarted()));
        assertTrue(notice.isFinishing());

        register("card.holder@example.com");
        tap(menu, "Digital Pride Card");
        intent = nextStarted();
        assertEquals(DigitalPrideCardActivity.class.getName(), startedClass(intent));
        DigitalPrideCardActivity card = Robolectric.buildActivity(DigitalPrideCardActivity.class, intent).setup().get();
        String memberId = new RegistrationManager(app).getMemberId();
        // The card shows the stored member id as its ID text.
        assertEquals(memberId, ((TextView) card.findViewById(R.id.txtID)).getText().toString());
        // The status check runs before the promo image loads, on the same serial executor.
        ImageView promo = card.findViewById(R.id.imgAd);
        // Once the image is set the status check has finished, so the card staying open and the
        // user staying registered show that the address was accepted.
        waitFor(() -> promo.getDrawable() != null);
        assertFalse(card.isFinishing());
        assertTrue(new RegistrationManager(app).isUserRegistered());

        card.findViewById(R.id.BackButton).performClick();
        intent = nextStarted();
        // Back starts MainActivity with the back flag set, and an activity built from that intent
        // opens on the discounts list.
        assertTrue(intent.getBooleanExtra(DigitalPrideCardActivity.BackFromDigitalKey, false));
        MainActivity back = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        assertEquals("Sunset Pass Discounts", ((ORNDataSource) ((ListView) back.findViewById(R.id.listView)).getAdapter()).GetFullTitle());

        // A bounced address unregisters the card holder and shows the activation notice.
        register("card.holder@mail.invalid");
        card = Robolectric.buildActivity(DigitalPrideCardActivity.class, new Intent(app, DigitalPrideCardActivity.class)).setup().get();
        assertEquals(ActivationNotifcationActivity.class.getName(), startedClass(waitForStarted()));
        assertTrue(card.isFinishing());
        assertFalse(new RegistrationManager(app).isUserRegistered());
    }

    @Test
    public void dailyReminderOncePerDay() throws Exception {
        // Starts from an empty registration preferences file, so no one is registered and the
        // first start shows the activation notice.
        app.getSharedPreferences(RegistrationManager.PREFERENCESFILE, 0).edit().clear().commit();
        startMain();
        assertEquals(ActivationNotifcationActivity.class.getName(), startedClass(waitForStarted()));

        startMain();
        // A second start on the same day must show nothing; the pause gives a late start time to
        // appear before the check that none came.
        Thread.sleep(300);
        assertNull(nextStarted());
    }
}
