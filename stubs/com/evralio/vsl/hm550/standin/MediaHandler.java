package com.evralio.vsl.hm550.standin;

import com.evralio.vsl.hm550.HM550Declarations;
import com.evralio.vsl.hm550.ServerStandIn;
import com.evralio.vsl.hm550.db.IResultSet;
import com.evralio.vsl.hm550.tools.TypeCasting;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The media part of the server stand-in: voicemails (tblvoicemails), received faxes (tblfaxes),
 * fax spool jobs (tblspooljobs) and collaboration sessions (in memory). Every change is told to
 * every client, a spool job's only to its user's. Collaboration is offered when the configuration
 * parameter collaboration_client_url names the client program.
 *
 * Commands:
 *   voicemail <login> <from number>        a caller leaves a voicemail (silence) for the user
 *   fax <login> <from number> <pages>      a fax for the user comes in
 *   spool <login> <job id> <status>        a fax spool job of the user changes (status -1: removed)
 */
public class MediaHandler implements ServerStandIn.Handler, HM550Declarations {

	static final int ERASED = 4;

	private static class Collaboration {
		int owner, room;
		long connection;
	}

	private final ServerStandIn standIn;
	private final Map<Integer, Collaboration> collaborations = new HashMap<Integer, Collaboration>();
	private int lastSession;

	public MediaHandler(ServerStandIn standIn) {
		this.standIn = standIn;
	}

	public boolean answer(ServerStandIn.Session session, long id, int code, Vector<Object> units) throws Exception {
		int first = units.isEmpty() ? 0 : (int) session.number(units, 0);
		int second = units.size() < 2 ? 0 : (int) session.number(units, 1);
		IResultSet rs;
		switch (code) {
		case Messaging_VoiceMailChangeStatus:
			// only the owner files or erases a voicemail
			boolean done = standIn.getDatabase().execute(second == ERASED ? "DELETE FROM tblvoicemails WHERE vm_id=? AND vm_user_id=?"
					: "UPDATE tblvoicemails SET vm_status=? WHERE vm_id=? AND vm_user_id=?", status(second, first, session.userID)) == 1;
			session.send(id, code, done);
			if (done)
				standIn.broadcast(null, Messaging_VoiceMailStatusChanged, session.userID, first, second);
			return true;
		case Messaging_VoiceMailForward:
			rs = standIn.getDatabase().getRS("INSERT INTO tblvoicemails (vm_user_id, vm_calling_number, vm_date, vm_duration)"
					+ " SELECT user_id, vm_calling_number, vm_date, vm_duration FROM tblvoicemails, tblusers WHERE vm_id=?"
					+ " AND vm_user_id=? AND user_id=? RETURNING vm_id, vm_user_id", first, session.userID, second);
			done = rs.next();
			session.send(id, code, done);
			if (done)
				standIn.broadcast(null, Messaging_VoiceMailStatusChanged, rs.getInt("vm_user_id"), rs.getInt("vm_id"), 0);
			return true;
		case Messaging_FaxChangeStatus:
			// the fax is the user's own or one of the user's fax groups'
			rs = standIn.getDatabase().getRS("SELECT fax_group_id, fax_user_id FROM tblfaxes WHERE fax_id=? AND (fax_user_id=?"
					+ " OR fax_group_id IN (SELECT fgu_fg_id FROM tblfaxgroupsusers WHERE fgu_user_id=?))", first, session.userID,
					session.userID);
			done = rs.next();
			if (done)
				standIn.getDatabase().execute(second == ERASED ? "DELETE FROM tblfaxes WHERE fax_id=?"
						: "UPDATE tblfaxes SET fax_status=? WHERE fax_id=?", status(second, first));
			session.send(id, code, done);
			if (done)
				standIn.broadcast(null, Messaging_FaxStatusChanged, rs.getInt("fax_group_id"), first, second, rs.getInt("fax_user_id"));
			return true;
		case Collaboration_GetStatus:
			session.send(id, code, !clientURL().isEmpty(), clientURL());
			return true;
		case Collaboration_StartSession:
		case Collaboration_StartSessionByCall:
			Collaboration c = new Collaboration();
			c.owner = session.userID;
			if (code == Collaboration_StartSession)
				c.room = first;
			else
				c.connection = session.number(units, 0);
			int started = start(c);
			session.send(id, code, started != 0);
			if (started != 0)
				standIn.broadcast(null, Collaboration_SessionStatusChanged, started, c.owner, c.room, c.connection, 1,
						clientURL() + "?session=" + started);
			return true;
		case Collaboration_StopSession:
			synchronized (collaborations) {
				c = collaborations.get(first);
				done = c != null && c.owner == session.userID;
				if (done)
					collaborations.remove(first);
			}
			session.send(id, code, done);
			if (done)
				standIn.broadcast(null, Collaboration_SessionStatusChanged, first, c.owner, c.room, c.connection, 0, "");
			return true;
		default:
			return false;
		}
	}

