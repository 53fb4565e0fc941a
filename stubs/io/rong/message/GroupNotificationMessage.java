// Stand-in for RongCloud IMLib's GroupNotificationMessage (RC:GrpNtf): a group change notice,
// encoded as {"operatorUserId", "operation", "data", "message"}.
package io.rong.message;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

@MessageTag(value = "RC:GrpNtf", flag = MessageTag.ISPERSISTED)
public class GroupNotificationMessage extends MessageContent {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private String operatorUserId;
    private String operation;
    private String data;
    private String message;

    public static GroupNotificationMessage obtain(String operatorUserId, String operation, String data, String message) {
        GroupNotificationMessage notification = new GroupNotificationMessage();
        notification.operatorUserId = operatorUserId;
        notification.operation = operation;
        notification.data = data;
        notification.message = message;
        return notification;
    }

    private GroupNotificationMessage() {
    }

    public GroupNotificationMessage(byte[] data) {
        try {
            JSONObject json = new JSONObject(new String(data, UTF8));
            operatorUserId = json.optString("operatorUserId", null);
            operation = json.optString("operation", null);
            this.data = json.optString("data", null);
            message = json.optString("message", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        try {
            // Only these four keys are written; RongCloud's GroupNotificationMessage also encodes
            // an "extra" field, which this stub drops.
            return new JSONObject().putOpt("operatorUserId", operatorUserId).putOpt("operation", operation)
                    .putOpt("data", data).putOpt("message", message).toString().getBytes(UTF8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getMessage() {
        return message;
    }
}
