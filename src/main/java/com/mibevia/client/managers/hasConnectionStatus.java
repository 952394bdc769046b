package com.mibevia.client.managers;

/**
 * Reports whether a connection is currently active.
 */
public abstract interface hasConnectionStatus
{
  public abstract boolean isConnected();
}
