package cn.valsaro.ninedroid.device;

import cn.valsaro.ninedroid.service.BluetoothService;

public class Protocol9 implements DeviceProtocol {

	public static boolean dataReady = false;
	public static byte header[] = new byte[5];
	public static short registers[] = new short[256];
	public static int receivedCount = 0;
	public static byte status;

	private final byte typeCode = 9;

	private static byte buffer[] = new byte[256];
	private static boolean syncStarted = false;
	private static boolean inFrame = false;
	private static int bufferPos = 0;
	private static int frameLength = 0;
	private static int runningSum = 0;

	private static int dataLength = 0;

	private ProtocolFactory connection = new ProtocolFactory();

	private ChecksumCalculator checksumCalc = new ChecksumCalculator();

	@Override
	public byte readByteAt(int paramInt) {
		return header[paramInt];
	}

	@Override
	public short readShortAt(int paramInt) {
		return registers[paramInt];
	}

	@Override
	public void writeBytePair(byte paramByte1, byte paramByte2) {
		sendByte(paramByte1, paramByte2, (byte) 9);
	}

	@Override
	public void writeShort(byte paramByte1, short aaa) {
		sendShort(paramByte1, aaa, (byte) 9);
	}

	@Override
	public void writePacket(byte paramByte1, byte paramByte2,
			byte[] paramArrayOfByte) {
		sendData(paramByte1, paramByte2, paramArrayOfByte, (byte) 9);
	}

	@Override
	public void writeCommandPair(byte paramByte1, byte paramByte2) {
		sendByte(paramByte1, paramByte2, (byte) 9);
	}

	public void sendByte(byte paramByte1, byte paramByte2, byte paramByte3) {
		byte[] arrayOfByte = new byte[1];
		arrayOfByte[0] = paramByte2;
		writeHeader(paramByte3, (byte) 1, (byte) 1, paramByte1, arrayOfByte);
	}

	// 以低字节在前的方式写入一个16位值
	public void sendShort(byte paramByte1, short aaa, byte paramByte2) {
		byte[] arrayOfByte = new byte[2];
		arrayOfByte[0] = (byte) aaa;
		arrayOfByte[1] = (byte) (aaa >> 8);
		writeHeader(paramByte2, (byte) 2, (byte) 3, paramByte1, arrayOfByte);
	}

	public void sendData(byte paramByte1, byte paramByte2,
			byte[] paramArrayOfByte, byte paramByte3) {
		byte l = (byte) (paramByte2 * 2);
		byte m = 3;

		writeHeader(paramByte3, l, m, paramByte1, paramArrayOfByte);
	}

	@Override
	public int getLength() {
		return receivedCount;
	}

	@Override
	public void reset() {
		receivedCount = 0;
	}

	@Override
	public void writeHeader(byte paramByte1, byte paramByte2, byte paramByte3,
			byte paramByte4, byte[] paramArrayOfByte) {
		if (!connection.isNotifyEnabled())
			return;
		byte k = 0;
		byte[] bytes = new byte[500];
		int j = 0;
		bytes[j++] = 85;
		bytes[j++] = -86;
		bytes[j++] = (byte) (paramByte2 + 2);
		bytes[j++] = paramByte1;
		bytes[j++] = paramByte3;
		bytes[j++] = paramByte4;
		k = 0;
		while (true) {
			if (k >= paramByte2) {
				char sum = computeChecksum(bytes, (char) (j - 2));
				bytes[j++] = (byte) sum;
				bytes[j++] = (byte) (sum >> 8);
				BluetoothService.sendData(bytes, (short) j);
				break;
			} else
				bytes[j++] = paramArrayOfByte[k];
			k++;
		}
	}

