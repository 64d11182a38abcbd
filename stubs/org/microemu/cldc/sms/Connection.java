/*
 * Stand-in for the SMS gateway, which bills the player: MicroEmulator opens "sms://" addresses
 * through this class. It refuses every send (the purchase is not paid) and records what it was
 * asked to send. Only a test's own call to accept(true) lets sends through.
 */
package org.microemu.cldc.sms;

import java.io.IOException;
import java.util.Vector;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
    /** Every send asked for, as "address text". */
    public static final Vector sent = new Vector();
    private static boolean accepting = false;

    private String address;

    public static void accept(boolean paid) {
        accepting = paid;
    }

    public javax.microedition.io.Connection open(String name) {
        Connection connection = new Connection();
        connection.address = name;
        return connection;
    }

    /**
     * type is ignored, so this gives text even for binary, unlike JSR-120.
     */
    public Message newMessage(String type) {
        return new Text();
    }

    public void send(Message message) throws IOException {
        sent.addElement(address + " " + ((Text) message).payload);
        if (!accepting) {
            throw new IOException("not paid");
        }
    }

    public void close() {
    }

    private static final class Text implements TextMessage {
        private String payload;

        public void setPayloadText(String text) {
            payload = text;
        }
    }
}
