package aidan.shapefile;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * RandomAccessFile reads and writes big-endian. The LE methods reorder bytes to get little-endian.
 */
public class BinaryFileBELE

{
	private RandomAccessFile stream;
	private boolean isWriteable;

	public BinaryFileBELE(String filename, boolean isWriteable, boolean replace) throws IOException {

		this.isWriteable = isWriteable;

		// replace only applies when writeable. "rw" keeps an existing file's content and length,
		// so the file is deleted first to start empty.
		if (this.isWriteable && replace){
			File f = new File(filename);
			if (f.exists())
				f.delete();
		}

		if (this.isWriteable)
			stream = new RandomAccessFile(filename, "rw");
		else
			stream = new RandomAccessFile(filename, "r");
	}

	/**
	 * Reads a little-endian int.
	 * @return int
	 */
	public int readIntLE() throws IOException {
		byte[] b = new byte[4];
		stream.readFully(b);
		// readFully throws EOFException if fewer than 4 bytes remain.
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt();
	}

	/**
	 * Reads a big-endian int.
	 * @return int
	 */
	public int readIntBE() throws IOException {
		return stream.readInt();
	}

	/**
	 * Reads a little-endian double.
	 * @return double
	 */
	public double readDoubleLE() throws IOException {
		byte[] b = new byte[8];
		stream.readFully(b);
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getDouble();
	}

	/**
	 * Reads a big-endian double.
	 * @return double
	 */
	public double readDoubleBE() throws IOException {
		return stream.readDouble();
	}

	/**
	 * Reads a little-endian String.
	 * @return String
	 * @param len int
	 */
	public String read1BCStringLE(int len) throws IOException {
		byte[] b = new byte[len];
		stream.readFully(b);
		// Each byte becomes one char with sign extension, so bytes 0x80-0xFF become U+FF80-U+FFFF.
		char ch[]= new char[len];
		for (int i = 0; i < len; i++)
			ch[i] = (char)b[i];
		StringBuffer strBuff = new StringBuffer();
		return strBuff.append(ch).toString();
	}

	/**
	 * Reads a big-endian String.
	 * @return String
	 * @param len int
	 */
	public String read1BCStringBE(int len) throws IOException {
		byte[] b = new byte[len];
		stream.readFully(b);
		char ch[]= new char[len];
		for (int i = 0; i < len; i++)
			ch[i] = (char)b[len-1-i];
		StringBuffer strBuff = new StringBuffer();
		return strBuff.append(ch).toString();
	}

	/**
	 * Reads a big-endian short.
	 * @return short
	 */
	public short readShortBE() throws IOException {
		return stream.readShort();
	}

	/**
	 * Reads a little-endian short.
	 * @return short
	 */
	public short readShortLE() throws IOException {
		byte[] b = new byte[2];
		stream.readFully(b);
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getShort();
	}

	/**
	 * Reads a byte.
	 * @return byte
	 */
	public byte readByte() throws IOException {
		return stream.readByte();
	}

	/**
	 * Writes a little-endian int.
	 * @param v int
	 */
	public void writeIntLE(int v) throws IOException {
		byte[] b = new byte[4];
		// putInt lays v out big-endian. Rereading those bytes as little-endian swaps them, and
		// writeInt then writes v in little-endian order, e.g. 1 becomes bytes 01 00 00 00.
		ByteBuffer.wrap(b).putInt(v);
		stream.writeInt(ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getInt());
	}

	/**
	 * Writes a big-endian int.
	 * @param v int
	 */
	public void writeIntBE(int v) throws IOException {
		stream.writeInt(v);
	}

	/**
	 * Writes a little-endian double.
	 * @param v double
	 */
	public void writeDoubleLE(double v) throws IOException {
		byte[] b = new byte[8];
		ByteBuffer.wrap(b).putDouble(v);
		byte[] rb = new byte[8];
		// Reverses the big-endian bytes to get little-endian order.
		for (int i = 0; i < 8; i++)
			rb[i] = b[7 - i];
		stream.write(rb);
	}

	/**
	 * Writes a big-endian double.
	 * @param v double
	 */
	public void writeDoubleBE(double v) throws IOException {
		stream.writeDouble(v);
	}

	/**
	 * Writes a little-endian String.
	 * @param v String
	 */
	public void write1BCStringLE(String v) throws IOException {
		StringBuffer strBuff = new StringBuffer(v);
		byte[] b = new byte[v.length()];
		for (int i = 0; i < v.length(); i++)
			b[i] = (byte)(strBuff.charAt(i));
		stream.write(b);
	}

	/**
	 * Writes a big-endian String.
	 * @param v String
	 */
	public void write1BCStringBE(String v) throws IOException {
		StringBuffer strBuff = new StringBuffer(v);
		byte[] b = new byte[v.length()];
		for (int i = 0; i < v.length(); i++)
			b[i] = (byte)(strBuff.charAt(v.length() - i - 1));
		stream.write(b);
	}

	/**
	 * Writes a big-endian short.
	 * @param v short
	 */
	public void writeShortBE(short v) throws IOException {
		stream.writeShort(v);
	}
	
	/**
	 * Writes a little-endian short.
	 * @param v short
	 */
	public void writeShortLE(short v) throws IOException {
		byte[] b = new byte[2];
		ByteBuffer.wrap(b).putShort(v);
		stream.writeShort(ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN).getShort());
	}

	/**
	 * Writes a byte.
	 * @param v byte
	 */
	public void writeByte(byte v) throws IOException {
		stream.writeByte(v);
	}

	/**
	 * Byte offset from the start of the file.
	 */
	public long getCursorPos() throws IOException {
		return stream.getFilePointer();
	}

	public void setCursorPos(long pos) throws IOException {
		stream.seek(pos);
	}

	/**
	 * Close the underlying file.
	 */
	public void close() throws IOException {
		stream.close();
	}

	public void skipBytes(int n) throws IOException {
		stream.skipBytes(n);
	}

	public long length() throws IOException {
		return stream.length();
	}
}
