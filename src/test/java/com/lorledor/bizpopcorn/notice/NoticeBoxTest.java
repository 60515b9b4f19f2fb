package com.lorledor.bizpopcorn.notice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorledor.bizpopcorn.PageBridge;
import com.lorledor.bizpopcorn.PullToRefresh;
import com.lorledor.bizpopcorn.R;
import com.lorledor.bizpopcorn.ServerRule;
import com.lorledor.bizpopcorn.Util.AppUtils;
import com.lorledor.bizpopcorn.Util.DeviceInfo;
import com.lorledor.bizpopcorn.browser.MainWeb;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The notice box (J20-J24): NoticeMain as MainWeb opens it for the page's setPushAlert. */
@RunWith(RobolectricTestRunner.class)
public class NoticeBoxTest {
    @Rule
    public ServerRule serverRule = new ServerRule();
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final String uuid = new DeviceInfo(RuntimeEnvironment.getApplication()).getDeviceUuid().toString();
    private MainWeb web;
    private NoticeMain box;

    @Test
    public void pushSettingOnOpenAndFromMenu() throws Exception {
        openBox();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        dialog(R.string.message_alert_positive).getActionButton(DialogAction.NEGATIVE).performClick();
        dialog(R.string.change_ok);
        assertEquals("N", serverRule.server.pushOf(uuid));
        menu(R.id.push_setup);
        dialog(R.string.message_alert_negative).getActionButton(DialogAction.POSITIVE).performClick();
        dialog(R.string.change_ok);
        assertEquals("Y", serverRule.server.pushOf(uuid));
    }

    @Test
    public void pushSettingRefusedShowsServerMessage() throws Exception {
        startWeb();
        // a server that knows another app number refuses the box's calls
        int port = serverRule.server.port();
        serverRule.server.stop();
        Files.write(tmp.getRoot().toPath().resolve("data.properties"), "app.number = 7".getBytes());
        serverRule.server = StubServer.start(port, tmp.getRoot().toPath());
        openBox();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        dialog("unknown app number 1001");
    }

    @Test
    public void noticeListPagesAndDetailLinkLoadsInMainWeb() throws Exception {
        openBox();
        RecyclerView list = rows(NoticeListFragment.class, 20);
        list.scrollBy(0, 100000);
        rows(NoticeListFragment.class, 26);
        list.scrollToPosition(0);
        StubServer.Notice notice = serverRule.server.notices().get(24); // second newest, with an image
        String loaded = lastUrl();
        for (int way = 0; way < 2; way++) { // Up, then Back: nothing comes back
            NoticeDetailActivity detail = tap(NoticeListFragment.class, 1, NoticeDetailActivity.class);
            if (way == 0) {
                shadowOf(detail).clickMenuItem(android.R.id.home);
            } else {
                detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                detail.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
            }
            returnResult(detail, box);
            assertFalse(box.isFinishing());
        }
        NoticeDetailActivity detail = tap(NoticeListFragment.class, 1, NoticeDetailActivity.class);
        assertEquals(notice.title, ((CollapsingToolbarLayout) detail.findViewById(R.id.collapsing_toolbar)).getTitle());
        assertEquals(notice.contents, text(detail.findViewById(R.id.tvContents)));
        ServerRule.await(() -> ((ImageView) detail.findViewById(R.id.backdrop)).getDrawable() != null);
        assertEquals(loaded, lastUrl());
        detail.findViewById(R.id.fab).performClick();
        dialog(R.string.goto_link).getActionButton(DialogAction.POSITIVE).performClick();
        returnResult(detail, box);
        assertTrue(box.isFinishing());
        returnResult(box, web);
        assertEquals(notice.path, lastUrl());
    }

