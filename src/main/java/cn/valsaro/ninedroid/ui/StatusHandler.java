/*
 * Handler that acts on messages whose what is 1, sent by the status timer of InformationFragment4.
 * For each such message it writes the byte pair 71 and 52 through the fragment's protocol, but
 * only if indications are enabled. It ignores all other messages.
 */
package cn.valsaro.ninedroid.ui;

import android.os.Handler;
import android.os.Message;

class StatusHandler extends Handler {

	final InformationFragment4 owner;

	StatusHandler(InformationFragment4 informationfragment4) {
		super();
		owner = informationfragment4;
	}

	@Override
	public void handleMessage(Message message) {
		switch(message.what)
		{
		case 1:
			if(owner.device.isIndicationEnabled())
				owner.protocol.writeBytePair((byte)71, (byte)52);
			break;
		default:
			break;
		}
	}
}
