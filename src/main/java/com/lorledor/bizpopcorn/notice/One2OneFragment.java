/*
 * Shows the paged message thread between the device user and one target user, whose ID comes from
 * the fragment's arguments. onCreateView reads the admin flag and admin ID from shared
 * preferences; setupList then wires a linear layout, the endless scroll listener and a row click
 * handler, and asks for page 1. readPushList posts the app number, device UUID, target ID, a page
 * size of 20 and the page number as multipart parts. On a "Y" result it turns each returned
 * message into a PushItem and appends it to the adapter, so later pages from the scroll listener
 * pile up in the order they arrive.
 */
package com.lorledor.bizpopcorn.notice;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorledor.bizpopcorn.R;
import com.lorledor.bizpopcorn.Util.ApiClientFactory;
import com.lorledor.bizpopcorn.Util.AppUtils;
import com.lorledor.bizpopcorn.Util.DeviceInfo;
import com.lorledor.bizpopcorn.Util.ServiceAPI;
import com.lorledor.bizpopcorn.data.ReceiveOne2OneData;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class One2OneFragment extends Fragment {
    private Context context;
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    /**
     * Last response body received; each successful call replaces it.
     */
    private ReceiveOne2OneData data;

    /**
     * ID of the other party; it goes into the list request and into the row click, which passes it
     * to sendPush.
     */
    public String strTargetUserID;
    private String isClientAdmin;
    private String adminId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        context = getActivity();

        // A missing or empty preference is treated as "N", so the "Y" check in binding never sees
        // null.
        isClientAdmin = AppUtils.GetSharedPreferences(context, "IsClientAdmin");
        if (isClientAdmin == null || "".equals(isClientAdmin)) {
            isClientAdmin = "N";
        }

        // Compared in onBindViewHolder against each message's sender ID to choose which of the two
        // row layouts is shown.
        adminId = AppUtils.GetSharedPreferences(context, "ClientAdminID");

        int position;
        Bundle args = getArguments();

        // getArguments is used without a null check, so this fragment must be created with a
        // Bundle holding target_user_id and position.
        strTargetUserID = args.getString("target_user_id");
        position = args.getInt("position");

        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_notice_list, container, false);
        // The position is kept as the view's tag and read back by getPosition.
        recyclerView.setTag(position);

        setupList(recyclerView);

        return recyclerView;
    }

    /**
     * Rebuilding runs onCreateView again, which makes a fresh adapter and scroll listener, so the
     * list restarts from page 1 with no earlier rows.
     */
    public void recreate() {
        // Detaching and re-attaching rebuilds the view, which loads the list again.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    /**
     * Parses the tag set in onCreateView; this works only after the view exists, since
     * recyclerView is null before then.
     */
    public int getPosition() {
        return Integer.valueOf(recyclerView.getTag().toString());
    }

    private void setupList(RecyclerView rv) {
        adapter = new MessageAdapter();
        layoutManager = new LinearLayoutManager(context);
        rv.setLayoutManager(layoutManager);
        // The listener starts its counter at 1 and increments it before calling back, so its first
        // request is page 2, which follows the page 1 load at the end of this method.
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                readPushList(page);
            }
        };
        rv.addOnScrollListener(scrollListener);
        rv.setAdapter(adapter);

        // A click on any row, whatever its position, asks the hosting NoticeMain activity to send
        // a push to the target user; the cast fails if the fragment sits in any other activity.
        ItemClickSupport.addTo(rv).setOnItemClickListener(
                new ItemClickSupport.ItemClickCallback() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        ((NoticeMain)getActivity()).sendPush(strTargetUserID);
                    }
                }
        );

        readPushList(1);
    }

    /**
     * Holds two alternative row layouts with three text views each; binding shows one layout and
     * fills its texts.
     */
    private static class MessageViewHolder  extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public View mView;
        public ClickListener mListener;
        public LinearLayout mlayout1;
        public LinearLayout mlayout2;
        public TextView mTextView1;
        public TextView mTextView2;
        public TextView mTextView3;
        public TextView mTextView4;
        public TextView mTextView5;
        public TextView mTextView6;

        public MessageViewHolder(View v,  ClickListener listener) {
            super(v);
            mView = v;
            mListener = listener;

            mlayout1 = v.findViewById(R.id.layout1);
            mlayout2 = v.findViewById(R.id.layout2);
            mTextView1 = v.findViewById(R.id.text1);
            mTextView2 = v.findViewById(R.id.text2);
            mTextView3 = v.findViewById(R.id.text3);
            mTextView4 = v.findViewById(R.id.text4);
            mTextView5 = v.findViewById(R.id.text5);
            mTextView6 = v.findViewById(R.id.text6);
        }

        @Override
        public void onClick(View v) {
            mListener.onItemClick(v);
        }

        public interface ClickListener {
            void onItemClick(View v);
        }
    }

    /**
     * Keeps every message received since the view was built; refreshData only appends, so items
     * accumulate page after page.
     */
    private class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {
        private List<PushItem> items = new ArrayList<>();

        public MessageAdapter() {
        }

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.one2one_item, parent, false);

            return new MessageViewHolder(v,
                    new MessageViewHolder.ClickListener() {
                        @Override
                        public void onItemClick(View v) {
                        }
                    });
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(MessageViewHolder holder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element
            PushItem data = items.get(position);

            // In either admin state the rule is the same: a message whose sender (fields[4])
            // equals adminId goes in layout1 and any other goes in layout2, each showing sender,
            // send time (fields[7]) and contents (fields[3]).
            if ("Y".equals(isClientAdmin)) {
                if (adminId.equals(data.fields[4])) {
                    holder.mlayout1.setVisibility(View.VISIBLE);
                    holder.mlayout2.setVisibility(View.GONE);
                    holder.mTextView1.setText(data.fields[4]);
                    holder.mTextView2.setText(data.fields[7]);
                    holder.mTextView3.setText(data.fields[3]);
                } else {
                    holder.mlayout1.setVisibility(View.GONE);
                    holder.mlayout2.setVisibility(View.VISIBLE);
                    holder.mTextView4.setText(data.fields[4]);
                    holder.mTextView5.setText(data.fields[7]);
                    holder.mTextView6.setText(data.fields[3]);
                }
            } else {
                if (adminId.equals(data.fields[4])) {
                    holder.mlayout1.setVisibility(View.VISIBLE);
                    holder.mlayout2.setVisibility(View.GONE);
                    holder.mTextView1.setText(data.fields[4]);
                    holder.mTextView2.setText(data.fields[7]);
                    holder.mTextView3.setText(data.fields[3]);
                } else {
                    holder.mlayout1.setVisibility(View.GONE);
                    holder.mlayout2.setVisibility(View.VISIBLE);
                    holder.mTextView4.setText(data.fields[4]);
                    holder.mTextView5.setText(data.fields[7]);
                    holder.mTextView6.setText(data.fields[3]);
                }
            }
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Appends a page and redraws the whole list; an empty page still triggers a redraw.
         */
        public void refreshData(List<PushItem> addedItems) {
            items.addAll(addedItems);
            notifyDataSetChanged();
        }

        /**
         * Returns null instead of throwing for positions outside 0 to size - 1, such as -1 or
         * size.
         */
        public PushItem getItem(int position) {
            if (items.size() > position && position >= 0) {
                return items.get(position);
            } else {
                return null;
            }
        }
    }

    /**
     * Builds a new service and a new DeviceInfo on each call, so nothing is shared between page
     * requests; the call runs asynchronously and its result arrives in the callback below.
     */
    public void readPushList(int page) {
        ServiceAPI service = new ApiClientFactory(context).createService(ServiceAPI.class);
        DeviceInfo deviceInfo = new DeviceInfo(context);

        String APP_NUMBER = getString(R.string.app_number);
        // Rows per page, sent to the server as text; page numbers start at 1.
        String PAGE_ROWS_COUNT = "20";
        String PAGE_NO  = String.valueOf(page);

        RequestBody b_APP_NUMBER = RequestBody.create(
                MediaType.parse("multipart/form-data"), APP_NUMBER);

        RequestBody b_DEVICE_ID = RequestBody.create(
                MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString());

        RequestBody b_TARGET_ID = RequestBody.create(
                MediaType.parse("multipart/form-data"), strTargetUserID);

        RequestBody b_PAGE_ROWS_COUNT = RequestBody.create(
                MediaType.parse("multipart/form-data"), PAGE_ROWS_COUNT);

        RequestBody b_PAGE_NO = RequestBody.create(
                MediaType.parse("multipart/form-data"), PAGE_NO);

        Call<ReceiveOne2OneData> readOne2OneListCall = service.getOne2OneList(
                b_APP_NUMBER, b_DEVICE_ID, b_TARGET_ID, b_PAGE_ROWS_COUNT, b_PAGE_NO
        );

        readOne2OneListCall.enqueue(new Callback<ReceiveOne2OneData>() {
            @Override
            public void onResponse(Call<ReceiveOne2OneData> call,
                                   Response<ReceiveOne2OneData> response) {
                // When at least one Set-Cookie header is present, every value of that header is
                // passed to AppUtils, not only the first.
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtils.setCookieDataFromApi(context, response.headers().values("Set-Cookie"));
                }

                if (response != null && response.body() != null) {

                    data = response.body();

                    // Rows are added only when the result is "Y"; any other result leaves the list
                    // unchanged and logs nothing.
                    if ("Y".equals(data.getResult())){
                        List<PushItem> newMessages = new ArrayList<>();

                        // Slots: 0 MsgSrno, 1 UserSrno, 2 AppSrno, 3 contents, 4 SendUserID, 5
                        // ReceiveUserID, 6 ReadDttm, 7 SendDttm, 8 DeleteDttm; binding here relies
                        // on slots 3, 4 and 7.
                        for (int i = 0; i< data.getArrOne2OneData().length; i++) {
                            PushItem pushitem = new PushItem();
                            pushitem.fields[0] = data.getArrOne2OneData()[i].getMsgSrno();
                            pushitem.fields[1] = data.getArrOne2OneData()[i].getUserSrno();
                            pushitem.fields[2] = data.getArrOne2OneData()[i].getAppSrno();
                            pushitem.fields[3] = data.getArrOne2OneData()[i].getContents();
                            pushitem.fields[4] = data.getArrOne2OneData()[i].getSendUserID();
                            pushitem.fields[5] = data.getArrOne2OneData()[i].getReceiveUserID();
                            pushitem.fields[6] = data.getArrOne2OneData()[i].getReadDttm();
                            pushitem.fields[7] = data.getArrOne2OneData()[i].getSendDttm();
                            pushitem.fields[8] = data.getArrOne2OneData()[i].getDeleteDttm();
                            newMessages.add(pushitem);
                        }

                        adapter.refreshData(newMessages);
                    }

                }
            }

            @Override
            public void onFailure(Call<ReceiveOne2OneData> call, Throwable t) {
                // A failed request is only logged; no rows are added and no retry is made.
                AppUtils.PrintLogInfo("readPushList error:" + t.getMessage());
            }
        });
    }
}