    @Test
    public void longPressSelectsAndDeletesTickedNotices() throws Exception {
        openBox();
        rows(NoticeListFragment.class, 20);
        row(NoticeListFragment.class, 0).performLongClick();
        assertEquals(View.VISIBLE, row(NoticeListFragment.class, 1).findViewById(R.id.cbsel).getVisibility());
        assertEquals(View.VISIBLE, box.findViewById(R.id.fab).getVisibility());
        menu(R.id.allsel);
        assertTrue(((CheckBox) row(NoticeListFragment.class, 5).findViewById(R.id.cbsel)).isChecked());
        menu(R.id.alldesel);
        box.findViewById(R.id.fab).performClick();
        dialog(R.string.delete_notice_select);
        row(NoticeListFragment.class, 0).performClick();
        row(NoticeListFragment.class, 2).performClick();
        box.findViewById(R.id.fab).performClick();
        dialog(R.string.delete_notice).getActionButton(DialogAction.POSITIVE).performClick();
        RecyclerView list = rows(NoticeListFragment.class, 18);
        assertEquals("[26, 24]", serverRule.server.deletedBy(uuid).toString());
        assertEquals(serverRule.server.notices().get(24).title, text(list.getChildAt(0).findViewById(R.id.text1)));
    }

    @Test
    public void userChatWithAdminSendsAndReloads() throws Exception {
        startWeb();
        js("loginComplete", "kim@bizpopcorn.example");
        ServerRule.await(() -> "kim@bizpopcorn.example".equals(serverRule.server.linkedUserOf(uuid)));
        openBox();
        ((ViewPager) box.findViewById(R.id.viewpager)).setCurrentItem(1);
        assertEquals(2, ((TabLayout) box.findViewById(R.id.tabs)).getTabCount());
        rows(One2OneFragment.class, 3);
        row(One2OneFragment.class, 0).performClick();
        answer("");
        assertEquals(string(R.string.question_alert), ShadowToast.getTextOfLatestToast());
        row(One2OneFragment.class, 0).performClick();
        answer(" Is there parking? ");
        dialog(R.string.send_complete);
        assertEquals("kim@bizpopcorn.example > admin@bizpopcorn.example: Is there parking?", lastMessage());
        rows(One2OneFragment.class, 4);
        assertEquals("Is there parking?", text(row(One2OneFragment.class, 0).findViewById(R.id.text6)));
        // pull to refresh
        RecyclerView shown = list(One2OneFragment.class);
        PullToRefresh.pull(box.findViewById(R.id.swipeRefreshLayout));
        ServerRule.await(() -> list(One2OneFragment.class) != shown);
        rows(One2OneFragment.class, 4);
    }

    @Test
    public void newUserAsksAdminFromMenu() throws Exception {
        openBox();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the box's push setting pop-up comes first
        dialog(R.string.message_alert_positive).dismiss();
        ((ViewPager) box.findViewById(R.id.viewpager)).setCurrentItem(1);
        rows(One2OneFragment.class, 0);
        menu(R.id.push_send);
        answer("Where is the shop?");
        dialog(R.string.send_complete);
        assertEquals(uuid + " > admin@bizpopcorn.example: Where is the shop?", lastMessage());
        PullToRefresh.pull(box.findViewById(R.id.swipeRefreshLayout));
        rows(One2OneFragment.class, 1);
        assertEquals("Where is the shop?", text(row(One2OneFragment.class, 0).findViewById(R.id.text6)));
    }

    @Test
    public void adminListOpensChatTabAnswersAndClosesIt() throws Exception {
        serverRule.server.adminDevices.add(uuid);
        openBox();
        ViewPager pager = box.findViewById(R.id.viewpager);
        TabLayout tabs = box.findViewById(R.id.tabs);
        pager.setCurrentItem(1);
        rows(OneListFragment.class, 6);
        row(OneListFragment.class, 0).performClick(); // park's question, the newest message
        assertEquals(2, pager.getCurrentItem());
        assertEquals("park", tabs.getTabAt(2).getText());
        rows(One2OneFragment.class, 1);
        row(One2OneFragment.class, 0).performClick();
        answer("");
        assertEquals(string(R.string.answer_alert), ShadowToast.getTextOfLatestToast());
        row(One2OneFragment.class, 0).performClick();
        answer("Yes, for six.");
        dialog(R.string.send_complete);
        assertEquals("admin@bizpopcorn.example > park@bizpopcorn.example: Yes, for six.", lastMessage());
        rows(One2OneFragment.class, 2);
        menu(R.id.tab_close);
        assertEquals(2, tabs.getTabCount());
    }

