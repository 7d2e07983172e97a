/*
 * Touch handler for TextViews holding ClickableSpans: on down and up it maps the finger to a text
 * offset, and on up it selects and clicks the span there unless the finger moved over 50 pixels
 * vertically. Every case that does not click falls through to the framework Touch scrolling.
 */
package b.c.a.textlink;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.widget.TextView;

public class LinkMovement extends LinkMovementMethod {
    public static LinkMovement instance;
    public static LinkMovement getInstance(){
        if (instance==null)instance=new LinkMovement();
        return instance;
    }
    /**
     * One shared instance holds this state, so every TextView using getInstance shares the last
     * down position.
     */
    public float touchDownY = 0f, touchUpY = 0f;
    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer,
                                MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP ||
                action == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            // Converts view coordinates to layout coordinates: e.g. y 120 with top padding 20 and
            // scroll 300 gives 400.
            x -=widget.getTotalPaddingLeft();
            y -=widget.getTotalPaddingTop();
            x +=widget.getScrollX();
            y +=widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int off = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
            if(action == MotionEvent.ACTION_UP){
                touchUpY = event.getX();
                touchUpY = event.getY();
                // Example: down at 400, up at 330 is a 70-pixel drag, so it counts as scrolling
                // and no span is clicked.
                if((touchDownY - touchUpY) > 50){
                    link = new ClickableSpan[0];//向上选择，不产生事件
                }else if((touchUpY - touchDownY) > 50){
                    link = new ClickableSpan[0];//向下选择如被遮挡的图片或文字时
                }
            }else{
                touchDownY = event.getX();
                touchDownY = event.getY();
            }

            if (link.length != 0) {
                if (action == MotionEvent.ACTION_UP) {
                    Selection.setSelection(buffer, buffer.getSpanStart
                            (link[0]), buffer.getSpanEnd(link[0]));
                    link[0].onClick(widget);
                    return true;
                }
            } else {
                // No span under the finger, or a drag, clears any selection left by an earlier
                // click.
                Selection.removeSelection(buffer);
            }
        }
        return Touch.onTouchEvent(widget, buffer, event);
    }
}
