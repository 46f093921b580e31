package cn.valsaro.ninedroid.device;

/**
 * Implemented by Protocol6, Protocol9 and Protocol10, and ProtocolFactory picks one by device
 * type.
 */
public interface DeviceProtocol {

	public void start();
	public void stop();
	public void reset();
	public void flush();
	public boolean isSupported();
	public boolean isConnected();
	public boolean isReady();
	public boolean isBusy();
	public byte getMode();
	public byte getStatus();
	public int getCount();
	public int getLength();
	public void writeByte(byte b);
	public void writeBytePair(byte register, byte byteCount);

	/**
	 * The argument order differs between these two: writeHeader takes the command before the
	 * register and payload, but writeData takes it last.
	 * A frame is 0x55 0xAA, length + 2, deviceId, command (1 read, 3 write), register, payload and
	 * a 16-bit checksum. A read request's one payload byte is the number of bytes to read.
	 */
	public void writeHeader(byte deviceId, byte length, byte command, byte register, byte[] payload);
	public void writeData(byte register, byte count, byte[] payload, byte command);
	public void writePacket(byte register, byte count, byte[] payload);
	public void writeCommand(byte b);
	public void writeCommandPair(byte register, byte byteCount);
	public void writeShort(byte register, short value);
    public byte readByteAt(int index);
    public short readShortAt(int index);
    public void setEnabled(boolean enabled);

}
