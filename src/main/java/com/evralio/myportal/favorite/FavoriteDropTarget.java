/*
 * Accepts contacts dropped onto a favorites panel and adds them to the favorite group under the
 * drop point. dragOver resolves the group from the child component under the cursor, either a
 * group panel or an item panel, and stores it in a field. drop reads that field, so a drop is
 * handled only after a dragOver has chosen a group. Contacts already in the group are skipped, and
 * the rest are added through the main window's favorite panel.
 */
package com.evralio.myportal.favorite;

import com.evralio.application.Application;
import com.evralio.ui.components.table.CustomDNDHandle;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.favorite.FavoriteGroup;
import evralio.vsl.backend.favorite.FavoriteItem;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.util.Vector;

import javax.swing.JPanel;

public class FavoriteDropTarget extends DropTarget {
    
    
    private static final long serialVersionUID = 1L;
    /**
     * Group chosen by the latest dragOver; null means the last position was not over a droppable
     * group, and drop then returns at once.
     */
    private FavoriteGroup favoriteGroup;
    
    public void dragEnter(DropTargetDragEvent dtde) {
    }
    
    public void dragExit(DropTargetEvent dte) {
    }
    
    public void dragOver(DropTargetDragEvent dtde) {
        // Expects the drop target's component to be a JPanel; getComponentAt finds its direct
        // child under the cursor.
        JPanel contactsPanel = (JPanel) dtde.getDropTargetContext().getComponent();
        Component c = contactsPanel.getComponentAt(dtde.getLocation());
        // Cleared on each call so a group from an earlier position is not kept.
        favoriteGroup = null;
        if (c != null) {
            if (c instanceof FavoriteGroupPanel)
                this.favoriteGroup = ((FavoriteGroupPanel) c).getFavoriteGroup();
            else if (c instanceof FavoriteItemPanel)
                this.favoriteGroup = ((FavoriteItemPanel) c).getFavoriteItem().getParentGroup();
            // Dragging is accepted only over a group that is editable and whose id is not -999.
            if (this.favoriteGroup != null && this.favoriteGroup.isEditable() && this.favoriteGroup.getId() != -999)
                dtde.acceptDrag(dtde.getDropAction());
            else
                dtde.rejectDrag();
        } else
            dtde.rejectDrag();
    }
    
    public void drop(DropTargetDropEvent dtde) {
        // Returns without accepting or rejecting the drop when no group was chosen.
        if (favoriteGroup == null) return ;
        Transferable trContent;
        DataFlavor[] dtFlvValue;
        try {
            dtde.acceptDrop(dtde.getDropAction());
            trContent = dtde.getTransferable();
            dtFlvValue = trContent.getTransferDataFlavors();
            if (dtFlvValue == null || dtFlvValue.length == 0) {
                dtde.dropComplete(false);
                return;
            }
            // Prints each offered flavor to standard output; only the first flavor is used to read
            // the data.
            for (DataFlavor df : dtFlvValue) {
                System.out.println("Flavor:" + df);
                System.out.println("Flavor.getHumanPresentableName:" + df.getHumanPresentableName());
                System.out.println("Flavor.getMimeType:" + df.getMimeType());
                System.out.println("Flavor.getPrimaryType:" + df.getPrimaryType());
            }
            // Contacts are added in the order returned, and an exception while reading the data
            // marks the drop as failed.
            Vector<ContactItem> vcis = CustomDNDHandle.getContacts(dtde.getTransferable().getTransferData(dtFlvValue[0]));
            for (ContactItem ci : vcis)
                addContactItem(ci);
            dtde.dropComplete(true);
        } catch (Exception ex) {
            ex.printStackTrace();
            dtde.dropComplete(false);
        }
        
    }
    
    private void addContactItem(ContactItem ci) {
        try {
            if (ci == null) return ;
            // skip contacts that are already in the group
            for (Object child : favoriteGroup.getChildren()) {
                FavoriteItem fi = (FavoriteItem) child;
                // A contact matches when an existing item has the same contact source and an equal
                // entry ID; items whose getCi() is null never match.
                if (fi.getCi() != null && fi.getCi().getContactSource() == ci.getContactSource() && fi.getCi().getEntryID().equals(ci.getEntryID())) return ;
            }
            Application.getInstance().getMainWindow().getFavoritePanel().addFavoriteItem(favoriteGroup, ci);
        } catch (Exception e) {
            // Errors are logged and not rethrown, so drop goes on with the remaining contacts and
            // still reports success.
            Controller.getInstance().getLogger().LogException(e);
        }
    }
    
    public void dropActionChanged(DropTargetDragEvent dtde) {
    }
    
}
