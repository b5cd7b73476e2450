package com.evralio.vsl.hm550.standin;

import com.evralio.vsl.hm550.HM550Declarations;
import com.evralio.vsl.hm550.ServerStandIn;
import com.evralio.vsl.hm550.TVSProtocolMessageUnit;
import com.evralio.vsl.hm550.db.IResultSet;
import com.evralio.vsl.hm550.tools.TypeCasting;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * The settings part of the server stand-in: the server's files (voicemail greetings and other
 * prompts) under the folder the property files names (default target/serverfiles); a path the
 * client sends may start with the configuration parameter general_folder. Also the media-player
 * channel that plays and records them on the user's phone: the phone answers at once, playing
 * lasts as long as the file, and recording writes silence (8 kHz, 16 bit, mono) as long as it ran.
 * When either ends the phone reports device state 25 and then idle, and the channel's call is
 * cleared. A user writes and deletes only their own resources.
 *
 * Commands: none.
 */
public class SettingsHandler implements ServerStandIn.Handler, HM550Declarations {
	/** Bytes of a file a result carries; a unit holds at most 8191. */
	private static final int CHUNK = 8000;
	private static final int CHANNEL_CONNECTED = 2, DEVICE_MEDIA_ENDED = 25, DEVICE_IDLE = 0;
	private static final AudioFormat FORMAT = new AudioFormat(8000, 16, 1, true, false);

	private static class Channel {
		int call;
		String extension;
		Path recording;
		long started;
		ScheduledFuture<?> playing;
	}

	private final ServerStandIn standIn;
	private final Path root;
	private final Map<ServerStandIn.Session, Channel> channels = new ConcurrentHashMap<ServerStandIn.Session, Channel>();
	private final AtomicInteger calls = new AtomicInteger(9000);
	private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread thread = new Thread(r, "media player");
		thread.setDaemon(true);
		return thread;
	});

	public SettingsHandler(ServerStandIn standIn) {
		this.standIn = standIn;
		root = Paths.get(standIn.getProperty("files", "target/serverfiles"));
	}

	public String command(String[] words) {
		return null;
	}

	public boolean answer(ServerStandIn.Session session, long id, int code, Vector<Object> units) throws Exception {
		Channel channel = channels.get(session);
		switch (code) {
		case Streaming_EnumerateFiles:
			int found = 0;
			Path folder = file(session.text(units, 0));
			if (Files.isDirectory(folder))
				try (DirectoryStream<Path> files = Files.newDirectoryStream(folder, session.text(units, 1))) {
					for (Path f : files)
						found++;
				}
			session.send(id, code, found > 0 ? 0 : 1, 0, found);
			return true;
		case Streaming_ReadFile:
			Path file = file(session.text(units, 2));
			if (!Files.isRegularFile(file)) {
				session.send(id, code, -1, new byte[0]);
				return true;
			}
			byte[] data = Files.readAllBytes(file);
			int from = (int) Math.min(session.number(units, 3), data.length);
			session.send(id, code, data.length, Arrays.copyOfRange(data, from, Math.min(data.length, from + CHUNK)));
			return true;
		case Streaming_WriteResource:
			file = resource((int) session.number(units, 0), session.text(units, 1), (int) session.number(units, 2));
			boolean ok = file != null && session.number(units, 2) == session.userID;
			if (ok) {
				Files.createDirectories(file.getParent());
				Files.write(file, ((TVSProtocolMessageUnit) units.get(4)).byteArrayValue, StandardOpenOption.CREATE, StandardOpenOption.WRITE,
						session.number(units, 3) == 0 ? StandardOpenOption.TRUNCATE_EXISTING : StandardOpenOption.APPEND);
			}
			session.send(id, code, ok);
			return true;
		case Streaming_DeleteResource:
			file = resource((int) session.number(units, 0), session.text(units, 1), (int) session.number(units, 2));
			ok = file != null && session.number(units, 2) == session.userID;
			if (ok)
				Files.deleteIfExists(file);
			session.send(id, code, ok);
			return true;
		case Messaging_AllocateMPChannel:
			channel = new Channel();
			channel.call = calls.incrementAndGet();
			IResultSet rs = standIn.getDatabase().getRS("SELECT user_extension FROM tblusers WHERE user_id=?", session.userID);
			channel.extension = rs.next() ? rs.getString("user_extension") : session.text(units, 0);
			channels.put(session, channel);
			String name = "MP/" + channel.call;
			session.send(id, code, true, name, channel.call);
			session.send(0, Messaging_ChannelStatusChanged, name, CHANNEL_CONNECTED, session.text(units, 0));
			return true;
		case Messaging_StartPlayMessage:
			file = file(session.text(units, 0) + ".wav");
			ok = channel != null && Files.isRegularFile(file);
			session.send(id, code, ok);
			if (ok) {
				final Channel playing = channel;
				try (AudioInputStream audio = AudioSystem.getAudioInputStream(file.toFile())) {
					long millis = (long) (audio.getFrameLength() * 1000 / audio.getFormat().getFrameRate());
					channel.playing = timer.schedule(() -> end(session, playing), millis, TimeUnit.MILLISECONDS);
				}
			}
			return true;
		case Messaging_StopPlayMessage:
			ok = channel != null && channel.playing != null && channel.playing.cancel(false);
			session.send(id, code, ok);
			if (ok)
				end(session, channel);
			return true;
		case Messaging_StartRecordMessage:
			ok = channel != null;
			if (ok) {
				channel.recording = file(session.text(units, 0) + ".wav");
				channel.started = System.currentTimeMillis();
			}
			session.send(id, code, ok);
			return true;
		case Messaging_StopRecordMessage:
			ok = channel != null && channel.recording != null;
			if (ok) {
				// 16 bytes a millisecond
				byte[] silence = new byte[(int) (System.currentTimeMillis() - channel.started) * 16];
				Files.createDirectories(channel.recording.getParent());
				AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(silence), FORMAT, silence.length / 2), AudioFileFormat.Type.WAVE,
						channel.recording.toFile());
			}
			session.send(id, code, ok);
			if (ok)
				end(session, channel);
			return true;
		default:
			return false;
		}
	}

	/** The phone is done with the message: its device reports so and the channel's call ends. */
	private void end(ServerStandIn.Session session, Channel channel) {
		channels.remove(session, channel);
		try {
			standIn.broadcast(null, CallControl_DeviceStateChange, channel.extension, DEVICE_MEDIA_ENDED);
			standIn.broadcast(null, CallControl_DeviceStateChange, channel.extension, DEVICE_IDLE);
			session.send(0, CallControl_CallCleared, channel.call, 0);
		} catch (IOException ex) {
			ServerStandIn.LOG.LogException(ex);
		}
	}

	/** A path as the client names it, in the files folder. */
	private Path file(String path) throws Exception {
		String base = standIn.getDatabase().getConfigurationParameter("general_folder");
		if (base != null && !base.isEmpty() && path.startsWith(base))
			path = path.substring(base.length());
		return root.resolve(path.replaceFirst("^/+", ""));
	}

	/** A user's resource: 12 the recorded name, 2 the greeting, 13 the greeting of status name; else null. */
	private Path resource(int type, String name, int userID) throws Exception {
		String greetings = "audio/voicemail/mailboxes/" + TypeCasting.VSLObjectIDToPatternedID(userID) + "/greetings/";
		return type == 12 ? file(greetings + "name.wav") : type == 2 ? file(greetings + name)
				: type == 13 ? file(greetings + "profile-" + name + ".wav") : null;
	}
}
