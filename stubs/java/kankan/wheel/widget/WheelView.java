// Stand-in for WheelView of android-wheel (kankan), which no registry serves. It draws only the
// current item, without animation. scroll(items, time) and performClick are how a test (or user)
// turns it and taps its current item.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {

	private ArrayWheelAdapter<?> mAdapter;
	private int mCurrentItem;
	private List<OnWheelScrollListener> mScrollingListeners = new ArrayList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> mClickingListeners = new ArrayList<OnWheelClickedListener>();

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		mAdapter = adapter;
		invalidate();
	}

	/**
	 * Kept within the adapter's items; ignored without any.
	 */
	public void setCurrentItem(int index) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		mCurrentItem = Math.max(0, Math.min(index, mAdapter.getItemsCount() - 1));
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		mScrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		mClickingListeners.add(listener);
	}

	/**
	 * Turns the wheel by itemsToScroll at once (time is not used): scrolling starts, the current
	 * item moves, scrolling finishes.
	 */
	public void scroll(int itemsToScroll, int time) {
		for (OnWheelScrollListener listener : mScrollingListeners) {
			listener.onScrollingStarted(this);
		}
		setCurrentItem(mCurrentItem + itemsToScroll);
		for (OnWheelScrollListener listener : mScrollingListeners) {
			listener.onScrollingFinished(this);
		}
	}

	/**
	 * A tap on the wheel is a tap on its current item.
	 */
	@Override
	public boolean performClick() {
		for (OnWheelClickedListener listener : mClickingListeners) {
			listener.onItemClicked(this, mCurrentItem);
		}
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mAdapter == null || mAdapter.getItemsCount() == 0) {
			return;
		}
		View item = mAdapter.getItem(mCurrentItem, null, null);
		item.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
		item.layout(0, 0, getWidth(), getHeight());
		item.draw(canvas);
	}
}
