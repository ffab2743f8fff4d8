/*
 * Adds a fixed header and footer in the constructor and keeps one loading flag. Footer clicks and
 * scroll stops at the last position both go through startLoadMore, which sets the flag, switches
 * the footer to its loading look and calls onLoadMore. stopLoadMore and setPullLoadEnable clear
 * the flag.
 */
package com.dalvenor.baselib.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalvenor.baselib.R;

/**
 * 可“加载更多”的 ListView。
 * 列表固定有一个头部（position 0，不可点击）和一个尾部（vw_footer，最后一项）：所以数据的第 n 行在 position n+1。
 * 打开加载更多（setPullLoadEnable(true)）后，点击尾部，或在 setAutoLoadEnable(true) 时列表滚动停在最底部，
 * 就回调 IXListViewListener.onLoadMore()，直到调用 stopLoadMore()。
 * 下拉刷新手势没有实现（调用方都关掉了它），setPullRefreshEnable 只控制头部的显示。
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeaderContent;
	private View mFooterContent;
	private TextView mFooterHint;
	private View mFooterProgress;
	private boolean mEnablePullLoad;
	private boolean mEnableAutoLoad;
	private boolean mPullLoading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.vw_header, this, false);
		mHeaderContent = header.findViewById(R.id.header_content);
		// Added as not selectable, so the header row gets no item clicks.
		addHeaderView(header, null, false);

		ViewGroup footer = (ViewGroup) inflater.inflate(R.layout.vw_footer, this, false);
		// Only the footer's first child is shown or hidden; the footer row stays in the list and
		// shrinks when its content is GONE.
		mFooterContent = footer.getChildAt(0);
		mFooterHint = (TextView) footer.findViewById(R.id.footer_hint_text);
		mFooterProgress = footer.findViewById(R.id.footer_progressbar);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		// Load-more starts disabled, so the footer content stays hidden until
		// setPullLoadEnable(true).
		setPullLoadEnable(false);
		// A later setOnScrollListener call would replace this listener and stop auto-loading.
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 打开时显示尾部“查看更多”，关闭时尾部不占高度 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Changing the setting also drops a load in progress and returns the footer to its idle
		// text.
		mPullLoading = false;
		mFooterHint.setText("查看更多");
		mFooterProgress.setVisibility(View.GONE);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/** 滚动到底部时是否自动加载更多 */
	public void setAutoLoadEnable(boolean enable) {
		mEnableAutoLoad = enable;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/** 一次加载结束后调用，尾部恢复为“查看更多” */
	public void stopLoadMore() {
		// Does nothing unless a load is running.
		if (mPullLoading) {
			mPullLoading = false;
			mFooterHint.setText("查看更多");
			mFooterProgress.setVisibility(View.GONE);
		}
	}

	private void startLoadMore() {
		// Keeps a second click or scroll stop during a load from calling onLoadMore again.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterHint.setText("正在加载...");
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount includes the header and footer. With 10 data rows, getCount is 12 and the
		// footer is at position 11, so this fires only when the footer is at least partly on
		// screen.
		if (scrollState == SCROLL_STATE_IDLE && mEnableAutoLoad && getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
