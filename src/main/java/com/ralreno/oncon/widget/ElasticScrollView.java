/*
 * A ScrollView that hosts a vertical layout made of a pull-to-refresh header, a ListView, and a
 * tap-to-load-more footer. Touch handling runs a small state machine on refreshState. Pulling down
 * from the top moves the header from hidden through the pull and release states, and lifting a
 * finger in the release state switches to refreshing and calls the listener's onRefresh. The owner
 * ends a refresh with onRefreshComplete and a load with onLoadMoreComplete. Pull handling stays
 * off until setonRefreshListener is called.
 */
package com.ralreno.oncon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralreno.chewutong.R;

public class ElasticScrollView extends ScrollView implements
		View.OnClickListener {

	/**
	 * Finger travel is divided by this, so the header moves half as far as the finger.
	 */
	private static final int RATIO = 2;
	/**
	 * Set once per gesture, at the first DOWN or MOVE seen while scrolled to the top.
	 */
	private int startY;// 起始坐标
	private boolean isRecored;// 是否开始滑动记录y坐标
	private LinearLayout headView;// 头布局
	private ImageView headIV;// 箭头ImageView
	private ProgressBar headProgress;// 圆形转动的进度条
	private TextView headTV;// 文字提示
	private LinearLayout footView;// 底布局
	private ProgressBar footProgress;// 圆形转动的进度条
	private TextView footTV;// 文字提示

	/**
	 * Measured once in init. The hidden header sits at minus this top padding, and a scaled pull
	 * of this many pixels arms the release state.
	 */
	private int headContentHeight;// 头部的高度
	private static final int PULL_To_REFRESH = 1; // 下拉刷新状态
	private static final int RELEASE_To_REFRESH = 0;// 释放刷新状态
	private static final int REFRESHING = 2; // 正在刷新状态
	private static final int DONE = 3;// 完成状态
	public static final int LOADING = 4; // 正在加载更多
	private static final int OVER = 5; // 加载完毕

	/**
	 * refreshState drives the header and moreState drives the footer; both start at DONE.
	 */
	private int refreshState = DONE;
	private int moreState = DONE;

	private boolean isRefreshable;// 是否开启刷新

	private RotateAnimation animation;// 向上转动动画
	private RotateAnimation reverseAnimation;// 向下转动动画
	/**
	 * Set on entering the release state, so that falling back to the pull state plays the reverse
	 * arrow animation once.
	 */
	private boolean isBack;// 向上转动

	/**
	 * Lets one MOVE handled in the pull or release branch be consumed instead of reaching
	 * ScrollView's own scrolling; it is cleared as soon as it is used.
	 */
	private boolean canReturn;

	private OnRefreshListener refreshListener;// 刷新接口

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (isRefreshable) {

			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Records the start only when already at the top; otherwise a later MOVE picks up
				// the start once the content reaches the top.
				if (getScrollY() == 0 && !isRecored) {
					isRecored = true;
					startY = (int) event.getY();
				}

				break;

			case MotionEvent.ACTION_UP:

				// On release, a short pull collapses the header and a full pull starts a refresh.
				// Only one of the two checks can match, because the first one sets the state to
				// DONE.
				if (refreshState != REFRESHING && refreshState != LOADING) {
					if (refreshState == PULL_To_REFRESH) {
						refreshState = DONE;
						changeHeaderViewByState();
					}
					if (refreshState == RELEASE_To_REFRESH) {
						refreshState = REFRESHING;
						changeHeaderViewByState();
						// 刷新
						onRefresh();
					}
				}

				// Reset for the next gesture whatever the state.
				isRecored = false;
				isBack = false;

				break;

			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();
				// For example, startY 100 and tempY 260 give an offset of 80; with a 60-pixel
				// header this passes the release threshold.
				int offset=(tempY - startY) / RATIO;

				if (!isRecored && getScrollY() == 0) {
					isRecored = true;
					startY = tempY;
				}

				if (refreshState != REFRESHING && isRecored
						&& refreshState != LOADING) {

					// From the release state, pulling back below the header height returns to
					// pull, and pulling to or above the start cancels to DONE.
					if (refreshState == RELEASE_To_REFRESH) {

						canReturn = true;
						if (offset < headContentHeight
								&& offset > 0) {
							refreshState = PULL_To_REFRESH;
							changeHeaderViewByState();

						} else if (offset <= 0) {
							refreshState = DONE;
							changeHeaderViewByState();

						}
					}

					if (refreshState == PULL_To_REFRESH) {
						canReturn = true;

						// Reaching the header height arms the release state; isBack marks that a
						// later drop back to pull must reverse the arrow.
						if (offset >= headContentHeight) {
							refreshState = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();

						} else if (offset <= 0) {
							refreshState = DONE;
							changeHeaderViewByState();

						}
					}

					// A fresh downward pull from DONE enters the pull state.
					if (refreshState == DONE && (offset) > 0) {
						refreshState = PULL_To_REFRESH;
						changeHeaderViewByState();
					}

					// The header follows the finger by moving its top padding up from minus
					// headContentHeight; with an offset of 80 and a 60-pixel header the padding
					// becomes 20.
					if (refreshState == PULL_To_REFRESH) {
						headView.setPadding(
								0,
								offset- headContentHeight,
								0, 0);

					}

					if (refreshState == RELEASE_To_REFRESH) {
						headView.setPadding(
								0,
								offset- headContentHeight,
								0, 0);
					}
					// Consumes this move so the ScrollView does not also scroll while the header
					// is being dragged.
					if (canReturn) {
						canReturn = false;
						return true;
					}
				}

				break;
			}
		}
		return super.onTouchEvent(event);
	}

	public ElasticScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public ElasticScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ElasticScrollView(Context context) {
		super(context);
		init(context);
	}

	private LinearLayout innerLayout;// 中间布局
	public ListView listView;
	/**
	 * Builds the child tree in code: the header (measured before it is attached), then the list,
	 * then the footer. All three go inside innerLayout, which becomes the ScrollView's single
	 * child, so addChild inserts into innerLayout rather than this view.
	 */
	private void init(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		innerLayout = new LinearLayout(context);
		innerLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		innerLayout.setOrientation(LinearLayout.VERTICAL);

		// 下拉刷新View
		headView = (LinearLayout) inflater.inflate(
				R.layout.moreapp_loading_head, null);
		headIV = (ImageView) headView.findViewById(R.id.headIV);
		headProgress = (ProgressBar) headView.findViewById(R.id.headprogress);
		headTV = (TextView) headView.findViewById(R.id.headTV);

		// Measuring happens before layout because the header is hidden by a negative padding equal
		// to its own height.
		measureView(headView);
		headContentHeight = headView.getMeasuredHeight();

		headView.setPadding(0, -1 * headContentHeight, 0, 0);

		headView.invalidate();
		innerLayout.addView(headView);

		// 中间ListView

		listView = new ListView(context);
		listView.setCacheColorHint(0);
		listView.setPadding(5, 5, 5, 5);
		listView.setDivider(getResources().getDrawable(R.drawable.line));
		innerLayout.addView(listView);
		// 点击查看更多
		footView = (LinearLayout) inflater.inflate(R.layout.moreapp_loading,
				null);
		
		footProgress = (ProgressBar) footView.findViewById(R.id.footprogress);
		footTV = (TextView) footView.findViewById(R.id.footTV);
		footView.setOnClickListener(this);
		innerLayout.addView(footView);

		addView(innerLayout);

		// 箭头动画
		animation = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		// The arrow turns to -180 when release is armed and back to 0 when the pull drops below
		// the threshold; fillAfter keeps the end angle.
		animation.setInterpolator(new LinearInterpolator());
		animation.setDuration(250);
		animation.setFillAfter(true);

		reverseAnimation = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);

		refreshState = DONE;
		// Stays off until a listener is set, so pull gestures pass straight through to ScrollView.
		isRefreshable = false;
		canReturn = false;

	}

	/**
	 * 根据refreshState刷新头部布局状态
	 */
	private void changeHeaderViewByState() {
		// REFRESHING pins the header fully visible with zero padding, and DONE hides it again with
		// negative padding. The two pull states leave the padding to onTouchEvent.
		switch (refreshState) {
		case RELEASE_To_REFRESH:
			headIV.setVisibility(View.VISIBLE);
			headProgress.setVisibility(View.GONE);
			headTV.setVisibility(View.VISIBLE);

			headIV.clearAnimation();
			headIV.startAnimation(animation);

			headTV.setText("松开刷新");

			break;

		case PULL_To_REFRESH:
			headProgress.setVisibility(View.GONE);
			headTV.setVisibility(View.VISIBLE);

			headIV.clearAnimation();
			headIV.setVisibility(View.VISIBLE);
			// 是由RELEASE_To_REFRESH状态转变来的
			if (isBack) {
				isBack = false;
				headIV.clearAnimation();
				headIV.startAnimation(reverseAnimation);

				headTV.setText("下拉刷新");
			} else {

				headTV.setText("下拉刷新");
			}
			break;

		case REFRESHING:

			headView.setPadding(0, 0, 0, 0);

			headProgress.setVisibility(View.VISIBLE);
			headIV.clearAnimation();
			headIV.setVisibility(View.GONE);
			headTV.setText("正在刷新...");

			break;
		case DONE:
			headView.setPadding(0, -1 * headContentHeight, 0, 0);

			headProgress.setVisibility(View.GONE);
			headIV.clearAnimation();
			headIV.setImageResource(R.drawable.arrow);

			headTV.setText("下拉刷新");
			break;
		}
	}

	/**
	 * 根据moreState更新加载更多状态
	 * 
	 * @param state
	 */
	public void updateLoadMoreViewState(int state) {
		// Values other than OVER, LOADING and DONE are stored but change nothing on screen. While
		// moreState is anything but DONE, footer taps are ignored.
		moreState = state;
		switch (state) {
		case OVER:
			footProgress.setVisibility(View.GONE);
			footTV.setText("加载完毕");
			break;
		case LOADING:
			footProgress.setVisibility(View.VISIBLE);
			footTV.setText("加载中...");
			break;
		case DONE:
			footProgress.setVisibility(View.GONE);
			footTV.setText("查看更多");
			break;
		}
	}

	/**
	 * 此方法用来测量刷新控件
	 * 
	 * @param view
	 */
	private void measureView(View view) {
		// Measures width without a parent limit, and height as unspecified unless the params give
		// a fixed positive height, which yields the view's natural height.
		ViewGroup.LayoutParams p = view.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		int width = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int height = p.height;
		int childHeightSpec;
		if (height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(height,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		view.measure(width, childHeightSpec);
	}

	/**
	 * 设置刷新监听
	 * 
	 * @param refreshListener
	 */
	public void setonRefreshListener(OnRefreshListener refreshListener) {
		// Setting a listener is what turns pull-to-refresh on.
		this.refreshListener = refreshListener;
		isRefreshable = true;
	}

	public interface OnRefreshListener {
		public void onRefresh(View v);

		public void onLoadMore(View v);
	}

	/**
	 * 刷新结束后回到原位置
	 */
	public void onRefreshComplete() {
		// The owner calls this when its refresh work ends; it hides the header and scrolls back to
		// the top.
		refreshState = DONE;
		changeHeaderViewByState();
		invalidate();
		scrollTo(0, 0);
	}

	/**
	 * 刷新
	 */
	private void onRefresh() {
		if (refreshListener != null) {
			refreshListener.onRefresh(listView);
		}
	}

	/**
	 * 添加子布局
	 * 
	 * @param child
	 */
	public void addChild(View child) {
		innerLayout.addView(child);
	}

	/**
	 * 添加子布局
	 * 
	 * @param child
	 * @param position
	 */
	public void addChild(View child, int position) {
		innerLayout.addView(child, position);
	}

	@Override
	public void onClick(View v) {
		// Prevents double loads: a tap while LOADING, or after OVER, does nothing.
		if (refreshListener != null && moreState == DONE) {
			updateLoadMoreViewState(LOADING);
			refreshListener.onLoadMore(listView);

		}

	}
	public  void setAdapter(ListAdapter adapter){
		listView.setAdapter(adapter);
	}
	
	public void setTag(int key, String tag){
		listView.setTag(key, tag);
	}
	/**
	 * flag true means there is no more data and leaves the footer finished, so taps are ignored;
	 * false re-enables loading.
	 */
	public void onLoadMoreComplete(boolean flag) {
		if (flag) {
			updateLoadMoreViewState(OVER);
		} else {
			updateLoadMoreViewState(DONE);
		}
	}
	/**
	 * Tags set through this override land on both this view and the list, so code given the list
	 * can read them.
	 */
	@Override
	public void setTag(int key, Object tag){
		super.setTag(key, tag);
		listView.setTag(key, tag);
	}
	public void setOnItemClickListener(AdapterView.OnItemClickListener listener){
	    listView.setOnItemClickListener(listener);
	}
}
