/*
 * Stand-in for the Constant Contact SDK (com.constantcontact): one undeliverable mail to a contact.
 */
package com.constantcontact.components.contacts.tracking.bounces;

public class ContactTrackingBounce {
    private final String emailAddress;

    public ContactTrackingBounce(String emailAddress) {
        this.emailAddress = emailAddress;
    }
}
