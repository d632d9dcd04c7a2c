// Stand-in for JSR-120 javax.wireless.messaging.Message.
package javax.wireless.messaging;

public interface Message {
}
