package com.bramelia.android.GroceryNinja;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsMessage;

import com.bramelia.android.GroceryNinja.database.GroceryNinjaDatabase;

/**
 * Takes a received text as a list when its first line is the app's name, with one item a line.
 * Works only while the receive-SMS setting is on; other texts are left alone.
 */
public class SmsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!PreferenceHelper.isReceiveSms(context))
			return;

		// A long text arrives in several parts.
		StringBuilder body = new StringBuilder();
		for (Object pdu : (Object[]) intent.getExtras().get("pdus")) {
			body.append(SmsMessage.createFromPdu((byte[]) pdu).getMessageBody());
		}

		String[] lines = body.toString().split("\n");
		if (lines[0].trim().equals(context.getString(R.string.app_name))) {
			GroceryNinjaDatabase.initializeInstance(context.getApplicationContext());
			// The first line, the app's name, is skipped.
			GroceryNinjaDatabase.getInstance().addSmsEntriesSkipFirst(lines);
		}
	}
}
