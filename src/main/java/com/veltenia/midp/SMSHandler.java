package com.veltenia.midp;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public class SMSHandler {

    private String destination;
    private String message;
    private SmsCallback listener;

    public final void send(SmsCallback cb,
            final String recipient, final String text) {

        this.listener = cb;
        this.destination = "sms://" + recipient;
        this.message = text;
        Thread th = new Thread() {
			public final void run() {
				SMSHandler.this.sendMessage();
			}
        };

        th.start();
    }

    private void sendMessage() {

		try	{
			// Loading the messaging class first sends a device without the messaging API into the
			// catch and the failure callback.
			Class.forName ( "javax.wireless.messaging.Message" );
			MessageConnection messageConnection = (MessageConnection) Connector.open(destination);
			TextMessage textMessage = (TextMessage)messageConnection.newMessage(MessageConnection.TEXT_MESSAGE);
			textMessage.setPayloadText(message);
			messageConnection.send(textMessage);
			messageConnection.close();

			if (listener != null)
			{
				listener.onSmsSent();
			}
		}
		catch(Exception ex) {
			if (listener != null)
			{
				listener.onSmsFailed();
			}
		}
    }
}
