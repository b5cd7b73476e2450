package com.evralio.vsl.hm550.tools;

import com.evralio.vsl.hm550.VSLException;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * ByteArray is used to `grow' the messages.
 * It can be used either to read an already constructed block
 * of bytes or to help construct a new message.
 */
public class ByteArray {

		
	/** The member that holds a list of the bytes. */
	private byte[] _bytes = null;
	
	/** The member that indicates where the next byte should be appended. */
	private int _pointer = 0;
	


	/** 
	 * Constructor.
	 * 
	 * @param  max_size The maximum number of bytes that will be added into the space
	 */
	public ByteArray(int max_size) {
		// The capacity is fixed here. Appends never grow the buffer, so the caller must size it
		// for the largest message it will build.
		_pointer = 0;
		_bytes = new byte[max_size];
	}
	
	
	
	/** 
	 * Constructor.
	 * 
	 * @param   buf   The original array of bytes
	 */
	public ByteArray(byte[] buf) {
		// The given array is kept, not copied, so later changes to buf show through. The pointer
		// starts at the end, so length() covers the whole input.
		_pointer = buf.length;
		_bytes = buf;
	}
	
	
	/** 
	 * This method is a clone.
	 * 
	 * @return The new cloned object
	 */	
	public Object clone() {
		// Copies the whole backing array, including bytes past the pointer, so the clone has the
		// same capacity and content.
		ByteArray newObj = new ByteArray(_bytes.length);
		newObj._pointer = _pointer;
		System.arraycopy(_bytes, 0, newObj._bytes, 0, _bytes.length);
		return newObj;
	}
	

	/** 
	 * Get the whole byte array
	 * @return The byte array
	 */
	public byte[] getBuffer() { return _bytes; }
	
	
	/** 
	 * Gets new data from another ByteArray.
	 */
	public void addFrom(ByteArray other) throws VSLException {
		// Only the bytes the other array has written (up to its pointer) are appended, not its
		// full capacity.
		addByteArray(other._bytes, 0, other._pointer);
	}


	/** 
	 * Get the bytes from the beginning of the ByteArray to the position.
	 * @return An array of bytes from the beginning of the ByteArray to the position
	 */
	public byte[] getBytes() {
		byte[] bReturn = new byte[_pointer];
		System.arraycopy(_bytes, 0, bReturn, 0, _pointer);
		return bReturn;
	}

	/** 
	 * Get a number of bytes starting at the given index.
	 * @return An array of size bytes copied from start
	 */
	public byte[] getBytes(int start, int size) {
		// Reads by absolute index and ignores the pointer, so bytes past length() can be returned.
		byte[] bReturn = new byte[size];
		System.arraycopy(_bytes, start, bReturn, 0, size);
		return bReturn;
	}
	
	/** 
	 * Append a byte to the end of the ByteArray.
	 * @param   newByte   A new byte to be added to the ByteArray
	 */
	public void addByte(byte newByte) throws VSLException {
		// There is no bounds check. Past capacity this throws ArrayIndexOutOfBoundsException and
		// the pointer stays where it was.
		_bytes[_pointer] = newByte;
		_pointer++;
	}

	
	/** 
	 * Append an array of bytes to the end of the ByteArray.
	 * @param   newBytes   The new array of bytes to be added to the ByteArray
	 */
	public void addByteArray(byte[] newBytes) throws VSLException {
		try {
			// If arraycopy throws, it does so before copying anything, so the pointer is
			// unchanged. The exception is printed, not rethrown.
			System.arraycopy(newBytes, 0, _bytes, _pointer, newBytes.length);
			_pointer += newBytes.length;
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} 
	}
	
	
	/** 
	 * Append an array of bytes to the end of the ByteArray.
	 * @param   newBytes   The new array of bytes to be added to the ByteArray
	 * @param   off        The offset number
	 * @param   len        The length number
	 */
	public void addByteArray(byte[] newBytes, int off, int len) throws VSLException {
		try {
			// Copies at most what remains after off. For example, a 10-byte array with off 6 and
			// len 8 copies 4 bytes and advances the pointer by 4.
			System.arraycopy(newBytes, off, _bytes, _pointer, Math.min(newBytes.length - off, len));
			_pointer += Math.min(newBytes.length - off, len);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
		} 
	}
	

	/**
	 * Append a string to the end of the byte array.
	 * On failure, nothing happens
	 */
	public void addString(String newString) throws VSLException {
		try {
			// Written as raw UTF-8 with no length prefix or terminator. The byte count can exceed
			// the character count: "é" takes 2 bytes.
			byte[] b = newString.getBytes(StandardCharsets.UTF_8);
			System.arraycopy (b, 0, _bytes, _pointer, b.length);
			_pointer += b.length;
		} catch (Exception ex) { ex.printStackTrace(); }
	}



	/** 
	 * Append a byte that is 0 or 1, corresponding to false and true 
	 * respectively.
	 * @param   value value that is changed to 1 byte
	 */
	public void addBoolean(boolean value) throws VSLException {
		_bytes[_pointer] = (byte)((value == true) ? 1 : 0);
		_pointer++;
	}

	
	/** 
	 * This should not be used in practice, does not check for length of data (inefficient, too much coupling)
	 */
	public void removeByte(int index) {
		// Shifts the whole backing array left by one, not just the written part.
		int Iterate = 0;
		for (Iterate = index; Iterate >= 0 && Iterate < _bytes.length - 1; Iterate++){
			_bytes[Iterate] = _bytes[Iterate + 1];
		}
		_pointer--;
	}
	

	/** 
	 * Append an integer to the end of the ByteArray.
	 * @param   value   The new value to be added to the ByteArray
	 * @param max_len   The maximum size of the byte array space
	 */
	public void addInt(int value, int max_len) throws VSLException {
		int lPos = 0;
		long[] lMask = { 0x000000FF, 0x0000FF00, 0x00FF0000, 0xFF000000 };
		int lTemp = 0;
		
		// At most 4 bytes. The low max_len bytes are written most significant first: value 0x1234
		// with max_len 2 gives 0x12 0x34. A max_len of 0 or less writes nothing.
		if (max_len > 4)
		{
			max_len = 4;
		}
 		
		lPos = max_len - 1;

		for (lPos = max_len - 1; lPos >= 0; lPos--)
		{
			lTemp = 0;
			lTemp = value & (int)lMask[lPos];
			// This is an arithmetic shift, so the top byte can carry sign bits. The byte cast
			// drops them.
			lTemp >>= (8 * lPos);

			_bytes[_pointer] = (byte)lTemp;
			_pointer++;
		}
	}
	
	
	/** 
	 * Append a long integer to the end of the ByteArray.
	 * 
	 * @param   value   The new value to be added to the ByteArray
	 */
	public void addLongNumber(long value) throws VSLException {
		byte[] cLongNumber = new byte[4];
		
		// Only the low 32 bits are written, big-endian. For example, 0x100000002 gives 00 00 00
		// 02.
		cLongNumber[0] = (byte)((value & 0xFF000000L) >> 24);
		cLongNumber[1] = (byte)((value & 0x00FF0000L) >> 16);
		cLongNumber[2] = (byte)((value & 0x0000FF00L) >> 8);
		cLongNumber[3] = (byte)((value & 0x000000FFL));
		
		addByteArray(cLongNumber);
	} 
	


	/** 
	 * Remove all data and reset everything to null.
	 */
	public void flush() {
		Arrays.fill(_bytes, (byte)0);
		_pointer = 0;
	}


	/** 
	 * Reset the flag of the ByteArray to a specified position.
	 * @param   startPosition The position in the ByteArray to be reset
	 */
	public void resetTo(int startPosition) {		
		// Drops the first startPosition bytes and moves the rest to the front. With pointer 10 and
		// start 4, 6 bytes move and the pointer becomes 6. With pointer == startPosition all is
		// consumed and the array empties; if pointer < startPosition, nothing changes.
		if(startPosition == 0) return;
		
		if (_pointer >= startPosition) {
			byte[] _array = new byte[_pointer - startPosition];
			int size = _pointer - startPosition;
			System.arraycopy(_bytes, startPosition, _array, 0, size);
			
			// Zeroing first keeps old bytes from staying after the moved block.
			flush();
			
			System.arraycopy(_array, 0, _bytes, 0, size);
			_pointer = size;
		}
	}



	/** 
	 * Get the length of the ByteArray.
	 * @return The returned length of the ByteArray
	 */
	public int length() { return _pointer; }



	/** 
	 * Get the size of the ByteArray.
	 * @return The returned size of the ByteArray
	 */
	public int size() { return _bytes.length; }
	
	

	/** 
	 * Get the specified byte in the ByteArray.
	 * @return The returned byte in the specified array position
	 */
	public byte getByte(int index) { return _bytes[index]; }
	
	
	/** 
	 * Get position and long from this stream.
	 * 
	 * @param pBegin - the start position
	 * @param pEnd - the end position
	 * @return - the long
	 */
	public long getLong(int pBegin, int pEnd) {
		// Reads [pBegin, pEnd), end exclusive, as unsigned big-endian. Only the first 4 bytes
		// count. Bytes 01 02 give 258.
		long lRet = 0;
		int i = 0,j = 0;
		int pSize = pEnd - pBegin;
		byte[] cArray = new byte[4];
		
		if (pSize > 4)
			pSize = 4;
		else if (pSize == 0)
			return lRet;
		
		for (i = pBegin, j = 0; i < (pBegin + pSize); i++, j++){
			cArray[j] = _bytes[i];
		}

		int shiftBy = 0;
		for (i = pSize - 1, shiftBy = 0; shiftBy < 32 && i >= 0; i--, shiftBy += 8) {
			lRet |= (long)(cArray[i] & 0xFF) << shiftBy;
		}
	
		return lRet;
	}
	

	/** 
	 * Convert a block of bytes to a string.
	 * @param pBegin The start position
	 * @param pEnd The end position
	 * @return The returned string
	 */
	public String getString(int pBegin, int pEnd) {
		// The range is end exclusive and is decoded as UTF-8.
		int pSize = pEnd - pBegin;
		byte[] sRet = new byte[pSize];
		int i = 0, b = 0;
		
		b = 0;
		for(i=pBegin; i < (pBegin + pSize); i++){
			sRet[b++] = _bytes[i];
		}
		
		String result = "";
		try {
			result = new String (sRet,"utf-8");
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
	

	/** 
	 * Get an integer from a block of bytes.
	 * @param   pStart The start position
	 * @param   pEnd The end position
	 */
	public int getInt(int pStart, int pEnd) {
		// Unlike getLong, pEnd here is inclusive: getInt(0, 1) reads two bytes, so 01 02 gives
		// 0x0102.
		int iRet = 0;
		
		int iCount = 0;
		int iLength = 0;
		int iTemp = 0;
		
		iLength = pEnd - pStart;
	
		if (iLength >= 3){
			iLength = 3;
		}
	
		iCount = pStart;
		while (iCount <= pEnd) {
			iTemp = _bytes[iCount];
			iTemp &= 0xFF;
			iTemp <<= (iLength * 8);
			
			iRet |= iTemp;
			
			iCount++;
			iLength--;
		}
		
		return iRet;
	}

	
	/**
	 * @return String
	 */
	public String toString() {
		String str = new String("");

		for (int x=0;x<Math.min(_bytes.length,_pointer); x++) {
			str += "0x"+toHex(_bytes[x])+" ";
			if (x % 10 == 9) str += "\n";
		}
		return str;
	}

	
	/** 
	 * Convert a byte to a two character hexadecimal string.
	 * @return String
	 */
	public static String toHex(byte b) {
		String[] hex = {   
			"0", "1", "2", "3", "4", "5", "6", "7",
			"8", "9", "a", "b", "c", "d", "e", "f" 
		};
	
		String str = new String("");
		
		// Masking before the shift keeps a negative byte's sign bits out of the index, so
		// (byte)0xA5 gives "a5".
		str += hex[(b & 0xF0) >> 4];
		str += hex[(b & 0x0F)];
		
		return str;
	}



	/** 
	 * Get position and long (int) from this stream.
	 * @param   pBegin The start position
	 * @param   pEnd The end position
	 * @param data byte[]
	 */
	public static int getLong(byte[] data, int pBegin, int pEnd) {
		// Same decoding as the instance getLong, but into an int, so a first byte of 0x80 or more
		// makes the result negative. FF FF FF FF gives -1.
		int lRet = 0;
		int i = 0, j = 0;
		int pSize = pEnd - pBegin;
		byte[] cArray = new byte[4];
		
		if (pSize > 4)
			pSize = 4;
		else if (pSize == 0)
			return lRet;
		
		for(i = pBegin, j = 0; i < (pBegin + pSize); i++, j++) {
			cArray[j] = data[i];
		}
		
		int shiftBy = 0;
		for (i = pSize - 1, shiftBy = 0; shiftBy < 32 && i >= 0; i--, shiftBy += 8) {
			lRet |= (long)(cArray[i] & 0xFF) << shiftBy;
		}

		return lRet;
	}
	
	
	/**
	 * Always 4 bytes, big-endian, the same bytes addInt(value, 4) appends.
	 */
	public static byte[] getSizeByteArray(int value) {
		
		int lPos = 0;
		long[] lMask = { 0x000000FF, 0x0000FF00, 0x00FF0000, 0xFF000000 };
		byte[] arr = new byte[4];
		int _pointer=0;
		
		for (lPos = 3; lPos >= 0; lPos--)
		{
			int lTemp = 0;
			lTemp = value & (int)lMask[lPos];
			lTemp >>= (8 * lPos);

			arr[_pointer] = (byte)lTemp;
			_pointer++;
		}
		
		return arr;
	}
	
	/**
	 * result[0] is how many bytes the length occupies and result[1] is the length. For example,
	 * 0x82 0x01 0x00 gives {2, 256}.
	 */
	public static int[] getVLenNumber(byte[] data, int start) {
		int[] result = new int[2];
		
		//Check if the VLEN is 1 BYTE / 1 UINT, else get the no. of bytes following this
		if(data[start] >= 0x00 && data[start] <= 0x7F) {
			result[0] = 0x01; //Only one byte following
			result[1] = data[start]; //the actual length
		} else {
			result[0] = data[start] & 0x7F; //bits 0-6 should be parsed
			if(start + result[0] + 1 > data.length) {
				return null;
			}
			result[1] = getLong(data, start+1, start+1+result[0]); //get the bytes
		}
		return result;
	}
	
	
	/**This function is written to remove the sensitive data from memory. There are times when the data is used
	 * to transfer across objects. Removing the data as and when used is the security norm.
	 * @param offset offset in array
	 * @param len length of array to be overwritten.
	 */
	public void overwrite (int offset, int len, byte value) {
		// Requests outside the written region are ignored silently. Bytes past the pointer are
		// never touched.
		if (offset < 0 || len < 0 || (offset + len) > _pointer) return;
		Arrays.fill(_bytes, offset, (offset + len), value);
	}
	
	
	/**
	 * This function is written to remove the sensitive data from memory.
	 */
	public void secureClear() {
		// Unlike flush(), only the written part is zeroed.
		Arrays.fill(_bytes, 0, _pointer, (byte)0);
		_pointer = 0;
	}
		
	
	/**
	 * @return the position where the next byte will be appended
	 */
	public int position() {
		return _pointer;
	}
}
