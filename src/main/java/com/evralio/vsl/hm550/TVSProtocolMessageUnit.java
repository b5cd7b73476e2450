package com.evralio.vsl.hm550;

/**
 * One unit of a received message, as SplitDataIntoUnits fills it. Only the value field that
 * matches dataType is set.
 */
public class TVSProtocolMessageUnit {
	public int dataType;
	public long dataLength;
	public long unsignedLongValue;
	public long longValue;
	public boolean booleanValue;
	public byte[] byteArrayValue;
	public String stringValue;
}
