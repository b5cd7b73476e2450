/*
 * Fills a text field with a phone number when a contact is dropped on it. drop accepts the drop
 * only when the target component is a JTextField, and rejects any other target. It reads the
 * transferable through its first data flavour and converts it with CustomDNDHandle.getContacts.
 * The first contact's first available phone number goes into the field, which is then focused and
 * fully selected so typing replaces it.
 */
package com.evralio.ui.dial;

import com.evralio.ui.components.table.CustomDNDHandle;

import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.backend.contacts.ContactItem;

import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetListener;
import java.util.Vector;

import javax.swing.JTextField;

/**
 * A Drop Listener for the Dialing area
 *
 */
public class DialBoxDropTarget extends DropTarget implements DropTargetListener {
	private static final long serialVersionUID = 1L;

	/**
 	 * Default Constructor
 	 * 
	 */
    public DialBoxDropTarget() {
        super();
    }
    

	/**
	 * Drag-enter needs no handling; only the drop itself is processed.
	 */
	public void dragEnter(DropTargetDragEvent arg0) {
		//do nothing
		
	}


	public void drop(DropTargetDropEvent dtde) {

         if (dtde.getDropTargetContext().getComponent() != null  &&  dtde.getDropTargetContext().getComponent() instanceof JTextField){
            boolean done = false;
            try {
                // The drop is accepted before the data is read, so the finally block must report
                // completion. An empty flavour list, an empty contact list or an exception each
                // end in dropComplete(false).
                dtde.acceptDrop(dtde.getDropAction());
                DataFlavor[] allDataFlavors = dtde.getTransferable().getTransferDataFlavors();
                if( allDataFlavors == null || allDataFlavors.length == 0 ) {
                	return;
                }
				
				//debugging Only
                for (DataFlavor flavor : allDataFlavors) {
                    System.out.println(new StringBuilder("Flavor:").append(flavor).toString());
                    System.out.println(new StringBuilder("Flavor.getHumanPresentableName:")
                    		.append(flavor.getHumanPresentableName()).toString());
                    System.out.println(new StringBuilder("Flavor.getMimeType:").append(flavor.getMimeType()).toString());
                    System.out.println(new StringBuilder("Flavor.getPrimaryType:").append(flavor.getPrimaryType()).toString());
				}
                
                ContactItem result = null;
                // Only the first flavour is read, and only the first contact is used.
                Vector<?> v = CustomDNDHandle.getContacts(dtde.getTransferable().getTransferData(allDataFlavors[0]));
                
                if( v.size() > 0 ) {
                    result = (ContactItem)v.get(0);
				}
                if (result == null) {
                    return;
                }
                
                PhoneNumber sContact = result.getFirstAvailablePhone();
                // A contact without a phone leaves the field unchanged, but the drop still
                // completes as done.
                if (sContact != null) {
                    ((JTextField)dtde.getDropTargetContext().getComponent()).setText(sContact.getDisplayNumber());
                    ((JTextField)dtde.getDropTargetContext().getComponent()).requestFocus();
                    ((JTextField)dtde.getDropTargetContext().getComponent()).selectAll();
				}     
                done = true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                dtde.dropComplete(done);
            }
        } else {
            dtde.rejectDrop();
        }
	}
}
