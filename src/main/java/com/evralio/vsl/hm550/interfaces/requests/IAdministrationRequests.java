package com.evralio.vsl.hm550.interfaces.requests;

import com.evralio.vsl.hm550.HM550Message;
import com.evralio.vsl.hm550.interfaces.responses.IHM550ResponseListener;

/**
 * Administration Module Request interface. Every method should return
 * the initialized HM550Message, to send to the server.
 */
public interface IAdministrationRequests extends IHM550ResponseListener {

	/**
	 * Builds a protocol login request.
	 * 
	 * @param username The user to log in with.
	 * @param password The password of the user.
	 * @param port The port of the client.
	 * @param host The host of the client.
	 * @return HM550Message HM550Message containing the request
	 */
	public HM550Message Request_Administration_ProtocolLogin(String username, char[] password, int port, String host);
	
	/**
	 * Subscribe to device monitoring.
	 * 
	 * @param monitorValue The device to be monitored.
	 * @param mask Monitoring mask.
	 * @return HM550Message HM550Message containing the request
	 */
	public HM550Message Request_Administration_StartDeviceMonitor(int monitorValue, String mask);
	
	/**
	 * Cancel the subscription to device monitoring.
	 *  
	 * @param monitorValue The monitored device.
	 * @param mask Monitoring mask.
	 * @return HM550Message HM550Message containing the request
	 */
	public HM550Message Request_Administration_StopDeviceMonitor(int monitorValue, String mask);
	
	/**
	 * Subscribe to call monitoring.
	 *
	 * @param monitorValue The call to be monitored.
	 * @return HM550Message HM550Message containing the request
	 */
	public HM550Message Request_Administration_StartCallMonitor(int monitorValue);
	
	/**
	 * Cancel the subscription to call monitoring.
	 *  
	 * @param monitorValue The monitored call.
	 * @return HM550Message HM550Message containing the request
	 */
	public HM550Message Request_Administration_StopCallMonitor(int monitorValue);
	
	/**
	 * Subscribe to network monitoring.
	 *  
	 * @param interval Time interval between network updates.
	 * @param adapter Network adapter.
	 * @return HM550Message HM550Message containing the request
	 */
	public HM550Message Request_Administration_StartNetworkMonitor(int interval, int adapter);
	
	/**
	 * Cancel the subscription to network monitoring.
	 *  
	 * @return HM550Message HM550Message containing the request
	 */
	public HM550Message Request_Administration_StopNetworkMonitor();
	
	/**
	 * Subscribe to CPU monitoring.
	 *  
	 * @param interval Time interval between CPU updates.
	 * @return HM550Message HM550Message containing the request
	 */
	public HM550Message Request_Administration_StartCPUMonitor(int interval);
	
	/**
	 * Cancel the subscription to CPU monitoring.
	 *  
	 * @return HM550Message HM550Message containing the request
	 */
	public HM550Message Request_Administration_StopCPUMonitor();
	
	/**
	 * Get current RunLevel of the System.
	 * 
	 * @return HM550Message HM550Message containing the request 
	 */
	public HM550Message Request_Administration_GetRunLevel();
	
	/**
	 * Change RunLevel of the System.  
	 * 
	 * @param runLevel The new runlevel
	 * @return HM550Message HM550Message containing the request 
	 */
	public HM550Message Request_Administration_ChangeRunLevel(int runLevel);
	
	/**
	 * Get the server version.
	 * 
	 * @return HM550Message HM550Message containing the request 
	 */
	public HM550Message Request_Administration_GetServerVersion();
	
	/**
	 * Get Kernel Version of the Server.
	 * 
	 * @return HM550Message HM550Message containing the request
	 */
	public HM550Message Request_Administration_GetKernelVersion();
	
	/**
	 * Get Linux Distribution of the Server.
	 * 
	 * @return HM550Message HM550Message containing the request
	 */
	public HM550Message Request_Administration_GetLinuxDistribution();
	
	/**
	 * Get the up time of the server.
	 * 
	 * @return HM550Message HM550Message containing the request
	 */
	public HM550Message Request_Administration_GetServerUpTime();
	
	/**
	 * Get the state of the connection to a switch.
	 *
	 * @param switchId Switch ID 
	 * @return HM550Message HM550Message containing the request
	 */
	public HM550Message Request_Administration_GetSwitchConnectionState(int switchId);
	
	/**
	 * Reload configuration settings
	 * 
	 * @param module The module for which configuration is intended
	 * @return HM550Message HM550Message containing the request
	 */
	public HM550Message Request_Administration_ReloadPreferences(int module);
	
	/**
	 * Send a file.
	 * 
	 * @param tokenid The ID of the token to be sent with this request.
	 * @return HM550Message HM550Message containing the request
	 */
	public HM550Message Request_Administration_SendFile(String tokenid);
	
