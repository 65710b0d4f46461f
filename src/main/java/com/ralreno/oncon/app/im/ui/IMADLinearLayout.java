/*
 * A LinearLayout that inflates a list layout as its child and follows vertical drags through a
 * pull-to-refresh state machine of NORMAL, PULL_REFRESH and RELEASE_REFRESH. onInterceptTouchEvent
 * takes over a gesture only when the finger moves down by more than 6 pixels and canScroll reports
 * that the scrolling child is at its top. onTouchEvent then routes down, move and up/cancel to
 * doActionDown, doActionMove and doActionUp. Those three share mStartY, mMoveY and mIsRecord: the
 * start Y is recorded once, each move is measured from it, and release resets the state.
 */
package com.ralreno.oncon.app.im.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.ralreno.chewutong.R;

public class IMADLinearLayout extends LinearLayout {

	private Context mContext;

	private Scroller scroller;

	private View rootView;

	private int refreshTargetTop;

	private int mStartY;

	private int mMoveY;

	private RefreshState refreshState = RefreshState.NORMAL; // 刷新状态

	private MoreState moreState = MoreState.NORMAL; // 加载更多状态

	private static final int RATIO = 2;

	/**
	 * True once the current gesture's start Y has been recorded; doActionUp clears it so the next
	 * gesture records a fresh start.
	 */
	private boolean mIsRecord = false;

	private int mRefreshViewHeight;

	public IMADLinearLayout(Context context) {
		super(context);
		mContext = context;
	}

	public IMADLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init() {
		scroller = new Scroller(mContext);
		rootView = LayoutInflater.from(mContext).inflate(
				R.layout.app_im_thread_list_list, null);
		// refreshTargetTop is minus mRefreshViewHeight, so the params below get a height of
		// mRefreshViewHeight and a top margin of that height negated.
		refreshTargetTop = mRefreshViewHeight * (-1);
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT,
				-refreshTargetTop);
		lp.topMargin = refreshTargetTop;
		lp.gravity = Gravity.CENTER;
		// The view was inflated with a null parent, so it has no layout params of its own and
		// addView gives it this layout's defaults.
		addView(rootView);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			doActionDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			doActionMove(event);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			doActionUp(event);
			break;
		default:
			break;
		}
		// Consuming every event keeps later MOVE and UP events coming here once a gesture starts.
		return true;
	}

	private void returnInitState() {
	}

	/*
	 * 如果ListView是第一个位置，为拉下动作，则拦截， 滚动条滚动过，则中断传输，交由子View处理
	 * 
	 * @see
	 * android.view.ViewGroup#onInterceptTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int action = e.getAction();
		// Raw screen Y here, while the doAction methods store view-local Y in the same mMoveY
		// field.
		int y = (int) e.getRawY();

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mMoveY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = y - mMoveY;
			mMoveY = y;
			// The delta is per event, e.g. raw Y going from 100 to 107 gives dy 7, which is
			// intercepted if canScroll is true.
			if (dy > 6) {// 手势向下滑动
				if (canScroll()) {
					return true;
				}
			}
		// A move that is not intercepted falls through to here and returns false.
		default:
			break;
		}
		return false;
	}

	@Override
	public void computeScroll() {
		scroller.computeScrollOffset();
	}

	private boolean canScroll() {
		if (getChildCount() > 1) {
			View childView = getChildAt(2);
			if (childView instanceof ListView) {
				View firstRow = ((ListView) childView).getChildAt(0);
				// A ListView with no rows counts as being at its top.
				if (firstRow == null) {
					return true;
				}
				int top = firstRow.getTop();
				int pad = ((ListView) childView).getListPaddingTop();
				// At the top means the first visible position is 0 and the first row's top is
				// within 3 px of the list's top padding, e.g. top 10 and padding 8 differ by 2,
				// giving true.
				if ((Math.abs(top - pad) < 3 && ((ListView) childView)
						.getFirstVisiblePosition() == 0)) {
					return true;
				} else {
					return false;
				}
			} else if (childView instanceof ScrollView) {
				if (((ScrollView) childView).getScrollY() == 0) {
					return true;
				} else {
					return false;
				}
			}
		}

		// Any other child type, or too few children, never allows the pull.
		return false;
	}

	/*
	 * 测量子View的尺寸
	 */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(LayoutParams.FILL_PARENT,
					LayoutParams.WRAP_CONTENT);
		}

		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		// A positive height is measured exactly; MATCH_PARENT and WRAP_CONTENT are negative
		// constants, so they fall to UNSPECIFIED and the child picks its own height.
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	void doActionDown(MotionEvent event) {
		// Only the first DOWN of a gesture sets the start point.
		if (!mIsRecord) {
			mStartY = (int) event.getY();
			mMoveY = (int) event.getY();
			mIsRecord = true;
		}
	}

	void doActionMove(MotionEvent event) {
		mMoveY = (int) event.getY();
		// When the gesture was taken over mid-move, no DOWN reaches this view, so the first MOVE
		// becomes the start point.
		if (!mIsRecord) {
			mStartY = (int) event.getY();
			mIsRecord = true;
		}
		// While LOADING, moves change nothing.
		if (mIsRecord && refreshState != RefreshState.LOADING) {
			int offset = mMoveY - mStartY;
			switch (refreshState) {
			case NORMAL:
				// E.g. start 100 and current 130 give offset 30, which enters PULL_REFRESH.
				if (offset > 0) {
					setRefreshViewLP(offset);
					switchRefreshViewState(RefreshState.PULL_REFRESH);
				}
				break;
			case PULL_REFRESH:
				setRefreshViewLP(offset);
				if (offset < 0) {// 拉到正常状态
					switchRefreshViewState(RefreshState.NORMAL);
				} else if (offset > mRefreshViewHeight) {
					switchRefreshViewState(RefreshState.RELEASE_REFRESH);
				}
				break;
			default:
				break;
			}
		}
	}

	private boolean mBack = false;

	public void doActionUp(MotionEvent event) {
		mIsRecord = false;
		mBack = false;
		// Both pull states drop back to NORMAL on release; LOADING is left as it is.
		if (refreshState != RefreshState.LOADING) {
			switch (refreshState) {
			case PULL_REFRESH:
				switchRefreshViewState(RefreshState.NORMAL);
				returnInitState();
				break;
			case RELEASE_REFRESH:
				switchRefreshViewState(RefreshState.NORMAL);
				returnInitState();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Each case stores the given state as is, so this equals a plain assignment.
	 */
	private void switchRefreshViewState(RefreshState state) {
		switch (state) {
		case NORMAL:
			refreshState = RefreshState.NORMAL;
			break;
		case PULL_REFRESH:
			refreshState = RefreshState.PULL_REFRESH;
			break;
		case RELEASE_REFRESH:
			refreshState = RefreshState.RELEASE_REFRESH;
			break;
		case LOADING:
			refreshState = RefreshState.LOADING;
			break;
		default:
			break;
		}
	}

	// 刷新状态
	private enum RefreshState {
		NORMAL, /* 初始状态 */
		PULL_REFRESH, /* 下拉刷新状态 */
		RELEASE_REFRESH, /* 释放刷新状态 */
		LOADING; /* 正在加载状态 */
	}

	public enum MoreState {
		NORMAL, /* 初始状态 */
		LOADING, /* 正在加载状态 */
		OVER; /* 完成 */
	}

	void setRefreshViewLP(int offset) {
	}
}
