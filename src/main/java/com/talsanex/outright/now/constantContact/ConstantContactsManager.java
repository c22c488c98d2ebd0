/*
 * Registers an email address with a contact list on the contact service and gives it a card number
 * kept in a custom field. activateContact drives the flow: it looks the address up, creates a
 * contact when none exists, refuses bounced or opted-out ones, and otherwise writes the card
 * number and ZIP code through updateContact. Each service call builds its own client from the
 * account's key and token. Outcomes are reported through shared flags (error, subscribed, already
 * exists, bounced) that activateContact resets first, so callers read them after a call returns.
 */
package com.talsanex.outright.now.constantContact;

import com.constantcontact.ConstantContact;
import com.constantcontact.components.contacts.Address;
import com.constantcontact.components.contacts.Contact;
import com.constantcontact.components.contacts.ContactList;
import com.constantcontact.components.contacts.CustomField;
import com.constantcontact.components.contacts.EmailAddress;
import com.constantcontact.components.contacts.tracking.bounces.ContactTrackingBounce;
import com.constantcontact.components.generic.response.ResultSet;
import com.constantcontact.exceptions.service.ConstantContactServiceException;

import java.util.ArrayList;
import java.util.List;

public class ConstantContactsManager {

    private ConstantContactsAccount constantContactsAccount;
    /**
     * Flags read by callers after activateContact; getContactByEmail, updateContact and the
     * card-number helper also set _hasError, so its value reflects the last of these steps to
     * touch it.
     */
    private Boolean _hasError = false;
    private Boolean _subscribed = true;
    private Boolean _contactAlreadyExist = false;
    private Boolean _bounced = false;
    /**
     * Names of the custom fields that hold the card number and the ZIP code on the service side.
     */
    private String _customFieldPrideCardKey = "CustomField3";
    private String _customFieldZIPKey = "CustomField2";
    /**
     * Contact status values, compared case-insensitively against the status the service returns.
     */
    String _activeKey = "ACTIVE";
    String _unsubscribedKey = "OPTOUT";
    String _nonSubscribeKey = "NON_SUBSCRIBER";

    /**
     * Constructor for connecting to a preconfigured account from assets folder
     */
    public ConstantContactsManager(ConstantContactsAccount constantContactsAccount) {
        this.setConstantContactsAcount(constantContactsAccount);

    }

    /**
     * Add A Contact to the Contact lists
     * @param strEmail Email Address of the contact
     */
    public Contact activateContact(String strEmail, String strZipCode) {

        // Resets every outcome flag so that values from an earlier call do not leak into this one.
        _hasError = false;
        _contactAlreadyExist = false;
        setIsSubscribed(true);
        setBounced(false);

        ConstantContact cc = new ConstantContact(constantContactsAccount.getApiKey(), constantContactsAccount.getAccessToken());
        Contact updateContact = getContactByEmail(strEmail);//existing contact, or null if none


        // A service failure during lookup returns null with _hasError set, which must be told
        // apart from a plain not-found null before a new contact is created.
        if(_hasError) {
            updateContact= null;
        }
        else if (updateContact == null) {
            Contact newContact = initializeNewContact(strEmail);

            try {
                // The new contact has no id until the service assigns one, so the card number can
                // only be derived from the returned contact, and a second request stores it.
                Contact createdContact = cc.addContact(newContact);
                if (createdContact != null ) {
                    _hasError = false;

                    int cardNumber = generatePrideCardNumberFromContact(createdContact);
                    updateContact = updateContact(createdContact, String.valueOf(cardNumber), strZipCode);
                } else {
                    _hasError = true;
                    updateContact= null;
                }

            } catch (ConstantContactServiceException e) {
                _hasError = true;
                updateContact = null;
            }
        } else if (isContactEmailBounced(updateContact.getId())){
            _hasError = true;
            setBounced(true);
            updateContact = null;
        } else if (updateContact.getStatus().equalsIgnoreCase(_unsubscribedKey) || updateContact.getStatus().equalsIgnoreCase(_nonSubscribeKey)){
            setIsSubscribed(false);
            updateContact = null;
        } else {

            // Computed up front as the fallback card number for a contact that has none stored.
            int cardNumber = generatePrideCardNumberFromContact(updateContact);
            setIsContactAlreadyExist(false);
            setBounced(false);
            _hasError = false;

            //reuse an existing card number from the custom fields
            List<CustomField> lstCustomFields = updateContact.getCustomFields();
            // getPrideCardNumber iterates the field list, so it runs only when custom fields
            // exist.
            if (lstCustomFields != null && lstCustomFields.size() > 0)
            {
                String prideCardNoationId = getPrideCardNumber(updateContact);
                // An active contact that already has a card is returned as fetched, without an
                // update, and marked as already existing.
                if (!"".equals(prideCardNoationId) && updateContact.getStatus().equalsIgnoreCase(_activeKey)) {
                    setIsContactAlreadyExist(true);
                } else if (!"".equals(prideCardNoationId) && !updateContact.getStatus().equalsIgnoreCase(_activeKey)) {
                    // An inactive contact keeps its stored card number and is set active again by
                    // updateContact.
                    updateContact = updateContact(updateContact,prideCardNoationId, strZipCode);
                } else {
                    updateContact = updateContact(updateContact,String.valueOf(cardNumber), strZipCode);
                }
            } else {
                updateContact = updateContact(updateContact,String.valueOf(cardNumber), strZipCode);
            }
        }

        return updateContact;
    }

