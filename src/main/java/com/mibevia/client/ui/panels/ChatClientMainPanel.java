/*
 * Builds a chat window with a read-only styled transcript above an input pane and a Send button,
 * then appends coloured lines to that transcript. The output, input, button and isAutoScroll
 * fields come from ChatTypePanel and are filled by the constructor, so it must run before any add
 * method. addServerStatusMsg and addMessage both append to the end of the document, revalidate and
 * repaint, then jump to the bottom when isAutoScroll is set. addRoomUserStatusMsg builds its text
 * and hands it to addMessage.
 */
package com.mibevia.client.ui.panels;

import com.mibevia.client.managers.ChatClientManager;
import com.mibevia.client.managers.ConnManager;
import com.mibevia.consts.EnvConst;
import com.mibevia.entities.SiteInfo;
import com.mibevia.enums.ChatMsgTypeColorMap;
import com.mibevia.enums.ChatRoomMsgType;
import com.mibevia.enums.ValidationErrorMap;
import com.mibevia.messages.UserCodeMessage;
import com.mibevia.messages.ValidationCodeReplyMessage;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultCaret;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class ChatClientMainPanel extends ChatTypePanel{
	
	public ChatClientMainPanel(Integer chatType, String name,SiteInfo site,ConnManager cm,ChatClientManager ccm) {
		super(chatType,site,cm,ccm,name,true,false,true,true);
		JPanel textPane=new JPanel (new BorderLayout ());
		JPanel filler=new JPanel ();
        filler.setBackground(Color.WHITE);
        textPane.add(filler,BorderLayout.CENTER);
        
        outputTextPane = new JTextPane();
        outputTextPane.setEditorKit(new WrapEditorKit());
        outputTextPane.setMargin(new Insets(0, 10, 0, 10));
        outputTextPane.setEditable(false);
        outputTextPane.setFont(EnvConst.ChatFont);

        outputTextScrollPane = new JScrollPane();
        outputTextScrollPane.setViewportView(outputTextPane);
        outputTextScrollPane.setViewportBorder(null);
        outputTextScrollPane.setBorder(null);
        
        DefaultCaret caret = (DefaultCaret)outputTextPane.getCaret();
        // With NEVER_UPDATE the caret does not move the view when text is appended, so scrolling
        // comes only from the document listener and the explicit scroll-bar calls.
        caret.setUpdatePolicy(DefaultCaret.NEVER_UPDATE);
        
        Document document = outputTextPane.getDocument();
        document.addDocumentListener(new ScrollingDocumentListener());
        
        outTextField = new JTextPane(); 
        outTextField.setBorder(BorderFactory.createLineBorder(Color.BLACK));
        outTextField.setFont(EnvConst.ChatFont);
        
        sendTextBtn =new JButton("Send");
        
        JPanel inputPanel=new JPanel ();
        inputPanel.setLayout (new BorderLayout ());
        inputPanel.add (outTextField,BorderLayout.CENTER);
        
        Box verticalBox=Box.createVerticalBox ();
        verticalBox.add (Box.createVerticalGlue());
        verticalBox.add (sendTextBtn);
        verticalBox.add (Box.createVerticalGlue());
        				
        inputPanel.add(verticalBox,BorderLayout.EAST);
        				
        textPane.add (outputTextScrollPane);
        
        
        JPanel displayPanel=new JPanel ();
        displayPanel.setLayout (new BorderLayout ());
        // A Swing component has a single parent, so adding the scroll pane here takes it out of
        // textPane and places it in displayPanel's CENTER.
        displayPanel.add (outputTextScrollPane);	   
        displayPanel.add (inputPanel,BorderLayout.SOUTH);
               
        getContentPane().add(displayPanel);
        
        // pack sizes the window to the preferred sizes of its laid-out components.
        pack();
	}
	public void addServerStatusMsg(ValidationCodeReplyMessage message)
	{
		// If the lookup yields null, string concatenation prints "null" after "Server: ".
		String outmsg=ValidationErrorMap.map.get(message.getValidCode());
		
        SimpleAttributeSet set = new SimpleAttributeSet();
		// Server lines are always red, whereas addMessage colours by message type.
		StyleConstants.setForeground(set, Color.red);
        Document doc = outputTextPane.getStyledDocument();
		 try {
			// Inserting at getLength appends; the trailing newline keeps each message on its own
			// line. On BadLocationException the trace is printed and the text is dropped.
			doc.insertString(doc.getLength(), "Server: "+outmsg+"\n", set);
		} catch (BadLocationException e) {
			e.printStackTrace();
		}

		 revalidate();
	        repaint();
	        // Setting the bar to its maximum shows the newest line.
	        if(isAutoScroll){
	        	outputTextScrollPane.getVerticalScrollBar().setValue(outputTextScrollPane.getVerticalScrollBar().getMaximum());     
	        }
	}

	public void addRoomUserStatusMsg(UserCodeMessage message)
	{
	
		// The code's text is joined directly to the target, e.g. text "T" with target "bob" gives
		// "Tbob". The username is empty, and the same code picks the colour in addMessage.
		String outmsg=ChatRoomMsgType.exitServerMsgMap.get(message.getCode());
		
		addMessage("",outmsg+message.getTarget(),message.getCode());
	}
	
    public void addMessage(String username, String message,Integer msgType) {
    	
        SimpleAttributeSet set = new SimpleAttributeSet();
		StyleConstants.setForeground(set, ChatMsgTypeColorMap.colorMap.get(msgType));
    	// Username and message are joined with no separator, e.g. "ann" and "hi" give "annhi", so
    	// callers supply any separator.
    	String outmsg=username;
    		
		outmsg=outmsg+message;
		Document doc =outputTextPane.getStyledDocument();
        try {
			doc.insertString(doc.getLength(),outmsg+"\n", set);
		} catch (BadLocationException e) {

			e.printStackTrace();
		}

        revalidate();
        repaint();
        if(isAutoScroll){
        	outputTextScrollPane.getVerticalScrollBar().setValue(outputTextScrollPane.getVerticalScrollBar().getMaximum());     
        }

      }


    
}
