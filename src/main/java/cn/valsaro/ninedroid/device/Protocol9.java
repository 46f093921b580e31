/*
 * Speaks the framed Bluetooth protocol for device type 9 and keeps a static mirror of 256
 * sixteen-bit device registers. writeHeader frames outgoing requests with 0x55 0xAA, length, id,
 * command, register, payload and a checksum from ChecksumCalculator. writeByte rebuilds incoming
 * frames byte by byte, checks the checksum and passes matching frames to parseFrame, which stores
 * registers only for id 9 with command 1. Here isConnected and isSupported always return false,
 * and setEnabled writes 1 or 0 to the same register. All receive state is static and shared by
 * every instance of this class.
 */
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

	/**
	 * Running total of register payload bytes received, reported by getCount and cleared by stop
	 * or flush.
	 */
	private static int dataLength = 0;

	private ProtocolFactory connection = new ProtocolFactory();

	private ChecksumCalculator checksumCalc = new ChecksumCalculator();

	@Override
	public byte readByteAt(int index) {
		return header[index];
	}

	@Override
	public short readShortAt(int index) {
		return registers[index];
	}

	@Override
	public void writeBytePair(byte register, byte byteCount) {
		sendByte(register, byteCount, typeCode);
	}

	@Override
	public void writeShort(byte register, short value) {
		sendShort(register, value, typeCode);
	}

	@Override
	public void writePacket(byte register, byte count,
			byte[] payload) {
		sendData(register, count, payload, typeCode);
	}

	@Override
	public void writeCommandPair(byte register, byte byteCount) {
		sendByte(register, byteCount, typeCode);
	}

	public void sendByte(byte register, byte byteCount, byte deviceId) {
		byte[] payload = new byte[1];
		payload[0] = byteCount;
		writeHeader(deviceId, (byte) 1, (byte) 1, register, payload);
	}

	// 以低字节在前的方式写入一个16位值
	public void sendShort(byte register, short value, byte deviceId) {
		// Example: 0x1234 goes out as payload 0x34, 0x12 with command 3 and length 2.
		byte[] payload = new byte[2];
		payload[0] = (byte) value;
		payload[1] = (byte) (value >> 8);
		writeHeader(deviceId, (byte) 2, (byte) 3, register, payload);
	}

	public void sendData(byte register, byte count,
			byte[] payload, byte deviceId) {
		// count is in 16-bit registers, so the payload length is twice it; 3 registers send 6
		// bytes.
		writeHeader(deviceId, (byte) (count * 2), (byte) 3, register,
				payload);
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
	public void writeHeader(byte deviceId, byte length, byte command,
			byte register, byte[] payload) {
		// Nothing is sent unless the connection reports notifications enabled.
		if (!connection.isNotifyEnabled())
			return;
		byte k = 0;
		byte[] bytes = new byte[500];
		int j = 0;
		bytes[j++] = 85;
		bytes[j++] = -86;
		// The length field counts the payload plus the command and register bytes; the receiver
		// adds 4 for the length byte, the id and the two checksum bytes.
		bytes[j++] = (byte) (length + 2);
		bytes[j++] = deviceId;
		bytes[j++] = command;
		bytes[j++] = register;
		k = 0;
		while (true) {
			// length is compared as a signed byte, so a count * 2 of 128 or more is negative and
			// no payload bytes are copied.
			if (k >= length) {
				// The sum covers index 2 through the last payload byte and is written low byte
				// first.
				char sum = computeChecksum(bytes, (char) (j - 2));
				bytes[j++] = (byte) sum;
				bytes[j++] = (byte) (sum >> 8);
				BluetoothService.sendData(bytes, (short) j);
				break;
			} else
				bytes[j++] = payload[k];
			k++;
		}
	}

	public void parseFrame(byte[] packet) {
		int dataCount = 0;
		int j = 0;
		int low = 0;
		int high = 0;
		int startAddress = 0;
		receivedCount++;
		if ((packet[1] == typeCode) && (packet[2] == 0x1)) {
			// Example: a length field of 6 with start byte 0x81, read as 129, stores two
			// little-endian values into registers 129 and 130.
			dataCount = (packet[0] - 2) / 2;
			dataLength += packet[0] - 2;
			if (packet[3] < 0)
				startAddress = packet[3] + 256;
			else
				startAddress = packet[3];

			j = 0;
			while (true) {
				// Stops at the end of the data or at register 255, whichever comes first.
				if (j >= dataCount || (startAddress + j) >= registers.length) {
					break;

				}
				low = packet[4 + j * 2];
				high = packet[4 + j * 2 + 1];

				if (low < 0) {
					low += 256;
				}

				if (high < 0) {
					high += 256;
				}

				registers[startAddress + j] = (short) (low + high * 256);

				j++;
			}
		}

		// Commands 7 to 10 set dataReady and copy packet[3] into status, whatever the id byte.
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
	public void writeByte(byte received) {
		// Frame start: 0x55 then 0xAA; unlike the other branches, each sync change here also
		// resets bufferPos, so a frame always fills from buffer[0].
		if (inFrame) {
			if (bufferPos >= 256)
				bufferPos = 0;
			buffer[bufferPos] = received;
			if (bufferPos == 0) {
				// A length field of 246 or more drops sync before anything else is buffered.
				frameLength = (received & 0xFF) + 4;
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
				// The sum includes the low checksum byte added on the previous call but not the
				// high byte; subtracting the low byte and complementing gives the value compared
				// with the received checksum.
				runningSum -= buffer[(bufferPos - 2)];
				runningSum ^= 0xFFFFFFFF;
				int checksum = buffer[(bufferPos - 2)]
						+ (buffer[(bufferPos - 1)] << 8);
				// A frame with a bad checksum is dropped without notice; either way the parser
				// then waits for a new 0x55 0xAA.
				if (runningSum == checksum) {
					parseFrame(buffer);
				}
				inFrame = false;
				syncStarted = false;
				bufferPos = 0;
				runningSum = 0;
			} else {
				if (received < 0)
					runningSum += received + 256;
				else
					runningSum += received;
			}
		} else if (received == (byte) 0x55 && !syncStarted) {
			syncStarted = true;
		} else if (received == (byte) 0xAA && syncStarted
				&& !inFrame) {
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

	public char computeChecksum(byte[] data, char length) {
		return checksumCalc.computeChecksum(data, length);
	}

	@Override
	public void start() {
		// Clears the ready flag and sets status to 9 until a reply with command 7 to 10 overwrites
		// it.
		dataReady = false;
		status = 9;
	}

	@Override
	public boolean isBusy() {
		return dataReady;
	}

	@Override
	public void writeCommand(byte value) {
		// Changes only the local status; nothing is sent to the device.
		status = value;
	}

	@Override
	public byte getStatus() {
		return status;
	}

	@Override
	public byte getMode() {
		return typeCode;
	}

	@Override
	public void setEnabled(boolean enabled) {
		if (enabled) {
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
		// Only bit 0x4 of the mirrored register 178 is checked, which stays 0 after flush until a
		// read reply fills it.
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
		// Clears counters, flags, register mirror and any partial frame, so a half-received frame
		// cannot continue after the reset.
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
	public void writeData(byte register, byte count,
			byte[] payload, byte command) {
		writeHeader(typeCode, (byte) (count * 2), command, register,
				payload);
	}
}
