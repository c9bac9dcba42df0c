/*
 * Wraps the caller's adapter so that each row becomes a frame holding the caller's row view and a
 * hidden strip of icon buttons built by the menu creator. It also watches touches to decide when a
 * horizontal drag opens or closes that strip. onTouchEvent records the row under the finger on
 * down; on the first move past the slop that is more horizontal than vertical, it calls
 * smoothOpenMenu or smoothCloseMenu and cancels the list's own press. mOpenPosition is shared by
 * those calls and MenuAdapter.getView, which reapplies the open state without animation whenever a
 * row is bound.
 */
package com.cynorex.music_cube.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import java.util.List;

/**
 * ListView whose rows carry a menu built by the SwipeMenuCreator. A left swipe over a row (or
 * smoothOpenMenu) slides the row's content aside and shows the menu, a right swipe closes it.
 * Only one row is open at a time.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	/**
	 * Read only when a MenuRow is built, so a creator set later reaches only rows built after
	 * that.
	 */
	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	/**
	 * The caller's unwrapped adapter, kept so isSwipEnabled can ask it about swiping; the list
	 * itself holds the MenuAdapter.
	 */
	private ListAdapter mAdapter;
	/**
	 * Position whose menu is open, or INVALID_POSITION; getView compares each bound position with
	 * it, so a row scrolled away and back, or a recycled row, shows the right state.
	 */
	private int mOpenPosition = INVALID_POSITION;
	/**
	 * Position under the finger at ACTION_DOWN; INVALID_POSITION when the press missed every row,
	 * which rules out a swipe for the whole gesture.
	 */
	private int mTouchPosition;
	private float mDownX, mDownY;
	/**
	 * Set at most once per gesture and cleared on the next down; while it is true the list's own
	 * scrolling and clicking never see the events.
	 */
	private boolean mSwiping;
	private int mTouchSlop;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Distance in pixels the finger must travel before a move counts as a swipe.
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// each row of the caller's adapter is wrapped with its menu
		mAdapter = adapter;
		// Cleared so that a row of the new data does not show open just because it has the same
		// index.
		mOpenPosition = INVALID_POSITION;
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	public void smoothOpenMenu(int position) {
		// The previous row is closed first. When a position is off screen, rowAt gives null and
		// only mOpenPosition changes, so getView opens or closes that row once it is bound.
		MenuRow openRow = rowAt(mOpenPosition);
		if (openRow != null)
			openRow.setOpen(false, true);
		mOpenPosition = position;
		MenuRow row = rowAt(position);
		if (row != null)
			row.setOpen(true, true);
	}

	public void smoothCloseMenu() {
		MenuRow row = rowAt(mOpenPosition);
		if (row != null)
			row.setOpen(false, true);
		// Cleared even when the row was off screen, so getView later binds it closed.
		mOpenPosition = INVALID_POSITION;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mSwiping = false;
				// pointToPosition maps the down point to the list position whose swipe this
				// gesture may start.
				mTouchPosition = pointToPosition((int) mDownX, (int) mDownY);
				break;
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - mDownX;
				// For example, with a slop of 16 px, dx = -20 and dy = 5 opens the menu, but dx =
				// -20 and dy = 25 stays a scroll.
				if (!mSwiping && mTouchPosition != INVALID_POSITION && Math.abs(dx) > mTouchSlop
						&& Math.abs(dx) > Math.abs(ev.getY() - mDownY) && isSwipEnabled(mTouchPosition)) {
					mSwiping = true;
					// A negative dx is a leftward drag, which opens the menu; a rightward drag
					// closes whichever row is open.
					if (dx < 0)
						smoothOpenMenu(mTouchPosition);
					else
						smoothCloseMenu();
					// the list drops its press, so a swipe is no tap
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				break;
		}
		// Once swiping, every later event of the gesture is consumed here, up to and including the
		// up.
		return mSwiping || super.onTouchEvent(ev);
	}

	private boolean isSwipEnabled(int position) {
		// Any row can be swiped unless the caller's adapter is a BaseSwipListAdapter that refuses
		// it for this position.
		return !(mAdapter instanceof BaseSwipListAdapter)
				|| ((BaseSwipListAdapter) mAdapter).getSwipEnableByPosition(position);
	}

	private MenuRow rowAt(int position) {
		// The child index is the position minus the first visible position; for an off-screen or
		// invalid position the index is out of range and getChildAt yields null.
		View child = getChildAt(position - getFirstVisiblePosition());
		return child instanceof MenuRow ? (MenuRow) child : null;
	}

	/**
	 * A row: the caller's content view with the menu buttons at its right end, hidden until open.
	 */
	private class MenuRow extends FrameLayout {

		private View mContent;
		private LinearLayout mMenuView;
		/**
		 * Sum of the item widths in pixels; opening moves the content left by exactly this amount.
		 */
		private int mMenuWidth;
		/**
		 * Rewritten by getView on each bind, so a click reports the row's current position even
		 * after the view is recycled.
		 */
		private int mPosition;

		MenuRow(View content) {
			super(SwipeMenuListView.this.getContext());
			mContent = content;
			addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			// Each row builds its own menu once. With no creator the menu is empty and the width
			// is 0, so opening only toggles the strip's visibility.
			final SwipeMenu menu = new SwipeMenu(getContext());
			if (mMenuCreator != null)
				mMenuCreator.create(menu);
			mMenuView = new LinearLayout(getContext());
			mMenuView.setOrientation(LinearLayout.HORIZONTAL);
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				// A final copy of i for the click listener; it equals the item's order in the
				// menu.
				final int index = i;
				ImageView btn = new ImageView(getContext());
				btn.setImageDrawable(items.get(i).getIcon());
				btn.setScaleType(ImageView.ScaleType.CENTER);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// the menu closes unless the listener returns true
						if (mOnMenuItemClickListener == null
								|| !mOnMenuItemClickListener.onMenuItemClick(mPosition, menu, index))
							smoothCloseMenu();
					}
				});
				btn.setFocusable(false);
				// Each button's width comes from its item, in pixels, and its height follows the
				// row.
				mMenuView.addView(btn, new LinearLayout.LayoutParams(items.get(i).getWidth(), LayoutParams.MATCH_PARENT));
				mMenuWidth += items.get(i).getWidth();
			}
			// Kept GONE while closed, so the strip takes no space in the row's layout.
			mMenuView.setVisibility(GONE);
			// END gravity puts the strip at the row's right edge, where the shifted content
			// uncovers it.
			addView(mMenuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
		}

		/**
		 * For example, items 100 and 80 px wide move the content to -180 when open and back to 0
		 * when closed. smooth animates the move; getView passes false so bound rows snap. The
		 * strip is shown or hidden at once either way.
		 */
		void setOpen(boolean open, boolean smooth) {
			mMenuView.setVisibility(open ? VISIBLE : GONE);
			float x = open ? -mMenuWidth : 0;
			if (smooth)
				mContent.animate().translationX(x);
			else
				mContent.setTranslationX(x);
		}
	}

	/**
	 * Hands every call to the caller's adapter; getView wraps its row in a MenuRow.
	 */
	private class MenuAdapter implements WrapperListAdapter {

		private final ListAdapter mWrapped;

		MenuAdapter(ListAdapter wrapped) {
			mWrapped = wrapped;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every view this adapter returns is a MenuRow and only one view type is reported, so
			// any convertView the list passes back can be cast.
			MenuRow row = (MenuRow) convertView;
			// The caller's adapter is offered the inner content view to reuse, not the wrapper.
			View content = mWrapped.getView(position, row == null ? null : row.mContent, parent);
			// If the caller returned a different view, a new row is built around it, along with a
			// new menu.
			if (row == null || row.mContent != content)
				row = new MenuRow(content);
			row.mPosition = position;
			// Applied on every bind because a recycled row may still carry the state of its
			// previous position.
			row.setOpen(position == mOpenPosition, false);
			return row;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return mWrapped;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return mWrapped.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mWrapped.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mWrapped.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mWrapped.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mWrapped.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mWrapped.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mWrapped.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mWrapped.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			// Each row is reported as the same type, so any recycled MenuRow may come back for any
			// position.
			return 0;
		}

		@Override
		public int getViewTypeCount() {
			return 1;
		}

		@Override
		public boolean isEmpty() {
			return mWrapped.isEmpty();
		}
	}
}
