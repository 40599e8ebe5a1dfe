/*
 * A FrameLayout in place of a swiping pager: setCurrentItem has the adapter replace the fragment
 * inside this view's own id with the chosen page, then reports only onPageSelected to the
 * listener. setAdapter must be called before setCurrentItem, since the adapter is used without a
 * null check.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Shows one page of its TabsPagerAdapter at a time; the tab buttons choose the page. */
public class TabViewPager extends FrameLayout
{
	public interface PageChangeListener
	{
		void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

		void onPageSelected(int position);

		void onPageScrollStateChanged(int state);
	}

	private TabsPagerAdapter adapter;
	private PageChangeListener listener;

	public TabViewPager(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setAdapter(TabsPagerAdapter adapter)
	{
		this.adapter = adapter;
	}

	public void setOnPageChangeListener(PageChangeListener listener)
	{
		this.listener = listener;
	}

	public void setCurrentItem(int position)
	{
		adapter.show(getId(), position);
		if (listener != null)
			listener.onPageSelected(position);
	}
}
