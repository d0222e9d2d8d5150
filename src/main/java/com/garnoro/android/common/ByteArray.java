/*
 * Growable byte buffer with a position, limit and mark, used to encode and decode primitives,
 * doubles, length-prefixed byte arrays and strings, in big-endian order by default. Writes go
 * through rangeCheck with growth enabled, which reopens the limit to the full array and enlarges
 * it when needed. Reads use rangeCheck without growth and throw when fewer bytes remain than
 * requested. A typical cycle is to write with the put methods, call flip so that limit marks the
 * end of the written data and position returns to zero, then read with the get methods in the same
 * order.
 */
package com.garnoro.android.common;

import java.util.Arrays;

public class ByteArray {

	// 偏移长度
	public final static int OFFSET = 64;
	// 是否从大端开始
	private boolean bigEndian = true;

	/**
	 * Backing array; the array-taking constructor keeps the caller's array itself, and growth
	 * replaces it with a larger copy, so older references stop seeing later writes.
	 */
	private byte[] buf;

	/**
	 * Index of the next byte to read or write, kept within 0 to limit by position(int).
	 */
	private int position = 0;
	/**
	 * End of the usable region; it starts at the array length, flip sets it to position, and
	 * writes reopen it to the array length.
	 */
	private int limit;
	/**
	 * Saved by mark(), restored by reset(), and set back to 0 by clear, flip and compact.
	 */
	private int mark = 0;

	/**
	 * Wraps the array without copying; position starts at 0 and limit at its full length, so
	 * existing bytes can be read at once.
	 */
	public ByteArray(byte[] buf) {
		this.buf = buf;
		this.limit = this.buf.length;
	}

	/**
	 * Starts with a zeroed array of OFFSET (64) bytes that writes enlarge on demand.
	 */
	public ByteArray() {
		this(OFFSET);
	}

	public ByteArray(int capacity) {
		this(new byte[capacity]);
	}

	@Override
	public String toString() {
		// Shows the hex of the whole backing array, including any bytes beyond limit.
		return "ByteArray[limit=" + limit + " position=" + position + " "
				+ TypeUtil.bytesToHex(buf) + "]";
	}

	public byte[] getContent() {
		// After writing, limit is still the array length, so call flip first or this returns the
		// whole array, unwritten tail included.
		return getContent(false);
	}

	/**
	 * With shared true, or when limit already equals the array length, the backing array itself is
	 * returned and shared. Otherwise the first limit bytes are copied.
	 */
	public byte[] getContent(boolean shared) {
		if (shared || limit == buf.length) {
			return buf;
		} else {
			return Arrays.copyOf(buf, limit);
		}
	}

	/**
	 * For writes (grow true), limit is first reopened to the full array. The array grows only if
	 * the write still does not fit. The new size is count rounded up to a multiple of OFFSET, plus
	 * the old length. Example: length 64, position 61, count 10 gives (10/64+1)*64+64 = 128.
	 */
	private void rangeCheck(int count, boolean grow) {
		// Both reads and writes pass through here; a 4-byte read at position 10 with limit 12
		// throws IndexOutOfBoundsException with the message "10/12: 4".
		if (count > remaining()) {
			if (grow) {
				limit = buf.length;// 可以增加容量
				if (count > remaining()) {
					// 复制一个更大的数组
					// 按偏移长度向上取整后追加到原容量
					int size = (count / OFFSET + 1) * OFFSET + buf.length;

					byte[] temp = new byte[size];
					// limit equals buf.length at this point, so every old byte is copied, not only
					// the previously readable part.
					System.arraycopy(buf, 0, temp, 0, limit);
					buf = temp;

					limit = buf.length;
				}
				// Returns after reopening even when no growth was needed, leaving limit at the
				// array's full length.
				return;
			}
			throw new IndexOutOfBoundsException(position + "/" + limit + ": "
					+ count);
		}
	}

	/**
	 * 获取当前一个字节
	 */
	public byte get() {
		// Throws rather than grows when position already equals limit.
		rangeCheck(1, false);
		byte v = buf[position];
		position++;// 下一个字节
		return v;
	}

	public boolean getBoolean() {
		// Only the byte value 1 reads as true, matching what put(boolean) writes; any other value
		// reads as false.
		return get() == 1;
	}

