package com.veltenia.midp;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

import panels.ResultDetailsPanel;

/**
 * Results are reported through onSaveChoice: 0 after a successful commit, 2 on any failure.
 */
public class PIMHandler {

    /**
     *
     * @param givenName - String (can be null if familyName is valid).
     * @param familyName - String (can be null if givenName is valid).
     * @param formattedName - Required if the family name and given name are both null!
     * @param phoneNumber - the contact's home telephone number (optional - even this can be null!)
     * @param resultPanel - So that when the save is complete, we can recall and use this as the hook
     * to notify the user.
     */
    public final void addContact(final String givenName, final String familyName, final String formattedName, final String phoneNumber, 
            final ResultDetailsPanel resultPanel) {
        // The PIM work runs on its own thread, so onSaveChoice is called from this thread, not the
        // caller's.
        Thread th = new Thread() {
        	private final ResultDetailsPanel panel;
        	private final String fullName;
        	private final String lastName;
        	private final String firstName;
                private final String phone;
                {
                    this.panel = resultPanel;
                    this.fullName = formattedName;
                    this.lastName = familyName;
                    this.firstName = givenName;
                    this.phone = phoneNumber;
                }
        	@Override
        	public final void run() {
        		try	{
        			ContactList pimList = null;
					try	{
						pimList = (ContactList)PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
					}
					catch(PIMException pe)	{
						// No list was opened, so there is nothing to close. Other errors while
						// opening reach the outer catch and also report 2.
						panel.onSaveChoice(2);
						return;
					}
					PIMItem contact = pimList.createContact();
					// The array is sized by the list itself. Name elements the list does not
					// support stay null.
					String[] names = new String[pimList.stringArraySize(Contact.NAME)];
					// The formatted name is written only when the list supports the field and a
					// value was given.
					if(pimList.isSupportedField(Contact.FORMATTED_NAME) && this.fullName != null)	{
						contact.addString(Contact.FORMATTED_NAME, PIMItem.ATTR_NONE, this.fullName);
					}
					if(pimList.isSupportedArrayElement(Contact.NAME,Contact.NAME_FAMILY))	{
						names[Contact.NAME_FAMILY] = this.lastName;
					}
					if(pimList.isSupportedArrayElement(Contact.NAME,Contact.NAME_GIVEN))	{
						names[Contact.NAME_GIVEN] = this.firstName;
					}
					contact.addStringArray(Contact.NAME, PIMItem.ATTR_NONE, names);
					if(pimList.isSupportedField(Contact.TEL) && this.phone != null)	{
						contact.addString(Contact.TEL, Contact.ATTR_HOME, this.phone);
					}
					try	{ // Save contact info items
						contact.commit();
						// Success is reported before the list is closed. If close then fails, the
						// panel receives 0 followed by 2.
						panel.onSaveChoice(0);
					} catch(PIMException epim)	{
						epim.printStackTrace();
						panel.onSaveChoice(2);
					}
					try	{ // Close the open list of pim contacts
						pimList.close();
					} catch(PIMException epim)	{
						epim.printStackTrace();
						panel.onSaveChoice(2);
						return;
					}
				} catch (Throwable t) {
                                    // Any other error, including runtime errors from the PIM
                                    // calls, is reported as failure.
                                    panel.onSaveChoice(2);
                                }
        	}
        };
        th.start();
    }

}
