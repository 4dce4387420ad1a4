/*
 * Finishes a handshake at most once. The done flag makes later runs return at once, and state.code
 * selects ready (0), a silent stop (-1) or a timeout (any other value).
 */
package com.lanvelix.cbframework.webview.bridge.impl;

class HandshakeTimeoutTask implements Runnable
{
  final CBJSBridgeBaseImp.HandshakeState state;

  HandshakeTimeoutTask(CBJSBridgeBaseImp.HandshakeState state)
  {
    this.state = state;
  }

  @Override
  public void run()
  {
    if (state.done)
    {
      return;
    }
    state.done = true;

    if (state.code == 0)
    {
      state.bridge.handler.removeCallbacks(this);
      state.bridge.handshakeListener.onHandshakeReady();
    }
    else if (state.code == -1)
    {
      state.bridge.handler.removeCallbacks(this);
    }
    else
    {
      state.bridge.handshakeListener.onHandshakeTimeout();
    }

  }
}