	public short getShort() {
		rangeCheck(2, false);
		short v;
		// bigEndian is never reassigned in this class, so this branch is the one taken; the other
		// passes the same bytes in reverse order.
		if (bigEndian) {
			v = TypeUtil.makeShort(buf[position], buf[position + 1]);
		} else {
			v = TypeUtil.makeShort(buf[position + 1], buf[position]);
		}
		position += 2;
		return v;
	}

	public int getInt() {
		rangeCheck(4, false);
		int v;
		if (bigEndian) {
			v = TypeUtil.makeInt(buf[position], buf[position + 1],
					buf[position + 2], buf[position + 3]);
		} else {
			v = TypeUtil.makeInt(buf[position + 3], buf[position + 2],
					buf[position + 1], buf[position]);
		}
		position += 4;
		return v;
	}

	public long getLong() {
		rangeCheck(8, false);
		long v;
		if (bigEndian) {
			v = TypeUtil.makeLong(buf[position], buf[position + 1],
					buf[position + 2], buf[position + 3], buf[position + 4],
					buf[position + 5], buf[position + 6], buf[position + 7]);
		} else {
			v = TypeUtil.makeLong(buf[position + 7], buf[position + 6],
					buf[position + 5], buf[position + 4], buf[position + 3],
					buf[position + 2], buf[position + 1], buf[position]);
		}
		position += 8;
		return v;
	}

	public double getDouble() {
		// Goes through getLong, so it uses the same byte order and bounds check.
		return Double.longBitsToDouble(getLong());
	}

	/**
	 * 获取二进制字节
	 */
	public byte[] getByteArray() {
		// Reads the two-byte length prefix that putByteArray writes when withLength is true, unsigned,
		// then that many bytes.
		return getByteArray(getShort() & 0xFFFF);
	}

	/**
	 * 获取指定长度的字节
	 */
	public byte[] getByteArray(int count) {
		// A count of zero returns an empty array; a negative count passes this check and then
		// fails when the array is created.
		rangeCheck(count, false);
		byte[] v = new byte[count];
		System.arraycopy(buf, position, v, 0, count);
		position += count;
		return v;
	}

	public String getString() {
		// Expects the two-byte length prefix that putString writes.
		return TypeUtil.bytesToString(getByteArray());
	}

	public void put(boolean v) {
		put(v ? (byte) 1 : (byte) 0);
	}

	public void put(byte v) {
		// Grows the array when full, so writes do not throw for lack of room.
		rangeCheck(1, true);
		buf[position] = v;
		position++;// 下一个字节
	}

	public void putShort(short v) {
		rangeCheck(2, true);
		if (bigEndian) {
			buf[position] = (byte) TypeUtil.getByteFromNumber(v, 1);
			buf[position + 1] = (byte) TypeUtil.getByteFromNumber(v, 0);
		} else {
			buf[position] = (byte) TypeUtil.getByteFromNumber(v, 0);
			buf[position + 1] = (byte) TypeUtil.getByteFromNumber(v, 1);
		}
		position += 2;
	}

	public void putInt(int v) {
		rangeCheck(4, true);
		if (bigEndian) {
			buf[position] = (byte) TypeUtil.getByteFromNumber((v), 3);
			buf[position + 1] = (byte) TypeUtil.getByteFromNumber((v), 2);
			buf[position + 2] = (byte) TypeUtil.getByteFromNumber((v), 1);
			buf[position + 3] = (byte) TypeUtil.getByteFromNumber((v), 0);
		} else {
			buf[position] = (byte) TypeUtil.getByteFromNumber((v), 0);
			buf[position + 1] = (byte) TypeUtil.getByteFromNumber((v), 1);
			buf[position + 2] = (byte) TypeUtil.getByteFromNumber((v), 2);
			buf[position + 3] = (byte) TypeUtil.getByteFromNumber((v), 3);
		}
		position += 4;
	}

