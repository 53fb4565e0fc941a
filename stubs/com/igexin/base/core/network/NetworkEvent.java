// Stand-in for the Getui SDK's NetworkEvent: an event on the push socket.
package com.igexin.base.core.network;

public class NetworkEvent {
}
