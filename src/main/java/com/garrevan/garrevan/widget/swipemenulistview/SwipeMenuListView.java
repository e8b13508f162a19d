package com.garrevan.garrevan.widget.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * A ListView whose rows, swiped left, reveal the buttons of a SwipeMenu (made for each row by
 * the SwipeMenuCreator). A tap on a button is reported; the row closes unless the listener
 * returns true. A tap elsewhere closes an open row.
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		boolean onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator menuCreator;
	private OnMenuItemClickListener menuItemClickListener;
	private OnSwipeListener swipeListener;
	private final int touchSlop;
	private SwipeRow touchRow;
	private SwipeRow openRow;
	private int touchPosition;
	private float downX;
	private float downY;
	private int startOffset;
	private boolean swiping;
	private boolean closing;

	public SwipeMenuListView(Context context) {
		this(context, null);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		this.menuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		this.menuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		this.swipeListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			touchPosition = pointToPosition((int) downX, (int) downY);
			View v = getChildAt(touchPosition - getFirstVisiblePosition());
			touchRow = v instanceof SwipeRow ? (SwipeRow) v : null;
			startOffset = touchRow == null ? 0 : touchRow.getScrollX();
			boolean onOpenMenu = touchRow != null && touchRow == openRow
					&& downX > touchRow.getWidth() - touchRow.getScrollX();
			if (openRow != null && !onOpenMenu) {
				openRow.close();
				closing = true;
				return true;
			}
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && startSwipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (closing) {
			if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
				closing = false;
			}
			return true;
		}
		if (action == MotionEvent.ACTION_MOVE) {
			if (!swiping && startSwipe(ev)) {
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				touchRow.scrollMenu((int) (startOffset - (ev.getX() - downX)));
				return true;
			}
		} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && swiping) {
			swiping = false;
			if (touchRow.getScrollX() > touchRow.menuWidth() / 2) {
				touchRow.scrollMenu(touchRow.menuWidth());
				openRow = touchRow;
			} else {
				touchRow.close();
			}
			if (swipeListener != null) {
				swipeListener.onSwipeEnd(touchPosition);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * A sideways move on a row with a menu starts the swipe.
	 */
	private boolean startSwipe(MotionEvent ev) {
		float dx = ev.getX() - downX;
		if (swiping || touchRow == null || touchRow.menuWidth() == 0
				|| Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(ev.getY() - downY)) {
			return false;
		}
		swiping = true;
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (swipeListener != null) {
			swipeListener.onSwipeStart(touchPosition);
		}
		return true;
	}

	/**
	 * Wraps each row of the given adapter in a SwipeRow; data changes go straight through.
	 */
	private class MenuAdapter extends BaseAdapter {
		private final ListAdapter adapter;

		MenuAdapter(ListAdapter adapter) {
			this.adapter = adapter;
		}

		@Override
		public int getCount() {
			return adapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return adapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return adapter.getItemId(position);
		}

		@Override
		public int getViewTypeCount() {
			return adapter.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return adapter.getItemViewType(position);
		}

		@Override
		public boolean isEnabled(int position) {
			return adapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			adapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			adapter.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SwipeRow row;
			if (convertView instanceof SwipeRow) {
				row = (SwipeRow) convertView;
				row.close();
				View content = adapter.getView(position, row.content, parent);
				if (content != row.content) {
					row.setContent(content);
				}
			} else {
				row = new SwipeRow(getContext());
				row.setContent(adapter.getView(position, null, parent));
			}
			row.position = position;
			row.enabled = !(adapter instanceof BaseSwipeListAdapter)
					|| ((BaseSwipeListAdapter) adapter).getSwipeEnableByPosition(position);
			row.addMenu();
			return row;
		}
	}

	/**
	 * A row: its content at full width with the menu laid out to its right, shown by scrolling.
	 */
	private class SwipeRow extends ViewGroup {
		View content;
		LinearLayout menuView;
		SwipeMenu menu;
		int position;
		boolean enabled = true;

		SwipeRow(Context context) {
			super(context);
		}

		void setContent(View view) {
			if (content != null) {
				removeView(content);
			}
			content = view;
			addView(view, 0);
		}

		void addMenu() {
			if (menuView != null || menuCreator == null) {
				return;
			}
			menu = new SwipeMenu(getContext());
			menuCreator.create(menu);
			menuView = new LinearLayout(getContext());
			List<SwipeMenuItem> items = menu.getMenuItems();
			for (int i = 0; i < items.size(); i++) {
				SwipeMenuItem item = items.get(i);
				TextView button = new TextView(getContext());
				button.setBackground(item.getBackground());
				button.setText(item.getTitle());
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				button.setTextColor(item.getTitleColor());
				button.setGravity(Gravity.CENTER);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (menuItemClickListener == null
								|| !menuItemClickListener.onMenuItemClick(position, menu, index)) {
							close();
						}
					}
				});
				int width = (int) (item.getWidth() * getResources().getDisplayMetrics().density);
				menuView.addView(button, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
			}
			addView(menuView);
		}

		int menuWidth() {
			return menuView == null || !enabled ? 0 : menuView.getMeasuredWidth();
		}

		void scrollMenu(int offset) {
			scrollTo(Math.max(0, Math.min(offset, menuWidth())), 0);
		}

		void close() {
			scrollTo(0, 0);
			if (openRow == this) {
				openRow = null;
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			// the content always takes the row's full width
			int contentWidthSpec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
					: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.EXACTLY);
			content.measure(contentWidthSpec,
					getChildMeasureSpec(heightMeasureSpec, 0, content.getLayoutParams().height));
			int width = content.getMeasuredWidth();
			int height = content.getMeasuredHeight();
			if (menuView != null) {
				menuView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			}
			setMeasuredDimension(width, height);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int width = getMeasuredWidth();
			int height = getMeasuredHeight();
			content.layout(0, 0, width, height);
			if (menuView != null) {
				menuView.layout(width, 0, width + menuView.getMeasuredWidth(), height);
			}
		}
	}
}
