/*
 * Shows the notice screen as a tabbed pager and sends the matching push, message and delete
 * requests to the server. Page 0 is always the notice list; page 1 is a per-user list for client
 * admins, or a one-to-one conversation with the client admin for everyone else; admins can open
 * more one-to-one tabs through addOne2One. Each request method builds a ServiceAPI client, sends
 * the app number and device UUID as multipart parts, and handles the reply asynchronously.
 * Refreshing is shared between the swipe gesture, sendMessage and the fragment reload helpers
 * through the refreshing flag, and always ends in refreshPost.
 */
package com.lorledor.bizpopcorn.notice;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lorledor.bizpopcorn.R;
import com.lorledor.bizpopcorn.Util.ServiceAPI;
import com.lorledor.bizpopcorn.Util.ApiClientFactory;
import com.lorledor.bizpopcorn.Util.AppUtils;
import com.lorledor.bizpopcorn.Util.DeviceInfo;
import com.lorledor.bizpopcorn.Util.DialogHelper;
import com.lorledor.bizpopcorn.data.ReceiveData;
import com.lorledor.bizpopcorn.data.ReceiveDataMessage;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity is the owner of the pager adapter; fragments and dialogs call back into its public
 * methods (setFab, setMenu, addOne2One, sendPush, getWithUserID) to change the screen.
 */