	public void putLong(long v) {
		rangeCheck(8, true);
		if (bigEndian) {
			buf[position] = (byte) TypeUtil.getByteFromNumber((v), 7);
			buf[position + 1] = (byte) TypeUtil.getByteFromNumber((v), 6);
			buf[position + 2] = (byte) TypeUtil.getByteFromNumber((v), 5);
			buf[position + 3] = (byte) TypeUtil.getByteFromNumber((v), 4);

			buf[position + 4] = (byte) TypeUtil.getByteFromNumber((v), 3);
			buf[position + 5] = (byte) TypeUtil.getByteFromNumber((v), 2);
			buf[position + 6] = (byte) TypeUtil.getByteFromNumber((v), 1);
			buf[position + 7] = (byte) TypeUtil.getByteFromNumber((v), 0);
		} else {
			buf[position] = (byte) TypeUtil.getByteFromNumber((v), 0);
			buf[position + 1] = (byte) TypeUtil.getByteFromNumber((v), 1);
			buf[position + 2] = (byte) TypeUtil.getByteFromNumber((v), 2);
			buf[position + 3] = (byte) TypeUtil.getByteFromNumber((v), 3);

			buf[position + 4] = (byte) TypeUtil.getByteFromNumber((v), 4);
			buf[position + 5] = (byte) TypeUtil.getByteFromNumber((v), 5);
			buf[position + 6] = (byte) TypeUtil.getByteFromNumber((v), 6);
			buf[position + 7] = (byte) TypeUtil.getByteFromNumber((v), 7);
		}
		position += 8;
	}

	public void putDouble(double v) {
		// Raw bits are written, so getDouble returns the identical value, NaN payloads included.
		putLong(Double.doubleToRawLongBits(v));
	}

	/**
	 * 添加二进制字节
	 */
	public void putByteArray(byte[] v) {
		// Prefixes the data with its length as a two-byte short, the form getByteArray() reads
		// back.
		putByteArray(v, 0, v.length, true);
	}

	public void putByteArray(byte[] v, boolean withLength) {
		putByteArray(v, 0, v.length, withLength);
	}

	public void putByteArray(byte[] v, int start, int count) {
		putByteArray(v, start, count, true);
	}

	/**
	 * 添加二进制字节
	 */
	public void putByteArray(byte[] v, int start, int count, boolean withLength) {
		// 起始位置范围[0-v.length]
		if (start < 0) {
			start = 0;
		} else if (start > v.length) {
			start = v.length;
		}

		// 需要的数据的长度
		int length = v.length - start;
		if (count > length) {
			// Example: v.length 10, start 4 and count 8 give count 6, so only bytes that exist
			// after start are copied.
			count = length;
		}

		// The prefix is written after clamping, so it matches the bytes copied; it holds count
		// modulo 65536, so getByteArray() reads back the right length only up to 65535 bytes.
		if (withLength) {
			// 发送长度
			putShort((short) count);
		}

		// A zero or negative count copies nothing, though with withLength a negative count still
		// writes its short as the prefix.
		if (count > 0) {
			rangeCheck(count, true);
			System.arraycopy(v, start, buf, position, count);
			position += count;
		}
	}

	public void putString(String v) {
		// The length prefix is the encoded byte count, not the character count.
		putByteArray(TypeUtil.stringToBytes(v));
	}

	public final int position() {
		return position;
	}

	public final void position(int newPosition) {
		// Any value from 0 to limit inclusive is accepted; mark is left unchanged.
		if ((newPosition > limit) || (newPosition < 0))
			throw new IllegalArgumentException();
		position = newPosition;
	}

	public final int limit() {
		return limit;
	}

	/**
	 * Marks the current position so that the position may return to this point
	 * later by calling <tt>reset</tt>.
	 */
	public final void mark() {
		mark = position;
	}

	/**
	 * Resets this buffer's position to the previously-marked position.
	 */
	public final void reset() {
		position = mark;
	}

	/**
	 * Makes the whole array usable again without zeroing its content.
	 */
	public final void clear() {
		position = 0;
		mark = 0;
		limit = buf.length;
	}

	public final void flip() {
		// Turns written data into readable data: reads then run from 0 up to the old write
		// position.
		limit = position;
		position = 0;
		mark = 0;
	}

	public final void rewind() {
		// Keeps limit, so the same data can be read again.
		position = 0;
	}

	public final int remaining() {
		return limit - position;
	}

	public final void compact() {
		// Moves the unread bytes to the front; with position 4 and limit 10, six bytes move to
		// indices 0 to 5 and position becomes 6, while limit stays until the next write reopens
		// it.
		int len = remaining();
		if (len > 0) {
			System.arraycopy(buf, position, buf, 0, len);
		}
		mark = 0;
		position = len;
	}

}