    private Contact initializeNewContact(String strEmail)
    {

        Contact newContact = new Contact();
        newContact.setConfirmed(false);

        ArrayList<ContactList> lists = new ArrayList<ContactList>();
        ContactList list1 = new ContactList();
        list1.setId(constantContactsAccount.getContactListId());
        list1.setStatus(_activeKey);
        lists.add(list1);
        newContact.setLists(lists);

        ArrayList<EmailAddress> lstEmailAddress = new ArrayList<EmailAddress>();
        EmailAddress emailAddress = new EmailAddress(strEmail);
        lstEmailAddress.add(emailAddress);
        newContact.setEmailAddresses(lstEmailAddress);

        ArrayList<Address> newAddress = new ArrayList<Address>();
        newContact.setAddresses(newAddress);
        ArrayList<CustomField> newCustomField = new ArrayList<CustomField>();
        newContact.setCustomFields(newCustomField);

        return  newContact;
    }

    /**
     * Builds the card number from the service id, e.g. id "12" gives 12 + 30000 = 30012; a
     * non-numeric id leaves -1 and sets _hasError.
     */
    private int generatePrideCardNumberFromContact(Contact contact) {
        String strContactId = contact.getId();
        int cardNumber = -1;
        try {
            cardNumber = Integer.parseInt(strContactId) + ConstantContactsAccount.CARDIDSBASE;
        } catch (NumberFormatException e) {
            _hasError = true;
        }  
        
        return cardNumber;
    }
    /**
     * Returns the first contact the service lists for the address. An IndexOutOfBoundsException
     * yields null with no error, only a service exception sets _hasError, and any other exception
     * also yields null without setting it.
     */
    public Contact getContactByEmail(String email) {
        ResultSet<Contact> contactsResult;
        ConstantContact cc = new ConstantContact(constantContactsAccount.getApiKey(), constantContactsAccount.getAccessToken());
        try {
            _hasError = false;
            contactsResult = cc.getContactByEmail(email);
            if(contactsResult == null)
            {
                return null;
            }
            else
            {
            return contactsResult.get(0);

            }
        } catch (IndexOutOfBoundsException ie) {
            _hasError = false;
        } catch (ConstantContactServiceException e) {
            _hasError = true;
        } catch (Exception exception) {
            _hasError = false;
        }
        return null;

    }

//    Check if Contact's email is bounced
    public boolean isContactEmailBounced(String strContactId) {
        // Any bounce record for the id counts as bounced; an empty or missing list, an invalid
        // argument or a service failure all answer false, so a failed check never blocks
        // activation.
        List<ContactTrackingBounce> lstContactTrackingBounce;
        ConstantContact cc = new ConstantContact(constantContactsAccount.getApiKey(), constantContactsAccount.getAccessToken());
        try {

            lstContactTrackingBounce = cc.getContactTrackingBounces(strContactId).getResults();
            if (lstContactTrackingBounce == null || lstContactTrackingBounce.size() == 0) {
                return false;
            } else {
                return true;
            }

        } catch (IllegalArgumentException e) {
           return false;
        } catch (ConstantContactServiceException e) {
            return false;
        }
    }

