/*
 * Builds and parses the byte messages exchanged with an HM550 server. A caller runs
 * PrepareForEncode to zero sensitive bytes, clear the payload and draw a new request id. Each
 * append method then writes a two-byte type/length header and the value into _dataSend, and
 * records the unit's type and value in the parallel types and datas vectors. Encode wraps the
 * payload in a frame header, adding a "VS" prefix and a checksum in file-stream mode.
 * SplitDataIntoUnits reads the same unit layout back.
 */
package com.evralio.vsl.hm550;

import com.evralio.vsl.hm550.interfaces.ILoggingSystem;
import com.evralio.vsl.hm550.tools.ByteArray;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class HM550Message implements HM550Declarations {
	private int _messageType;
	private int _messageSubclass;

	/**
	 * Unit type codes 0 to 6; each code is stored in the top three bits of a unit header, so a
	 * code must stay below 8.
	 */
	public class VSProtocolUnit_Types {

		public static final int ByteArray = 0;
		public static final int LongNumber = 1;

		/**
		 * UnsignedLongNumber = 2;
		 */
		public static final int UnsignedLongNumber = 2;

		/**
		 * String = 3;
		 */
		public static final int String = 3;

		/**
		 * Date = 4;
		 */
		public static final int Date = 4;

		/**
		 * Boolean = 5;
		 */
		public static final int Boolean = 5;

		/**
		 * The 13-bit header length of this unit is the byte count of a length field that follows
		 * it, which allows payloads longer than 8191 bytes.
		 */
		public static final int ExtByteArray = 6;
	}

	/**
	 * Shared by every instance and advanced only inside PrepareForEncode under the class lock;
	 * _localReqID keeps this message's own copy.
	 */
	private static long _requestID = 0;
	private long _localReqID = 0;
	private int _siteID;
	private boolean use_file_stream = true;
	/**
	 * Holds the appended units without the frame header; Encode copies it after the header.
	 */
	private ByteArray _dataSend = new ByteArray(8132);
	/**
	 * types and datas grow in step, so entry i of each describes the i-th appended unit.
	 */
	private java.util.Vector<Integer> types = new Vector<Integer>();
	private java.util.Vector<Object> datas = new Vector<Object>();
	private transient ILoggingSystem logger;

	public int getMessageType() {
		return _messageType;
	}

	public ByteArray getBytes() {
		return _dataSend;
	}

	public void setMessageType(int msgType) {
		_messageType = msgType;
	}

	public int getSubClass() {
		return _messageSubclass;
	}

	public void setSubClass(int subClass) {
		_messageSubclass = subClass;
	}

	public int getSiteID() {
		return _siteID;
	}

	public void setSiteID(int siteID) {
		_siteID = siteID;
	}

    public boolean isUseFileStream() {
        return use_file_stream;
    }

    public void setUseFileStream(boolean val) {
		use_file_stream = val;
	}

	public Vector<Integer> getParamTypes() {
		return types;
	}

	public Vector<Object> getParamData() {
		return datas;
	}

    public HM550Message(boolean use_file_stream, ILoggingSystem logger) {
        this.logger = logger;
        this.use_file_stream = use_file_stream;
        // Type 11, site 0 and subclass 0 stay in force until PrepareForEncode or the setters
        // change them.
        _messageType = 11;
        _siteID = 0;
        _messageSubclass = 0;
    }

	public void setLogger(ILoggingSystem logger) {
		this.logger = logger;
	}

	public long getRequestID() {
		return _localReqID;
	}

	public void setRequestID(long reqid) {
		_localReqID = reqid;
	}

	public int messageType() {
		return _messageType;
	}

	public void messageType(int message_type) {
		_messageType = message_type;
	}

	public ByteArray Data() {
		return _dataSend;
	}

	public void Data(ByteArray vData) {
		_dataSend = vData;
	}

	private static final byte[] VS = "VS".getBytes();

	/**
	 * In file-stream mode the frame is "VS", a two-byte total length, a two-byte request id, one
	 * byte each for type, subclass and site, then the payload and a one-byte LRC. A 5-byte payload
	 * gives 9 + 5 + 1 = 15 bytes, with 15 in the length field. Otherwise "VS" and the LRC are left
	 * out, and a 5-byte payload gives 7 + 5 = 12. A VSLException from the writes is swallowed.
	 */
	public ByteArray Encode() {
		ByteArray _final = null;
		// logger must be set before Encode, because it is dereferenced here.
		logger.getOutputStream();
		try {
			if (use_file_stream) {
                _final = new ByteArray(9 + _dataSend.length() + 1);
                _final.addByteArray(VS);
                _final.addInt(9 + _dataSend.length() + 1, 2);
                // Only 16 bits of the request id are written; PrepareForEncode keeps the id in
                // 1..65534.
                _final.addInt((int) _localReqID, 2);
                _final.addInt(_messageType, 1);
                _final.addInt(_messageSubclass, 1);
                _final.addInt(_siteID, 1);
                _final.addFrom(_dataSend);
                // The checksum covers every byte before it, from "V" through the last payload
                // byte.
                _final.addByte(CalculateLRC(_final.getBuffer(), 0, 9 + _dataSend.length()));
			} else {
                _final = new ByteArray(9 + _dataSend.length() - 2);
                _final.addInt(9 + _dataSend.length() - 2, 2);
                _final.addInt((int) _localReqID, 2);
                _final.addInt(_messageType, 1);
                _final.addInt(_messageSubclass, 1);
				_final.addInt(_siteID, 1);
                _final.addFrom(_dataSend);
			}
		} catch (VSLException ignore) {}
        return _final;
	}

	/**
	 * Sums the bytes from pStart up to but not including pEnd in a byte, so the sum wraps modulo
	 * 256: 0xFF plus 0x02 gives 0x01. An empty range gives 0.
	 */
	public byte CalculateLRC(byte[] vData, int pStart, int pEnd) {
		byte tmp = 0;
		int i = 0;
		for (i = pStart; i < pEnd; i++)
			tmp += vData[i];
		return tmp;
	}

	/**
	 * Parses units between pStart and pEnd and adds one TVSProtocolMessageUnit per complete unit
	 * to vUnits. It returns the index where parsing stopped. For a unit whose declared length runs
	 * past vData, that index lies just past the unit's header, and the unit is not added.
	 */
	int SplitDataIntoUnits(ByteArray vData, int pStart, int pEnd, java.util.Vector<Object> vUnits) {
		int iIndex = pStart;
		TVSProtocolMessageUnit tUnit;
		byte cDataType = 0;
		byte[] cDataLength = new byte[2];
		while (iIndex < pEnd) {
			tUnit = new TVSProtocolMessageUnit();
			tUnit.dataType = 0;
			tUnit.dataLength = 0;
			tUnit.unsignedLongValue = 0;
			tUnit.longValue = 0;
			tUnit.booleanValue = false;
			// Bytes 0x60 0x05 give type 3 (String) and length (0x00 << 8) | 0x05 = 5.
			cDataType = (byte) ((vData.getByte(iIndex) & 0xE0) >> 5);
			cDataLength[0] = (byte) (vData.getByte(iIndex) & 0x1F);
			cDataLength[1] = vData.getByte(iIndex + 1);
			tUnit.dataType = cDataType;
			tUnit.dataLength &= 0x00FF;
			tUnit.dataLength = cDataLength[0];
			tUnit.dataLength = tUnit.dataLength << 8;
			// The mask keeps a second byte above 0x7F from sign-extending into the length.
			tUnit.dataLength |= (cDataLength[1] & 0x00FF);
			iIndex = iIndex + 2;
			// An ExtByteArray header holds the size of the length field; the length follows it.
			if (tUnit.dataType == VSProtocolUnit_Types.ExtByteArray && vData.length() >= iIndex + tUnit.dataLength) {
				int numberLen = (int) tUnit.dataLength;
				tUnit.dataLength = vData.getLong(iIndex, iIndex + numberLen);
				iIndex += numberLen;
			}
			// When the ExtByteArray length field does not fit, the header value stays as the
			// payload length and this check decides whether parsing goes on.
			if (vData.length() < (iIndex + tUnit.dataLength)) {
				break;
			}
			switch (tUnit.dataType) {
			case VSProtocolUnit_Types.ByteArray:
				tUnit.byteArrayValue = vData.getBytes(iIndex, (int) tUnit.dataLength);
				break;
			case VSProtocolUnit_Types.UnsignedLongNumber:
				tUnit.unsignedLongValue = vData.getLong(iIndex, iIndex + (int) tUnit.dataLength);
				break;
			case VSProtocolUnit_Types.LongNumber:
				tUnit.longValue = vData.getLong(iIndex, iIndex + (int) tUnit.dataLength);
				break;
			case VSProtocolUnit_Types.Boolean:
				// Only the first value byte is read, and any nonzero byte means true; iIndex still
				// skips the full declared length.
				tUnit.booleanValue = vData.getByte(iIndex) == 0 ? false : true;
				break;
			case VSProtocolUnit_Types.String:
				tUnit.stringValue = vData.getString(iIndex, iIndex + (int) tUnit.dataLength);
				break;
			// Type 6 (ExtByteArray) and the unused code 7 keep their raw bytes.
			default:
				tUnit.byteArrayValue = vData.getBytes(iIndex, (int) tUnit.dataLength);
				break;
			}

			iIndex += (int) tUnit.dataLength;
			vUnits.add(tUnit);
		}
		return iIndex;
	}

	/**
	 * Writes a header in the layout SplitDataIntoUnits reads and always returns true, since a
	 * write failure is swallowed.
	 */
	boolean appendHeader(ByteArray vData, int data_type, long data_length) {
		if (data_type == VSProtocolUnit_Types.ExtByteArray) {
			byte[] cHeader = new byte[2];
			byte size1 = 0;
			byte size2 = 0;
			int numberLen = 0;
			// numberLen becomes the fewest bytes that hold data_length. For 300 the loop passes
			// the bounds 1 and 256 and stops at 65536, giving 2, so the header is 0xC0 0x02
			// followed by 0x01 0x2C. A length of 0 writes no length bytes.
			while (data_length >= Math.pow(256, numberLen)) {
				numberLen++;
			}
			size1 = (byte) ((numberLen & 0x1F00) >> 8);
			size2 = (byte) ((numberLen & 0xFF));
			cHeader[0] = (byte) (data_type << 5);
			cHeader[0] |= size1;
			cHeader[1] = size2;
			byte[] lenData = new byte[numberLen];
			int i;
			// Length bytes are written most significant first.
			for (i = 0; i < numberLen; i++) {
				long tt = data_length & (0xFF << (numberLen - i - 1) * 8);
				lenData[i] = (byte) (tt >> (numberLen - i - 1) * 8);
			}
			try {
				vData.addByteArray(cHeader);
				vData.addByteArray(lenData);
			} catch (VSLException ignore) {}
			return true;
		}
	
		byte[] cHeader = new byte[2];
		byte size1 = 0;
		byte size2 = 0;
		// Only the low 13 bits of data_length are stored: five go in the first byte beside the
		// type, eight in the second.
		size1 = (byte) ((data_length & 0x1F00) >> 8);
		size2 = (byte) (data_length & 0xFF);
		cHeader[0] = (byte) (data_type << 5);
		cHeader[0] |= size1;
		cHeader[1] = size2;
		try {
			vData.addByteArray(cHeader);
		} catch (VSLException ignore) {}
		return true;
	}

	public boolean appendByteArray(byte[] vByteArray) {
		appendHeader(_dataSend, VSProtocolUnit_Types.ByteArray, vByteArray.length);
		try {
			_dataSend.addByteArray(vByteArray);
		} catch (VSLException e1) {
			e1.printStackTrace();
		}
		types.add(VSProtocolUnit_Types.ByteArray);
		// datas keeps a ByteArray built from the array rather than the array reference.
		datas.add(new ByteArray(vByteArray));
		return true;
	}

	public boolean appendExtByteArray(byte[] vByteArray) {
		appendHeader(_dataSend, VSProtocolUnit_Types.ExtByteArray, vByteArray.length);
		try {
			_dataSend.addByteArray(vByteArray);
		} catch (VSLException e1) {
			e1.printStackTrace();
		}
		types.add(VSProtocolUnit_Types.ExtByteArray);
		datas.add(new ByteArray(vByteArray));
		return true;
	}

	/**
	 * Always writes four value bytes, most significant first, so only the low 32 bits are sent:
	 * 0x01020304 becomes 01 02 03 04.
	 */
	public boolean appendLongNumber(long LongNumber) {
		byte[] cLongNumber = new byte[4];
		appendHeader(_dataSend, VSProtocolUnit_Types.LongNumber, 4);
		cLongNumber[0] = (byte) ((LongNumber & 0XFF000000) >> 24);
		cLongNumber[1] = (byte) ((LongNumber & 0X00FF0000) >> 16);
		cLongNumber[2] = (byte) ((LongNumber & 0X0000FF00) >> 8);
		cLongNumber[3] = (byte) (LongNumber & 0X000000FF);
		try {
			_dataSend.addByteArray(cLongNumber);
		} catch (VSLException e1) {
			e1.printStackTrace();
		}
		types.add(VSProtocolUnit_Types.LongNumber);
		datas.add(LongNumber);
		return true;
	}

    public boolean appendString(String StringValue) {
        try {
            // The header length is the UTF-8 byte count, not the char count: "é" is one char but
            // two bytes.
            appendHeader(_dataSend, VSProtocolUnit_Types.String, StringValue.getBytes("utf-8").length);
            _dataSend.addString(StringValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        types.add(VSProtocolUnit_Types.String);
        datas.add(StringValue);
        return true;
    }

    /**
     * @param chars      pass array of characters to store as UTF-8 bytes.
     */
    public boolean appendCharArray(char[] chars) {
        if (chars == null)
            throw new IllegalArgumentException("chars == null");

        final CharsetEncoder enc = StandardCharsets.UTF_8.newEncoder();

        ByteBuffer bb = null;
        try {
            // Malformed or unmappable input throws here, which sends control to the catch and
            // makes the method return false.
            bb = enc.encode(CharBuffer.wrap(chars));
            final int len = bb.remaining();
            // The backing array may hold more than the encoded content, so the offset and
            // remaining count select just the encoded bytes.
            final int off = bb.arrayOffset() + bb.position();
            appendHeader(_dataSend, VSProtocolUnit_Types.String, len);
            _dataSend.addByteArray(bb.array(), off, len);
            types.add(VSProtocolUnit_Types.String);
            // datas records the byte length, not the text.
            datas.add(len);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // Runs on both success and failure; the copy written into _dataSend is not recorded in
            // sensitiveRanges, so scrubSensitiveInData leaves it in place.
            if (bb != null && bb.hasArray()) {
                // Wipe the encoded bytes.
                Arrays.fill(bb.array(), (byte) 0);
            }
        }
        return false;
    }

	public boolean appendBoolean(boolean BoolValue) {
		// A Boolean unit always has length 1.
		appendHeader(_dataSend, VSProtocolUnit_Types.Boolean, 1);
		try {
			_dataSend.addBoolean(BoolValue);
		} catch (VSLException e) {
			e.printStackTrace();
		}
		types.add(VSProtocolUnit_Types.Boolean);
		datas.add(BoolValue);
		return true;
	}

	/**
	 * The sensitive ranges are zeroed before the payload is flushed, so their offsets still point
	 * at the old content. Then the unit lists are cleared and a new id is drawn. The site id is
	 * left as it was.
	 */
	public void PrepareForEncode(long request_id, int message_class, int message_subclass) {
		scrubSensitiveInData();
		_dataSend.flush();
		types.clear();
		datas.clear();
		synchronized (HM550Message.class) {
			_requestID += 1;
			// After 65534 the next id is 1, so ids stay in 1..65534 and fit the two-byte field
			// Encode writes.
			if (_requestID >= 65535L)
				_requestID = 1;
			_localReqID = _requestID;
		}
		_messageType = message_class;
		_messageSubclass = message_subclass;
	}

	@Override
	public String toString() {
		return "Type:" + _messageType + " subClass:" + _messageSubclass + " siteID:" + _siteID + " useFileStream:"
				+ use_file_stream + "\n" + types + "\n" + datas;
	}

	/**
	 * Each entry is {start, length} as absolute offsets into _dataSend; PrepareForEncode scrubs
	 * and clears the list.
	 */
	private final java.util.List<int[]> sensitiveRanges = new java.util.ArrayList<int[]>();

	/**
	 * Record that {@code len} bytes starting at absolute offset {@code start}
	 * of {@link #_dataSend} contain sensitive plain-text data.
	 */
	private void markSensitive(final int start, final int len) {
		sensitiveRanges.add(new int[] { start, len });
	}

	/**
	 * Overwrite every recorded sensitive region in {@link #_dataSend} with
	 * zeros, then forget them.
	 *
	 * <p><b>Scope:</b> this wipes only this message's own {@code _dataSend}.
	 * It does NOT reach the {@code String}/{@code char[]} objects the caller
	 * passed to the {@code append*} methods.</p>
	 */
	public void scrubSensitiveInData() {
		for (final int[] r : sensitiveRanges) {
			_dataSend.overwrite(r[0], r[1], (byte) 0);
		}
		sensitiveRanges.clear();
	}

	/**
	 * Append a secret held in a {@code char[]} to this message without
	 * creating a {@code String} of it.
	 *
	 * <p>The chars are UTF-8 encoded into a temporary byte buffer, written
	 * with a length header into {@link #_dataSend}, recorded as a sensitive
	 * region (for {@link #scrubSensitiveInData()}), and the temporary buffer
	 * is then wiped.</p>
	 *
	 * <p>{@code types} records {@code String} and {@code datas} gets the byte
	 * length, as in {@link #appendCharArray}.</p>
	 *
	 * @param chars the secret; caller owns the array and must wipe it.
	 * @return {@code true} on success.
	 */
	public boolean appendSecretChars(final char[] chars) {
		if (chars == null)
			throw new IllegalArgumentException("chars == null");
		final CharsetEncoder enc = StandardCharsets.UTF_8.newEncoder();
		// The UTF-8 encoder reports at most 3.0 bytes per char, so 4 chars reserve 12 bytes and
		// the single encode call cannot run out of room.
		final int max = (int) Math.ceil((double) enc.maxBytesPerChar() * chars.length);
		final byte[] tmp = new byte[max];
		try {
			final ByteBuffer out = ByteBuffer.wrap(tmp);
			enc.reset();
			// Because endOfInput is true, a trailing lone surrogate is reported as an error
			// instead of being held back.
			final CoderResult cr = enc.encode(CharBuffer.wrap(chars), out, true);
			if (cr.isError())
				cr.throwException();
			enc.flush(out);
			final int len = out.position();
			// Length header (non-sensitive).
			appendHeader(_dataSend, VSProtocolUnit_Types.String, len);
			// The actual secret bytes — record them as sensitive so
			// scrubSensitiveInData() can wipe them from _dataSend.
			final int start = _dataSend.length();
			_dataSend.addByteArray(tmp, 0, len);
			// start was taken after the header was written, so only the payload bytes are marked.
			markSensitive(start, len);
			types.add(VSProtocolUnit_Types.String);
			datas.add(len);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
			return false;
		} finally {
			// Wipe the plain-text scratch.
			Arrays.fill(tmp, (byte) 0);
		}
	}
}
