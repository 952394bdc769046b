/*
 * Finds addresses for this host in two independent ways. getLocalAddress asks the operating system
 * for its interfaces and returns the first IPv4 address that is not loopback. getRemoteIpAddress
 * asks an HTTP lookup service which address the host is seen from outside. Neither method keeps
 * state, so they can be called in any order.
 */
package com.mibevia.utils.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.util.Enumeration;

public class IPGetter {
    /**
     * Interfaces and their addresses are visited in the order the platform lists them, so on a
     * host with several adapters the result is whichever qualifying address comes first; IPv6
     * addresses are skipped.
     */
    public static String getLocalAddress() {
        try {
            for (final Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements();) {
                final NetworkInterface cur = interfaces.nextElement();

                Enumeration<InetAddress> ads = cur.getInetAddresses();
                while(ads.hasMoreElements())
                {
                    InetAddress addr = ads.nextElement();
                    if (addr instanceof Inet4Address)
                        if(!addr.isLoopbackAddress())
                            return addr.getHostAddress();           
                }
            }
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
        // Reached when no interface has a non-loopback IPv4 address or the interface list could
        // not be read.
        return null;
    }
    
        /**
         * Makes one HTTP request and returns the first line of the reply as the public address.
         * The text is returned without trimming or checking. The system property
         * mibevia.checkip.url names another lookup service. If the service cannot be reached, the
         * empty string is returned.
         */
        public static String getRemoteIpAddress()
        {
            String externalIp = "";

            URL whatismyip = null;
            try {
                whatismyip = new URL(System.getProperty("mibevia.checkip.url", "http://checkip.amazonaws.com"));
            } catch (MalformedURLException e) {
                    e.printStackTrace();
            }
            BufferedReader in = null;
            try {
                    in = new BufferedReader(new InputStreamReader(
                                    whatismyip.openStream()));
            } catch (IOException e) {
                    e.printStackTrace();
                    return externalIp;
            }

            try {
                    // readLine gives null when the reply body is empty, so callers can see null as
                    // well as the empty string.
                    externalIp = in.readLine();
                    in.close();
            } catch (IOException e) {
                    e.printStackTrace();
            }
            return externalIp;
        }
           
}
