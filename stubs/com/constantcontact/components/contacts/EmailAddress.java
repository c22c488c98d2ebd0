/*
 * Stand-in for the Constant Contact SDK (com.constantcontact): one of a contact's addresses.
 */
package com.constantcontact.components.contacts;

public class EmailAddress {
    private String emailAddress;

    public EmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getEmailAddress() { return emailAddress; }
}
