/*
 * Edit field that lets a registered key listener see key events before the input method does. The
 * listener passed to setOnKeyListener is kept here as well as handed to EditText, and onKeyPreIme
 * asks it first.
 */
package com.dorrinia.samepage.nativeToolbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class ToolbarTableCellEditField extends EditText
{
	private OnKeyListener onKeyListener;

	// ------------------------------------------------------------------

	public ToolbarTableCellEditField(Context context)
	{
		super(context);
	}

	// ------------------------------------------------------------------

	public ToolbarTableCellEditField(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	// ------------------------------------------------------------------

	public ToolbarTableCellEditField(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

	// ------------------------------------------------------------------

	@Override
	public void setOnKeyListener(OnKeyListener l)
	{
		this.onKeyListener = l;
		super.setOnKeyListener(l);
	}

	// ------------------------------------------------------------------

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event)
	{
		// If the listener returns true, the event is consumed here and the input method never gets
		// it; with no listener, or a false return, the default pre-IME handling runs.
		if((onKeyListener == null) || !onKeyListener.onKey(this, keyCode, event))
			return super.onKeyPreIme(keyCode, event);

		return true;
	}

	// ------------------------------------------------------------------
}