	public void parseFrame(byte[] packet) {
		int i = 0;
		int j = 0;
		int k = 0;
		int l = 0;
		int i2 = 0;
		receivedCount++;
		if ((packet[1] == typeCode) && (packet[2] == 0x1)) {
			i = (packet[0] - 2) / 2;
			dataLength += packet[0] - 2;
			if (packet[3] < 0)
				i2 = packet[3] + 256;
			else
				i2 = packet[3];

			j = 0;
			while (true) {
				if (j >= i || (i2 + j) >= registers.length) {
					break;

				}
				k = (short) packet[4 + j * 2];
				l = (short) packet[4 + j * 2 + 1];

				if (k < 0) {
					k = (short) (k + 256);
				}

				if (l < 0) {
					l = (short) (l + 256);
				}

				registers[(i2 + j)] = (short) (k + l * 256);

				j++;
			}
		}

		if (packet[2] < 7) {
		} else if (packet[2] > 10) {
		} else {
			dataReady = true;
			status = packet[3];
		}

		for (j = 0; j < 4; j++) {
			header[j] = packet[j];
		}
	}

	@Override
	public void writeByte(byte paramByte) {
		if (inFrame) {
			if (bufferPos >= 256)
				bufferPos = 0;
			buffer[bufferPos] = paramByte;
			if (bufferPos == 0) {
				frameLength = (paramByte & 0xFF) + 4;
				if (frameLength >= 250) {
					inFrame = false;
					syncStarted = false;
					runningSum = 0;
					bufferPos = 0;
					return;
				}
			}
			bufferPos += 1;
			if (bufferPos == frameLength) {
				runningSum -= buffer[(bufferPos - 2)];
				runningSum ^= 0xFFFFFFFF;
				int ff = buffer[(bufferPos - 2)]
						+ (buffer[(bufferPos - 1)] << 8);
				if (runningSum == ff) {
					parseFrame(buffer);
				}
				inFrame = false;
				syncStarted = false;
				bufferPos = 0;
				runningSum = 0;
			} else {
				if (paramByte < 0)
					runningSum += paramByte + 256;
				else
					runningSum += paramByte;
			}
		} else if ((paramByte == (byte) 85) && (syncStarted == false)) {
			syncStarted = true;
		} else if ((paramByte == (byte) 170) && (syncStarted == true)
				&& (inFrame == false)) {
			inFrame = true;
			runningSum = 0;
			bufferPos = 0;
		} else {
			inFrame = false;
			syncStarted = false;
			runningSum = 0;
			bufferPos = 0;
		}
	}

	public char computeChecksum(byte[] paramArrayOfByte, char index) {
		return checksumCalc.computeChecksum(paramArrayOfByte, index);
	}

	@Override
	public void start() {
		dataReady = false;
		status = 9;
	}

	@Override
	public boolean isBusy() {
		return dataReady;
	}

	@Override
	public void writeCommand(byte paramByte) {
		status = paramByte;
	}

	@Override
	public byte getStatus() {
		return status;
	}

	@Override
	public byte getMode() {
		return 9;
	}

	@Override
	public void setEnabled(boolean paramBoolean) {
		if (paramBoolean == true) {
			writeShort((byte) 112, (short) 1);
		} else {
			writeShort((byte) 112, (short) 0);
		}
	}

	@Override
	public boolean isConnected() {
		return false;
	}

	@Override
	public boolean isReady() {
		boolean result = false;
		if ((this.readShortAt(178) & 0x4) == 4) {
			result = true;
		}
		return result;
	}

	@Override
	public boolean isSupported() {
		return false;
	}

	@Override
	public int getCount() {
		return dataLength;
	}

	@Override
	public void stop() {
		dataLength = 0;
	}

	@Override
	public void flush() {
		receivedCount = 0;
		start();
		for (int i = 0; i < 5; i++) {
			header[i] = 0;
		}

		for (int i = 0; i < 256; i++) {
			registers[i] = 0;
		}

		for (int i = 0; i < 256; i++) {
			buffer[i] = 0;
		}

		syncStarted = false;
		inFrame = false;
		bufferPos = 0;
		frameLength = 0;
		runningSum = 0;
		dataLength = 0;
	}

	@Override
	public void writeData(byte paramByte1, byte paramByte2,
			byte[] paramArrayOfByte, byte paramByte3) {
		writeHeader((byte) 9, (byte) (paramByte2 * 2), paramByte3, paramByte1,
				paramArrayOfByte);
	}
}
