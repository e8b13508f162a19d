package com.garrevan.garrevan.widget.pullablescrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Holds one scrolling child. Pulled down at its top it refreshes, pulled up at its bottom (when
 * setCanPullUp allows) it loads more; the listener is told, and refreshFinish/loadMoreFinish end
 * the spinner (result 0 succeeded, 1 failed, 2 nothing more).
 */
public class PullToRefreshLayout extends RelativeLayout {

	public interface OnRefreshListener {
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	private static final int INIT = 0;
	private static final int REFRESHING = 1;
	private static final int LOADING = 2;

	private OnRefreshListener listener;
	private int state = INIT;
	private boolean canPullUp = true;
	private View content;
	private ProgressBar header;
	private ProgressBar footer;
	private final float triggerDistance;
	private final int touchSlop;
	private float downY;
	private float lastY;
	private float pullY;
	private boolean dragging;
	private float pullSign;

	public PullToRefreshLayout(Context context) {
		this(context, null);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		triggerDistance = 60 * getResources().getDisplayMetrics().density;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		content = getChildAt(0);
		header = addSpinner(ALIGN_PARENT_TOP);
		footer = addSpinner(ALIGN_PARENT_BOTTOM);
	}

	private ProgressBar addSpinner(int verb) {
		ProgressBar bar = new ProgressBar(getContext());
		int size = (int) (triggerDistance * 0.6f);
		LayoutParams lp = new LayoutParams(size, size);
		lp.addRule(verb);
		lp.addRule(CENTER_HORIZONTAL);
		lp.topMargin = lp.bottomMargin = (int) (triggerDistance * 0.2f);
		bar.setVisibility(View.INVISIBLE);
		addView(bar, lp);
		return bar;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		this.listener = listener;
	}

	public void setCanPullUp(boolean canPullUp) {
		this.canPullUp = canPullUp;
	}

	/**
	 * Starts a refresh as if the user had pulled.
	 */
	public void autoRefresh() {
		moveTo(triggerDistance);
		startRefresh();
	}

	public void refreshFinish(int refreshResult) {
		finish();
	}

	public void loadMoreFinish(int refreshResult) {
		finish();
	}

	private void finish() {
		state = INIT;
		moveTo(0);
	}

	private void startRefresh() {
		state = REFRESHING;
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	private boolean canPullDown() {
		if (content instanceof Pullable) {
			return ((Pullable) content).canPullDown();
		}
		return content != null && !content.canScrollVertically(-1);
	}

	private boolean canPullUpNow() {
		if (!canPullUp || content == null) {
			return false;
		}
		if (content instanceof Pullable) {
			return ((Pullable) content).canPullUp();
		}
		return !content.canScrollVertically(1);
	}

	private void moveTo(float y) {
		pullY = y;
		if (content != null) {
			content.setTranslationY(y);
		}
		header.setVisibility(y > 0 ? View.VISIBLE : View.INVISIBLE);
		footer.setVisibility(y < 0 ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = lastY = ev.getY();
				dragging = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - downY;
				if (state == INIT && Math.abs(dy) > touchSlop
						&& ((dy > 0 && canPullDown()) || (dy < 0 && canPullUpNow()))) {
					dragging = true;
					pullSign = Math.signum(dy);
					lastY = ev.getY();
				}
				break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downY = lastY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (state != INIT) {
					return true;
				}
				if (!dragging) {
					float dy = ev.getY() - downY;
					dragging = Math.abs(dy) > touchSlop
							&& ((dy > 0 && canPullDown()) || (dy < 0 && canPullUpNow()));
					pullSign = Math.signum(dy);
					lastY = ev.getY();
					return true;
				}
				// half the finger's way, and not past the start in the other direction
				float y = pullY + (ev.getY() - lastY) / 2;
				lastY = ev.getY();
				if (y * pullSign < 0) {
					y = 0;
				}
				moveTo(y);
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				dragging = false;
				if (state != INIT) {
					return true;
				}
				if (pullY >= triggerDistance) {
					moveTo(triggerDistance);
					startRefresh();
				} else if (pullY <= -triggerDistance) {
					moveTo(-triggerDistance);
					state = LOADING;
					if (listener != null) {
						listener.onLoadMore(this);
					}
				} else {
					moveTo(0);
				}
				return true;
		}
		return super.onTouchEvent(ev);
	}
}
