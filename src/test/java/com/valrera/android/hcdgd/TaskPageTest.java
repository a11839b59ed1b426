/*
 * Drives the task page that XSBusiSdk.openTaskRedPackage starts: each test starts the game, takes
 * the Intent the SDK started, builds DownloadActivity from it and waits for the expected pending
 * rows. The server's task table, reached through server.task(n), is arranged before the page
 * loads, and forceAction with forceBody makes ptask/list answer with a fixed body. Rows are read
 * by forcing a measure and layout of the RecyclerView, and popups are found as the last view in
 * the activity's content. Results are checked on the page, in the requests the server received and
 * in the messages the game got.
 */
package com.valrera.android.hcdgd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.valrera.android.sdk.R;
import com.valrera.android.xsbusi.XSBusiSdk;
import com.valrera.android.xsbusi.view.task.DownloadActivity;
import com.valrera.android.xsbusi.view.task.DownloadTipPopup;
import com.valrera.android.xsbusi.view.task.GetRewardPopup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

/** The task page (DownloadActivity) opened by XSBusiSdk.openTaskRedPackage(). */
public class TaskPageTest extends SdkTestBase {

    @Test
    public void listTabsAmountAndWithdrawButton() {
        // The pending tab lists both tasks in this order; row 1 is already claimable and row 0 is
        // not.
        Activity page = openPage("消消乐", "跑酷达人");
        assertEquals("去完成", button(page, 0).getText().toString());
        assertEquals("去领取", button(page, 1).getText().toString());
        // Advances the main looper's clock by 1.1 s, so work posted with a delay up to then runs
        // before the amount text is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("1000", ((TextView) page.findViewById(R.id.tv_red_pack_num)).getText().toString());

        // The finished tab holds a single row, and the empty label stays hidden.
        page.findViewById(R.id.tv_already_finish).performClick();
        assertEquals(Arrays.asList("每日阅读"), rows(page));
        assertEquals(View.GONE, page.findViewById(R.id.tv_noData).getVisibility());
        // Switching back restores the pending rows in their first order.
        page.findViewById(R.id.tv_pending_finish).performClick();
        assertEquals(Arrays.asList("消消乐", "跑酷达人"), rows(page));

        // Withdraw closes the page and tells the game to open its withdraw page.
        page.findViewById(R.id.bt_withdraw).performClick();
        assertTrue(page.isFinishing());
        awaitMessage("open_withdraw_page");
    }

    @Test
    public void claimRewardPaysTheGameAndRefreshes() {
        Activity page = openPage("消消乐", "跑酷达人");
        // Claiming row 1 shows a GetRewardPopup at once and sends ptask/draw for task id 2.
        button(page, 1).performClick();
        assertTrue(topView(page) instanceof GetRewardPopup);
        assertEquals(2, awaitRequest("ptask/draw").getIntValue("taskId"));
        // The game is paid 2000 and is told about the balance change.
        assertEquals(2000, awaitMessage("redpacket_got").getIntValue("reward"));
        assertEquals(2000, awaitMessage("beans_add_sync").getIntValue("addAmount"));
        // After the refresh only row 0's task is pending, and the popup on top shows the amount as
        // +2000.
        awaitRows(page, "消消乐");
        assertEquals("+2000", text(topView(page), R.id.tv_reward));
    }

    @Test
    public void runningTaskIsCancelledBeforeAnother() {
        // With task 1 at status 3, clicking row 1 shows a DownloadTipPopup instead of claiming
        // task 2.
        server.task(1).status = 3;
        Activity page = openPage("消消乐", "跑酷达人");
        button(page, 1).performClick();
        View tip = topView(page);
        assertTrue(tip instanceof DownloadTipPopup);
        // Confirming the tip cancels task 1.
        tip.findViewById(R.id.bt_confirm).performClick();
        assertEquals(1, awaitRequest("ptask/cancel").getIntValue("taskId"));
        waitFor("cancel toast", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "任务已取消".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The server moved task 1 to status 2, and task 2 was never claimed.
        assertEquals(2, server.task(1).status);
        assertTrue(server.requests("ptask/draw").isEmpty());
    }

    @Test
    public void newTaskDownloadsThenInstallsOnceAllowed() throws Exception {
        // (one test: the download folder is fixed at the first download, under that test's storage)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Installs start out not allowed, so the first click cannot go on to the download.
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.setCanRequestPackageInstalls(false);
        final Activity page = openPage("消消乐", "跑酷达人");
        // The first click stops at a tip whose confirm button reads 去设置, and the server receives
        // nothing.
        button(page, 0).performClick();
        waitFor("settings tip", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return topView(page) instanceof DownloadTipPopup;
            }
        });
        assertEquals("去设置", text(topView(page), R.id.bt_confirm));
        assertTrue(server.requests("ptask/receive").isEmpty());

