/*
 * Stand-in for the Constant Contact SDK (com.constantcontact): a contact's postal address; the
 * app keeps none.
 */
package com.constantcontact.components.contacts;

public class Address {
}
