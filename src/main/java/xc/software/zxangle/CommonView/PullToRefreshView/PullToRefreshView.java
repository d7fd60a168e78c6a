/*
 * Wraps its first child, which must be an AdapterView, between a header and a footer TextView
 * whose heights follow the finger during a vertical drag, and adds a "no data" TextView.
 * onInterceptTouchEvent records where the touch went down and takes over the gesture once
 * startPull picks a direction. onTouchEvent then resizes the matching tip, and release either
 * collapses it or sets mRefreshing and calls the matching listener. The owner must then call
 * onHeaderRefreshComplete or onFooterRefreshComplete, because no new pull can start while
 * mRefreshing is true.
 */
package xc.software.zxangle.CommonView.PullToRefreshView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import xc.software.zxangle.App.AppComm;

/**
 * 包住一个ListView或GridView：顶部下拉刷新，底部上拉加载，空列表时显示"暂无数据"
 */
public class PullToRefreshView extends LinearLayout {
	private static final int PULL_DOWN = 1;
	private static final int PULL_UP = 2;

	private AdapterView<?> mAdapterView;
	private TextView mHeaderView, mFooterView, mNoDataView;
	private int mPull;// 当前拖动方向，0为未拖动
	private float mDownY;
	/**
	 * Half the finger travel in the pull direction, never below 0. It sets the tip height during
	 * the drag and is compared with mThreshold on release.
	 */
	private int mDistance;
	/**
	 * Set by release when a refresh begins and cleared only in refreshComplete. While it is true,
	 * startPull refuses every drag.
	 */
	private boolean mRefreshing;
	private boolean mEnablePullLoadMore = true;
	private final int mTouchSlop;
	private final int mThreshold;// 松开后开始刷新的高度
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private OnNodataClickListener mOnNodataClickListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 50dp is 75 px at density 1.5. Because mDistance is half the travel, the finger must then
		// move 150 px to trigger a refresh.
		mThreshold = AppComm.dip2px(context, 50);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The layout must declare the list as the only child. A child that is not an AdapterView
		// throws ClassCastException here, and setOnNodataClickListener can only be used after this
		// method has created mNoDataView.
		mAdapterView = (AdapterView<?>) getChildAt(0);
		// Height 0 with weight 1 makes the list take whatever space the tips leave, so it shrinks
		// as a tip grows.
		mAdapterView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mHeaderView = newTip("下拉刷新", Gravity.BOTTOM);
		// The header goes above the list at height 0, so it stays hidden until pulled.
		addView(mHeaderView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mFooterView = newTip("上拉加载更多", Gravity.TOP);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mNoDataView = newTip("暂无数据", Gravity.CENTER_VERTICAL);
		mNoDataView.setVisibility(GONE);
		mNoDataView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mOnNodataClickListener != null) {
					// A tap does something only when a listener is set: it brings the list back
					// before asking the owner to reload.
					showNoData(false);
					mOnNodataClickListener.onNodata(PullToRefreshView.this);
				}
			}
		});
		// Also weight 1, so when showNoData makes the list GONE this view fills the list's space.
		addView(mNoDataView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	private TextView newTip(String text, int gravity) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setTextColor(Color.GRAY);
		tv.setGravity(Gravity.CENTER_HORIZONTAL | gravity);
		return tv;
	}

	private boolean isEmpty() {
		// A missing adapter counts as empty.
		return mAdapterView.getAdapter() == null || mAdapterView.getAdapter().isEmpty();
	}

	private boolean isTop() {
		// An empty list, or one with no laid-out children, counts as both top and bottom, so it
		// can be pulled either way.
		if (isEmpty() || mAdapterView.getChildCount() == 0) {
			return true;
		}
		// At the top means item 0 is visible and its top edge is not scrolled above the top
		// padding.
		return mAdapterView.getFirstVisiblePosition() == 0
				&& mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop();
	}

	private boolean isBottom() {
		if (isEmpty() || mAdapterView.getChildCount() == 0) {
			return true;
		}
		View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
		// At the bottom means the last adapter item is visible and its bottom edge fits inside the
		// list's height minus the bottom padding.
		return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
				&& last.getBottom() <= mAdapterView.getHeight() - mAdapterView.getPaddingBottom();
	}

	// 拖动超过touchSlop时判断方向，能拖动则返回true
	private boolean startPull(float dy) {
		if (mRefreshing || Math.abs(dy) <= mTouchSlop) {
			return false;
		}
		// A downward drag needs the list at its top. An upward drag needs load-more enabled and
		// the list at its bottom. Otherwise mPull stays 0 and the list keeps the gesture.
		if (dy > 0 && isTop()) {
			mPull = PULL_DOWN;
		} else if (dy < 0 && mEnablePullLoadMore && isBottom()) {
			mPull = PULL_UP;
		}
		return mPull != 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = e.getRawY();
			mPull = 0;
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && mPull == 0) {
			// Returning true makes the framework cancel the gesture for the list and send the rest
			// of it to onTouchEvent here.
			return startPull(e.getRawY() - mDownY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		float dy = e.getRawY() - mDownY;
		int action = e.getAction();
		// When no child accepted the down event, moves arrive here without interception, so the
		// direction is decided here as well.
		if (action == MotionEvent.ACTION_MOVE && mPull == 0) {
			startPull(dy);
		}
		if (mPull == 0) {
			// Consumes the event even when not pulling, so this view keeps receiving the rest of
			// the gesture.
			return true;
		}
		// Halving the travel gives the drag its resistance. Pulling down by 180 px gives 90, and
		// moving back past the start point gives 0, not a negative height.
		mDistance = (int) Math.max(0, (mPull == PULL_DOWN ? dy : -dy) / 2);
		if (action == MotionEvent.ACTION_MOVE) {
			if (mPull == PULL_DOWN) {
				mHeaderView.setText(mDistance >= mThreshold ? "松开刷新" : "下拉刷新");
				setTipHeight(mHeaderView, mDistance);
			} else {
				mFooterView.setText(mDistance >= mThreshold ? "松开加载" : "上拉加载更多");
				setTipHeight(mFooterView, mDistance);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			release();
			// Cleared so that the next gesture decides its direction afresh.
			mPull = 0;
		}
		return true;
	}

	// 松手：超过阈值开始刷新，否则收起
	private void release() {
		TextView tip = mPull == PULL_DOWN ? mHeaderView : mFooterView;
		// Below the threshold the tip collapses and no listener is called.
		if (mDistance < mThreshold) {
			setTipHeight(tip, 0);
			return;
		}
		mRefreshing = true;
		// The tip stays at threshold height while the refresh runs, until refreshComplete
		// collapses it.
		setTipHeight(tip, mThreshold);
		if (mPull == PULL_DOWN) {
			tip.setText("正在刷新…");
			if (mOnHeaderRefreshListener != null) {
				mOnHeaderRefreshListener.onHeaderRefresh(this);
			}
		} else {
			tip.setText("正在加载…");
			if (mOnFooterRefreshListener != null) {
				mOnFooterRefreshListener.onFooterRefresh(this);
			}
		}
	}

	private void setTipHeight(View tip, int height) {
		tip.getLayoutParams().height = height;
		tip.requestLayout();
	}

	private void showNoData(boolean show) {
		mNoDataView.setVisibility(show ? VISIBLE : GONE);
		mAdapterView.setVisibility(show ? GONE : VISIBLE);
	}

	public void onHeaderRefreshComplete() {
		refreshComplete(mHeaderView, "下拉刷新");
	}

	public void onFooterRefreshComplete() {
		refreshComplete(mFooterView, "上拉加载更多");
	}

	// 收起提示并按列表是否为空显示"暂无数据"
	private void refreshComplete(TextView tip, String text) {
		mRefreshing = false;
		tip.setText(text);
		setTipHeight(tip, 0);
		// Runs after the owner has updated the adapter, and shows the no-data view in place of the
		// list when the list is now empty.
		showNoData(isEmpty());
	}

	public void setEnablePullLoadMoreDataStatus(boolean enable) {
		mEnablePullLoadMore = enable;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public void setOnNodataClickListener(OnNodataClickListener listener) {
		mOnNodataClickListener = listener;
		// The text invites a tap only once a listener exists, since a tap does nothing without
		// one.
		mNoDataView.setText("暂无数据，点击刷新");
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}

	public interface OnNodataClickListener {
		void onNodata(PullToRefreshView view);
	}
}
