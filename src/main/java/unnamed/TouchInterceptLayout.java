/*
 * RelativeLayout that hands touch events to a cq0 helper set up with the three constructor
 * strings, before its children see them; it never intercepts, so children receive every event.
 */
package unnamed;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public final class TouchInterceptLayout extends RelativeLayout{
    public boolean interceptTouches;
    public final cq0 touchHelper;

    public TouchInterceptLayout(Context context,String baseURL,
                                String baseRegex, String LogRegex) {
        super(context);
        touchHelper = new cq0(context, baseURL);
        touchHelper.o(baseRegex);
        touchHelper.n(LogRegex);
    }

    @Override
    public final boolean onInterceptTouchEvent(MotionEvent ev) {
        // When interceptTouches is set the helper is skipped; both paths return false.
        if (interceptTouches) {
            return false;
        }
        touchHelper.m(ev);
        return false;
    }

}
