// Stand-in for the Getui SDK's WriterListener: told about writes on the push socket.
package com.igexin.base.core.network.connection.socket.listener;

import com.igexin.base.core.network.NetworkEvent;
import com.igexin.base.core.network.connection.socket.WriteRequest;

public interface WriterListener {

    void onWritten(WriteRequest request);

    void onEvent(NetworkEvent event);

    void onException(Exception exception);
}