	/** The parameters of the status UPDATE, or of the DELETE (no status) when it erases. */
	private static Object[] status(int status, Object... where) {
		if (status == ERASED)
			return where;
		Object[] params = new Object[where.length + 1];
		params[0] = status;
		System.arraycopy(where, 0, params, 1, where.length);
		return params;
	}

	private String clientURL() throws Exception {
		String url = standIn.getDatabase().getConfigurationParameter("collaboration_client_url");
		return url == null ? "" : url;
	}

	/** A new session's id, or 0 when collaboration is not offered or the room or call has one already. */
	private int start(Collaboration c) throws Exception {
		if (clientURL().isEmpty())
			return 0;
		synchronized (collaborations) {
			for (Collaboration other : collaborations.values())
				if (c.room != 0 && other.room == c.room || c.connection != 0 && other.connection == c.connection)
					return 0;
			collaborations.put(++lastSession, c);
			return lastSession;
		}
	}

	public String command(String[] words) throws Exception {
		IResultSet rs;
		if (words[0].equals("voicemail") && words.length == 3)
			rs = standIn.getDatabase().getRS("INSERT INTO tblvoicemails (vm_user_id, vm_calling_number) SELECT user_id, ?"
					+ " FROM tblusers WHERE user_login=? RETURNING vm_id AS id, vm_user_id AS user_id", words[2], words[1]);
		else if (words[0].equals("fax") && words.length == 4)
			rs = standIn.getDatabase().getRS("INSERT INTO tblfaxes (fax_user_id, fax_calling_number, fax_pages) SELECT user_id, ?, ?"
					+ " FROM tblusers WHERE user_login=? RETURNING fax_id AS id, fax_user_id AS user_id", words[2],
					Integer.parseInt(words[3]), words[1]);
		else if (words[0].equals("spool") && words.length == 4)
			return spool(words[1], Integer.parseInt(words[2]), Integer.parseInt(words[3]));
		else
			return null;
		if (!rs.next())
			return "no user " + words[1];
		if (words[0].equals("voicemail"))
			record(rs.getInt("user_id"), rs.getInt("id"));
		return "sent to " + (words[0].equals("fax")
				? standIn.broadcast(null, Messaging_FaxStatusChanged, 0, rs.getInt("id"), 0, rs.getInt("user_id"))
				: standIn.broadcast(null, Messaging_VoiceMailStatusChanged, rs.getInt("user_id"), rs.getInt("id"), 0));
	}

	/** The message itself, where the media player finds it: a tenth of a second of silence. */
	private void record(int user, int vm) throws Exception {
		Path file = Paths.get(standIn.getProperty("files", "target/serverfiles"), "audio/voicemail/mailboxes",
				TypeCasting.VSLObjectIDToPatternedID(user), vm + ".wav");
		Files.createDirectories(file.getParent());
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[1600]), new AudioFormat(8000, 16, 1, true, false), 800),
				AudioFileFormat.Type.WAVE, file.toFile());
	}

	private String spool(String login, int job, int status) throws Exception {
		IResultSet rs = standIn.getDatabase().getRS("SELECT user_id FROM tblusers WHERE user_login=?", login);
		if (!rs.next())
			return "no user " + login;
		int user = rs.getInt("user_id");
		standIn.getDatabase().execute("DELETE FROM tblspooljobs WHERE sj_id=?", job);
		if (status >= 0)
			standIn.getDatabase().execute("INSERT INTO tblspooljobs (sj_id, sj_user_id, sj_status) VALUES (?,?,?)", job, user, status);
		return "sent to " + standIn.broadcast(login, Spooler_JobStatusChanged, job, status, user);
	}
}
