/*
 * Bridges writer callbacks to the ConnectionManager passed at construction: completed writes go to
 * its handleWritten, any network event posts message 3 to its handler, and an exception is logged
 * and then closes the connection.
 */
package com.igexin.base.core.network.connection.socket;

import com.igexin.base.core.log.Logger;
import com.igexin.base.core.network.NetworkEvent;
import com.igexin.base.core.network.connection.socket.listener.WriterListener;

class ConnectionListener
  implements WriterListener
{
  final ConnectionManager connectionManager;
  
  ConnectionListener(ConnectionManager connectionManager)
  {
    this.connectionManager = connectionManager;
  }
  
  @Override
  public void onWritten(WriteRequest request)
  {
    this.connectionManager.handleWritten(request);
  }
  
  /**
   * The event object itself is ignored; only the fixed message number is posted.
   */
  @Override
  public void onEvent(NetworkEvent event)
  {
    // message 3 is handled by the connection's handler
    this.connectionManager.handler.sendEmptyMessage(3);
  }
  
  @Override
  public void onException(Exception exception)
  {
    Logger.log(ConnectionManager.TAG + "|w ex = " + exception.toString());
    this.connectionManager.close();
  }
}
