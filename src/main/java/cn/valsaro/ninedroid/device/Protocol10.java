package cn.valsaro.ninedroid.device;

import android.util.Log;

import cn.valsaro.ninedroid.service.BluetoothService;

public class Protocol10 implements DeviceProtocol {
	private ProtocolFactory connection = new ProtocolFactory();
	private ChecksumCalculator checksumCalc = new ChecksumCalculator();
	
	private final byte typeCode = 10;
	private final byte frameId = 13;
	
	public static boolean dataReady = false;
	public static byte header[] = new byte[5];
	public static short registers[] = new short[256];
	public static int receivedCount = 0;
	public static byte status;
	
	private static final byte buffer[] = new byte[256];
	private static boolean syncStarted = false;
	private static boolean inFrame = false;
	private static int bufferPos = 0;
	private static int frameLength = 0;
	private static int runningSum = 0;
	
	private static  int dataLength = 0;

	@Override
	public byte readByteAt(int paramInt) {
		return header[paramInt];
	}

	// 读取协议对应数据
	@Override
	public short readShortAt(int paramInt) {
		return registers[paramInt];
	}

	@Override
	public void writeBytePair(byte paramByte1, byte paramByte2) {
		sendByte(paramByte1, paramByte2, (byte) 10);
	}

	@Override
	public void writeShort(byte paramByte1, short aaa) {
		sendShort(paramByte1, aaa, (byte) 10);
	}

	// 写多位数据
	@Override
	public void writePacket(byte paramByte1, byte paramByte2,
			byte[] paramArrayOfByte) {
		sendData(paramByte1, paramByte2, paramArrayOfByte, (byte) 10);
	}

	@Override
	public void writeCommandPair(byte paramByte1, byte paramByte2) {
		sendByte(paramByte1, paramByte2, (byte) 10);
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

	// 计算数据长度
	public void sendData(byte paramByte1, byte paramByte2,
			byte[] paramArrayOfByte, byte paramByte3) {
		writeHeader(paramByte3, (byte) (paramByte2 * 2), (byte) 3, paramByte1,
				paramArrayOfByte);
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
		int k = 0;
		byte[] bytes = new byte[500];
		int j = 0;

		// 填充数据
		bytes[j++] = (byte) 0x55;
		bytes[j++] = (byte) 0xAA;
		bytes[j++] = (byte) ((paramByte2 + 2) & 0xFF);
		bytes[j++] = paramByte1;
		bytes[j++] = paramByte3;
		bytes[j++] = paramByte4;

		k = 0;
		while (k < (paramByte2 & 0xFF)) { 
			bytes[j++] = paramArrayOfByte[k];
			k++;
		}
		// 计算并填充校验值数据
		char sum = computeChecksum(bytes, (char) (j - 2));
		bytes[j++] = (byte) sum;
		bytes[j++] = (byte) (sum >> 8);

		// 发送处理好的数据到蓝牙
		BluetoothService.sendData(bytes, (short) j);
	}

	// 解析数据帧
	public void parseFrame(byte[] packet) {
		int i = 0;
		int j = 0;
		int value1 = 0;
		int value2 = 0;
		int startAddress = 0;
		int dataCount = 0;
		
		receivedCount++;

		if (packet[1] == frameId) {
			switch (packet[2]) {
			case 1:// 读取
				dataCount = (packet[0] - 2) / 2;
				dataLength += packet[0] - 2;
				if (packet[3] < 0) {
					startAddress = packet[3] + 256;
				} else {
					startAddress = packet[3];
				}

				for (i = 0; i < dataCount
						&& startAddress + i < registers.length; i++) {
					value1 = (short) packet[4 + i * 2 ];
					value2 = (short) packet[4 + i * 2 + 1];

					if (value1 < 0) {
						value1 += 256;
						value1 = (short) value1;
					}
					if (value2 < 0) {
						value2 += 256;
						value2 = (short) value2;
					}

					registers[startAddress + i] = (short) (value2 * 256 + value1);
				}
				break;
			default:
				Log.d("", ">> pData[ID]:"
						+ String.format("%02X", packet[1])
						+ "  pData[CMD]:"
						+ String.format("%02X",packet[2]));
				break;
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

	// 验证数据帧
	@Override
	public void writeByte(byte paramByte) {
		if (inFrame) {
			// 重置buffer数组角标值
			if (Protocol10.bufferPos >= 256) {
				Protocol10.bufferPos = 0;
			}

			// 装入buffer数组
			Protocol10.buffer[Protocol10.bufferPos] = paramByte;

			// 计算数据帧长度并验证
			if (Protocol10.bufferPos == 0) {
				Protocol10.frameLength = (paramByte & 0xFF) + 4;
				if (Protocol10.frameLength >= 250) {
					inFrame = false;
					syncStarted = false;
					runningSum = 0;
					return;
				}
			}

			Protocol10.bufferPos += 1;

			// 数据装配结束，验证校验值
			if (Protocol10.bufferPos == Protocol10.frameLength) {
				Protocol10.runningSum -= Protocol10.buffer[Protocol10.bufferPos - 2];
				Protocol10.runningSum ^= 0xFFFFFFFF;
				int checksum = (Protocol10.buffer[Protocol10.bufferPos - 2])
						+ (Protocol10.buffer[Protocol10.bufferPos - 1] << 8);

				if (Protocol10.runningSum == checksum) {
					this.parseFrame(Protocol10.buffer);
				}

				inFrame = false;
				syncStarted = false;
				bufferPos = 0;
				runningSum = 0;
			} else {
				// 计算校验值数据
				if (paramByte < 0) {
					runningSum += paramByte + 256;
				} else {
					runningSum += paramByte;
				}
			}
		} else if (paramByte == (byte) 0x55 && syncStarted == false) {
			// 第一字节
			syncStarted = true;
		} else if (paramByte == (byte) 0xAA && syncStarted == true
				&& inFrame == false) {
			// 第二字节
			inFrame = true;
			runningSum = 0;
		} else {
			inFrame = false;
			syncStarted = false;
			runningSum = 0;
		}
	}

	// 计算校验值数据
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
		return 10;
	}

	@Override
	public void setEnabled(boolean paramBoolean) {
		if (paramBoolean == true) {
			writeShort((byte) 0x70, (short) 1);
		} else {
			writeShort((byte) 0x71, (short) 1);
		}
	}

	@Override
	public boolean isConnected() {
		return (readShortAt(29) & 0x200) != 0;
	}

	@Override
	public boolean isReady() {
		boolean result = false;
		if (((this.readShortAt(178) & 0x4) == 4) && this.isConnected()) {
			result = true;
		}
		return result;
	}

	public boolean isExtraStatusSet() {
		return !(this.readShortAt(176) == 0);
	}

	@Override
	public boolean isSupported() {
		boolean result = false;
		if (((this.readShortAt(178) & 0x4) == 4) && this.isExtraStatusSet()) {
			result = true;
		}
		return result;
	}

	@Override
	public int getCount() {
		return dataLength;
	}

	@Override
	public void stop() {
		dataLength = 0;
	}

	// 清零处理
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
		writeHeader((byte) 10, (byte) (paramByte2 * 2), paramByte3, paramByte1,
				paramArrayOfByte);
	}
}
