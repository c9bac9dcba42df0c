package com.cynorex.music_cube.utils;

import android.content.Context;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.Toast;

import com.cynorex.music_cube.R;

/**
 * Checks the MovementMethod of the textviews
 * Exceptions thrown while handling touch events are caught and shown as a message
 */
public class MovementCheck extends LinkMovementMethod {
	/**
	 * Used only to show the error message when touch handling fails.
	 */
	private Context mContext;

	public MovementCheck(Context f_context) {
		mContext = f_context;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer,
			MotionEvent event) {

		// Stays true if super throws, so a failed touch still counts as handled.
		boolean bResult = true;

		// Errors in link handling are shown as a message instead of crashing the view.
		try {
			bResult = super.onTouchEvent(widget, buffer, event);
		} catch (Exception ex) {
			Toast.makeText(mContext,
					mContext.getResources().getString(R.string.link_movement_error), Toast.LENGTH_LONG)
					.show();
		}
		return (bResult);
	}
}
