package in.velnodex.pnrstatus.DataExtraClass;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.GridView;

/**
 * A GridView that reports the full height of its content, for use inside a scrolling parent.
 */
public class WrappedGridView extends GridView
{


public WrappedGridView(Context context)
{
super(context);
}

public WrappedGridView(Context context, AttributeSet attrs)
{
super(context, attrs);
}

public WrappedGridView(Context context, AttributeSet attrs, int defStyle)
{
super(context, attrs, defStyle);
}

@Override
public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
{
// Measure with a large AT_MOST bound so the grid takes the full height of its content.
int heightSpec = MeasureSpec.makeMeasureSpec(MEASURED_SIZE_MASK, MeasureSpec.AT_MOST);


super.onMeasure(widthMeasureSpec, heightSpec);


// Requires layout params, i.e. the view must already be attached to a parent. The measured height
// is written back so the parent lays the grid out at full size.
ViewGroup.LayoutParams params = getLayoutParams();
params.height = getMeasuredHeight();
}
}
