// Stand-in for Titanium's TiCompositeLayout: a view group that places its children by arrangement.
package org.appcelerator.titanium.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class TiCompositeLayout extends ViewGroup
{
	public enum LayoutArrangement
	{
		DEFAULT, HORIZONTAL, VERTICAL
	}

	private final LayoutArrangement arrangement;

	public TiCompositeLayout(Context context, LayoutArrangement arrangement)
	{
		super(context);
		this.arrangement = arrangement;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * DEFAULT puts every child at the top left; HORIZONTAL and VERTICAL put each after the one before
	 * it. A child that auto-fills a side takes all the room left on it.
	 */
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		int x = 0;
		int y = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams params = child.getLayoutParams();
			// Only the auto-fill flags are read; Titanium's layout also uses each child's left,
			// top, width and height.
			boolean fillsWidth = params instanceof LayoutParams && ((LayoutParams) params).autoFillsWidth;
			boolean fillsHeight = params instanceof LayoutParams && ((LayoutParams) params).autoFillsHeight;
			int width = fillsWidth ? right - left - x : child.getMeasuredWidth();
			int height = fillsHeight ? bottom - top - y : child.getMeasuredHeight();
			child.layout(x, y, x + width, y + height);
			if (arrangement == LayoutArrangement.HORIZONTAL) {
				x += width;
			} else if (arrangement == LayoutArrangement.VERTICAL) {
				y += height;
			}
		}
	}

	public static class LayoutParams extends ViewGroup.LayoutParams
	{
		public boolean autoFillsWidth;
		public boolean autoFillsHeight;

		public LayoutParams()
		{
			super(WRAP_CONTENT, WRAP_CONTENT);
		}
	}
}
