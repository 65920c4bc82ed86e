/*
 * Gathers message texts for display. Keys are resolved through the MessageResources bundle, and
 * dynamic text is stored as given. fetch hands back everything gathered so far and starts an empty
 * list, so each message is returned once.
 */
package net.bravidex.object;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.ResourceBundle;

import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;

public class MessagesDisplay {
    private static final String bundleName = "MessageResources";

    private LinkedList messages = new LinkedList();

    /**
     * Only each message's key is looked up, and the text is added in iteration order.
     */
    public void addActionMessages(ActionMessages msgs) {
        for (Iterator iter = msgs.get(); iter.hasNext(); ) {
            ActionMessage msgObj = (ActionMessage) iter.next();
            String msgText = getMessageText(msgObj.getKey());
            messages.add(msgText);
        }
    }

    public void addGenericMessage(String messageKey) {
        messages.add(getMessageText(messageKey));
    }

    public void addDynamicMessage(String messageValue) {
        messages.add(messageValue);
    }

    public boolean isEmpty() {
        return messages.isEmpty();
    }

    /**
     * The accumulated list itself is returned. Later additions go into the new list and do not
     * show up in it.
     */
    public LinkedList fetch() {
        LinkedList result = messages;
        messages = new LinkedList();
        return result;
    }

    /**
     * Uses the default locale. A key missing from the bundle makes getString throw
     * MissingResourceException.
     */
    public static String getMessageText(String messageKey) {
        ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
        return bundle.getString(messageKey);
    }
}
