/*
 * Robolectric tests that run three custom widgets inside a real activity: a code entry view fed
 * through its inner EditText, a flow layout measured and laid out with fixed-size children, and a
 * radio button whose drawable size comes from attributes. Each test builds its widget and makes
 * the input or measure, layout and draw calls in the order Android would. It then checks either
 * the recorded callbacks or the resulting geometry. No widget is shared between tests.
 */
package com.drasato.sq.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.drasato.sq.R;
import com.drasato.sq.callback.SimpleCallback;
import com.drasato.sq.view.RadioButtonDrawable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LayoutWidgetsTest {

    /**
     * JUnit makes a new test instance per method, so each test gets its own activity; setup() runs
     * it through create, start and resume so views get a themed context.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /** The bind screens implement the listener under their own names; each must hear its events. */
    @Test
    public void phoneCodeReportsACompleteCodeAndItsLoss() {
        // The listener events and the done callback share one list, so the final assertion checks
        // their relative order too.
        final List<String> events = new ArrayList<>();
        PhoneCode code = new PhoneCode(activity);
        code.setOnInputListener(new PhoneCode.OnInputListener() {
            @Override
            public void onInputComplete(String c) {
                events.add("complete:" + c);
            }

            @Override
            public void onInputCleared() {
                events.add("cleared");
            }
        });
        code.setCallBack(new SimpleCallback() {
            @Override
            public void onDone() {
                events.add("done");
            }
        });
        // Text goes in through the inner field, found by its id, the way a keyboard would supply
        // it, not through a setter on PhoneCode.
        EditText input = (EditText) code.findViewById(R.id.et_code);

        // Five digits are one short of the six-digit code, so nothing may be reported yet.
        input.setText("12345");
        assertTrue(events.isEmpty());
        input.append("6");
        // The assertion below shows the field holding only the first six characters.
        input.append("7"); // beyond the code's length: ignored
        assertEquals("123456", input.getText().toString());
        // The keyboard's done action reaches the SimpleCallback, recorded after the complete
        // event.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // These three steps (losing the last digit, replacing the text with one digit, clearInput)
        // yield a single "cleared" in the expected list, so further edits while the code is
        // incomplete report nothing more.
        input.getText().delete(5, 6);
        input.setText("1");
        code.clearInput();
        assertEquals(java.util.Arrays.asList("complete:123456", "done", "cleared"), events);

        // the other name set of the same events
        final List<String> other = new ArrayList<>();
        // The replacement listener overrides the interface's other pair of method names; the same
        // events must reach onInput and onClear.
        code.setOnInputListener(new PhoneCode.OnInputListener() {
            @Override
            public void onInput(String c) {
                other.add(c);
            }

            @Override
            public void onClear() {
                other.add("clear");
            }
        });
        // All six digits are set at once, which completes the code in a single step.
        input.setText("654321");
        code.clearInput();
        assertEquals(java.util.Arrays.asList("654321", "clear"), other);
    }

    @Test
    public void flowLayoutStartsANewRowWhenAChildDoesNotFit() {
        FlowLayout flow = new FlowLayout(activity);
        // The spacing constant is in dp; multiplying by the display density and rounding gives the
        // pixel gap used between children in a row and between rows.
        int gap = Math.round(FlowLayout.SPACING_DP * activity.getResources().getDisplayMetrics().density);
        for (final int w : new int[]{100, 100, 150, 50}) {
            // Each child reports a fixed 30-pixel height and the width from the array, whatever
            // spec it gets, so row breaks depend only on 100, 100, 150, 50.
            flow.addView(new View(activity) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    setMeasuredDimension(w, 30);
                }
            });
        }
        // After 100 + gap + 100, only gap + 60 pixels remain, too few for the 150 child, so it
        // wraps; row 2 needs 150 + gap + 50, which fits in 200 + 2·gap + 60.
        int width = 100 + gap + 100 + gap + 60;
        // An EXACTLY width fixes the wrap point, while an UNSPECIFIED height lets the layout
        // report the full height of both rows.
        flow.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        flow.layout(0, 0, width, flow.getMeasuredHeight());

        // row 1: 100, 100 (150 does not fit); row 2: 150, 50
        assertEquals(0, flow.getChildAt(0).getTop());
        assertEquals(100 + gap, flow.getChildAt(1).getLeft());
        assertEquals(0, flow.getChildAt(2).getLeft());
        assertEquals(30 + gap, flow.getChildAt(2).getTop());
        assertEquals(150 + gap, flow.getChildAt(3).getLeft());
        assertEquals(30 + gap, flow.getChildAt(3).getTop());
        // Two rows of height 30 with one gap between them, e.g. 30 + gap + 30.
        assertEquals(30 + gap + 30, flow.getMeasuredHeight());
    }

    /** The button draws its drawable at the size the layout gives, not the picture's own. */
    @Test
    public void radioButtonDrawsItsDrawableAtTheGivenSize() {
        // Sizes are given in px so the expected 20 by 12 bounds do not depend on the display
        // density.
        RadioButtonDrawable button = new RadioButtonDrawable(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.rbDrawable, "@mipmap/cshare_select")
                .addAttribute(R.attr.rbWidth, "20px").addAttribute(R.attr.rbHeight, "12px").build());
        button.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        button.layout(0, 0, button.getMeasuredWidth(), button.getMeasuredHeight());
        // The button is drawn onto a 100 by 100 offscreen bitmap before its drawable's bounds are
        // read.
        button.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)));
        assertEquals(20, button.getButtonDrawable().getBounds().width());
        assertEquals(12, button.getButtonDrawable().getBounds().height());
    }
}
