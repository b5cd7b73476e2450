package com.evralio.vsl.hm550;

import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.db.IDBConnection;
import com.evralio.vsl.hm550.interfaces.ILoggingSystem;
import com.evralio.vsl.hm550.interfaces.requests.IAdministrationRequests;
import com.evralio.vsl.hm550.interfaces.requests.ICallCenterRequests;
import com.evralio.vsl.hm550.interfaces.requests.ICallControlRequests;
import com.evralio.vsl.hm550.interfaces.requests.ICollaborationRequests;
import com.evralio.vsl.hm550.interfaces.requests.IConferenceRequests;
import com.evralio.vsl.hm550.interfaces.requests.IDirectoryRequests;
import com.evralio.vsl.hm550.interfaces.requests.IInstanceMessagingRequests;
import com.evralio.vsl.hm550.interfaces.requests.IMessagingRequests;
import com.evralio.vsl.hm550.interfaces.requests.ISpollerRequests;
import com.evralio.vsl.hm550.interfaces.requests.IStreamingRequest;
import com.evralio.vsl.hm550.interfaces.requests.IUserRequests;
import com.evralio.vsl.hm550.interfaces.responses.IHM550ResponseListener;

import java.net.InetAddress;

/**
 * The IHM550Connection interface exposes methods and properties to access the
 * functionality of an HM550 server from a logical point of view. Each
 * connected instance should support this interface.
 * 
 */
public interface IHM550Connection extends IAdministrationRequests, ICallCenterRequests, ICallControlRequests,
                IUserRequests, IStreamingRequest, IConferenceRequests, ISpollerRequests, IInstanceMessagingRequests,
        IDirectoryRequests, IMessagingRequests, ICollaborationRequests {

    /**
     * Adds a new listener.
     * 
     * @param listener
     *            the listener added to the instance
     */
    public void addListener(IHM550ResponseListener listener);

    /**
     * Removes the given listener from this instance.
     * 
     * @param listener
     *            the listener to remove
     */
    public void removeListener(IHM550ResponseListener listener);

    /**
     * Sets the logger to be used with this instance.
     * 
     * @param logger
     *            the logger to use
     */
    public void setLogger(ILoggingSystem logger);

    /**
     * Gets an instance of the configured database connection.
     * 
     * @return the database connection
     * @throws Exception
     *             unable to get an instance
     */
    public IDBConnection getDBConnection() throws Exception;

    /**
     * Sets the internal database connection to the given one.
     * 
     * @param dbConnection
     *            the new database connection
     */
    public void setDBConnection(DBConnection dbConnection);

    /**
     * Establishes the connection to the server using the parameters passed.
     * 
     * @param serverIPAddress
     *            the address of the server
     * @param serverSessionPort
     *            the port number to connect to
     * @param clientVersion
     *            version of the calling client
     * @param user
     *            the user name
     * @param password
     *            the password
     * @param passwordLen
     *            the password length
     * @param clientName
     *            the name of the client instance
     * @param withEncryption
     *            indicates if encryption should be used
     * @return a status code
     */
    public int connectToServer(InetAddress serverIPAddress, int serverSessionPort, int clientVersion, String user,
            char[] password, int passwordLen, String clientName, boolean withEncryption)
            throws Exception;

    /**
     * Returns the number of login attempts still available to this instance.
     * 
     * @return a integer value of the available attempts
     */
    public int getAttemptsLeft();

    /**
     * Returns the maximum password length allowed for login.
     * 
     * @return an integer value with the maximum password length.
     */
    public int getMaxPasswordLength();

    /**
     * Goes with startHeartBeat and stopHeartBeat below; implementations report here whether the
     * server supports heartbeats.
     */
    public boolean isHeartSupported();

    public boolean isConnected();

    public void startHeartBeat();

    public void stopHeartBeat();

    public InetAddress getServerAddress();

    /**
     * Declared to throw, so callers must handle a failed close as well as a clean one.
     */
    public void disconnect() throws Exception;

    /**
     * Takes a built HM550Message. PrepareForEncode gives each message a request ID from 1 to
     * 65534, counted across all messages.
     */
    public void SendData(HM550Message pHM550Message) throws Exception;

    /**
     * Number of listeners added through addListener and not yet removed.
     */
    public int getListenerCount();

}
