package com.mibevia.client.ui.panels;

import com.mibevia.client.managers.ChatClientManager;
import com.mibevia.client.managers.ConnManager;
import com.mibevia.entities.SiteInfo;

import java.awt.geom.Rectangle2D;

import javax.swing.JButton;
import javax.swing.JInternalFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.LabelView;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/**
 * Common base of the chat tabs shown in a ChatClientManager desktop. It builds no layout: each
 * subclass creates the text components below and fills its own content pane. The name given at
 * construction is both the frame title and what getName() returns.
 */
public class ChatTypePanel extends JInternalFrame implements Comparable<ChatTypePanel> {

	/**
	 * A ChatType ordinal: SERVER, ROOM or DIRECT.
	 */
	protected Integer chatType;
	public int recentIndex = 0;
	protected JTextPane outputTextPane;
	protected JScrollPane outputTextScrollPane;
	protected JTextPane outTextField;
	protected JButton sendTextBtn;
	protected boolean isAutoScroll = true;

	public ChatTypePanel(Integer chatType, SiteInfo site, ConnManager cm, ChatClientManager ccm, String name,
			boolean resizable, boolean closable, boolean maximizable, boolean iconifiable) {
		super(name, resizable, closable, maximizable, iconifiable);
		this.chatType = chatType;
		setName(name);
	}

	public Integer getChatType() {
		return chatType;
	}

	/**
	 * Most recently shown first, as AbstractManager sorts managers. For example, index 5 comes
	 * before index 2.
	 */
	@Override
	public int compareTo(ChatTypePanel panel) {
		return Integer.compare(panel.recentIndex, this.recentIndex);
	}

	/**
	 * A styled editor kit whose text runs may break anywhere, so a long word wraps at the pane's
	 * width instead of widening the pane.
	 */
	public static class WrapEditorKit extends StyledEditorKit {
		private final ViewFactory styledFactory = super.getViewFactory();
		private final ViewFactory wrapFactory = new ViewFactory() {
			@Override
			public View create(Element elem) {
				if (AbstractDocument.ContentElementName.equals(elem.getName())) {
					return new LabelView(elem) {
						@Override
						public float getMinimumSpan(int axis) {
							// No minimum width lets the paragraph break inside a word.
							if (axis == View.X_AXIS)
								return 0;
							return super.getMinimumSpan(axis);
						}
					};
				}
				return styledFactory.create(elem);
			}
		};

		@Override
		public ViewFactory getViewFactory() {
			return wrapFactory;
		}
	}

	/**
	 * While isAutoScroll is set, brings the end of the output into view after each insert. The
	 * scroll runs later on the event thread, once the insert has finished.
	 */
	public class ScrollingDocumentListener implements DocumentListener {
		@Override
		public void insertUpdate(DocumentEvent e) {
			if (!isAutoScroll)
				return;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					try {
						// The viewport validates the grown text pane before scrolling to the
						// rectangle of the last position.
						Rectangle2D end = outputTextPane.modelToView2D(outputTextPane.getDocument().getLength());
						if (end != null)
							outputTextPane.scrollRectToVisible(end.getBounds());
					} catch (BadLocationException ex) {
						ex.printStackTrace();
					}
				}
			});
		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			// Only inserts move the view.
		}

		@Override
		public void changedUpdate(DocumentEvent e) {
			// Attribute changes do not move the view.
		}
	}
}
