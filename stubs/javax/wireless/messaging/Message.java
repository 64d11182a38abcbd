/*
 * Stand-in for the JSR-120 Wireless Messaging API type of the same name, which no registry
 * serves: only what the game calls. It is on the emulator's class path, not in the MIDlet jar.
 */
package javax.wireless.messaging;

/**
 * No address or timestamp methods, unlike JSR-120.
 */
public interface Message {
}
