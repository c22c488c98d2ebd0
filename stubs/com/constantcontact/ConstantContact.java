/*
 * Stand-in for the Constant Contact SDK and service (com.constantcontact), which no registry
 * serves and which can't be reached here: the calls ConstantContactsManager makes, over a contact
 * store held in this process. Mail to an address in the reserved ".invalid" domain can't be
 * delivered, so adding such a contact records a bounce.
 */
package com.constantcontact;

import com.constantcontact.components.contacts.Contact;
import com.constantcontact.components.contacts.EmailAddress;
import com.constantcontact.components.contacts.tracking.bounces.ContactTrackingBounce;
import com.constantcontact.components.generic.response.ResultSet;
import com.constantcontact.exceptions.service.ConstantContactServiceException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConstantContact {

    /**
     * These maps and the id counter are static, so every instance shares one store whatever its
     * key and token, and it lasts only while the process runs; the real service keeps each
     * account's contacts apart.
     */
    private static final Map<String, Contact> contacts = new HashMap<String, Contact>();
    private static final Map<String, List<ContactTrackingBounce>> bounces = new HashMap<String, List<ContactTrackingBounce>>();
    private static int lastId = 0;

    private final String apiKey;
    private final String accessToken;

    public ConstantContact(String apiKey, String accessToken) {
        this.apiKey = apiKey;
        this.accessToken = accessToken;
    }

    /** The service refuses every call that lacks an API key or an access token. */
    private void authorize() throws ConstantContactServiceException {
        if (apiKey == null || apiKey.length() == 0 || accessToken == null || accessToken.length() == 0) {
            throw new ConstantContactServiceException("401 Unauthorized: an API key and an access token are required");
        }
    }

    public Contact addContact(Contact contact) throws ConstantContactServiceException {
        authorize();
        synchronized (contacts) {
            // The caller's own object is given its id and status, stored and returned, so later
            // changes to it show in the store; the SDK instead returns a new Contact built from
            // the service's reply.
            contact.setId(Integer.toString(++lastId));
            contact.setStatus("ACTIVE");
            contacts.put(contact.getId(), contact);
            List<ContactTrackingBounce> contactBounces = new ArrayList<ContactTrackingBounce>();
            for (EmailAddress address : contact.getEmailAddresses()) {
                if (address.getEmailAddress().toLowerCase().endsWith(".invalid")) {
                    contactBounces.add(new ContactTrackingBounce(address.getEmailAddress()));
                }
            }
            bounces.put(contact.getId(), contactBounces);
        }
        return contact;
    }

    public ResultSet<Contact> getContactByEmail(String email) throws ConstantContactServiceException {
        authorize();
        List<Contact> found = new ArrayList<Contact>();
        synchronized (contacts) {
            for (Contact contact : contacts.values()) {
                for (EmailAddress address : contact.getEmailAddresses()) {
                    if (address.getEmailAddress().equalsIgnoreCase(email)) {
                        found.add(contact);
                    }
                }
            }
        }
        return new ResultSet<Contact>(found);
    }

    public Contact getContact(String contactId) throws ConstantContactServiceException {
        authorize();
        synchronized (contacts) {
            Contact contact = contacts.get(contactId);
            if (contact == null) {
                throw new ConstantContactServiceException("404 Not Found: no contact " + contactId);
            }
            return contact;
        }
    }

    public Contact updateContact(Contact contact) throws ConstantContactServiceException {
        getContact(contact.getId());
        synchronized (contacts) {
            contacts.put(contact.getId(), contact);
        }
        return contact;
    }

    public ResultSet<ContactTrackingBounce> getContactTrackingBounces(String contactId) throws ConstantContactServiceException {
        authorize();
        synchronized (contacts) {
            List<ContactTrackingBounce> contactBounces = bounces.get(contactId);
            return new ResultSet<ContactTrackingBounce>(contactBounces == null ? new ArrayList<ContactTrackingBounce>() : contactBounces);
        }
    }
}
