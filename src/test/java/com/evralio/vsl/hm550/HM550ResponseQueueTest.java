package com.evralio.vsl.hm550;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.evralio.vsl.hm550.interfaces.responses.IHM550ResponseListener;
import com.evralio.vsl.hm550.interfaces.responses.adapters.CallControlAdapter;
import com.evralio.vsl.hm550.interfaces.responses.adapters.InstantMessagingAdapter;
import com.evralio.vsl.hm550.interfaces.responses.adapters.MessagingAdapter;
import com.evralio.vsl.hm550.tools.ByteArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.Test;

class HM550ResponseQueueTest {

	private final List<String> calls = new ArrayList<String>();

	private void read(byte[]... frames) throws Exception {
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		for (byte[] frame : frames)
			stream.write(frame);
		List<IHM550ResponseListener> listeners = new ArrayList<IHM550ResponseListener>();
		listeners.add(new MessagingAdapter() {
			public void OnResult_Messaging_StartPlayMessage(long request_id, boolean successful) {
				calls.add("play " + request_id + " " + successful);
			}

			public void OnEvent_Messaging_LANMessageReceived(long request_id, int from, boolean group, String text) {
				calls.add("lan " + request_id + " " + from + " " + group + " " + text);
			}

			public void OnSocketError(String msg) {
				calls.add("socket error");
			}
		});
		listeners.add(new CallControlAdapter() {
			public void OnResult_Messaging_StartPlayMessage(long request_id, boolean successful) {
				calls.add("second " + request_id);
			}

			public void OnEvent_CallControl_CallCleared(long request_id, int connection_id, int cause) {
				calls.add("cleared " + connection_id + " cause " + cause);
			}

			public void OnEvent_CallControl_CallCleared(long request_id, int connection_id) {
				calls.add("cleared " + connection_id);
			}
		});
		listeners.add(new InstantMessagingAdapter() {
			public void OnEvent_InstantMessaging_MemberTyping(int memberid, boolean istyping) {
				calls.add("typing " + memberid + " " + istyping);
			}
		});
		new HM550ResponseQueue(new ByteArrayInputStream(stream.toByteArray()), listeners, ServerStandIn.LOG).run();
	}

	@Test
	void resultsAndEventsReachTheirCallbacksOnEveryListener() throws Exception {
		read(ServerStandIn.frame(17, HM550Declarations.Messaging_StartPlayMessage, true),
				ServerStandIn.frame(0, HM550Declarations.Messaging_LANMessageReceived, 4, false, "hé"),
				ServerStandIn.frame(0, HM550Declarations.InstantMessaging_MemberTyping, 9, true));
		assertEquals(List.of("play 17 true", "second 17", "lan 0 4 false hé", "typing 9 true", "socket error"), calls);
	}

	@Test
	void overloadIsChosenByTheNumberOfUnits() throws Exception {
		read(ServerStandIn.frame(0, HM550Declarations.CallControl_CallCleared, 5, 16),
				ServerStandIn.frame(0, HM550Declarations.CallControl_CallCleared, 6));
		assertEquals(List.of("cleared 5 cause 16", "cleared 6", "socket error"), calls);
	}

	@Test
	void frameCutShortOrWithBadLrcIsDropped() throws Exception {
		byte[] cut = ServerStandIn.frame(3, HM550Declarations.Messaging_StartPlayMessage, true);
		cut[10] = 5; // the Boolean unit now claims five bytes, more than the frame holds
		cut[cut.length - 1] = new HM550Message(true, ServerStandIn.LOG).CalculateLRC(cut, 0, cut.length - 1);
		byte[] badLrc = ServerStandIn.frame(4, HM550Declarations.Messaging_StartPlayMessage, true);
		badLrc[badLrc.length - 1]++;
		read(cut, badLrc, ServerStandIn.frame(5, HM550Declarations.Messaging_StartPlayMessage, false));
		assertEquals(List.of("play 5 false", "second 5", "socket error"), calls);
	}

	@Test
	void aLengthCutShortIsRefusedAndAllConsumedBytesAreDropped() throws Exception {
		// at offset 2 a length in two more bytes, of which the buffer holds one
		assertNull(ByteArray.getVLenNumber(new byte[] { 0, 0, (byte) 0x82, 1 }, 2));
		ByteArray buffer = new ByteArray(8);
		buffer.addByteArray(new byte[] { 1, 2, 3 });
		buffer.resetTo(3);
		assertEquals(0, buffer.length());
	}
}
