/*
 * Search box panel that combines a placeholder text field with a drop-down arrow label and changes
 * its border on focus. Once a SearchContactsPopup is attached, edits show or hide the popup, arrow
 * keys move its selection, deletion keys cancel its search, and clicking the arrow toggles it.
 * setBackground passes the panel color on to the children, and setBorder gives every border the
 * same vertical padding.
 */
package com.evralio.theme.components;

import com.evralio.theme.ThemeController;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeFonts;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.theme.tools.ThemeTools;
import com.evralio.ui.components.JTextFieldLimit;
import com.evralio.ui.directories.search.SearchContactsPopup;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ThemeSearchField extends JPanel implements FocusListener {
	private static final long serialVersionUID = 1L;
	private JTextField textField;
	private ThemeLabel dropDownButton;
	private MatteBorder border, borderFocused;
	/**
	 * Null until attachSearchContactsPopup; searchContact does nothing while it is null.
	 */
	private SearchContactsPopup searchContactsPopup;
	
	public ThemeSearchField(final String placeholder) {
		super(new BorderLayout());
		final Color foregroundColor = ThemeTools.getBrushColor(ThemeController.getThemeConfiguration().getComponentBrush("TextBoxForeground"));
		Color backgroundColor = ThemeTools.getBrushColor(ThemeController.getThemeConfiguration().getComponentBrush("TextBoxBackground"));
		// Runs before textField and dropDownButton exist, which is why the setBackground override
		// checks both for null.
		setBackground(backgroundColor);
		searchContactsPopup=null;
		border = ThemeTools.createBorder(ThemeController.getThemeConfiguration().getComponentBorder("TextBoxBorder"));
		borderFocused = ThemeTools.createBorder(ThemeController.getThemeConfiguration().getComponentBorder("TextBoxHighlightBorder"));
		
		textField = new JTextField() {
			private static final long serialVersionUID = 1L;

			@Override
			protected void paintComponent(Graphics g) {
				super.paintComponent(g);
				
				// The placeholder is the constructor argument captured here and cannot be changed
				// later.
				boolean empty = getValue().isEmpty();	
				if (placeholder!=null && placeholder.length()>0 && empty) {
					setForeground(ThemeColors.getInstance().getGrayColor());
					setFont(ThemeFonts.getFont12Italic());
					
					Graphics2D g2 = (Graphics2D)g.create();
					RenderingHints rh = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
					g2.setRenderingHints(rh);
					// Drawn at x 2 because the field has no border; the baseline is 5 pixels below
					// centre, for example y 15 in a 20-pixel field.
					g2.drawString(placeholder, 2, getHeight()/2+5);
					g2.dispose();
				} else if (!empty && !getForeground().equals(foregroundColor)){
					setFont(ThemeFonts.getFont12());
					setForeground(foregroundColor);
				}
			}
		};
		
		textField.setSelectionColor(ThemeColors.getInstance().getTextSelectionColor());
		textField.setSelectedTextColor(ThemeController.getThemeConfiguration().getComponentColor("TextBoxHighlightForeground"));
		textField.setBackground(getBackground());
		// Replaces the default document with a JTextFieldLimit built with 50.
		textField.setDocument(new JTextFieldLimit(50));
		textField.setCaretColor(foregroundColor);		
		textField.addFocusListener(this);
		// Goes through the overridden setBorder, so the matte border gets 5-pixel top and bottom
		// padding.
		setBorder(border);
		
		textField.setFont(ThemeFonts.getFont12());
		textField.setBorder(null);
		
		dropDownButton = new ThemeLabel(
						ThemeIcons.getInstance().getThemeIcon("ArrowDown", 10, ThemeColors.getInstance().getTextColor()),
						ThemeIcons.getInstance().getThemeIconHover("ArrowDown", 10));
		dropDownButton.setCursor(ThemeTools.getHandCursor());
		dropDownButton.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 1));
		
		add(textField, BorderLayout.CENTER);
		add(dropDownButton, BorderLayout.EAST);
		
		// The panel and its inner field both report focus here, so the focused border shows while
		// either one has focus.
		addFocusListener(this);		
	}
	
	public void setBackground(Color color) {
		super.setBackground(color);
		if (textField != null)
			textField.setBackground(color);
		if (dropDownButton != null)
			dropDownButton.setBackground(color);
	}
	
	/**
	 * @return the dropDownButton
	 */
	public ThemeLabel getDropDownButton() {
		return dropDownButton;
	}
	
	public JTextField getTextField() {
		return textField;
	}	
	
	public String getValue() {
		return textField.getText();
	}	
	
	@Override
	public void setBorder(Border outsideBorder) {
		// Every border passed in, null included, is wrapped with 5 pixels above and below; the
		// focus handlers pass bare matte borders and rely on this.
		super.setBorder(BorderFactory.createCompoundBorder(outsideBorder, BorderFactory.createEmptyBorder(5, 0, 5, 0)));
	}

	@Override
	public void focusGained(FocusEvent e) {
		setBorder(borderFocused);
	}

	@Override
	public void focusLost(FocusEvent e) {		
		setBorder(border);
	}

	public void attachSearchContactsPopup( SearchContactsPopup popup) {
		
		// Stored even when null, but listeners are added only for a non-null popup; they read this
		// field, so they act on the popup stored last.
		searchContactsPopup=popup;
		if (searchContactsPopup==null)
			return;
		
		getTextField().getDocument().addDocumentListener(new DocumentListener() {
			public void removeUpdate(DocumentEvent e) {
				// Insertions and removals both rerun the search; changedUpdate reports only
				// attribute changes and is ignored.
				searchContact();
			}
			
			public void insertUpdate(DocumentEvent e) {
				searchContact();
			}
			
			public void changedUpdate(DocumentEvent e) {
			}
		});
		
		getTextField().addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent e) {
			}
			
			public void keyTyped(KeyEvent e) {
			}
			
			public void keyPressed(KeyEvent e) {
				// Up and down move the popup selection. Backspace and Delete cancel the search on
				// key press, and the text removal that follows then calls searchContact.
				if (e.getKeyCode()==KeyEvent.VK_UP||e.getKeyCode()==KeyEvent.VK_KP_UP)
					searchContactsPopup.moveContactSelection(false);
				else if (e.getKeyCode()==KeyEvent.VK_DOWN||e.getKeyCode()==KeyEvent.VK_KP_DOWN)
					searchContactsPopup.moveContactSelection(true);
				else if (e.getKeyCode()==KeyEvent.VK_BACK_SPACE||e.getKeyCode()==KeyEvent.VK_DELETE)
					searchContactsPopup.cancelSearch();
			}
		});		
		
		getDropDownButton().addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent e) {
			}
			
			public void mousePressed(MouseEvent e) {
			}
			
			public void mouseExited(MouseEvent e) {
			}
			
			public void mouseEntered(MouseEvent e) {
			}
			
			public void mouseClicked(MouseEvent e) {
				// The arrow opens the popup with the trimmed text whatever its length, unlike
				// typing.
				if (searchContactsPopup.isVisible())
					searchContactsPopup.hidePopup();
				else
					searchContactsPopup.showPopup(getTextField().getText().trim());
			}
		});
		
	}


	private void searchContact(){
		if (searchContactsPopup==null)
			return;

		String searchText=getTextField().getText().trim();
		
		// Needs three or more characters after trimming: "ab" hides the popup and "abc" shows it.
		if (searchText.length()>2)
			searchContactsPopup.showPopup(searchText);
		else
			searchContactsPopup.hidePopup();
	}
	
	public void setText(String text) {
		textField.setText(text);
	}
}
