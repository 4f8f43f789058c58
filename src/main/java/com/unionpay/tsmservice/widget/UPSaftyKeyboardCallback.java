/*
 * As a Handler.Callback, maps message codes 0, 1 and 2 to listener calls on the given
 * UPSaftyKeyboard, reading and setting its fields directly.
 */
package com.unionpay.tsmservice.widget;

import android.os.Handler;
import android.os.Message;

// Dispatches keyboard show, hide and editor-change messages to the registered listeners.
final class UPSaftyKeyboardCallback implements Handler.Callback
{
	
	UPSaftyKeyboardCallback(UPSaftyKeyboard keyboard)
	{
		this.keyboard = keyboard;
	}

	@Override
	public final boolean handleMessage(Message message)
	{
		switch (message.what)
		{
		case 1:
			if (keyboard.hideListener != null)
				keyboard.hideListener.onHide();
			// Runs after the hide listener, even when none is set.
			UPSaftyKeyboard.access$3100(keyboard);
			return true;

		case 0:
			if (keyboard.showListener != null)
				keyboard.showListener.onShow();
			return true;

		case 2:
			if (keyboard.editorChangeListener != null)
			{
				// arg1 is stored only when a listener exists; otherwise editorState keeps its old
				// value.
				keyboard.editorState = message.arg1;
				keyboard.editorChangeListener.onEditorChanged(keyboard.editorState);
			}
			return true;
		}
		// Returning false for other codes lets the Handler's own handleMessage process them.
		return false;
	}

	final UPSaftyKeyboard keyboard;
}