public class NoticeMain extends AppCompatActivity  {

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private NoticePagerAdapter adapter;
    private FloatingActionButton fab;
    private MessageDialog messageDialog;
    /**
     * isClientAdmin holds "Y" for admins and is forced to "N" when the stored preference is
     * missing or empty, so later checks compare only against "Y"; clientAdminId may be null if
     * that preference is absent.
     */
    private String isClientAdmin, clientAdminId;
    /**
     * While true, the options menu offers select-all and deselect-all instead of the push items,
     * and the back key does not finish the activity.
     */
    private boolean selectMode;
    private Handler handler;
    private Runnable popupTask;
    /**
     * Set from the "popup_push" intent extra; when it is "true", the push-setting dialog is opened
     * shortly after start.
     */
    private boolean popupPush;
    /**
     * Captured in onCreateOptionsMenu and onPrepareOptionsMenu; the hide and show helpers read it,
     * so they only work after the menu has been created.
     */
    private Menu optMenu;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Guards against starting a second refresh while one is still running; it is set on swipe and
     * cleared only in refreshPost.
     */
    private boolean refreshing;
    private DialogHelper alertHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.include_list_viewpager);

        // 메시지 박스
        alertHelper = new DialogHelper(this);

        // Reset on every creation, so a recreated activity starts outside select mode.
        selectMode = false;
        popupPush = false;
        String pushParam = getIntent().getStringExtra("popup_push");
        if ("true".equals(pushParam)) {
            popupPush = true;
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        isClientAdmin = AppUtils.GetSharedPreferences(this, "IsClientAdmin");
        if (null == isClientAdmin || "".equals(isClientAdmin)) {
            isClientAdmin = "N";
        }
        clientAdminId = AppUtils.GetSharedPreferences(this, "ClientAdminID");

        // A single dialog instance is reused for both the admin and the user send flows in
        // sendPush.
        messageDialog = new MessageDialog(this);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(getString(R.string.notice));
        actionBar.setDisplayHomeAsUpEnabled(true);

        // setupViewPager must run before the fab, tab and refresh handlers below, because they all
        // read the adapter or the pager.
        viewPager = findViewById(R.id.viewpager);
        if (viewPager != null) {
            setupViewPager();
        }

        fab = findViewById(R.id.fab);
        // The fab starts hidden; fragments show it through setFab when items can be deleted.
        fab.setVisibility(View.GONE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (viewPager.getCurrentItem() == 0) {
                    // Takes the list fragment on the current page from the adapter. This branch runs
                    // only when page 0 is showing, and page 0 always holds the NoticeListFragment.
                    final NoticeListFragment listFrag = (NoticeListFragment)adapter.getItem(viewPager.getCurrentItem());
                    // An empty string means no notice is selected, so only a reminder is shown;
                    // any other value is passed unchanged to deleteNotice as the list of ids.
                    final String selectedInfo = listFrag.getSelectedInfo();
                    if ("".equals(selectedInfo)) {
                        String msg = getString(R.string.delete_notice_select);
                        alertHelper.alertMessage(msg);
                    } else {
                        MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                deleteNotice(selectedInfo);
                            }
                        };
                        // The negative button needs no action, so its callback is empty and the
                        // dialog just closes.
                        MaterialDialog.SingleButtonCallback callback2 = new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                            }
                        };
                        String msg = getString(R.string.delete_notice);
                        alertHelper.alertMessage(R.string.notice_title, msg, R.string.notice_positive, R.string.notice_negative, callback, callback2);
                    }
                }
            }
        });

        tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // Non-admins always have exactly two tabs, so they fill the width; admins can gain extra
        // one-to-one tabs, so their strip scrolls.
        if (!"Y".equals(isClientAdmin)) {
            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        } else {
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        }

        refreshing = false;
        swipeRefresh = findViewById(R.id.swipeRefreshLayout);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A second swipe while a refresh is running is ignored until refreshPost clears
                // the flag.
                if (!refreshing) {
                    refreshing = true;
                    fragmentRefresh();
                }
            }
        });

        AppBarLayout appBarLayout = findViewById(R.id.appbar);
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // Offset 0 means the app bar is fully expanded; pull-to-refresh is enabled only
                // then, so a swipe down on a collapsed bar expands it instead of refreshing.
                if (i == 0) {
                    swipeRefresh.setEnabled(true);
                } else {
                    swipeRefresh.setEnabled(false);
                }
            }
        });

        handler = new Handler();

        if (popupPush) {
            // Cleared at once so the flag does not keep requesting the popup.
            popupPush = false;
            popupTask = new Runnable() {
                @Override
                public void run() {
                    getPush();
                }
            };
            // 1.0초 뒤에 Popup push info
            handler.postDelayed(popupTask, 1000);
        }

    }

    @Override
    protected void onDestroy() {
        // A popup still pending would ask for the push setting on a closed screen.
        handler.removeCallbacks(popupTask);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is remembered here, so the hide and show helpers do not depend on which
        // callback supplies it.
        optMenu = menu;
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.push_actions, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        optMenu = menu;
        // All five optional items are hidden first, then only the ones for the current mode are
        // shown, so nothing visible is left over from the previous state.
        hideMenuItem(R.id.push_setup);
        hideMenuItem(R.id.push_send);
        hideMenuItem(R.id.tab_close);
        hideMenuItem(R.id.allsel);
        hideMenuItem(R.id.alldesel);
        // Example: an admin outside select mode viewing page 2 sees push_setup and tab_close; on
        // page 0 or 1 they see only push_setup; a non-admin sees push_setup and push_send.
        if (!selectMode) {
            showMenuItem(R.id.push_setup);
            if (!"Y".equals(isClientAdmin)) {
                showMenuItem(R.id.push_send);
            } else if (viewPager.getCurrentItem() > 1) {
                showMenuItem(R.id.tab_close);
            }
        } else {
            showMenuItem(R.id.allsel);
            showMenuItem(R.id.alldesel);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.push_setup:
                getPush();
                break;
            case R.id.push_send:
                // An empty target id is sent; sendMessage later passes it to fragmentRefresh4Add
                // to choose the page to reload.
                sendPush("");
                break;
            case R.id.allsel:
                selectNotice(true);
                break;
            case R.id.alldesel:
                selectNotice(false);
                break;
            case R.id.tab_close:
                removeCurrentTab();
                break;
            case android.R.id.home:
                finish();
                // Returns here so the home press is not passed on after the activity has finished.
                return true;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    private void hideMenuItem(int id) {
        // findItem returns null for an id missing from the inflated menu, so each id used here
        // must exist in the push_actions menu.
        MenuItem item = optMenu.findItem(id);
        item.setVisible(false);
    }
    private void showMenuItem(int id) {
        MenuItem item = optMenu.findItem(id);
        item.setVisible(true);
    }

    private void removeCurrentTab() {
        // 삭제
        int removePage = viewPager.getCurrentItem();
        adapter.removeFragment(removePage);
        // Because getItemPosition returns POSITION_NONE, this rebuilds every page, and the tabs
        // after the removed one shift down by one.
        adapter.notifyDataSetChanged();
    }

    /**
     * Reads the current push setting for this device and, on success, asks the user through
     * AlertPush whether to change it.
     */
    public void getPush() {

        ApiClientFactory clientFactory = new ApiClientFactory(this);
        final ServiceAPI service = clientFactory.createService(ServiceAPI.class);

        DeviceInfo deviceInfo = new DeviceInfo(this);
        String apiKey = getString(R.string.app_number);

        // Every request in this activity sends the app number resource and the device UUID as the
        // first two multipart parts.
        RequestBody requestApiKey = RequestBody.create(MediaType.parse("multipart/form-data"), apiKey);
        RequestBody requestDeviceUuid = RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString());

        Call<ReceiveDataMessage> call = service.getPush(requestApiKey, requestDeviceUuid);
        call.enqueue(new retrofit2.Callback<ReceiveDataMessage>() {
            @Override
            public void onResponse(Call<ReceiveDataMessage> call, Response<ReceiveDataMessage> response) {

                // Any cookies the server sets are saved through AppUtils before the body is
                // examined.
                if(response.headers().get("Set-Cookie")!= null && !response.headers().get("Set-Cookie").isEmpty()){
                AppUtils.setCookieDataFromApi(NoticeMain.this,response.headers().values("Set-Cookie"));
                }

                if (response == null || response.body() == null) {
                    return;
                }
                ReceiveDataMessage receivedData = response.body();
                // Any result other than "Y" is treated as an error and the server message is shown
                // as is.
                if (!"Y".equals(receivedData.getResult())) {
                    alertHelper.alertMessage(receivedData.getMessage());
                } else {
                    String yn = receivedData.getYN();
                    AlertPush(yn);
                }
            }
            @Override
            public void onFailure(Call<ReceiveDataMessage> call, Throwable t) {
                // A network failure is only logged; the user gets no dialog.
                AppUtils.PrintLogInfo("readPushList error:" + t.getMessage());
            }
        });
    }

    /**
     * Only "N" counts as disabled; any other value, including null, selects the positive text.
     * Whatever the current state, the positive button saves "Y" and the negative saves "N".
     */
    public void AlertPush(String yn) {
        String pushMsg = getString(R.string.message_alert_push);
        String msg = "";
        if (!"N".equals(yn)) {
            msg = getString(R.string.message_alert_positive) + "\r\n" + pushMsg;
        } else {
            msg = getString(R.string.message_alert_negative) + "\r\n" + pushMsg;
        }
        MaterialDialog.SingleButtonCallback callback = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                savePush("Y");
            }
        };
        MaterialDialog.SingleButtonCallback callback2 = new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction which) {
                savePush("N");
            }
        };
        alertHelper.alertMessage(R.string.notice_title, msg, R.string.notice_push_positive, R.string.notice_push_negative, callback, callback2);
    }

    /**
     * Stores the chosen push value ("Y" or "N" from AlertPush) for this device and confirms the
     * change with a dialog.
     */
    public void savePush(final String pushValue) {

        ApiClientFactory clientFactory = new ApiClientFactory(this);
        final ServiceAPI service = clientFactory.createService(ServiceAPI.class);

        DeviceInfo deviceInfo = new DeviceInfo(this);
        String apiKey = getString(R.string.app_number);

        RequestBody requestApiKey = RequestBody.create(MediaType.parse("multipart/form-data"), apiKey);
        RequestBody requestDeviceUuid = RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString());
        RequestBody requestPushValue = RequestBody.create(MediaType.parse("multipart/form-data"), pushValue);

        Call<ReceiveDataMessage> call = service.savePush(requestApiKey, requestDeviceUuid, requestPushValue);
        call.enqueue(new retrofit2.Callback<ReceiveDataMessage>() {
            @Override
            public void onResponse(Call<ReceiveDataMessage> call, Response<ReceiveDataMessage> response) {

                if(response.headers().get("Set-Cookie")!= null && !response.headers().get("Set-Cookie").isEmpty()){
                    AppUtils.setCookieDataFromApi(NoticeMain.this,response.headers().values("Set-Cookie"));
                }
                if (response == null || response.body() == null) {
                    return;
                }
                ReceiveDataMessage receivedData = response.body();
                if (!"Y".equals(receivedData.getResult())) {
                    alertHelper.alertMessage(receivedData.getMessage());
                } else {
                    alertHelper.alertMessage(getString(R.string.change_ok));
                }
            }
            @Override
            public void onFailure(Call<ReceiveDataMessage> call, Throwable t) {
                AppUtils.PrintLogInfo("readPushList error:" + t.getMessage());
            }
        });
    }

    /**
     * Opens a message dialog and sends its text with sendMessage; admins send type "2" and other
     * users type "1". An empty entry shows a toast and sends nothing.
     */
    public void sendPush(final String selUserID) {
        if ("Y".equals(isClientAdmin)) {
            DialogInterface.OnClickListener dialogListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String strAnswer = messageDialog.getEditAnswer();
                            if (strAnswer == null || "".equals(strAnswer)) {
                                AppUtils.showToast(NoticeMain.this, getResources().getString(R.string.answer_alert));
                            } else {
                                String sendType = "2";
                                sendMessage(selUserID, strAnswer, sendType);
                            }
                        }
                    };
            messageDialog.admin_send_message(dialogListener);
        } else {
            DialogInterface.OnClickListener dialogListener =
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String strQuestion = messageDialog.getEditAnswer();
                            if (strQuestion == null || "".equals(strQuestion)) {
                                AppUtils.showToast(NoticeMain.this, getResources().getString(R.string.question_alert));
                            } else {
                                String sendType = "1";
                                sendMessage(selUserID, strQuestion, sendType);
                            }
                        }
                    };
            messageDialog.send_message(dialogListener);
        }
    }

    /**
     * Sends a message to selUserID, then reloads the page that shows it; selUserID and strQuestion
     * must be non-null, because both are wrapped in request parts and the message is trimmed.
     */
    public void sendMessage(final String selUserID, String strQuestion, String sendType) {
        ApiClientFactory clientFactory = new ApiClientFactory(this);
        final ServiceAPI service = clientFactory.createService(ServiceAPI.class);

        DeviceInfo deviceInfo = new DeviceInfo(this);
        String apiKey = getString(R.string.app_number);

        RequestBody requestApiKey = RequestBody.create(MediaType.parse("multipart/form-data"), apiKey);
        RequestBody requestDeviceUuid = RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString());
        RequestBody requestSelUserID = RequestBody.create(MediaType.parse("multipart/form-data"), selUserID);
        // The answer-type part is always sent empty from this screen.
        RequestBody requestAnswerType = RequestBody.create(MediaType.parse("multipart/form-data"), "");
        RequestBody requestMessage = RequestBody.create(MediaType.parse("multipart/form-data"), strQuestion.trim());
        RequestBody requestSendType = RequestBody.create(MediaType.parse("multipart/form-data"), sendType);

        Call<ReceiveDataMessage> call = service.sendPush4Message(requestApiKey, requestDeviceUuid, requestSelUserID, requestAnswerType, requestMessage, requestSendType);
        call.enqueue(new retrofit2.Callback<ReceiveDataMessage>() {
            @Override
            public void onResponse(Call<ReceiveDataMessage> call, Response<ReceiveDataMessage> response) {

                if(response.headers().get("Set-Cookie")!= null && !response.headers().get("Set-Cookie").isEmpty()){
                    AppUtils.setCookieDataFromApi(NoticeMain.this,response.headers().values("Set-Cookie"));
                }
                if (response == null || response.body() == null) {
                    return;
                }
                ReceiveDataMessage receivedData = response.body();
                if (!"Y".equals(receivedData.getResult())) {
                    alertHelper.alertMessage(receivedData.getMessage());
                } else {
                    alertHelper.alertMessage(getString(R.string.send_complete));
                }
                // The spinner is turned on here, but fragmentRefresh4Add ends with refreshPost, so
                // it is cleared again in the same call.
                swipeRefresh.setRefreshing(true);
                // Runs whatever the server result was, as long as a body was returned.
                fragmentRefresh4Add(selUserID);
            }
            @Override
            public void onFailure(Call<ReceiveDataMessage> call, Throwable t) {
                AppUtils.PrintLogInfo("readPushList error:" + t.getMessage());
            }
        });
    }

    /**
     * GONE, unlike INVISIBLE, frees the space the button took.
     */
    public void setFab(boolean visible) {
        if (visible) {
            fab.setVisibility(View.VISIBLE);
        } else {
            fab.setVisibility(View.GONE);
        }
    }

    /**
     * Only records the mode; the menu shows it the next time onPrepareOptionsMenu runs.
     */
    public void setMenu(boolean mode) {
        selectMode = mode;
    }

    private void setupViewPager() {
        adapter = new NoticePagerAdapter(getSupportFragmentManager());
        // The notice list is added first, so it is always page 0; the fab and delete paths rely on
        // this.
        adapter.addFragment(new NoticeListFragment(), getString(R.string.notice_list), "");
        if ("Y".equals(isClientAdmin)) {
            adapter.addFragment(new OneListFragment(), getString(R.string.notice_by_user), "");
        } else {
            // Notice with Administrator
            Bundle args = new Bundle();
            // The non-admin conversation tab targets the client admin id from preferences, and
            // that id is also stored as the page's user id.
            args.putString("target_user_id", clientAdminId);
            Fragment page = new One2OneFragment();
            page.setArguments(args);
            adapter.addFragment(page, getString(R.string.notice_one2one), clientAdminId);
        }
        viewPager.setAdapter(adapter);
    }

    public void addOne2One(Bundle args, String title) {
        // The count before adding is the index the new page will get. Example: an admin with two
        // tabs gets position 2, and the pager then moves to page 2.
        int tabPos = adapter.getCount();
        Fragment page = new One2OneFragment();
        args.putInt("position", tabPos);
        page.setArguments(args);
        // The page's user id in the adapter comes from the same "target_user_id" argument the
        // fragment receives.
        String sWithUserID = args.getString("target_user_id");
        adapter.addFragment(page, title, sWithUserID);
        adapter.notifyDataSetChanged();
        int newTabPos = adapter.getCount() - 1;
        viewPager.setCurrentItem(newTabPos);
    }

    /**
     * Returns the user id stored for a page; the list pages added with an empty id return "".
     */
    public String getWithUserID(int page) {
        return adapter.getPageWithUserID(page);
    }

    /**
     * Reloads a page by detaching and reattaching its fragment in one transaction, which rebuilds
     * that fragment's view. The page is chosen from the current tab: page 0 reloads the notice
     * list, an admin's page 1 reloads the per-user list, and any other page reloads the one-to-one
     * fragment whose target matches selUserID.
     */
    public void fragmentRefresh4Add(String selUserID) {
        FragmentManager fragmentMgr = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentMgr.beginTransaction();
        final int tabID = viewPager.getCurrentItem();
        if (tabID == 0) {
            // Fragments are found in the fragment manager's live list rather than the adapter, so
            // the instance actually attached to the pager is used.
            for(int i=0; i<fragmentMgr.getFragments().size(); i++) {
                if (fragmentMgr.getFragments().get(i) instanceof NoticeListFragment) {
                    NoticeListFragment frag = (NoticeListFragment)fragmentMgr.getFragments().get(i);
                    // Commit is called once and the loop stops, because a transaction can be
                    // committed only once.
                    fragmentTransaction.detach(frag).attach(frag).commit();
                    break;
                }
            }
        } else if (tabID == 1) {
            if ("Y".equals(isClientAdmin)) {
                for(int i=0; i<fragmentMgr.getFragments().size(); i++) {
                    if (fragmentMgr.getFragments().get(i) instanceof OneListFragment) {
                        OneListFragment frag = (OneListFragment)fragmentMgr.getFragments().get(i);
                        fragmentTransaction.detach(frag).attach(frag).commit();
                        break;
                    }
                }
            } else {
                for(int i=0; i<fragmentMgr.getFragments().size(); i++) {
                    if (fragmentMgr.getFragments().get(i) instanceof One2OneFragment) {
                        One2OneFragment frag = (One2OneFragment)fragmentMgr.getFragments().get(i);
                        // Only a conversation with the same target is reloaded; if none matches,
                        // the transaction is never committed and nothing reloads.
                        if (selUserID.equals(frag.strTargetUserID)) {
                            fragmentTransaction.detach(frag).attach(frag).commit();
                            break;
                        }
                    }
                }
            }
        } else {
            for(int i=0; i<fragmentMgr.getFragments().size(); i++) {
                if (fragmentMgr.getFragments().get(i) instanceof One2OneFragment) {
                    One2OneFragment frag = (One2OneFragment)fragmentMgr.getFragments().get(i);
                    if (selUserID.equals(frag.strTargetUserID)) {
                        fragmentTransaction.detach(frag).attach(frag).commit();
                        break;
                    }
                }
            }
        }
        // The refresh spinner and the refreshing flag are cleared whether or not a fragment was
        // reloaded.
        refreshPost();
    }

    /**
     * Triggered by the swipe gesture; only one-to-one pages are reloaded, through
     * fragmentRefresh4Add with their target user id, while the list pages just end the refresh.
     */
    public void fragmentRefresh() {
        String selUserID = "";
        final int tabID = viewPager.getCurrentItem();
        // If the adapter holds no more pages than the current index, nothing is looked up and the
        // pull-to-refresh just ends.
        if (adapter.getCount() > tabID) {
            if ("Y".equals(isClientAdmin)) {
                // For admins, pages after 1 are always one-to-one fragments added by addOne2One,
                // so this cast holds; page 1 is the per-user list and is left alone.
                if (tabID > 1) {
                    One2OneFragment frag = (One2OneFragment)adapter.getItem(tabID);
                    selUserID = frag.strTargetUserID;
                }
            } else {
                // For non-admins, page 1 is always the conversation with the client admin.
                if (tabID == 1) {
                    One2OneFragment frag = (One2OneFragment)adapter.getItem(tabID);
                    selUserID = frag.strTargetUserID;
                }
            }
            // An empty id, for a list page or a conversation with no target, skips the reload and
            // only ends the refresh.
            if (!"".equals(selUserID)) {
                fragmentRefresh4Add(selUserID);
            } else {
                refreshPost();
            }
        } else {
            refreshPost();
        }
    }

    /**
     * Selects or deselects every notice, but only while page 0 is showing; on other pages it does
     * nothing.
     */
    public void selectNotice(boolean mode) {
        FragmentManager fragmentMgr = getSupportFragmentManager();
        if (viewPager.getCurrentItem() == 0) {
            for(int i=0; i<fragmentMgr.getFragments().size(); i++) {
                if (fragmentMgr.getFragments().get(i) instanceof NoticeListFragment) {
                    NoticeListFragment frag = (NoticeListFragment)fragmentMgr.getFragments().get(i);
                    frag.setSelect(mode);
                }
            }
        }
    }

    /**
     * This is the single place where a refresh ends; the next swipe is accepted only after it
     * runs.
     */
    public void refreshPost() {
        swipeRefresh.setRefreshing(false);
        refreshing = false;
    }

    /**
     * Deletes the notices whose ids are in informationIds, the string returned by the list
     * fragment, and on success removes them from the list without reloading.
     */
    public void deleteNotice(final String informationIds) {
        ApiClientFactory clientFactory = new ApiClientFactory(this);
        final ServiceAPI service = clientFactory.createService(ServiceAPI.class);

        DeviceInfo deviceInfo = new DeviceInfo(this);
        String apiKey = getString(R.string.app_number);

        RequestBody requestApiKey = RequestBody.create(MediaType.parse("multipart/form-data"), apiKey);
        RequestBody requestDeviceUuid = RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString());
        RequestBody requestInformationIds = RequestBody.create(MediaType.parse("multipart/form-data"), informationIds);

        Call<ReceiveData> call = service.deleteNotice(requestApiKey, requestDeviceUuid, requestInformationIds);
        call.enqueue(new retrofit2.Callback<ReceiveData>() {
            @Override
            public void onResponse(Call<ReceiveData> call, Response<ReceiveData> response) {

                if(response.headers().get("Set-Cookie")!= null && !response.headers().get("Set-Cookie").isEmpty()){
                    AppUtils.setCookieDataFromApi(NoticeMain.this,response.headers().values("Set-Cookie"));
                }
                if (response == null || response.body() == null) {
                    return;
                }
                ReceiveData receivedData = response.body();
                if (!"Y".equals(receivedData.getResult())) {
                    // A failed result is only logged; the user gets no message.
                    AppUtils.PrintLogInfo("readPushList error: result " + receivedData.getResult());
                } else {
                    // The page is read when the response arrives, so the cast expects the list
                    // page to still be showing.
                    final NoticeListFragment listFrag = (NoticeListFragment)adapter.getItem(viewPager.getCurrentItem());
                    listFrag.deleteItems(informationIds);
                }
            }
            @Override
            public void onFailure(Call<ReceiveData> call, Throwable t) {
                AppUtils.PrintLogInfo("readPushList error:" + t.getMessage());
            }
        });
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed runs first in both modes; the RESULT_CANCELED result and finish
        // follow only outside select mode.
        super.onBackPressed();
        if (!selectMode) {
            Intent intent = new Intent();
            setResult(RESULT_CANCELED, intent);
            finish();
        }
    }

    /**
     * Keeps three parallel lists (fragment, tab title, target user id) that must stay the same
     * length; index i in each belongs to tab i.
     */
    static class NoticePagerAdapter extends FragmentStatePagerAdapter {
        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();
        /**
         * Holds the user id each page talks to; the list pages store "".
         */
        private final List<String> userIds = new ArrayList<>();

        public NoticePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Pages are only appended, so existing positions keep their index; notifyDataSetChanged
         * must be called afterwards when the pager is already showing.
         */
        public void addFragment(Fragment fragment, String title, String userID) {
            fragments.add(fragment);
            titles.add(title);
            userIds.add(userID);
        }

        @Override public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * Removes the same index from all three lists so titles and user ids stay matched to their
         * fragments.
         */
        public void removeFragment(int position) {
            fragments.remove(position);
            titles.remove(position);
            userIds.remove(position);
        }

        public String getPageWithUserID(int position) {
            return userIds.get(position);
        }

        /**
         * Reporting every page as changed makes the pager recreate all pages on each
         * notifyDataSetChanged, so removals and additions show up even though pages shift
         * position.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

}
