/*
 * Handles drops on the BLF panel: it finds the NewBlfButton under the pointer and either transfers
 * a dragged call to that button's contact or puts a dragged contact on the button. The drag enter,
 * over, exit and action-changed handlers do nothing, so only drop has any effect. drop accepts the
 * drop first, then walks the transferable's flavors until one whose presentable name is
 * ContactItem or CallItem is handled. The finally block always reports completion, and it reports
 * success only when such a flavor was reached.
 */
package com.evralio.myattendant.newpanel;

import com.evralio.application.Application;
import com.evralio.ui.components.table.CustomDNDHandle;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.CallEntry;
import evralio.vsl.backend.contacts.ContactItem;

import java.awt.Component;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.util.Vector;

public class NewAttendantDragDropTarget extends DropTarget {
	private static final long serialVersionUID = 1L;
	/**
	 * Panel whose child components are hit-tested on drop; it is set once in the constructor.
	 */
	private NewBlfPanel panel;

	public NewAttendantDragDropTarget(NewBlfPanel panel) {
		this.panel = panel;
	}

	@Override
	public void dragEnter(DropTargetDragEvent dtde) {
	}

	@Override
	public void dragExit(DropTargetEvent dte) {
	}

	@Override
	public void dragOver(DropTargetDragEvent dtde) {
	}

	@Override
	public void dropActionChanged(DropTargetDragEvent dtde) {
	}

	@Override
	public void drop(DropTargetDropEvent dtde) {		
			boolean done = false;
			try {
				// The drop is accepted with the source's proposed action before any data is read;
				// the dropComplete call in finally matches this acceptance on every exit path.
				dtde.acceptDrop(dtde.getDropAction());
				// Two-level hit test: first the panel child at the drop point, then that child's
				// component at the current mouse position. Anything other than a NewBlfButton ends
				// the drop with done still false.
				Component comp = this.panel.getComponentAt(dtde.getLocation());
				if (comp == null)
					return;

				Point pnt = comp.getMousePosition();
				Component cmp = comp.getComponentAt(pnt);				
				if (cmp == null || !(cmp instanceof NewBlfButton))
					return;
				
				NewBlfButton b = (NewBlfButton) cmp;
				
				Transferable tr = dtde.getTransferable();
				DataFlavor[] flavors = dtde.getTransferable().getTransferDataFlavors();				
				Object data = null;
				String flavorName = null;
				int i = 0;
				// Data is fetched and logged for each flavor before its name is checked, so a
				// flavor that throws ends the whole drop through the catch. The loop stops at the
				// first matching name, and later flavors are never read.
				for (DataFlavor flavor : flavors) {
					data = tr.getTransferData(flavor);
					flavorName = flavor.getHumanPresentableName();
					
					i++;				
					
					System.out.println("[" + i + "] Flavor:" + flavor);
					System.out.println("[" + i + "] Flavor.getHumanPresentableName:" + flavorName);
					System.out.println("[" + i + "] Flavor.getMimeType:" + flavor.getMimeType());				
					System.out.println("[" + i + "] AttendantDragDropTarget.tr.getTransferData(flavor):" + data);
					
					Controller.getInstance().getLogger().LogStandard(getClass(), "drop", "[" + i + "]tr.getTransferData(" + flavorName + "):" + data);
					
						if (flavorName != null && (flavorName.equals("ContactItem") || flavorName.equals("CallItem"))) {							
							
							// A CallEntry payload means a call transfer; any other payload under
							// these flavor names is read as contacts.
							if(data instanceof CallEntry){
								Controller.getInstance().getLogger().LogDebug(getClass(), "drop", "Call data: " + data);

								CallEntry callEntry = (CallEntry) data;

								// only calls in these states are transferred
								if (callEntry.getCallState() == 2 || callEntry.getCallState() == 9) {
									
									// The call goes to the canonical number of the contact's first
									// available phone, using the call manager's current transfer
									// mode, and the button is then refreshed.
									if (b.getButtonModel() != null && b.getButtonModel().getContact() != null) {
										Controller.getInstance().getLogger().LogDebug(getClass(), "drop", "Transfer to: " + b.getButtonModel().getContact());
										if (b.getButtonModel().getContact().getContactSource() == 0) {
											
											Controller.getInstance().getCallManager().transferCall(callEntry.getConnectionID(), b.getButtonModel().getContact().getFirstAvailablePhone().getCanonicalNumber(), Controller.getInstance().getCallManager().getTransferMode(), true, Application.getInstance().getMainWindow());
										} else {
											
											Controller.getInstance().getCallManager().transferCall(callEntry.getConnectionID(), b.getButtonModel().getContact().getFirstAvailablePhone().getCanonicalNumber(), Controller.getInstance().getCallManager().getTransferMode(), true, Application.getInstance().getMainWindow());
										}
										b.updateButton();
									}
								}
							}else {								
								Controller.getInstance().getLogger().LogDebug(getClass(), "drop", "Contact data: " + data);								
								ContactItem ci = null;
								
								// Only the first contact of the converted vector is used; an empty
								// vector leaves the button as it was.
								Vector<ContactItem> vec = CustomDNDHandle.getContacts(data);
								if(vec.size() > 0)
									ci = vec.get(0);	

								if(ci != null){ // now we have ContactItem									
									// The model is saved, then initAndUpdate rebuilds the child
									// components, because initPanel builds none while the model
									// has no contact.
									b.getButtonModel().setContact(ci);
									b.getButtonModel().save();									
									b.initAndUpdate();	
								}																						
							}
							
							// done becomes true once a matching flavor is handled, even if the
							// call state or the button's contact stopped the transfer.
							done = true;
							break;
						}
				}
			} catch (Exception e) {
				// Any exception leaves done false, so the drop is reported as failed.
				e.printStackTrace();
			} finally {
				dtde.dropComplete(done);
			}
		}

}
