/*
 * Shows one user's voicemails in a Swing table and lets the user dial a caller, open an options
 * menu or delete entries. The table model is created in initComponent and then registered with the
 * controller's voicemail manager in the constructor; unscribeEvents removes it again. Four tab
 * buttons with ids 0 to 3 switch the model's mode through setSelectedMenu. Clicks on the last two
 * columns dial or open the shared VoiceMailsMenu, right click opens that menu for all selected
 * rows, and Delete moves the selected entries to DELETED after a confirmation dialog.
 */
package com.evralio.ui.voicemail;

import com.evralio.application.Application;
import com.evralio.myportal.mainpanel.TabMenuButton;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.theme.tools.ThemeColors;
import com.evralio.theme.tools.ThemeIcons;
import com.evralio.ui.components.ComponentPanel;
import com.evralio.ui.components.table.CustomTableCellRenderer;
import com.evralio.ui.components.table.CustomTableModel;
import com.evralio.ui.components.table.IconCellRenderer;
import com.evralio.ui.components.table.IconSelectedCellRenderer;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.voicemail.VoiceMailEntry;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class ComponentVoiceMails extends ComponentPanel {
    private static final long serialVersionUID = 1L;
    private VoiceMailsTableModel vmTableModel;
    private int userID = -1;
    private VoiceMailsMenu voiceMailsMenu;

    /**
     * initComponent must run before the listener registration because it creates vmTableModel; if
     * registration throws, the error is only logged and construction still completes.
     */
    public ComponentVoiceMails(int userID){
      super(1);
      this.userID = userID;
      setName(Controller.getInstance().getDictionary().getPhrase("components_voicemail"));
        initComponent();

        try {
            
            Controller.getInstance().getVoiceMailManager().addVMListener(vmTableModel);
        } catch (Exception e){
         Controller.getInstance().getLogger().LogError(this.getClass(), "initComponents", 
                 "addVMListener, error: " + e);
      }
    }

    private void initComponent() {
      // selectedMenu is inherited; values outside 0..3, which match the four tab ids added below,
      // fall back to 0.
      if (selectedMenu < 0 || selectedMenu > 3) {
         selectedMenu = 0;
      }
      
      super.getTable().setName("TBLVoicemails");
      // The model must exist before setSelectedMenu, which calls vmTableModel.setMode; swapping
      // these two lines would throw a NullPointerException.
      vmTableModel = new VoiceMailsTableModel(selectedMenu, userID);
      setSelectedMenu(selectedMenu);
      super.getTable().setModel(vmTableModel);


      //icon
      super.getTable().getColumnModel().getColumn(0).setCellRenderer(new IconCellRenderer());
      // Columns with their own renderer (column 0 and the last two) keep it; all other cells use
      // this centered, row-colored default.
      super.getTable().setDefaultRenderer(Object.class, new VMTableRender());

      // The dial and options icons go in the last two columns, e.g. with 6 columns they are
      // columns 4 and 5.
      int columnCount = vmTableModel.getColumnCount();
      super.getTable().getColumnModel().getColumn(columnCount - 2).setCellRenderer(
         new IconSelectedCellRenderer(ThemeIcons.getInstance().getThemeIcon("DEVICE_Dial", 18, ThemeColors.getInstance().getSelectedRowTextColor()), Controller.getInstance().getDictionary().getPhrase("toolbar_users_button_dial")));
      super.getTable().getColumnModel().getColumn(columnCount - 1).setCellRenderer(
         new IconSelectedCellRenderer(ThemeIcons.getInstance().getThemeIcon("BurgerMenu", 18, ThemeColors.getInstance().getSelectedRowTextColor()), Controller.getInstance().getDictionary().getPhrase("options")));


      // mouse clicks
      super.getTable().addMouseListener(new MouseAdapter(){
            // One timestamp is shared by the double-click and single-click paths, since both dial
            // through makeCall.
            private long lastDialTime = 0;

            @Override
            public void mouseClicked(MouseEvent e){
               //double click
               if (e.getClickCount() == 2) {
                   // A double click dials only when at most one row is selected and the pointer is
                   // on view column 4. That is the same column the single-click path treats as
                   // dial only when the model has six columns.
                   if (getTable().getSelectedRowCount() > 1){
                       return;
                   }
                 int column = getTable().columnAtPoint(e.getPoint());
                 if (column != 4) {
                     return;
                 }
                  int row = getTable().rowAtPoint(e.getPoint());
                  if (row < 0) {
                      return;
                  }
                  // The view row is converted to a model index because sorting or filtering can
                  // reorder view rows relative to getDataVector.
                  VoiceMailEntry vme = vmTableModel.getDataVector().get(getTable().convertRowIndexToModel(row));
                  makeCall(vme); 
                  
            //right click
            } else if (Application.isRightClickEvent(e)) {
               System.out.println("Right click...");
               // With nothing selected, the row under the pointer is selected so the menu has a
               // target; an existing selection is kept even if the click lands on another row.
               if (getTable().getSelectedRowCount() == 0){
               		int row = getTable().rowAtPoint(e.getPoint());
               		if (row >= 0) {
               			getTable().setRowSelectionInterval(row, row);
               		}
               }

                  int[] rSelected = null;
                  if (getTable().getSelectedRowCount() > 0){
                      rSelected = getTable().getSelectedRows();
                      VoiceMailEntry[] entrys = new VoiceMailEntry[rSelected.length];
                      for (int i = 0; i < entrys.length; i++){
                          entrys[i] = vmTableModel.getDataVector().get(getTable().convertRowIndexToModel(rSelected[i]));
                      }
                      getVoiceMailsMenu(entrys).show( e.getComponent(), e.getX(), e.getY() );
                  }

            //option or dial
            } else {
               // A double click also delivers a first mouseClicked with count 1 that reaches this
               // branch, so a double click on the dial column can reach makeCall twice; the
               // 3-second guard drops the second call.
               int column = getTable().columnAtPoint(e.getPoint());
               if (column >= vmTableModel.getColumnCount() - 2) {
                  int row = getTable().rowAtPoint(e.getPoint());
                  if (row < 0) {
                      return;
                  }
                  VoiceMailEntry vme = vmTableModel.getDataVector()
						.get(getTable().convertRowIndexToModel(row));
                  System.out.println("VoiceMail: " + vme.toString());
                  if (column == vmTableModel.getColumnCount() - 1) {
                        // getVoiceMailsMenu runs before the arguments are evaluated, so
                        // voiceMailsMenu is non-null when its width is read. The menu's right edge
                        // lands about 20 px right of the pointer, e.g. a width of 150 and x 600
                        // give 470.
                        getVoiceMailsMenu(new VoiceMailEntry[]{vme}).show(e.getComponent(), 
                        			e.getX() - (int)voiceMailsMenu.getPreferredSize().getWidth() + 20, e.getY() + 15);
                  } else if (column == vmTableModel.getColumnCount() - 2) {
                      makeCall(vme);
                  }
               }
            }
         }

            private void makeCall(VoiceMailEntry vme){
                if (vme == null){
                    return;
                }
                // Dials at most once per 3000 ms per table, e.g. after a dial at t=10000 further
                // calls are ignored until t exceeds 13000; the first call always passes because
                // lastDialTime starts at 0.
                if (System.currentTimeMillis() - lastDialTime > 3000){
                    lastDialTime = System.currentTimeMillis();
                   System.out.println("make call to: " + vme.getCallingNumber());
                   Application.getInstance().makeCall(vme.getCallingNumber());
                }
            }
      });

      
       super.getTable().addKeyListener ( new KeyAdapter(){
            public void keyReleased( KeyEvent evt )
            {
                super.keyReleased(evt);
                if (evt.getKeyCode() == KeyEvent.VK_DELETE) {
                  //key delete pressed
                    
                    int[] rSelected = null;
                    if (getTable().getSelectedRowCount() > 0){
                        rSelected = getTable().getSelectedRows();
                        VoiceMailEntry[] entrys = new VoiceMailEntry[rSelected.length];
                        for (int i = 0; i < entrys.length; i++){
                            entrys[i] = vmTableModel.getDataVector().get(getTable().convertRowIndexToModel(rSelected[i]));
                        }
                        String message = "";
                        String title = "";
                        // Tab 3 uses the permanent-delete title and message, while the other tabs
                        // use the ordinary delete wording; both pass the entry count as a string,
                        // e.g. "3".
                        if (selectedMenu == 3){
                            title = Controller.getInstance().getDictionary().getPhrase("right_context_menu_permanent");
                            message = Controller.getInstance().getDictionary().getPhrase("voicemail_error_permanent_delete_content", entrys.length + "");
                        } else {
                            title = Controller.getInstance().getDictionary().getPhrase("delete");
                            message = Controller.getInstance().getDictionary().getPhrase("mvdelvm", entrys.length + "");
                        }
                        int returnVal = ThemeDialog.showConfirmPane(title, message);
                        // A return value of 0 is treated as confirmation. Each entry is moved to
                        // DELETED separately, including on tab 3.
                        if (returnVal == 0) {
                            for (int x = 0; x < entrys.length; x++){
                                Controller.getInstance().getVoiceMailManager().moveEntry(entrys[x], VoiceMailEntry.DELETED);
                            }
                        }
                    }
              return;
            }
         }});

      // init menu
      super.addMenu(new TabMenuButton(0, 
              Controller.getInstance().getDictionary().getPhrase("voicemail_tab_inbox"), 
              selectedMenu == 0));
      super.addMenu(new TabMenuButton(1, 
              Controller.getInstance().getDictionary().getPhrase("voicemail_tab_played"), 
              selectedMenu == 1));
      super.addMenu(new TabMenuButton(2, 
              Controller.getInstance().getDictionary().getPhrase("voicemail_tab_saved"), 
              selectedMenu == 2));
      super.addMenu(new TabMenuButton(3, 
              Controller.getInstance().getDictionary().getPhrase("conference_active_status_deleted"), 
              selectedMenu == 3));
      super.setMinWidth(700);
      // Only the field is reset here; the model keeps the mode set earlier from the clamped value.
      selectedMenu = 0; // reset selectedMenu to 0 after menu inited.
   }

   /**
    * A single menu is created lazily for this panel and reused; each call reloads it with the
    * given entries, replacing the previous ones.
    */
   protected VoiceMailsMenu getVoiceMailsMenu(VoiceMailEntry[] voiceMailEntries){
      if (voiceMailsMenu == null){
         voiceMailsMenu = new VoiceMailsMenu(userID);
      }
      voiceMailsMenu.load(voiceMailEntries);
      return voiceMailsMenu;
   }

   /**
    * The superclass updates the tab state first, then the filter field is refreshed and the model
    * switches to the matching mode.
    */
   public void setSelectedMenu(int id){
      super.setSelectedMenu(id);
      showFilterField(isSearchVisible(), true);
      vmTableModel.setMode(id);
   }
   
    /**
     * n is only printed and not stored; the timer below just waits for the panel to gain a parent
     * and prints its grandparent's class.
     */
    public void setNewItemsCount(int n){
        System.out.println("setNewItemsCount:" + n);
        System.out.println("setNewItemsCount:" + (getParent() == null));
        System.out.println("setNewItemsCount:" + n);

        Timer timer = new Timer(1000, new ActionListener() {
              public void actionPerformed(ActionEvent e) {
                  if (getParent() != null){
                      System.out.println(ComponentVoiceMails.this.getParent().getParent().getClass());
                      ((Timer) e.getSource()).stop();
                  }

              }
          });
          // Repeating is decided once, at the call. With no parent then, the timer fires every
          // 1000 ms until a parent is found; otherwise it fires once.
          timer.setRepeats(getParent() == null ? true : false);
          timer.start();
    }
    
   /**
    * Renders cells without their own renderer: the superclass sets up the cell, then this class
    * overrides foreground color and alignment.
    */
   private class VMTableRender extends CustomTableCellRenderer {

      private static final long serialVersionUID = 1L;

    public VMTableRender() {
       }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (table.getModel() instanceof CustomTableModel) {
			// Selected rows use the theme's selected-row text color; other rows take a per-row
			// color from the model, looked up by model index so it follows the entry after
			// sorting.
			setForeground(isSelected ? ThemeColors.getInstance().getSelectedRowTextColor()
					: ((CustomTableModel) table.getModel()).getTextColor(table.convertRowIndexToModel(row)));
		}
		setHorizontalAlignment(SwingConstants.CENTER);
		return this;
	}
   }
   public long getUserID(){
       return userID;
   }
   /**
    * Counterpart to the registration in the constructor; it does nothing if the model was never
    * created.
    */
   public void unscribeEvents(){
       if (vmTableModel != null){
           Controller.getInstance().getVoiceMailManager().removeVMListener(vmTableModel);
       }
   }
}
