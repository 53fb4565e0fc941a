// Stand-in for RongCloud IMLib's MessageContent: the body of a message. A type carries a MessageTag, encodes itself
// with encode() and is rebuilt from those bytes by its public byte[] constructor.
package io.rong.imlib.model;

public abstract class MessageContent {

    public MessageContent() {
    }

    public MessageContent(byte[] data) {
    }

    public abstract byte[] encode();
}
