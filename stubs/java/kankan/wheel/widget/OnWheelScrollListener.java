// Stand-in for OnWheelScrollListener of android-wheel (kankan), which no registry serves.
package kankan.wheel.widget;

public interface OnWheelScrollListener {

	void onScrollingStarted(WheelView wheel);

	void onScrollingFinished(WheelView wheel);
}
