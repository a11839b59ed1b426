/*
 * Drives the bonus list page in Robolectric against the test server. Each test sets how many bonus
 * users the server holds, opens the page through XSSdk.startLocalPage, builds the started
 * activity, and then waits for the count label because the data arrives asynchronously. The paging
 * tests lay the ListView out at a fixed 720x640, scroll near the end, and check the maxId of the
 * next vx/dividend request and the end footer. The empty case checks that the tip replaces the
 * list.
 */
package com.valrera.android.hcdgd;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valrera.android.sdk.BonusListActivity;
import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.XSSdk;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The bonus list page opened with XSSdk.startLocalPage. */
public class BonusListTest extends SdkTestBase {

    @Test
    public void countRowsAndPagingToTheEnd() throws Exception {
        // 70 users give a first page of 50 rows and a second page of 20, which is what the later
        // asserts expect.
        server.bonusUsers = 70;
        final Activity page = openPage();
        awaitCount(page, "累计领取分红人数：70");
        final ListView list = (ListView) page.findViewById(R.id.bonusUserList);
        assertEquals(50, list.getAdapter().getCount());
        // Rows count down from 70, so the 50th row is 21, and the next request carries that value
        // as maxId.
        assertEquals("用户70", text(row(list, 0), R.id.name));
        // There is no footer while more pages may follow.
        assertEquals(0, list.getFooterViewsCount());

        // near the end (two rows left) the next page is asked from the last id
        Thread.sleep(1000); // the page drops a request within 1 s (real time) of the last
        // The list needs a layout before getChildCount reports the visible rows used in the
        // selection below.
        layout(list);
        // With 10 visible rows, for example, the selection is 38 and rows 38 to 47 are shown,
        // which leaves rows 48 and 49 below.
        list.setSelection(48 - list.getChildCount());
        // A second layout applies the new selection so the page sees the scroll.
        layout(list);
        assertEquals(21, awaitRequest("vx/dividend", 2).getIntValue("maxId"));
        // The second page arrives asynchronously, so the footer is polled for rather than checked
        // at once.
        waitFor("second page", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getFooterViewsCount() == 1;
            }
        });
        // 20 rows, under a page: the end, with the footer
        assertEquals(70, list.getAdapter().getCount() - 1);
        assertEquals("以上是全部记录", ((TextView) list.getAdapter().getView(70, null, list)).getText().toString());
    }

    @Test
    public void flingPastTheLastTwoRowsStillAsksTheNextPage() throws Exception {
        server.bonusUsers = 70;
        Activity page = openPage();
        awaitCount(page, "累计领取分红人数：70");
        ListView list = (ListView) page.findViewById(R.id.bonusUserList);
        Thread.sleep(1000);
        layout(list);
        // Row 49 jumps past the two-row mark instead of landing on it.
        list.setSelection(49); // straight to the last row
        layout(list);
        assertEquals(21, awaitRequest("vx/dividend", 2).getIntValue("maxId"));
    }

    @Test
    public void emptyListShowsTheEmptyTip() {
        server.bonusUsers = 0;
        Activity page = openPage();
        awaitCount(page, "累计领取分红人数：0");
        assertEquals(View.VISIBLE, page.findViewById(R.id.emptyTip).getVisibility());
        // The list is made INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.bonusUserList).getVisibility());
    }

    private Activity openPage() {
        // The game must be started before startLocalPage, which only fires an intent that the
        // shadow application records.
        startGame();
        XSSdk.startLocalPage("com.valrera.android.sdk.BonusListActivity");
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BonusListActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(BonusListActivity.class, intent).setup().get();
    }

    private static void awaitCount(final Activity page, final String expected) {
        waitFor(expected, new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The label is searched from the decor view and compared until the server's count
                // has been filled in.
                return expected.equals(text(page.getWindow().getDecorView(), R.id.bonusCount));
            }
        });
    }

    private static void layout(ListView list) {
        // Exact specs give the list a fixed size, so the number of visible rows does not depend on
        // the content.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 640);
    }

    private static View row(ListView list, int position) {
        // A null convertView makes the adapter build a fresh row, independent of the rows on
        // screen.
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
