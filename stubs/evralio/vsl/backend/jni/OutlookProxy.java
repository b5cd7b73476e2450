package evralio.vsl.backend.jni;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for OutlookProxy.exe, the host program through which OutlookConnector reaches the
 * desktop's Outlook, which cannot be had here. OutlookProxy.exe at the repository root runs it as
 * startProxy starts the proxy: "OutlookProxy.exe /u=<login>". It listens on 127.0.0.1, writes its
 * port to <home>/<login>_proxy.port (a proxy started again keeps the port that file names, as the
 * connector reads the port once) and answers one connection at a time, each message a 4-byte
 * big-endian length and JSON, from the Outlook it keeps in <home>/<login>_outlook.json (copied
 * from stubs/outlook.json at the first start: stores, their contacts, appointments):
 *   Status           ready
 *   Shutdown         answers, then ends
 *   GetStores        the stores' ID and Name
 *   GetContacts      the contacts of the store IDs asked for, by store ID
 *   SetAppointment   keeps the appointment (a new ID when its ID is empty) and gives it back
 *   GetAppointments  the appointments whose subject holds one of the Keywords, case-blind
 */
public class OutlookProxy {

	private static Path data;

	public static void main(String[] args) throws Exception {
		String login = "";
		for (String arg : args)
			if (arg.startsWith("/u="))
				login = arg.substring(3);
		String home = System.getProperty("user.home");
		data = Paths.get(home, login + "_outlook.json");
		if (!Files.exists(data))
			Files.copy(Paths.get("stubs", "outlook.json"), data);
		Path portFile = Paths.get(home, login + "_proxy.port");
		int port = 0;
		try {
			port = Integer.parseInt(Files.readString(portFile).trim());
		} catch (Exception ex) {
		}
		ServerSocket server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
		Path written = Files.writeString(Paths.get(portFile + ".new"), "" + server.getLocalPort());
		Files.move(written, portFile, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
		System.out.println("OutlookProxy stand-in for " + login + " on port " + server.getLocalPort());
		while (true)
			try (Socket socket = server.accept()) {
				DataInputStream in = new DataInputStream(socket.getInputStream());
				DataOutputStream out = new DataOutputStream(socket.getOutputStream());
				while (true) {
					byte[] message = new byte[in.readInt()];
					in.readFully(message);
					JSONObject request = new JSONObject(new String(message, StandardCharsets.UTF_8));
					JSONObject reply = new JSONObject().put("RequestID", request.opt("RequestID")).put("Action", request.opt("Action"));
					try {
						reply.put("Content", answer(request.getString("Action"), request.opt("Content"))).put("Error", "None");
					} catch (Exception ex) {
						reply.put("Content", JSONObject.NULL).put("Error", "" + ex);
					}
					byte[] bytes = reply.toString().getBytes(StandardCharsets.UTF_8);
					out.writeInt(bytes.length);
					out.write(bytes);
					out.flush();
					if (request.getString("Action").equals("Shutdown"))
						System.exit(0);
				}
			} catch (Exception ex) {
				// the connection ended: wait for the next
			}
	}

	private static Object answer(String action, Object content) throws IOException {
		JSONObject outlook = new JSONObject(Files.readString(data));
		JSONArray stores = outlook.getJSONArray("Stores"), appointments = outlook.getJSONArray("Appointments");
		switch (action) {
		case "Status":
			return "Ready";
		case "Shutdown":
			return "Bye";
		case "GetStores":
			JSONArray list = new JSONArray();
			for (int i = 0; i < stores.length(); i++) {
				JSONObject store = stores.getJSONObject(i);
				list.put(new JSONObject().put("ID", store.getString("ID")).put("Name", store.optString("Name")));
			}
			return list;
		case "GetContacts":
			JSONObject contacts = new JSONObject();
			for (int i = 0; i < stores.length(); i++)
				if (((JSONArray) content).toList().contains(stores.getJSONObject(i).getString("ID")))
					contacts.put(stores.getJSONObject(i).getString("ID"), stores.getJSONObject(i).getJSONArray("Contacts"));
			return contacts;
		case "SetAppointment":
			JSONObject appointment = (JSONObject) content;
			for (int i = appointments.length() - 1; i >= 0; i--)
				if (appointments.getJSONObject(i).getString("ID").equals(appointment.getString("ID")))
					appointments.remove(i);
			if (appointment.getString("ID").isEmpty())
				appointment.put("ID", UUID.randomUUID().toString());
			appointments.put(appointment);
			Files.writeString(data, outlook.toString(1));
			return appointment;
		case "GetAppointments":
			JSONArray found = new JSONArray();
			for (int i = 0; i < appointments.length(); i++)
				for (Object keyword : ((JSONObject) content).getJSONArray("Keywords"))
					if (appointments.getJSONObject(i).getString("Subject").toLowerCase().contains(keyword.toString().toLowerCase())) {
						found.put(appointments.getJSONObject(i));
						break;
					}
			return found;
		default:
			throw new IllegalArgumentException("unknown action " + action);
		}
	}
}