        Thread.sleep(2000); // the list drops a second click within 2 s (real time)
        // Once installs are allowed, the same row's click receives task 1, downloads the package
        // and opens the installer.
        packages.setCanRequestPackageInstalls(true);
        button(page, 0).performClick();
        assertEquals(1, awaitRequest("ptask/receive").getIntValue("taskId"));
        // The install Intent is started from the page, so it is taken from the page's shadow; it
        // has the APK mime type and a content Uri from the app's FileProvider authority.
        Intent install = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("com.valrera.android.hcdgd.fileprovider", install.getData().getAuthority());
        // After the install step, row 0 becomes claimable.
        waitFor("claimable", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "去领取".equals(button(page, 0).getText().toString());
            }
        });
    }

    @Test
    public void noTasksLabelGoesWhenTasksCome() {
        // With both tasks at status 4, the list is empty and the no-data label shows.
        server.task(1).status = 4;
        server.task(2).status = 4;
        ActivityController<DownloadActivity> controller = openPageController();
        awaitNoTasksLabel(controller.get());
        server.task(1).status = 0;
        // Pausing and resuming makes the page load the list again, so task 1, now at status 0,
        // appears and the label hides.
        controller.pause().resume();
        awaitRows(controller.get(), "消消乐");
        assertEquals(View.GONE, controller.get().findViewById(R.id.tv_noData).getVisibility());
    }

    @Test
    public void listThatIsNotJsonShowsNoTasks() {
        // Every ptask/list answer gets this HTML body instead of JSON, and the page has to show
        // the no-tasks label instead of rows.
        server.forceAction = "ptask/list";
        server.forceBody = "<html>gateway</html>";
        // With no names given, openPage waits for an empty list.
        Activity page = openPage();
        awaitRequest("ptask/list");
        awaitNoTasksLabel(page);
    }

    @Test
    public void ownGameIsHiddenAndAnEmptyTabSaysSo() {
        // Task 3 gets this app's own package name, so the page leaves it out.
        server.task(3).packageName = RuntimeEnvironment.getApplication().getPackageName();
        Activity page = openPage("消消乐", "跑酷达人");
        page.findViewById(R.id.tv_already_finish).performClick();
        // The adapter count, not just the laid-out children, is 0 on the finished tab.
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.rv_task)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, page.findViewById(R.id.tv_noData).getVisibility());
    }

    /** The game opens the page; the page runs and lists these pending tasks. */
    private Activity openPage(String... pending) {
        // Rows have to match exactly and in order, so openPage also shows that nothing else is
        // pending.
        Activity page = openPageController().get();
        awaitRows(page, pending);
        return page;
    }

    /** The game opens the page, which runs. */
    private ActivityController<DownloadActivity> openPageController() {
        startGame();
        // Under Robolectric the started Activity is only recorded, so the test takes that Intent,
        // checks its target and builds the page from it; setup() then runs it through create,
        // start and resume.
        XSBusiSdk.openTaskRedPackage();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DownloadActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DownloadActivity.class, intent).setup();
    }

    private static void awaitNoTasksLabel(final Activity page) {
        // Polls on the main looper until the no-data label is visible.
        waitFor("no tasks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.findViewById(R.id.tv_noData).getVisibility() == View.VISIBLE;
            }
        });
    }

    private static void awaitRows(final Activity page, final String... names) {
        waitFor(Arrays.toString(names), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // List equality requires the same names, the same count and the same order.
                return Arrays.asList(names).equals(rows(page));
            }
        });
    }

    /** Lays the task list out and returns the app names of its rows. */
    private static List<String> rows(Activity page) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.rv_task);
        // A RecyclerView creates row views only when it is laid out, so the list is measured and
        // laid out at a fixed 1080 by 1920 before its children are read; rows below that height
        // are not counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each name comes from the row's tv_app_name.
            names.add(text(list.getChildAt(i), R.id.tv_app_name));
        }
        return names;
    }

    private static TextView button(Activity page, int row) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.rv_task);
        // row indexes the laid-out children, so it needs an earlier layout, such as the one rows()
        // does during awaitRows.
        return (TextView) list.getChildAt(row).findViewById(R.id.bt_status);
    }

    private static View topView(Activity page) {
        android.view.ViewGroup content = (android.view.ViewGroup) page.findViewById(android.R.id.content);
        // Popups are added to the content view, so its last child is the newest one.
        return content.getChildAt(content.getChildCount() - 1);
    }

    private static String text(View root, int id) {
        // Casts the found view to TextView and returns its text as a String.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
