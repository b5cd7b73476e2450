/*
 * Acts as the drag-and-drop target that turns dropped contacts into chat members. dragEnter
 * screens a drag against the IM license of the local user and the contacts' XMPP IDs. drop works
 * out which ChatRoom lies under the pointer, checks the contacts again and hands each one to
 * ChatWindow.dropChatContact with that room id. The room id lives in a field, so when no room is
 * found it carries over from the previous drop.
 */
package com.evralio.vsl.ui.chat;

import com.evralio.ui.components.table.CustomDNDHandle;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.contacts.ContactItem;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Drop target manager. Refer to {@link com.evralio.ui.components.table.CustomDNDHandle}
 */

public class ChatDropTarget extends DropTarget
{
	
	private static final long serialVersionUID = 1L;

	private ChatWindow chatWindow;
	
	public ChatDropTarget(ChatWindow chatWindow)
	{
		this.chatWindow = chatWindow;
	}
	
	/**
	 * Set only in drop: 0 for a drop on a JScrollPane, the ChatRoom's id when one is found under
	 * the pointer, otherwise the previous value (-1 at first) stays.
	 */
	private int selectedRoomId = -1;	
	
	public void dragEnter(DropTargetDragEvent dtde) 
	{
		try
		{	int localUserID = (int)Controller.getInstance().getUserManager().getLocalUser().getUserID();

			// Rejects the whole drag at once if the local user's license has IM disabled.
			if(!Controller.getInstance().getLicensingManager().getUserLicenseInfo(localUserID).isImEnabled())
			{
				dtde.rejectDrag();
				return;
			}

			DataFlavor flavor[] = dtde.getTransferable().getTransferDataFlavors();
		       
	        if(flavor == null || flavor.length==0) return;
			// Contacts are read from the first flavor only; a contact with a nonzero source and no
			// XMPP ID rejects the drag.
			Vector<ContactItem> v = CustomDNDHandle.getContacts(dtde.getTransferable().getTransferData(flavor[0]));
			for(Iterator<ContactItem> it = v.iterator();it.hasNext();)
			{
				ContactItem ci = it.next();
				 if(ci.getContactSource() != 0 && (ci ==null || ci.getXMPPID()==null || ci.getXMPPID().length()==0))
	        	{        		
	        		if(ci.getContactSource() != 0)
					{
						if(ci != null && ci.getXMPPID()!=null && ci.getXMPPID().length()!=0)
						{
							continue;
						}
						dtde.rejectDrag();
						return;
					}
	        		int id = Integer.parseInt(ci.getEntryID());
	        		if(id==localUserID)
	    			{
	        			dtde.rejectDrag();//selfid
	        			return;
	    			}
	    			if(!Controller.getInstance().getLicensingManager().getUserLicenseInfo(id).isImEnabled())
	    			{
	    				dtde.rejectDrag();
	    				return;
	    			}
	        	}
			}
		}
		catch(Exception se)
		{
			// On an exception the trace is printed and the drag is not rejected.
			se.printStackTrace();
		}
	}

	/**
	 * Overrides the default so that moving over the target does nothing further; the verdict from
	 * dragEnter stands.
	 */
	public synchronized void dragOver(DropTargetDragEvent dtde) 
	{	
	}

	public void drop(DropTargetDropEvent dtde) 
	{
		try
		{
			Component rc = dtde.getDropTargetContext().getComponent();
			
			if(rc!=null)
			{
				if(rc instanceof JScrollPane)
				{
					selectedRoomId = 0;
				}
				else
				{
					// The child at the drop point may be a container; if it is not a ChatRoom, the
					// point is converted into its coordinates and one level deeper is searched.
					Component component = rc.getComponentAt(dtde.getLocation());	
					if(component!=null && !(component instanceof ChatRoom)) {
						component = component.getComponentAt(SwingUtilities.convertPoint(rc, dtde.getLocation(), component));
					}
					if(component!=null && component instanceof ChatRoom) 
						selectedRoomId = ((ChatRoom)component).getRoomID();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		try
		{
			dtde.acceptDrop(dtde.getDropAction());
			DataFlavor flavor[] = dtde.getTransferable().getTransferDataFlavors();
	        
	        if(flavor == null || flavor.length==0)
	        {
	        	dtde.dropComplete(false);
	        	return;
	        }
	    
	        DataFlavor dataflavor[] = flavor;
	                
			for(int i =0; i < flavor.length; i++)
	        {
	            DataFlavor flavor2 = dataflavor[i];
	            System.err.println("Flavor:" + flavor2);
	            System.err.println("Flavor.getHumanPresentableName:" + flavor2.getHumanPresentableName());
	            System.err.println("Flavor.getMimeType:" + flavor2.getMimeType());
	            System.err.println("Flavor.getPrimaryType:" + flavor2.getPrimaryType());
	        }
			
			Vector<ContactItem> v = CustomDNDHandle.getContacts(dtde.getTransferable().getTransferData(flavor[0]));
			for(Iterator<ContactItem> it = v.iterator();it.hasNext();)
			{
				ContactItem ci = it.next();
				// Every contact is checked before any is added, so one with a nonzero source and
				// no XMPP ID fails the drop with no contact passed on.
				if(ci.getContactSource() != 0 && (ci ==null || ci.getXMPPID()==null || ci.getXMPPID().length()==0))
	        	{
					dtde.dropComplete(false);
					return;
	        	}
			}
			
			for(Iterator<ContactItem> it = v.iterator();it.hasNext();)
			{
				ContactItem ci = it.next();
				if(chatWindow!=null && ci!=null)
				{
					// Each contact goes to the room chosen above, or to room 0 for a scroll-pane
					// drop.
					chatWindow.dropChatContact(selectedRoomId,ci);
				}
			}			
			dtde.dropComplete(true);
		}
		catch(Exception ioe)
		{
			ioe.printStackTrace();
			dtde.dropComplete(false);
		}
	}
}
