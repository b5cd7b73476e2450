/*
 * Holds one chat contact: its member id, VSL id, display name, last observed activity and a lazily
 * loaded picture, built either from explicit values or from a Member.
 */
package com.evralio.vsl.ui.chat;

import com.evralio.vsl.ui.chat.models.Member;

import javax.swing.ImageIcon;

/**
 * Class holding a single chat dropable or droped contact 
 */
public class ChatContact
{
	private int vslId;
	private int memberId;
	
	private String contactName;
	
	private ImageIcon userImage;
	
	/**
	 * Package-visible and 0 until set; the Member constructor copies it from the member.
	 */
	int lastObservedActivity = 0;
	public ChatContact(int memberId, int vslId, String contactName)
	{
		this.memberId = memberId;
		this.vslId = vslId;
		this.contactName = contactName;
	}
	
	public ChatContact(Member member)
	{
		memberId = member.getID();
		vslId = member.getVslID();
		// The name is looked up by VSL id through ChatWindow, not taken from the Member.
		contactName = ChatWindow.resolveContactName(vslId);
		lastObservedActivity = member.getLastObservedActivity();
	}

	public int getMemberId()
	{
		return memberId;
	}

	public int getVslID()
	{
		return vslId;	
	}

	public String getContactName()
	{
		return contactName;
	}
	
	public int getLastObservedActivity()
	{
		return lastObservedActivity;
	}
	
	public void setLastObservedActivity(int obs)
	{
		lastObservedActivity = obs;
	}
	public String toString()
	{
		return contactName+" ("+getVslID()+")";
	}
	
	public ImageIcon getUserImage(){
		// Loaded once and then cached; if loading returns null, the next call tries again.
		if (userImage == null) {
			userImage = ChatWindow.loadUserImage(vslId);
		}
		return userImage; 
	}
	
	public void setUserImage(ImageIcon newUserImage) {
		userImage = newUserImage;
	}
	
	public void setContactName(String name) {
		contactName = name;
	}
}
