/*
 * Lets contacts and calls be dropped onto attendant buttons. drop finds the button under the drop
 * point through the panel, then walks the transferable's flavors until one is named "ContactItem"
 * or "CallItem". A CallEntry in state 2 or 9 is transferred to that button's contact, and any
 * other payload is turned into contacts, the first of which is stored on the button and saved. The
 * drag callbacks do nothing, and exceptions end the drop as failed.
 */
package com.evralio.myattendant;

import com.evralio.application.Application;
import com.evralio.ui.components.table.CustomDNDHandle;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.CallEntry;
import evralio.vsl.backend.contacts.ContactItem;
import evralio.vsl.backend.myattendant.MyAttendantButtonModel;
import evralio.vsl.ui.components.buttonpanel.ButtonModel;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.util.Vector;

public class AttendantDragDropTarget extends DropTarget
{
	private static final long serialVersionUID = 1L;
	private AttendantButtonPanel panel;
	
	public AttendantDragDropTarget(AttendantButtonPanel panel)
	{
		super();
		this.panel = panel;
	}

	public void dragEnter(DropTargetDragEvent dtde)
	{
		
	}

	public void dragExit(DropTargetEvent dte)
	{
		
	}

	public void dragOver(DropTargetDragEvent dtde)
	{
		
	}

	public void drop(DropTargetDropEvent dtde)
	{
		try
		{
			// The drop is accepted before the button check, so a drop on empty space is accepted
			// and then completed as failed.
			dtde.acceptDrop(dtde.getDropAction());
			Point p=dtde.getLocation();
			ButtonModel<MyAttendantButtonModel> btnModel=panel.getButtonModelAtPos((int)p.getX(),(int)p.getY());
			if(btnModel==null)
			{
				dtde.dropComplete(false);
				return;
			}
			
			Transferable tr = dtde.getTransferable();
			
			int i=0;
			Object obj=null;
			String str=null;
			for(DataFlavor flavor:dtde.getTransferable().getTransferDataFlavors())
			{
				// Data is fetched for every flavor before its name is checked, so a flavor that
				// throws sends the whole drop to the catch.
				obj=tr.getTransferData(flavor);
				
				str=flavor.getHumanPresentableName();
				
				i++;
				System.out.println("["+i+"] Flavor:"+flavor);
				System.out.println("["+i+"] Flavor.getHumanPresentableName:"+str);
				System.out.println("["+i+"] Flavor.getMimeType:"+flavor.getMimeType());
				System.out.println("["+i+"] AttendantDragDropTarget.tr.getTransferData(flavor):"+obj);
				Controller.getInstance().getLogger().LogStandard(this.getClass(),"drop", "["+i+"]tr.getTransferData("+str+"):" + obj);
				
				// Only the first flavor with either name is acted on, since each branch below
				// returns.
				if(str!=null && (str.equals("ContactItem") || str.equals("CallItem")))
				{
					if(obj instanceof CallEntry)
					{
						Controller.getInstance().getLogger().LogDebug(this.getClass(),"drop", "Call data: "+obj);
						CallEntry entry=(CallEntry) obj;
						// Calls in any other state are refused.
						if(entry.getCallState()!=2 
								&& entry.getCallState()!=9 )
						{
							dtde.dropComplete(false);
							return;
						}
						
						// Looks up the same drop location as btnModel, so this is the same button.
						ButtonModel<MyAttendantButtonModel> model= this.panel.getSelectedButton((int) dtde.getLocation().getX(), (int) dtde.getLocation().getY());
						// With no contact on the button nothing is transferred, yet the drop still
						// completes as successful.
						if(model.getDataModel().getContact() != null)
						{
							Controller.getInstance().getLogger().LogDebug(this.getClass(),"drop", "Transfer to: "+model.getDataModel().getContact());
							// Both branches make the same transfer: the contact's first available
							// phone as a canonical number, with the call manager's current
							// transfer mode.
							if(model.getDataModel().getContact().getContactSource() == 0)
							{
								Controller.getInstance().getCallManager().transferCall(entry.getConnectionID(),
									model.getDataModel().getContact().getFirstAvailablePhone().getCanonicalNumber(),
									Controller.getInstance().getCallManager().getTransferMode(), true, Application.getInstance().getMainWindow());
							}

							else
							{
								Controller.getInstance().getCallManager().transferCall(entry.getConnectionID(),
									model.getDataModel().getContact().getFirstAvailablePhone().getCanonicalNumber(),
									Controller.getInstance().getCallManager().getTransferMode(), true, Application.getInstance().getMainWindow());
							}
						}
						panel.repaint();
						dtde.dropComplete(true);
						return;
					}
					
					Controller.getInstance().getLogger().LogDebug(this.getClass(),"drop", "Contact data: "+obj);
					
					ContactItem ci = null;
					Vector<ContactItem> contacts = 
						CustomDNDHandle.getContacts(obj);
					// Only the first contact is used, and it replaces whatever the button held.
					if (contacts.size() > 0)
					{
						ci = contacts.get(0);
					}
					if (ci != null)
					{
						btnModel.getDataModel().setContact(ci);
						btnModel.getDataModel().save();
						panel.repaint();
					}
					// Reports success only when a contact was stored.
					dtde.dropComplete(ci != null);
					return;
				}

			}
			// Reached when no flavor carried either name.
			dtde.dropComplete(false);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			Controller.getInstance().getLogger().LogStandard(this.getClass(),"drop", "Drop failed: " + ex);
			dtde.dropComplete(false);
		}
		
	}

	public void dropActionChanged(DropTargetDragEvent dtde)
	{
		
	}
}
