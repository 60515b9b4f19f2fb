/*
 * Shows the paged list of messages for this app and device, with each row naming the other party
 * and an arrow for the direction. Setup follows the one-to-one screen: onCreateView builds a list
 * with the endless scroll listener and loads page 1, and readPushList appends the rows of each "Y"
 * response to the adapter, 20 per requested page. Here the request carries no target ID. Slot 7 of
 * each PushItem holds the IsSender flag, which decides both how a row is drawn and which user a
 * click opens a conversation with through NoticeMain.addOne2One.
 */
package com.lorledor.bizpopcorn.notice;

import android.content.Context;
import android.graphics.Color;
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

public class OneListFragment extends Fragment {
    private Context context;
    private RecyclerView recyclerView;
    private MessageAdapter adapter;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    private ReceiveOne2OneData data;

    private String isClientAdmin;
    private String adminId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        int position;
        // Arguments are optional here; without them the position tag defaults to 1.
        Bundle args = null;

        context = getActivity();

        isClientAdmin = AppUtils.GetSharedPreferences(context, "IsClientAdmin");
        if (isClientAdmin == null || "".equals(isClientAdmin)) {
            isClientAdmin = "N";
        }

        args = getArguments();
        if (args != null) {
            position = args.getInt("position");
        } else {
            position = 1;
        }

