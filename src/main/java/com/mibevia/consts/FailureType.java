/*
 * Maps numeric login failure codes to messages the user can read.
 */
package com.mibevia.consts;

public class FailureType
{
	public static int	INCORRECT_VERSION	= 1;
	public static int	INCORRECT_SERVICE	= 2;
	public static int	INVALID_USER		= 3;
	public static int	INVALID_NICKNAME	= 4;
	public static int	MAXIMUM_USERS		= 5;
	public static int	BANNED				= 6;
	public static int	INVALID_IPADDRESS	= 7;
	
	public static String getMessage(int fail){
		// The cases match literal numbers rather than the fields above, so reassigning a field
		// breaks the mapping; any other code gives an empty message.
		switch(fail){
		case 1:
			return "Incorrect version of MibeVia";
		case 2:
			return "Incorrect LilyadChat Service Type";
		case 3:
			return "Invalid Credentials";
		case 4:
			return "Nickname already in use.";
		case 5:
			return "Maximum User Limit Reached.";
		case 6:
			return "Cannot login because you're banned.";
		case 7: 
			return "Invalid Reported IP Address";
		default:
			return "";
		}
	}

}
