package com.selvario.logcall.stubs;

/**
 * Stand-in for the phone's contacts (authority contacts, Contacts.People): the columns that
 * SmsDialog reads, for the recipient field's completion.
 */
public class ContactsProvider extends TableProvider {
	public ContactsProvider() {
		// Fewer columns than the real Contacts.People exposes.
		super("people", "primary_phone integer, type integer, number text, label text, name text");
	}
}
