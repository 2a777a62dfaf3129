// Stand-in for OnWheelClickedListener of android-wheel (kankan), which no registry serves.
package kankan.wheel.widget;

public interface OnWheelClickedListener {

	void onItemClicked(WheelView wheel, int itemIndex);
}
