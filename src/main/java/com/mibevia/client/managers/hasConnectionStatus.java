/*
 * Lets an object report whether its connection is currently up.
 */
package com.mibevia.client.managers;

public interface hasConnectionStatus
{
  public boolean isConnected();
}
