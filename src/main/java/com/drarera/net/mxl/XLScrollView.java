package com.drarera.net.mxl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that tells a listener each time it scrolls; the news pages load more articles
 * when it reaches the bottom.
 */
public class XLScrollView extends ScrollView
{
	private ScrollViewListener scrollViewListener = null;

	public interface ScrollViewListener
	{
		void onScrollChanged(XLScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	public XLScrollView(Context context)
	{
		super(context);
	}

	public XLScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public XLScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public void setScrollViewListener(ScrollViewListener scrollViewListener)
	{
		this.scrollViewListener = scrollViewListener;
	}

	@Override
	protected void onScrollChanged(int x, int y, int oldx, int oldy)
	{
		super.onScrollChanged(x, y, oldx, oldy);
		if (scrollViewListener != null)
		{
			scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
		}
	}
}
