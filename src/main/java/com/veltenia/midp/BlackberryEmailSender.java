/*
 * Builds a mail message from an address, subject and body and passes it to a device application
 * through Invoke, on a new thread so the caller returns at once; any exception in that thread is
 * only printed, never passed back.
 */
package com.veltenia.midp;

import net.rim.blackberry.api.invoke.Invoke;
import net.rim.blackberry.api.invoke.MessageArguments;
import net.rim.blackberry.api.mail.Address;
import net.rim.blackberry.api.mail.Message;

public class BlackberryEmailSender {

    public final void sendEmail(final String address, final String subject, final String body) {
        // The anonymous thread copies the three arguments into its own final fields in an instance
        // initializer, before start is called.
        final Thread thread = new Thread() {

            private final String recipientAddress;
            private final String subjectLine;
            private final String content;

            {
                this.recipientAddress = address;
                this.subjectLine = subject;
                this.content = body;
            }

            public final void run() {
                try {
                    final Message message = new Message();
                    // One string serves as both the address and the display name of the only
                    // recipient.
                    message.addRecipient(0, new Address(recipientAddress, recipientAddress));
                    message.setSubject(subjectLine);
                    message.setContent(content);

                    final MessageArguments messageArguments = new MessageArguments(message);
                    Invoke.invokeApplication(2, messageArguments);
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }
        };

        thread.start();
    }
}
