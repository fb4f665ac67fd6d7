package com.bramelia.android.utilities;

import android.os.Environment;

public class SdCard
{
	/**
	 * @return A message, or null if it is in fine condition.
	 */
	public static String verifySDCardState( boolean ignoreWriteErrors )
	{
		String auxSDCardStatus = Environment.getExternalStorageState();
		
		// A mounted card returns null, and so does a read-only one when write errors are ignored.
		if (auxSDCardStatus.equals( Environment.MEDIA_MOUNTED ))
		{
			return null;
		}
		else if (auxSDCardStatus.equals( Environment.MEDIA_MOUNTED_READ_ONLY ))
		{
			// Reported only when write access matters, which is when ignoreWriteErrors is false.
			return ignoreWriteErrors ? null : "SD Card is in read-only mode.";
		}
		else if (auxSDCardStatus.equals( Environment.MEDIA_NOFS ))
		{
			return "SD Card is in an incorrect format, or not formatted.";
		}
		else if (auxSDCardStatus.equals( Environment.MEDIA_REMOVED ))
		{
			return "SD Card is not found.";
		}
		else if (auxSDCardStatus.equals( Environment.MEDIA_SHARED ))
		{
			return "SD Card is not available because it is being shared with a USB connection.  Unplug and try again.";
		}
		else if (auxSDCardStatus.equals( Environment.MEDIA_UNMOUNTABLE ))
		{
			return "SD Card is corrupted and cannot be mounted.";
		}
		else if (auxSDCardStatus.equals( Environment.MEDIA_UNMOUNTED ))
		{
			return "SD Card is not mounted.  Mount before trying again.";
		}
		else
		{
			// Every state not matched above falls through to this generic message.
			return "Unknown problem with SD Card.";
		}
	}
}