    /**
     * Get Contact by searching on Id
     *
     * @param contactId Contact's Id
     * @return returns the matching Contact, or null on error
     */
    public Contact getContactById(String contactId) {

        // Returns null when the service call fails with an index or service exception.
        Contact updatedContact;
        ConstantContact cc = new ConstantContact(constantContactsAccount.getApiKey(), constantContactsAccount.getAccessToken());
        try {
            updatedContact = cc.getContact(contactId);
        } catch (IndexOutOfBoundsException ie) {
            return null;
        } catch (ConstantContactServiceException cse) {
            return null;
        }

        return updatedContact;
    }

    private ConstantContactsAccount getConstantContactsAcount() {
        return constantContactsAccount;
    }

    private void setConstantContactsAcount(ConstantContactsAccount constantContactsAccount) {
        this.constantContactsAccount = constantContactsAccount;
    }

    public Boolean getHasError() {
        return _hasError;
    }

    /**
     * Update a Contact with the card number and zip code
     *
     * @param updatedContact Contact to be updated
     * @return returns the updated Contact
     */
    public Contact updateContact(Contact updatedContact, String prideCardNumber, String zipCode) {
        Contact updatedResultContact;

        // An inactive contact is set to ACTIVE and its list memberships are replaced by the single
        // configured list, so activation also re-adds it to that list.
        if (!updatedContact.getStatus().equalsIgnoreCase(_activeKey)) {
            updatedContact.setStatus(_activeKey);
            ArrayList<ContactList> lstContactList = new ArrayList<ContactList>();
            ContactList contactList = new ContactList();
            contactList.setId(constantContactsAccount.getContactListId());
            contactList.setStatus(_activeKey);
            lstContactList.add(contactList);
            updatedContact.setLists(lstContactList);
        }

        ConstantContact cc = new ConstantContact(constantContactsAccount.getApiKey(), constantContactsAccount.getAccessToken());
        // The contact's custom fields are replaced wholesale by these two, so any other custom
        // field on it is not sent in the update.
        ArrayList<CustomField> updateCustomsFileds = new ArrayList<CustomField>();
        CustomField prideCardNotaionIdCustomField = new CustomField();
        prideCardNotaionIdCustomField.setName(_customFieldPrideCardKey);
        prideCardNotaionIdCustomField.setValue(prideCardNumber);
        CustomField workZipCode = new CustomField();
        workZipCode.setName(_customFieldZIPKey);
        workZipCode.setValue(zipCode);

        updateCustomsFileds.add(prideCardNotaionIdCustomField);
        updateCustomsFileds.add(workZipCode);

        updatedContact.setCustomFields(updateCustomsFileds);
        // Returns null and sets _hasError when the service rejects the update.
        try {
            updatedResultContact = cc.updateContact(updatedContact);
        } catch (IllegalArgumentException iae) {
            _hasError = true;
            return null;
        } catch (ConstantContactServiceException cse) {
            _hasError = true;
            return null;
        }

        return updatedResultContact;
    }

    public Boolean getIsContactAlreadyExist(){
        return _contactAlreadyExist;
    }

    public void setIsContactAlreadyExist(Boolean blSet){
        _contactAlreadyExist = blSet;
    }

    /**
     * Scans the custom fields for the card-number name; a later match overrides an earlier one,
     * and an empty string means none was found. Callers pass a contact whose field list is
     * non-null.
     */
    public  String getPrideCardNumber(Contact updateContact){
        String prideCardNumber = "";
        List<CustomField> customsField = updateContact.getCustomFields();
        for(int customFieldIndex = 0; customFieldIndex < customsField.size(); customFieldIndex++){
            if(customsField.get(customFieldIndex).getName().equalsIgnoreCase(_customFieldPrideCardKey)){
                prideCardNumber = customsField.get(customFieldIndex).getValue();
            }
        }
        return prideCardNumber;
    }

    /**
     * A missing contact and a failed lookup both answer false.
     */
    public boolean isContactActive(String email) {
        Contact contact = getContactByEmail(email);
        if (contact == null) {
            return false;
        }
        else  {
            return contact.getStatus().equalsIgnoreCase(_activeKey);
        }
    }

    public Boolean getBounced() {
        return _bounced;
    }

    public void setBounced(Boolean _bounced) {
        this._bounced = _bounced;
    }


    public Boolean getIsSubscribed() {
        return _subscribed;
    }

    public void setIsSubscribed(Boolean _unsubscribed) {
        this._subscribed = _unsubscribed;
    }
}
