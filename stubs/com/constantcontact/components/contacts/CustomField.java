/*
 * Stand-in for the Constant Contact SDK (com.constantcontact): a named value kept with a contact.
 */
package com.constantcontact.components.contacts;

public class CustomField {
    private String name;
    private String value;

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
}
