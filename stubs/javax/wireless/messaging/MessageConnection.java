/*
 * Stand-in for the JSR-120 Wireless Messaging API type of the same name, which no registry
 * serves: only what the game calls. It is on the emulator's class path, not in the MIDlet jar.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * One newMessage form and no receive.
 */
public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    Message newMessage(String type);

    void send(Message message) throws IOException;
}
