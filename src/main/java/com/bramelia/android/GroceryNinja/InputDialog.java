/*
 * Shows a dialog with a text field and passes the result to a listener. The listener gets the
 * typed text on Save and null from the cancel button, so a cancel can be told apart from saving
 * empty text. The listener and the field are stored on the instance, so a second call replaces the
 * ones the first dialog uses.
 */
package com.bramelia.android.GroceryNinja;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;

public class InputDialog {
	
	EditText input;
	InputCallbackListener callbackListener;
	
	public static interface InputCallbackListener {
		public void callback(String value);
	}
	
	public void getUserInput(Context context, String title, String message, String startingValue, InputCallbackListener listener, String cancelButtonText){
		callbackListener = listener;
		
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(title);
		
		// A null message or a null starting value leaves that part of the dialog out.
		if (message != null){
			alert.setMessage(message);
		}

		// Set an EditText view to get user input 
		input = new EditText(context);
		if (startingValue != null){
			input.setText(startingValue);
		}
		alert.setView(input);

		alert.setPositiveButton("Save", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			String value = input.getText().toString();
			callbackListener.callback(value);
		  }
		});

		alert.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
		  public void onClick(DialogInterface dialog, int whichButton) {
			  callbackListener.callback(null);
		  }
		});

		alert.show();
	}
}
