// Stand-in for RongCloud IMLib's ContactNotificationMessage (RC:ContactNtf): a friend-request style notice,
// encoded as {"operation", "sourceUserId", "targetUserId", "message"}.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:ContactNtf", flag = MessageTag.ISPERSISTED)
public class ContactNotificationMessage extends MessageContent {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private String operation;
    private String sourceUserId;
    private String targetUserId;
    private String message;

    public static ContactNotificationMessage obtain(String operation, String sourceUserId, String targetUserId, String message) {
        ContactNotificationMessage notification = new ContactNotificationMessage();
        notification.operation = operation;
        notification.sourceUserId = sourceUserId;
        notification.targetUserId = targetUserId;
        notification.message = message;
        return notification;
    }

    private ContactNotificationMessage() {
    }

    public ContactNotificationMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, UTF8));
            operation = json.optString("operation", null);
            sourceUserId = json.optString("sourceUserId", null);
            targetUserId = json.optString("targetUserId", null);
            message = json.optString("message", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The SDK's class also carries an extra field; this stub neither stores nor encodes one.
     */
    @Override
    public byte[] encode() {
        try {
            return new JSONObject().putOpt("operation", operation).putOpt("sourceUserId", sourceUserId)
                    .putOpt("targetUserId", targetUserId).putOpt("message", message).toString().getBytes(UTF8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getMessage() {
        return message;
    }
}
