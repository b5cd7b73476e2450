/*
 * Checks and receives contacts dragged onto the conference UI. The object passed at construction
 * decides where dropped contacts go. On entry, the drag is rejected if any dragged contact has no
 * available phone number. On drop, the first data flavor is read, converted into contacts by
 * CustomDNDHandle, and each non-null contact is handed to the target according to its type.
 */
package com.evralio.ui.conference;

import com.evralio.ui.components.table.CustomDNDHandle;

import evralio.vsl.backend.contacts.ContactItem;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.util.Vector;

public class ConferenceDropTarget extends DropTarget
{

    private static final long serialVersionUID = 1L;

    /**
     * Expected to be a ConferenceParticipantsPanel, SetupConferenceWindow or
     * ConferenceConnectedParticipantsPanel. Drops onto any other type are completed as successful
     * but add nothing.
     */
    private Object object;

    public ConferenceDropTarget(Object object)
    {

        this.object = object;
    }

    @Override
    public void dragEnter(DropTargetDragEvent dtde)
    {

        try
        {
            Transferable trans = dtde.getTransferable();
            // Only the first offered flavor is read, both here and in drop.
            DataFlavor flavors[] = trans.getTransferDataFlavors();
            if (flavors == null || flavors.length == 0)
            {
                return;
            }

            Object data = trans.getTransferData(flavors[0]);
            Vector<ContactItem> contacts = CustomDNDHandle.getContacts(data);

            // Reject the drag if any contact has no phone number to dial
            for (Object currentcon : contacts)
            {
                ContactItem ci = (ContactItem) currentcon;

                if (ci.getAvailablePhoneList().size() <= 0)
                {
                    dtde.rejectDrag();
                    return;
                }
            }
        }
        catch (Exception ex)
        {
            // A failure while inspecting the data only prints the stack trace, so the drag is
            // neither rejected nor accepted here.
            ex.printStackTrace();
        }
    }

    /**
     * The empty override makes drag-over events do nothing here.
     */
    @Override
    public synchronized void dragOver(DropTargetDragEvent dtde)
    {

    }

    @Override
    public void drop(DropTargetDropEvent dtde)
    {

        System.err.println("drop: " + dtde);

        // The drop is accepted with the offered action before the data is read. Every path then
        // reports the outcome through dropComplete.
        dtde.acceptDrop(dtde.getDropAction());
        try
        {
            Transferable trans = dtde.getTransferable();
            DataFlavor flavors[] = trans.getTransferDataFlavors();
            if (flavors == null || flavors.length == 0)
            {
                dtde.dropComplete(false);
                return;
            }

            // Each offered flavor is printed to standard error before the first one is used.
            for (DataFlavor flavor : flavors)
            {
                System.err.println("Flavor:" + flavor);
                System.err.println("Flavor.getHumanPresentableName:" + flavor.getHumanPresentableName());
                System.err.println("Flavor.getMimeType:" + flavor.getMimeType());
                System.err.println("Flavor.getPrimaryType:" + flavor.getPrimaryType());
            }

            Object data = trans.getTransferData(flavors[0]);
            Vector<ContactItem> contacts = CustomDNDHandle.getContacts(data);

            for (ContactItem ci : contacts)
            {
                // Null entries in the converted contacts are skipped, so the remaining contacts
                // are still added.
                if (ci == null)
                {
                    continue;
                }

                // The connected-participants panel passes the contact to its window's participants
                // panel, which adds it only where adding is allowed.
                if (object instanceof ConferenceParticipantsPanel)
                {
                    ((ConferenceParticipantsPanel) object).addParticipant(ci);
                }
                else if (object instanceof SetupConferenceWindow)
                {
                    ((SetupConferenceWindow) object).addParticipant(ci);
                }
                else if (object instanceof ConferenceConnectedParticipantsPanel)
                {
                    ((ConferenceConnectedParticipantsPanel) object).getConferenceWindow().getConferenceParticipantsPanel().addParticipant(ci);
                }
            }
            // Reported as successful even if individual targets declined some contacts.
            dtde.dropComplete(true);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            // Any exception, including a cast or transfer failure, ends the drop as unsuccessful.
            dtde.dropComplete(false);
        }
    }
}
