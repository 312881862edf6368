/*
 * A horizontal picker that draws each label one step (48 dp) apart around the view's centre, with
 * the selected item in red. A touch drag turns its sideways distance into an index clamped to the
 * list. The listener hears about each new index while the finger moves and gets the final
 * selection on release. setItems must be called before the view draws or receives touches, and a
 * listener must be set before touches.
 */
package cz.galdato.whitescreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

/** Labels side by side; a sideways drag brings another to the centre, selected. */
public class WheelView extends View {

    public interface OnWheelItemSelectedListener {
        void onWheelItemSelected(WheelView view, int position);

        void onWheelItemChanged(WheelView view, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Converts 48 dp to pixels: at density 2 this is 96 px, which makes text 32 px and dots of
     * radius 6.
     */
    private final float step = 48 * getResources().getDisplayMetrics().density;
    private List<String> items;
    private boolean onlyCenterText;
    private int selected;
    private float downX;
    private OnWheelItemSelectedListener listener;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(step / 3);
    }

    public void setItems(List<String> items) {
        this.items = items;
    }

    public void setOnlyCenterText(boolean onlyCenterText) {
        this.onlyCenterText = onlyCenterText;
    }

    public void selectIndex(int index) {
        selected = index;
        invalidate();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        for (int i = 0; i < items.size(); i++) {
            // Item i sits (i - selected) steps from the centre, so with selected 2, item 0 is
            // drawn two steps to the left.
            float x = getWidth() / 2f + (i - selected) * step;
            paint.setColor(i == selected ? Color.RED : Color.GRAY);
            if (i == selected || !onlyCenterText)
                canvas.drawText(items.get(i), x, y - (paint.descent() + paint.ascent()) / 2, paint);
            else
                canvas.drawCircle(x, y, step / 16, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            // Adding the selected offset makes a later index equal selected + (start x - current
            // x) / step. For example, selected 3, step 48 and a finger moved 96 px left give
            // round((x0 + 144 - x0 + 96) / 48) = 5.
            downX = event.getX() + selected * step;
        } else {
            // Every non-down action, including cancel, lands here, and the result is clamped to
            // 0..size-1.
            int index = Math.max(0, Math.min(items.size() - 1, Math.round((downX - event.getX()) / step)));
            if (index != selected) {
                selectIndex(index);
                listener.onWheelItemChanged(this, index);
            }
            // Fires even when the index did not change, so a tap re-reports the current item.
            if (action == MotionEvent.ACTION_UP)
                listener.onWheelItemSelected(this, selected);
        }
        // Claiming every event keeps move and up events coming after the down.
        return true;
    }
}
