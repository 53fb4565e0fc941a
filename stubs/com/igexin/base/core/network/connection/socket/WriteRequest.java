// Stand-in for the Getui SDK's WriteRequest: one write queued on the push socket.
package com.igexin.base.core.network.connection.socket;

public class WriteRequest {
}
