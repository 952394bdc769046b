/*
 * Static network limits: buffer size, size caps, timeouts and chat length limits.
 */
package com.mibevia.consts;

public class NetworkConsts {
	public static int BUFFER_SIZE = 9000;
	public static Long MAX_MESSAGE_SIZE = 1000000000000L;
	public static Long FILE_READ_SIZE = 1000000000000L;
	public static Long MAX_TIMEOUT = 1200000L; 
	public static Long KEEPALIVE_TIMEOUT = 1000L; 
	/**
	 * Integer arithmetic gives 6000 here and 30000 on the next line.
	 */
	public static int MAX_CHAT_SEG_LIMIT = 9000*2/3;
	public static int MAX_CHAT_WHOLE_LIMIT = 9000*10/3;

}
