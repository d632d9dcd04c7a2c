package com.veltenia.midp;

import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.pim.PIMItem;
import javax.microedition.pim.PIMList;

import panels.ResultDetailsPanel;

public class PIMHandler {

    /**
     *
     * @param givenName - String (can be null if familyName is valid).
     * @param familyName - String (can be null if givenName is valid).
     * @param formattedName - Required if the family name and given name are both null!
     * @param email - a string stored as the contact's home telephone entry (optional - even this can be null!)
     * @param resultPanel - So that when the save is complete, we can recall and use this as the hook
     * to notify the user.
     */
    public final void addContact(final String givenName, final String familyName, final String formattedName, final String email, 
            final ResultDetailsPanel resultPanel) {
        Thread th = new Thread() {
        	private final ResultDetailsPanel ps;
        	private final String name;
        	private final String alias;
        	private final String first;
                private final String second;
                {
                    this.ps = resultPanel;
                    this.name = formattedName;
                    this.alias = familyName;
                    this.first = givenName;
                    this.second = email;
                }
        	@Override
        	public final void run() {
        		try	{
        			ContactList pimList = null;
					try	{
						pimList = (ContactList)PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_WRITE);
					}
					catch(PIMException pe)	{
						ps.onSaveChoice(2);
						return;
					}
					PIMItem contact = (PIMItem)pimList.createContact();
					String[] names = new String[pimList.stringArraySize(Contact.NAME)];
					if(pimList.isSupportedField(Contact.FORMATTED_NAME) && this.name != null)	{
						contact.addString(Contact.FORMATTED_NAME, PIMItem.ATTR_NONE, this.name);
					}
					if(pimList.isSupportedArrayElement(Contact.NAME,Contact.NAME_FAMILY))	{
						names[Contact.NAME_FAMILY] = this.alias;
					}
					if(pimList.isSupportedArrayElement(Contact.NAME,Contact.NAME_GIVEN))	{
						names[Contact.NAME_GIVEN] = this.first;
					}
					contact.addStringArray(Contact.NAME, PIMItem.ATTR_NONE, names);
					if(pimList.isSupportedField(Contact.TEL) && this.second != null)	{
						contact.addString(Contact.TEL, Contact.ATTR_HOME, this.second);
					}
					try	{ // Save contact info items
						contact.commit();
						ps.onSaveChoice(0);
					} catch(PIMException epim)	{
						epim.printStackTrace();
						ps.onSaveChoice(2);
					}
					try	{ // Close the open list of pim contacts
						pimList.close();
					} catch(PIMException epim)	{
						epim.printStackTrace();
						ps.onSaveChoice(2);
						return;
					}
				} catch (Throwable t) {
                                    ps.onSaveChoice(2);
                                }
        	}
        };
        th.start();
    }

}
