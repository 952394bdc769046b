/*
 * Splits a chat text into segments of at most MAX_CHAT_SEG_LIMIT characters and writes each one as
 * its own ChatMessage to the channel. Once MAX_CHAT_WHOLE_LIMIT characters are reached, it sends a
 * final segment with a truncation note and stops.
 */
package com.mibevia.client.ui.utils;

import com.mibevia.consts.NetworkConsts;
import com.mibevia.messages.ChatMessage;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class ChatMsgSender {

public static void SendChatMessage(SocketChannel client, Integer op, String target, String chatText) {
	
	ByteArrayOutputStream baos = new ByteArrayOutputStream();
	DataOutputStream dos = new DataOutputStream(baos);
	ByteBuffer buffer;

	// True only while the first segment is built; every later segment, including the truncation
	// segment, passes false.
	boolean first = true;
	
	int segStart = 0, segEnd = 0;
	
	/* This loop sends a really long message by dividing it into segments of at most MAX_CHAT_SEG_LIMIT characters each. */
	do {
	    // Example with a segment limit of 100 and a 250-character text: the segments are 0-100,
	    // 100-200 and 200-250. With positive limits, an empty text still sends one empty segment
	    // because the do-while body runs once.
	    segStart = segEnd;
	    if((chatText.length() - segEnd) >= NetworkConsts.MAX_CHAT_SEG_LIMIT) 
	    	segEnd += NetworkConsts.MAX_CHAT_SEG_LIMIT;
	    else 
		   	 segEnd = chatText.length();
	    try {
		    	
		    // The segment that ends at or past the whole limit is sent with the note appended, and
		    // any text after it is dropped.
		    if(segEnd >= NetworkConsts.MAX_CHAT_WHOLE_LIMIT) {		// Reached the overall limit for a very long message.
		  	  ChatMessage message = new ChatMessage(op, target, "", chatText.substring(segStart, segEnd) + "...\n Text exceeded limit.\n", false);
		  	  message.write(dos);
		  	  buffer = ByteBuffer.wrap(baos.toByteArray());
		  	  // A null or unconnected channel still builds the message but sends nothing, and the
		  	  // loop goes on.
		  	  if(client != null && client.isConnected())
		  		  client.write(buffer);
		  	  buffer.clear();
	    	  baos.reset();
		  	  break;
		    } else {
		  	  	ChatMessage message = new ChatMessage(op, target, "", chatText.substring(segStart, segEnd), first);
		  	  	first = false;
			    message.write(dos);
			    buffer = ByteBuffer.wrap(baos.toByteArray());
		    	if(client != null && client.isConnected())
		    		client.write(buffer);
				buffer.clear();
				// The reset makes the next wrapped buffer hold only the next message and not every
				// earlier one.
				baos.reset();
		    }
	    } catch (EOFException ex) {
			// A write failure is printed and the loop goes on to the next segment.
			ex.printStackTrace();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	} while (segEnd < chatText.length());
}
}
