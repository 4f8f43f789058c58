package com.unionpay.tsmservice.widget;

import android.os.Handler;
import android.os.Looper;

/**
 * The safety keyboard's state and listeners; show, hide and editor changes are posted to the main
 * thread and dispatched by UPSaftyKeyboardCallback.
 */
public class UPSaftyKeyboard
{
	public interface OnShowListener
	{
		void onShow();
	}

	public interface OnHideListener
	{
		void onHide();
	}

	public interface OnEditorChangeListener
	{
		void onEditorChanged(int state);
	}

	OnShowListener showListener;
	OnHideListener hideListener;
	OnEditorChangeListener editorChangeListener;
	int editorState;
	private boolean showing;
	/**
	 * Messages 0, 1 and 2 are show, hide and editor change, and are handled on the main looper
	 * whichever thread calls in.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper(), new UPSaftyKeyboardCallback(this));

	/** What a hide finishes: the keyboard no longer shows. */
	static void access$3100(UPSaftyKeyboard keyboard)
	{
		keyboard.showing = false;
	}

	public void setOnShowListener(OnShowListener listener)
	{
		showListener = listener;
	}

	public void setOnHideListener(OnHideListener listener)
	{
		hideListener = listener;
	}

	public void setOnEditorChangeListener(OnEditorChangeListener listener)
	{
		editorChangeListener = listener;
	}

	public void show()
	{
		// Set before posting, so isShowing is true at once, even before the show message is
		// handled.
		showing = true;
		handler.sendEmptyMessage(0);
	}

	public void hide()
	{
		// Leaves showing as it is; only access$3100 clears it.
		handler.sendEmptyMessage(1);
	}

	public void changeEditor(int state)
	{
		// The state travels in arg1; arg2 is always 0.
		handler.obtainMessage(2, state, 0).sendToTarget();
	}

	public boolean isShowing()
	{
		return showing;
	}
}
