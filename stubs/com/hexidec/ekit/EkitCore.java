package com.hexidec.ekit;

import java.awt.BorderLayout;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Stand-in for the Ekit HTML editor component, which no package registry serves: a panel holding
 * an editable HTML editor pane.
 */
public class EkitCore extends JPanel {

	private static final long serialVersionUID = 1L;

	private JEditorPane editor;

	/**
	 * @param aDocumentText the HTML document to edit
	 */
	public EkitCore(String aDocumentText) {
		super(new BorderLayout());
		editor = new JEditorPane("text/html", aDocumentText);
		editor.setEditable(true);
		add(new JScrollPane(editor), BorderLayout.CENTER);
	}

	/**
	 * @return the document as it is in the editor now
	 */
	public String getDocumentText() {
		return editor.getText();
	}
}
