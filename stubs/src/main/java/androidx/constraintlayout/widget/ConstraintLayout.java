// Stand-in for AndroidX ConstraintLayout (androidx.constraintlayout, an AAR that Maven can't put on the class
// path): a plain ViewGroup that lays out what it holds. Constraint attributes are not read; the visible children
// are stacked top to bottom in their order, each with its margins, inside the padding. A 0dp
// ("match constraint") width fills the available width; a 0dp height is measured as wrap_content.
package androidx.constraintlayout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class ConstraintLayout extends ViewGroup {

    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ConstraintLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        int verticalPadding = getPaddingTop() + getPaddingBottom();
        int usedHeight = 0;
        int maxWidth = 0;
        int childState = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int horizontalMargins = lp.leftMargin + lp.rightMargin;
            int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, horizontalPadding + horizontalMargins,
                    lp.width == 0 ? LayoutParams.MATCH_PARENT : lp.width);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec,
                    verticalPadding + usedHeight + lp.topMargin + lp.bottomMargin,
                    lp.height == 0 ? LayoutParams.WRAP_CONTENT : lp.height);
            child.measure(childWidthSpec, childHeightSpec);
            usedHeight += child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            maxWidth = Math.max(maxWidth, child.getMeasuredWidth() + horizontalMargins);
            childState = combineMeasuredStates(childState, child.getMeasuredState());
        }
        int width = Math.max(maxWidth + horizontalPadding, getSuggestedMinimumWidth());
        int height = Math.max(usedHeight + verticalPadding, getSuggestedMinimumHeight());
        setMeasuredDimension(resolveSizeAndState(width, widthMeasureSpec, childState),
                resolveSizeAndState(height, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int y = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int x = getPaddingLeft() + lp.leftMargin;
            y += lp.topMargin;
            child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
            y += child.getMeasuredHeight() + lp.bottomMargin;
        }
    }

    /**
     * Children always get plain MarginLayoutParams in this stub, and checkLayoutParams accepts any
     * MarginLayoutParams. The real ConstraintLayout creates and requires its own
     * ConstraintLayout.LayoutParams, which carry the constraint attributes, so code that casts a
     * child's params to that type fails here.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams ? new MarginLayoutParams((MarginLayoutParams) p) : new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }
}
