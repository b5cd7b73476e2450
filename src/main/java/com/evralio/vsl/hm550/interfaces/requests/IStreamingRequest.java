package com.evralio.vsl.hm550.interfaces.requests;

import com.evralio.vsl.hm550.HM550Message;

/**
 * Streaming module requests. Every method returns the initialized HM550Message.
 */
public interface IStreamingRequest {

	public HM550Message Request_Streaming_EnumerateFiles(String path, String mask);

	/**
	 * Asks for the bytes of a server file from offset on; the result carries the file size, -1 when
	 * there is no such file.
	 */
	public HM550Message Request_Streaming_ReadFile(int site, int user_id, String path, long offset);

	/**
	 * Writes data at offset into a user's resource (e.g. a voicemail greeting); offset 0 starts the
	 * resource anew.
	 */
	public HM550Message Request_Streaming_WriteResource(int resource_type, String name, int user_id, long offset, byte[] data);

	public HM550Message Request_Streaming_DeleteResource(int resource_type, String name, int user_id);
}