    @Test
    public void eachListRecreatedReloadsItsRows() throws Exception {
        serverRule.server.adminDevices.add(uuid);
        openBox();
        RecyclerView notices = rows(NoticeListFragment.class, 20);
        fragment(NoticeListFragment.class).recreate();
        ServerRule.await(() -> list(NoticeListFragment.class) != notices);
        rows(NoticeListFragment.class, 20);
        ((ViewPager) box.findViewById(R.id.viewpager)).setCurrentItem(1);
        RecyclerView users = rows(OneListFragment.class, 6);
        fragment(OneListFragment.class).recreate();
        ServerRule.await(() -> list(OneListFragment.class) != users);
        rows(OneListFragment.class, 6);
        row(OneListFragment.class, 0).performClick();
        RecyclerView chat = rows(One2OneFragment.class, 1);
        fragment(One2OneFragment.class).recreate();
        ServerRule.await(() -> list(One2OneFragment.class) != chat);
        rows(One2OneFragment.class, 1);
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : box.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        return null;
    }

    private void startWeb() throws Exception {
        web = Robolectric.buildActivity(MainWeb.class).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ServerRule.await(() -> !"".equals(AppUtils.GetSharedPreferences(web, "ClientAdminID")));
    }

    /** The page's setPushAlert: MainWeb starts the box for result 102. */
    private void openBox() throws Exception {
        if (web == null) {
            startWeb();
        }
        js("setPushAlert");
        Intent intent = shadowOf(web).getNextStartedActivity();
        assertEquals("true", intent.getStringExtra("popup_push"));
        box = Robolectric.buildActivity(NoticeMain.class, intent).setup().visible().get();
    }

    private void js(String method, Object... args) {
        PageBridge.call(web.findViewById(R.id.webView), method, args);
    }

    /** Opens the toolbar's overflow, which prepares the menu, and picks the item shown. */
    private void menu(int id) {
        Toolbar bar = box.findViewById(R.id.toolbar);
        bar.showOverflowMenu();
        ShadowLooper.idleMainLooper();
        bar.hideOverflowMenu();
        assertTrue(bar.getMenu().findItem(id).isVisible());
        bar.getMenu().performIdentifierAction(id, 0);
    }

    /** Types into the message dialog and sends it. */
    private static void answer(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etAnswer)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private String lastMessage() {
        List<StubServer.Message> all = serverRule.server.messages();
        StubServer.Message m = all.get(all.size() - 1);
        return m.sender + " > " + m.receiver + ": " + m.contents;
    }

    private String lastUrl() {
        return shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /** The list of the box's fragment of that type, once it holds count rows, laid out. */
    private RecyclerView rows(Class<? extends Fragment> type, int count) throws Exception {
        ServerRule.await(() -> list(type) != null && list(type).getAdapter().getItemCount() == count);
        RecyclerView list = list(type);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private RecyclerView list(Class<? extends Fragment> type) {
        RecyclerView found = null;
        for (Fragment f : box.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.getView() != null) {
                found = (RecyclerView) f.getView();
            }
        }
        return found;
    }

    /** A row of the laid-out list, bound to its current data. */
    private View row(Class<? extends Fragment> type, int row) throws Exception {
        return rows(type, list(type).getAdapter().getItemCount()).getChildAt(row);
    }

    /** Taps a row; returns the activity it started. */
    private <T extends Activity> T tap(Class<? extends Fragment> type, int row, Class<T> started) throws Exception {
        row(type, row).performClick();
        Intent intent = shadowOf(box).getNextStartedActivity();
        return Robolectric.buildActivity(started, intent).setup().get();
    }

    /** Hands the finished activity's result to the one that started it for result. */
    private static void returnResult(Activity from, Activity to) {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(from.getIntent(), shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private MaterialDialog dialog(int text) throws Exception {
        return dialog(string(text));
    }

    /** Waits for the latest dialog to show the text. */
    private static MaterialDialog dialog(String text) throws Exception {
        ServerRule.await(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && text(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView()).contains(text));
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(View view) {
        return String.valueOf(((TextView) view).getText());
    }
}
