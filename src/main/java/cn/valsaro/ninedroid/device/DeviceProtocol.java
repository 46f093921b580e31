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
	public void writeBytePair(byte command, byte data);

	/**
	 * The argument order differs between these two: writeHeader takes destination before payload,
	 * but writeData takes it last.
	 */
	public void writeHeader(byte command, byte source, byte destination, byte data, byte[] payload);
	public void writeData(byte command, byte source, byte[] payload, byte destination);
	public void writePacket(byte command, byte source, byte[] payload);
	public void writeCommand(byte b);
	public void writeCommandPair(byte command, byte data);
	public void writeShort(byte command, short data);
    public byte readByteAt(int index);
    public short readShortAt(int index);
    public void setEnabled(boolean enabled);

}
