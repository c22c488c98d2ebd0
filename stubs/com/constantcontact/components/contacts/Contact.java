/*
 * Stand-in for the Constant Contact SDK (com.constantcontact): a contact as the service keeps it.
 */
package com.constantcontact.components.contacts;

import java.util.List;

/**
 * Holds only these fields, and confirmed, lists and addresses can be set but not read back, unlike
 * the SDK's Contact, which has getters for them and also carries names and other details.
 */
public class Contact {
    private String id;
    private String status;
    private boolean confirmed;
    private List<ContactList> lists;
    private List<EmailAddress> emailAddresses;
    private List<Address> addresses;
    private List<CustomField> customFields;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getStatus() { return status; }
    public void setStatus(String status) { this.status = status; }
    public void setConfirmed(boolean confirmed) { this.confirmed = confirmed; }
    public void setLists(List<ContactList> lists) { this.lists = lists; }
    public List<EmailAddress> getEmailAddresses() { return emailAddresses; }
    public void setEmailAddresses(List<EmailAddress> emailAddresses) { this.emailAddresses = emailAddresses; }
    public void setAddresses(List<Address> addresses) { this.addresses = addresses; }
    public List<CustomField> getCustomFields() { return customFields; }
    public void setCustomFields(List<CustomField> customFields) { this.customFields = customFields; }
}
