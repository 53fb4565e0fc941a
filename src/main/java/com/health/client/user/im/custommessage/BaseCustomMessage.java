/*
 * Base IM message content holding a single string. encode wraps it as {"content": value} in UTF-8
 * bytes, and the byte constructor reverses that. Subclasses add only a MessageTag and the two
 * constructors.
 */
package com.health.client.user.im.custommessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;

import io.rong.imlib.model.MessageContent;

/**
 * 自定义消息的公共部分: 内容为一段 JSON 文本 (customizeMessageType / custom_data ..., 见 SendMessageUtil 与 CustomMessageUtil),
 * 编码为 {"content": 内容}.
 */
public abstract class BaseCustomMessage extends MessageContent {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private String content;

    protected BaseCustomMessage() {
    }

    protected BaseCustomMessage(byte[] data) {
        try {
            // A missing key leaves content null. Bytes that do not parse as JSON are logged, and
            // content also stays null.
            content = new JSONObject(new String(data, UTF8)).optString("content", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] encode() {
        try {
            // org.json's put with a null value removes the key. A null content therefore encodes
            // as {}, which decodes back to null.
            return new JSONObject().put("content", content).toString().getBytes(UTF8);
        } catch (JSONException e) {
            // Wrapped as unchecked because encode cannot declare JSONException.
            throw new IllegalStateException(e);
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