        // Always empty in this fragment; rows here are told apart by the IsSender flag rather than
        // by comparing IDs.
        adminId = "";
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_notice_list, container, false);
        recyclerView.setTag(position);
        setupList(recyclerView);

        return recyclerView;
    }

    /**
     * Rebuilding makes a new adapter, so earlier rows are dropped and loading restarts from page
     * 1.
     */
    public void recreate() {
        // Detaching and re-attaching rebuilds the view, which loads the list again.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    /**
     * Reads the tag back, which is 1 when no arguments were given; fails before onCreateView has
     * run.
     */
    public int getPosition() {
        return Integer.valueOf(recyclerView.getTag().toString());
    }

    private void setupList(RecyclerView rv) {
        adapter = new MessageAdapter();
        layoutManager = new LinearLayoutManager(context);
        rv.setLayoutManager(layoutManager);
        scrollListener = new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                readPushList(page);
            }
        };
        rv.addOnScrollListener(scrollListener);
        rv.setAdapter(adapter);

        // A click opens a one-to-one thread with the other party: the receiver (fields[5]) when
        // IsSender is "Y", otherwise the sender (fields[4]). The full ID goes into the arguments
        // as target_user_id, and the part before the first '@' is passed as the second argument;
        // an ID without '@' is passed whole.
        ItemClickSupport.addTo(rv).setOnItemClickListener(
                new ItemClickSupport.ItemClickCallback() {
                    @Override
                    public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                        PushItem pushitem = adapter.getItem(position);

                        // getItem returns null for a position outside the list, so such clicks do
                        // nothing.
                        if (pushitem != null) {
                            Bundle args = new Bundle();
                            if ("Y".equals(pushitem.fields[7])) {
                                args.putString("target_user_id", pushitem.fields[5]);
                                String[] arr = pushitem.fields[5].split("@");
                                ((NoticeMain) getActivity()).addOne2One(args, arr[0]);
                            } else {
                                args.putString("target_user_id", pushitem.fields[4]);
                                String[] arr = pushitem.fields[4].split("@");
                                ((NoticeMain) getActivity()).addOne2One(args, arr[0]);
                            }
                        }
                    }
                }
        );

        readPushList(1);
    }

    /**
     * Only text1 to text4 are looked up, and binding in this list uses only those four.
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
            mTextView1 = v.findViewById(R.id.text1);
            mTextView2 = v.findViewById(R.id.text2);
            mTextView3 = v.findViewById(R.id.text3);
            mTextView4 = v.findViewById(R.id.text4);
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
     * Accumulates rows across pages; nothing removes them until the fragment's view is rebuilt.
     */
    private class MessageAdapter extends RecyclerView.Adapter<MessageViewHolder> {
        private List<PushItem> items = new ArrayList<>();

        public MessageAdapter() {
        }

        @Override
        public MessageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.onelist_item, parent, false);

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
            String color = "";

            // In this list slot 6 holds the send time and slot 3 the contents, a different mapping
            // from the one-to-one screen.
            holder.mTextView2.setText(data.fields[6]);
            holder.mTextView3.setText(data.fields[3]);

            // When IsSender is "Y" the row shows the receiver, a "->" arrow and colour #004024 on
            // the contents; otherwise it shows the sender, "<-" and #6300E8. Every path sets all
            // four texts, so recycled rows keep no stale values.
            if ("Y".equals(data.fields[7])) {
                holder.mTextView1.setText(data.fields[5]);
                color = "#004024";
                holder.mTextView4.setText("->");
            } else {
                holder.mTextView1.setText(data.fields[4]);
                color = "#6300E8";
                holder.mTextView4.setText("<-");
            }

            // color is set on both branches, so parseColor never receives the empty initial value.
            holder.mTextView3.setTextColor(Color.parseColor(color));

        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Appends a page and redraws the whole list.
         */
        public void refreshData(List<PushItem> addedItems) {
            items.addAll(addedItems);
            notifyDataSetChanged();
        }

        /**
         * Bounds-checked lookup used by the click handler; returns null outside 0 to size - 1.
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
     * Follows the same flow as the one-to-one request but with four parts and no target: app
     * number, page size, page number and device UUID, passed to getOneList in that order. The call
     * runs asynchronously.
     */
    public void readPushList(int page) {
        ServiceAPI service = new ApiClientFactory(context).createService(ServiceAPI.class);
        DeviceInfo deviceInfo = new DeviceInfo(context);

        String APP_NUMBER = getString(R.string.app_number);
        String PAGE_ROWS_COUNT = "20";
        String PAGE_NO  = String.valueOf(page);

        RequestBody b_APP_NUMBER = RequestBody.create(
                MediaType.parse("multipart/form-data"), APP_NUMBER);

        RequestBody b_PAGE_ROWS_COUNT = RequestBody.create(
                MediaType.parse("multipart/form-data"), PAGE_ROWS_COUNT);

        RequestBody b_PAGE_NO = RequestBody.create(
                MediaType.parse("multipart/form-data"), PAGE_NO);

        RequestBody b_DEVICE_ID = RequestBody.create(
                MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString());

        Call<ReceiveOne2OneData> readOneListCall = service.getOneList(
                b_APP_NUMBER, b_PAGE_ROWS_COUNT, b_PAGE_NO, b_DEVICE_ID
        );

        readOneListCall.enqueue(new Callback<ReceiveOne2OneData>() {
            @Override
            public void onResponse(Call<ReceiveOne2OneData> call,
                                   Response<ReceiveOne2OneData> response) {
                // When at least one Set-Cookie header is present, every value of it is passed to
                // AppUtils.
                if (response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()) {
                    AppUtils.setCookieDataFromApi(context, response.headers().values("Set-Cookie"));
                }

                if (response != null && response.body() != null) {

                    data = response.body();

                    // Only a "Y" result adds rows; other results leave the list unchanged without
                    // logging.
                    if ("Y".equals(data.getResult())) {
                        List<PushItem> newMessages = new ArrayList<>();

                        // Slots: 0 MsgSrno, 1 UserSrno, 2 AppSrno, 3 contents, 4 SendUserID, 5
                        // ReceiveUserID, 6 SendDttm, 7 IsSender; slots 8 and 9 stay null.
                        for (int i = 0; i< data.getArrOne2OneData().length; i++) {
                            PushItem pushitem = new PushItem();
                            pushitem.fields[0] = data.getArrOne2OneData()[i].getMsgSrno();
                            pushitem.fields[1] = data.getArrOne2OneData()[i].getUserSrno();
                            pushitem.fields[2] = data.getArrOne2OneData()[i].getAppSrno();
                            pushitem.fields[3] = data.getArrOne2OneData()[i].getContents();
                            pushitem.fields[4] = data.getArrOne2OneData()[i].getSendUserID();
                            pushitem.fields[5] = data.getArrOne2OneData()[i].getReceiveUserID();
                            pushitem.fields[6] = data.getArrOne2OneData()[i].getSendDttm();
                            pushitem.fields[7] = data.getArrOne2OneData()[i].getIsSender();
                            newMessages.add(pushitem);
                        }

                        adapter.refreshData(newMessages);
                    }
                }
            }

            @Override
            public void onFailure(Call<ReceiveOne2OneData> call, Throwable t) {
                // Failures are only logged; the list keeps the rows it already had.
                AppUtils.PrintLogInfo("readPushList error:" + t.getMessage());
            }
        });
    }
}
