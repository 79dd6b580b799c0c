/*
 * ViewGroup that flows its children into rows. Along the major axis (horizontal when orientation
 * is 0, vertical otherwise), children are placed one after another with spacing between them. A
 * child that would run past the available length, or that asks for a new line, starts the next row
 * along the minor axis. onMeasure does the real work: it measures each child, works out its
 * top-left corner including padding, and stores that point in the child's LayoutParams. onLayout
 * then only places each child at its stored point. Spacing comes from the layout's attributes
 * unless a child's own params override it.
 */
package com.jd.mobiledd.sdk.foreground.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jd.mobiledd.sdk.R;

public class FloatLayout extends ViewGroup {
	
	// Attrs
	private int horizontalSpacing = 0;
	private int verticalSpacing = 0;
	/**
	 * 0 lays out rows left to right and stacks them downward; any other value lays out columns top
	 * to bottom and stacks them to the right.
	 */
	private int orientation = 0;
	
	public FloatLayout(Context context) {
		this(context, null);
	}
	
	public FloatLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public FloatLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		// Styleable index 1 is horizontal spacing, 2 is vertical spacing and 0 is orientation.
		// Each defaults to 0 when unset.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatLayout);
		horizontalSpacing = a.getDimensionPixelSize(1, 0);
		verticalSpacing = a.getDimensionPixelSize(2, 0);
		orientation = a.getInteger(0, 0);
		a.recycle();
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		// Only this class's LayoutParams are accepted, because measure and layout cast every
		// child's params to it.
		return p instanceof LayoutParams;
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		return super.drawChild(canvas, child, drawingTime);
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams();
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// x and y come from the last onMeasure pass, so measuring must happen before layout.
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			
			child.layout(lp.x, lp.y,
					lp.x + child.getMeasuredWidth(),
					lp.y + child.getMeasuredHeight());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// selfWidth and selfHeight exclude padding. outterWidth is the limit used for wrapping:
		// the width in horizontal mode, the height in vertical mode.
		int selfWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight() - getPaddingLeft();
		int selfHeight = MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom();
		int selfWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		int selfHeightMode = MeasureSpec.getMode(heightMeasureSpec);
		int outterWidth = selfWidth;
		
		if (orientation == 0) {
			// Only the wrap check reads selfHeightMode. In horizontal mode it takes the width's
			// mode, so an unbounded width turns wrapping off.
			selfHeightMode = selfWidthMode;
		} else {
			outterWidth = selfHeight;
		}
		
		int rowMinorSpan = 0;			// 行最大跨度（含间距）
		// rowMaxMinorLength is the largest minor length in the current row, without spacing.
		// rowMinorOffset is where the current row starts along the minor axis.
		int rowMaxMinorLength = 0;
		int rowTotalMajorLength = 0;		// 行总长度
		int rowMinorOffset = 0;
		int majorLength = 0;
		int minorLength = 0;
		
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			
			// Each child is measured against the parent's full spec minus padding, not against the
			// room left in its row.
			child.measure(
					getChildMeasureSpec(widthMeasureSpec,
							getPaddingLeft() + getPaddingRight(), lp.width),
					getChildMeasureSpec(heightMeasureSpec,
							getPaddingTop() + getPaddingBottom(), lp.height));
			
			// A child's own spacing wins over the layout's. NO_VALUE (-1) means the child set
			// none.
			int hSpacing = lp.hasHorizontalSpacing() ? lp.horizontalSpacingValue : horizontalSpacing;
			int vSpacing = lp.hasVerticalSpacing() ? lp.verticalSpacingValue : verticalSpacing;
			
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			
			int childMajorLength;
			int childMinorLength;
			int majorSpacing;
			int minorSpacing;
			
			if (orientation == 0) {
				childMajorLength = childWidth;
				childMinorLength = childHeight;
				minorSpacing = vSpacing;
				majorSpacing = hSpacing;
			} else {
				childMajorLength = childHeight;
				childMinorLength = childWidth;
				minorSpacing = hSpacing;
				majorSpacing = vSpacing;
			}
			
			// end of this child along the major axis, without trailing spacing
			int childMajorEnd = rowTotalMajorLength + childMajorLength;
			// The running row length includes trailing spacing, so the next child starts after the
			// gap.
			rowTotalMajorLength = childMajorEnd + majorSpacing;
			
