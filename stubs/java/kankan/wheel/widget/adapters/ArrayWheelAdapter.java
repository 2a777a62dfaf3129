// Stand-in for ArrayWheelAdapter of android-wheel (kankan), which no registry serves. Each item is
// a centred TextView with the item's toString().
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ArrayWheelAdapter<T> {

	private final Context mContext;
	private final T[] mItems;
	private int mTextSize = 24;

	public ArrayWheelAdapter(Context context, T[] items) {
		mContext = context;
		mItems = items;
	}

	/**
	 * In sp.
	 */
	public void setTextSize(int textSize) {
		mTextSize = textSize;
	}

	protected void configureTextView(TextView view) {
		view.setGravity(Gravity.CENTER);
		view.setTextSize(mTextSize);
	}

	/**
	 * A new view each time; convertView and parent are not used.
	 */
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView view = new TextView(mContext);
		view.setText(mItems[index].toString());
		configureTextView(view);
		return view;
	}

	public int getItemsCount() {
		return mItems.length;
	}
}
