/*
 * Stand-in for the Constant Contact SDK (com.constantcontact): a contact's membership of a list.
 */
package com.constantcontact.components.contacts;

public class ContactList {
    private String id;
    private String status;

    public void setId(String id) { this.id = id; }
    public void setStatus(String status) { this.status = status; }
}