			int rowSpan;
			// Trailing spacing is left out of the overflow check. Example: limit 100, spacing 10,
			// three children each 45 long. The first ends at 45 (running total 55). The second
			// ends at 100, which is not greater than 100, so it stays. The third would end at 155,
			// so it wraps. A newLine on the very first child adds a zero span and stays on row 0.
			if (lp.newLine || (selfHeightMode != MeasureSpec.UNSPECIFIED && childMajorEnd > outterWidth)) {			// 换行
				rowMaxMinorLength = childMinorLength;
				rowSpan = childMinorLength + minorSpacing;
				rowTotalMajorLength = majorSpacing + childMajorLength;
				// The offset moves by the previous row's span: its largest minor length plus
				// spacing.
				rowMinorOffset += rowMinorSpan;
				childMajorEnd = childMajorLength;
			} else {
				rowSpan = rowMinorSpan;
			}
			
			// On a wrap, rowSpan restarts from this child's length plus spacing. Otherwise it
			// keeps the row's running maximum.
			rowMinorSpan = Math.max(rowSpan, minorSpacing + childMinorLength);
			rowMaxMinorLength = Math.max(rowMaxMinorLength, childMinorLength);
			
			int left, top;
			if (orientation == 0) {
				// Subtracting the child's length from its end gives its start within the row.
				left = getPaddingLeft() + childMajorEnd - childMajorLength;
				top = getPaddingTop() + rowMinorOffset;
			} else {
				left = getPaddingLeft() + rowMinorOffset;
				top = getPaddingTop() + childMajorEnd - childHeight;
			}
			
			lp.setPosition(left, top);
			majorLength = Math.max(majorLength, childMajorEnd);
			// The last row adds only its largest child, not its trailing minor spacing.
			minorLength = rowMinorOffset + rowMaxMinorLength;
		}
		
		int selfMeasuredMajorLength = majorLength;
		int selfMeasuredMinorLength = minorLength;
		if (orientation == 0) {
			selfMeasuredMajorLength += getPaddingLeft() + getPaddingRight();
			selfMeasuredMinorLength += getPaddingBottom() + getPaddingTop();
		} else {
			selfMeasuredMajorLength += getPaddingBottom() + getPaddingTop();
			selfMeasuredMinorLength += getPaddingLeft() + getPaddingRight();
		}
		
		if (orientation == 0) {
			// resolveSize keeps the wanted size within what the parent spec allows.
			setMeasuredDimension(
					resolveSize(selfMeasuredMajorLength, widthMeasureSpec),
					resolveSize(selfMeasuredMinorLength, heightMeasureSpec));
		} else {
			setMeasuredDimension(
					resolveSize(selfMeasuredMinorLength, widthMeasureSpec),
					resolveSize(selfMeasuredMajorLength, heightMeasureSpec));
		}
		
	}
	
	public static class LayoutParams extends ViewGroup.LayoutParams {
		
		/**
		 * Any attribute that resolves to -1 is read as "not set".
		 */
		private static int NO_VALUE = -1;
		
		private int x;
		private int y;
		
		private int horizontalSpacingValue = NO_VALUE;
		private int verticalSpacingValue = NO_VALUE;
		
		private boolean newLine = false;

		public LayoutParams() {
			super(WRAP_CONTENT, WRAP_CONTENT);
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			// Index 0 is newLine, 1 is horizontal spacing and 2 is vertical spacing. recycle runs
			// in finally, so it happens even if a read throws.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FloatLayout_LayoutParams);
			try {
				horizontalSpacingValue = a.getDimensionPixelSize(1, NO_VALUE);
				verticalSpacingValue = a.getDimensionPixelSize(2, NO_VALUE);
				newLine = a.getBoolean(0, false);
			} finally {
				a.recycle();
			}
		}
		
		/**
		 * Only the source's width and height are copied; spacing stays unset and newLine stays
		 * false.
		 */
		public LayoutParams(ViewGroup.LayoutParams source) {
			super(source);
		}
		
		public final void setPosition(int x, int y) {
			this.x = x;
			this.y = y;
		}
		
		public final boolean hasHorizontalSpacing() {
			return horizontalSpacingValue != NO_VALUE;
		}
		
		public final boolean hasVerticalSpacing() {
			return verticalSpacingValue != NO_VALUE;
		}
	}

}