	/**
	 * Get a configuration parameter from the server configuration
	 * 
	 * @param key parameter key/name for which value is returned
	 * @param options additional options
	 * @return HM550Message HM550Message containing the request
	 */
	public HM550Message Request_Administration_GetConfigParameter(String key, String options);
	
	/**
	 * Request to execute a command on the server.
	 * 
	 * @param command Command to be executed.
	 * @return HM550Message HM550Message containing the request
	 */
	public HM550Message Request_Administration_ExecuteCommand(String command);
	
	/**
	 * Delete a VM Group from the server.
	 * 
	 * @param groupId Group Id of the VM Group to be deleted.
	 * @return HM550Message HM550Message containing the request
	 */
	public HM550Message Request_Administration_DeleteVMGroup(int groupId);
	
	/**
	 * Reset a user.
	 * 
	 * @param userId Id of the user to be reset.
	 * @return HM550Message HM550Message containing the request.
	 */
	public HM550Message Request_Administration_ResetUser(int userId);
	
	/**
	 * Add a remote site.
	 * 
	 * @param remoteserver The remote server.
	 * @param administrationport Administration port of the remote server.
	 * @return HM550Message HM550Message containing the request.
	 */
	public HM550Message Request_Administration_AddRemoteSite(String remoteserver, String administrationport);
	
	/**
	 * Reload remote site settings.
	 * 
	 * @param sites The site that must be reloaded.
	 * @return HM550Message HM550Message containing the request.
	 */
	public HM550Message Request_Administration_ReloadSite(int sites);
	
	/**
	 * Query remote site.
	 * 
	 * @param sites The site that must be queried.
	 * @return HM550Message HM550Message containing the request.
	 */
	public HM550Message Request_Administration_QuerySite(int sites);
	
	/**
	 * Remove remote site.
	 * 
	 * @param sites The site that must be removed.
	 * @return HM550Message HM550Message containing the request.
	 */
	public HM550Message Request_Administration_RemoveSite(int sites);
	
	/**
	 * Campaign import
	 * 
	 * @param campaignid The Campaign ID for which this operation must be performed.
	 * @param pbxid The PBX ID
	 * @return HM550Message HM550Message containing the request.
	 */
	public HM550Message Request_Administration_CampaignImport(int campaignid, int pbxid);
	
	/**
	 * Campaign export
	 * 
	 * @param campaignid The Campaign ID for which this operation must be performed.
	 * @param pbxid The PBX ID
	 * @return HM550Message HM550Message containing the request.
	 */
	public HM550Message Request_Administration_CampaignExport(int campaignid, int pbxid);
	
	/**
	 * Heartbeat request.
	 * 
	 * @param acknowledge Indicates if the server should respond to this request.
	 * @return HM550Message HM550Message containing the request.
	 */
	public HM550Message Request_Administration_Heartbeat(boolean acknowledge);
	
	/**
	 * Reloads data transformation information
	 * 
	 * @param context The data transformation context.
	 * @return HM550Message HM550Message containing the request.
	 */
	public HM550Message Request_Administration_DataTransformationReload(long context);
	
	/**
	 * Starts data transformation of the call with the specified id
	 * 
	 * @param callid The call id.
	 * @return HM550Message HM550Message containing the request.
	 */
	public HM550Message Request_Administration_DataTransformationStart(long callid);
	
	/**
	 * Query Time on the server
	 * 
	 * @param timeformat Time format value
	 * @return HM550Message HM550Message containing the request.
	 */
	public HM550Message Request_Administration_GetUTCTime(int timeformat);
	
	/**
	 * Request cleanup of the entries matched by the time filter.
	 * 
	 * @param xmltimefilter The XML Time filter.
	 * @return HM550Message HM550Message containing the request.
	 */
	public HM550Message Request_Administration_DoCleanup(String xmltimefilter);
	
	/**
	 * Request TLS instead of simple protocol login.
	 * 
	 * @param username The user name
	 * @return HM550Message HM550Message containing the request.
	 */
	public HM550Message Request_Administration_STARTTLS(String username);
	
	/**
	 * Request the server to query itself or a remote server.
	 * 
	 * @param servername The name of the server to be queried
	 * @return HM550Message HM550Message containing the request.
	 */
	public HM550Message Request_Administration_QueryServer(String servername);
	
	/**
	 * Change the client password.
	 * 
	 * @param oldp old password typed by the user
	 * @param newp new password typed by the user
	 * @param cpassword confirm password typed by the user
	 * @return HM550Message HM550Message containing the request.
	 */
	public HM550Message Request_Administration_ChangePassword(String oldp, String newp, String cpassword);
}
