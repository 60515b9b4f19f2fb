/*
 * Shows notices fetched page by page from a server through Retrofit, adding each page to the end
 * of the list as the user scrolls. Each server record becomes a PushItem whose fields array holds
 * title, date, image URL, contents, link path and sequence number in slots 0 to 5, and whose flag
 * marks the row as selected. A long press toggles selectionMode, which the click handlers and the
 * adapter's binding both read. In that mode taps select rows, and the host NoticeMain can select
 * all rows, read the sequence numbers of the selected rows and remove rows by those numbers.
 * Otherwise a tap opens NoticeDetailActivity, and a returned link is handed to the host activity's
 * result before that activity finishes.
 */
package com.lorledor.bizpopcorn.notice;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorledor.bizpopcorn.R;
import com.lorledor.bizpopcorn.Util.ApiClientFactory;
import com.lorledor.bizpopcorn.Util.AppUtils;
import com.lorledor.bizpopcorn.Util.DeviceInfo;
import com.lorledor.bizpopcorn.Util.ServiceAPI;
import com.lorledor.bizpopcorn.data.ReceiveNoticeData;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NoticeListFragment extends Fragment {
    /**
     * Holds the most recent successful response body.
     */
    private ReceiveNoticeData noticeData;
    private NoticeAdapter adapter;

    /**
     * When true, rows show checkboxes and a tap selects the row instead of opening it.
     */
    private boolean selectionMode;
    private Context context;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private EndlessScrollListener scrollListener;
    private String isClientAdmin;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        selectionMode = false;

        // A missing or empty preference falls back to "N".
        isClientAdmin = AppUtils.GetSharedPreferences(context, "IsClientAdmin");
        if(isClientAdmin == null || "".equals(isClientAdmin)){
            isClientAdmin = "N";
        }

        int pos = 0;
        Bundle bundle = getArguments();
        if(bundle!=null){
            // With no arguments the position stays 0.
            pos = bundle.getInt("position");
        }

        // The layout's root view is itself the RecyclerView.
        recyclerView = (RecyclerView)inflater.inflate(R.layout.fragment_notice_list,container, false);
        // The position is kept as the view's tag so that getPosition can read it back later.
        recyclerView.setTag(pos);
        setupList(recyclerView);

        return recyclerView;
    }

    public void recreate(){
        // Detaching and re-attaching rebuilds the view, which loads the list again.
        getFragmentManager().beginTransaction().detach(this).attach(this).commit();
    }

    /**
     * Works only after onCreateView has set the tag.
     */
    public int getPosition(){return Integer.valueOf(recyclerView.getTag().toString());}

    private void setupList(RecyclerView recycler){
        adapter = new NoticeAdapter();
        layoutManager = new LinearLayoutManager(context);

        recycler.setLayoutManager(layoutManager);

        //scroll
        scrollListener = new EndlessScrollListener(layoutManager) {
            // Each page number received here is fetched, and its rows are added after the rows
            // already shown.
            @Override
            public void onLoadMore(int page) {
                readPushList(page);
            }
        };
        recycler.addOnScrollListener(scrollListener);
        recycler.setAdapter(adapter);

        ItemClickSupport.addTo(recycler).setOnItemClickListener(
                new ItemClickSupport.ItemClickCallback() {
                    @Override
                    public void onItemClicked(RecyclerView parent, int position, View v) {

                        // Outside selection mode, request code 101 ties the detail screen's result
                        // to onActivityResult below.
                        if(!selectionMode) {
                            PushItem push = adapter.getItem(position);
                            if (push != null) {
                                Intent i = new Intent(context, NoticeDetailActivity.class);
                                i.putExtra("title", push.fields[0]);
                                i.putExtra("new_date", push.fields[1]);
                                i.putExtra("msg_image", push.fields[2]);
                                i.putExtra("contents", push.fields[3]);
                                i.putExtra("msg_path", push.fields[4]);
                                startActivityForResult(i,101);
                            }
                        }else{
                            // In selection mode a tap flips the row's flag and redraws it.
                            adapter.setItem(position);
                        }
                    }
                });

        ItemClickSupport.addTo(recycler).setOnItemLongClickListener(new ItemClickSupport.ItemLongClickCallback() {
            @Override
            public boolean onItemLongClicked(final RecyclerView recyclerView, int position, View v) {
                // Each long press flips the mode. Entering marks only the pressed row. Leaving
                // clears every flag, because changeLayout gives the pressed row the new
                // selectionMode value, which is false.
                selectionMode = !selectionMode;
                adapter.changeLayout(position);
                ((NoticeMain)getActivity()).setMenu(selectionMode);
                return true;
            }
        });

        // Pages start at 1, and the first one is requested as soon as the list is set up.
        readPushList(1);
    }

    //공지 목록을 페이지 단위로 조회
    public void readPushList(int pageNum){
        // Every part is sent as a multipart text body, and the page size is fixed at "20".
        ServiceAPI noticeAPI = new ApiClientFactory(context).createService(ServiceAPI.class);
        DeviceInfo deviceInfo = new DeviceInfo(context);
        String appNumber = getString(R.string.app_number);
        String strPageNum = String.valueOf(pageNum);
        RequestBody rb_app_number = RequestBody.create(MediaType.parse("multipart/form-data"), appNumber);
        RequestBody rb_device_uuid = RequestBody.create(MediaType.parse("multipart/form-data"), deviceInfo.getDeviceUuid().toString());
        RequestBody rb_limit_count = RequestBody.create(MediaType.parse("multipart/form-data"), "20");
        RequestBody rb_page_num = RequestBody.create(MediaType.parse("multipart/form-data"), strPageNum);

        noticeAPI.getNoticeList(   rb_app_number,
                                   rb_device_uuid,
                                   rb_limit_count,
                                   rb_page_num
        ).enqueue(new Callback<ReceiveNoticeData>() {
            @Override
            public void onResponse(Call<ReceiveNoticeData> call, Response<ReceiveNoticeData> response) {
                //쿠키
                if(response.headers().get("Set-Cookie") != null && !response.headers().get("Set-Cookie").isEmpty()){
                    List<String> listCookie = response.headers().values("Set-Cookie");
                    AppUtils.setCookieDataFromApi(context,listCookie);
                }
                if(response != null && response.body() != null) {
                    noticeData = response.body();

                    // Only a result of "Y" adds rows. Any other result leaves the list as it is.
                    if ("Y".equals(noticeData.getResult())) {
                        List<PushItem> items = new ArrayList<>();

                        for (int i = 0; i < noticeData.getArrNoticeData().length; i++) {
                            PushItem push = new PushItem();
                            push.fields[0] = noticeData.getArrNoticeData()[i].getTitle();
                            push.fields[1] = noticeData.getArrNoticeData()[i].getNewDate();
                            // An empty image path becomes null, so the row shows the placeholder
                            // drawable. Any other path gets the site URL put in front, so "/a.png"
                            // becomes the site URL followed by "/a.png".
                            if(!"".equals(noticeData.getArrNoticeData()[i].getMsgImage())) {
                                push.fields[2] = AppUtils.getSiteUrl(context) + noticeData.getArrNoticeData()[i].getMsgImage();
                            }else{
                                push.fields[2] = null;
                            }
                            push.fields[3] = noticeData.getArrNoticeData()[i].getContents();
                            push.fields[4] = noticeData.getArrNoticeData()[i].getMsgPath();
                            // The sequence number in slot 5 is the key that getSelectedInfo and
                            // deleteItems use.
                            push.fields[5] = String.valueOf(noticeData.getArrNoticeData()[i].getMsgSq());//msg_sq
                            push.flag = false;
                            items.add(push);
                        } // end for

                        // New rows are appended, so page 2 follows the rows of page 1.
                        adapter.refreshData(items);
                    } // end if
                }// end response null check

            } // end onResponse

            @Override
            public void onFailure(Call<ReceiveNoticeData> call, Throwable t) {
                // A failed request is only logged, and the list keeps its current rows.
                AppUtils.PrintLogInfo("readPushList error:" + t.getMessage());
            }
        });
    }//end readPushList

    /**
     * These pass the host activity's selection calls straight to the adapter.
     */
    public void setSelect(boolean select){adapter.setSelect(select);}
    public String getSelectedInfo(){return adapter.getSelectedInfo();}
    public void deleteItems(String msg_ids){adapter.deleteItems(msg_ids);}

    private class NoticeAdapter extends RecyclerView.Adapter<ItemViewHolder>{

        /**
         * Holds every row from every page loaded so far, in the order the pages arrived.
         */
        private List<PushItem> items = new ArrayList<>();

        public NoticeAdapter(){

        }

        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.list_item, parent, false);
            return new ItemViewHolder(view, new ItemViewHolder.ItemClickListener(){

                @Override
                public void onItemClick(View v) {
                }

                @Override
                public void onImageClick(ImageView imageView) {
                }

                // The checkbox tag is the row position set during binding. The flag is flipped
                // without a redraw because the checkbox already shows its new state.
                public void onCheckBoxClick(CheckBox checkBox) {
                    Object obj = checkBox.getTag();
                    if(obj != null) {
                        int pos = Integer.valueOf(obj.toString());
                        PushItem push = getItem(pos);
                        if(push!=null){
                            push.flag = !push.flag;
                        }
                    }
                }

            });
        }

        public void onBindViewHolder(ItemViewHolder holder, final int position){
            PushItem push = items.get(position);
            holder.mTextView1.setText(push.fields[0]);
            holder.mTextView2.setText(push.fields[1]);

            // Checkboxes show only in selection mode, and their state comes from the row's flag.
            if(selectionMode) {
                holder.mCheckBox.setVisibility(View.VISIBLE);
                // onCheckBoxClick reads this tag to find the row.
                holder.mCheckBox.setTag(position);
                holder.mCheckBox.setChecked(push.flag);
            }else{
                holder.mCheckBox.setVisibility(View.GONE);
            }

            // Replaces the row click listener set in ItemViewHolder with one that does nothing.
            holder.mView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            //img_썸네일 - fields[2]
            RequestOptions requestOptions = new RequestOptions();
            // A null URL means the notice has no image. On Lollipop and later the placeholder is
            // loaded with the context's theme, and on older versions it uses the older call
            // without a theme.
            if(push.fields[2] != null) {
                Glide.with(getActivity().getApplicationContext())
                        .load(push.fields[2])
                        .apply(requestOptions.fitCenter())
                        .into(holder.mImageView);
            }else{
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    holder.mImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_image, context.getTheme()));
                }else{
                    holder.mImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_image));
                }
            }
        }

        public int getItemCount(){
            return items.size();
        }

        /**
         * Adds to the end of the list and does not check for duplicates.
         */
        public void refreshData(List<PushItem> items){
            this.items.addAll(items);
            notifyDataSetChanged();
        }

        public PushItem getItem(int position) {
            // Positions outside the list give null instead of an exception.
            if((items.size() > position) && (position >= 0)) {
                return items.get(position);
            }
            return null;
        }

        public void setItem(int position) {
            PushItem push = getItem(position);
            if (push != null){
                push.flag = !push.flag;

                // The whole list is redrawn so that the checkbox matches the new flag.
                notifyDataSetChanged();
            }
        }

        /**
         * Called right after selectionMode has been flipped, so it first clears every flag, then
         * sets the pressed row to the new mode and tells the host whether to show the floating
         * button.
         */
        public void changeLayout(int position){
            for(int i = 0;i < items.size(); i++) {
                items.get(i).flag = false;
            }
            items.get(position).flag = selectionMode;
            notifyDataSetChanged();

            ((NoticeMain)getActivity()).setFab(selectionMode);
        }
        
        /**
         * Sets every row to the same state, selecting all rows or clearing them.
         */
        public void setSelect(boolean select){
            for(int i = 0;i < items.size(); i++) {
                items.get(i).flag = select;
            }

            notifyDataSetChanged();
        }

        /**
         * Joins the sequence numbers of the flagged rows in list order. For example, flagged rows
         * 5 and 9 give "5,9", and no flagged rows give "".
         */
        public String getSelectedInfo(){
            String selectedRow = "";

            for(int i = 0; i < items.size(); i++){
                if(items.get(i).flag){
                    if("".equals(selectedRow)){
                        selectedRow = items.get(i).fields[5];
                    }else{
                        selectedRow += "," + items.get(i).fields[5];
                    }
                }
            }

            return selectedRow;
        }

        public void deleteItems(String msg_sqs) {
            // Takes the same comma-joined form that getSelectedInfo returns, for example "5,9".
            String[] arrayMsgSqs = msg_sqs.split(",");

            // Walks backwards so that removing index i does not shift rows not yet checked. The
            // break makes sure each row is removed at most once.
            for(int i = items.size() - 1; i >= 0; i--){
                for(int j = 0; j < arrayMsgSqs.length; j++){
                    if(arrayMsgSqs[j].equals(items.get(i).fields[5])){ //msg_sq
                        items.remove(i);
                        break;
                    }
                }
            }
            notifyDataSetChanged();
        }
    }

    //viewholder class
    private static class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The title and date text views, filled with slots 0 and 1 during binding.
         */
        public TextView mTextView1;
        public TextView mTextView2;
        public ImageView mImageView;
        public CheckBox mCheckBox;
        public View mView;
        public ItemClickListener mListener;

        /**
         * The checkbox, the image and the row all share one onClick, which passes each click on by
         * the type of view.
         */
        public ItemViewHolder(View v, ItemClickListener listener){
            super(v);
            mView = v;
            mListener = listener;
            mTextView1 = v.findViewById(R.id.text1);
            mTextView2 = v.findViewById(R.id.text2);
            mImageView = v.findViewById(R.id.avatar);
            mCheckBox = v.findViewById(R.id.cbsel);

            // The checkbox only reacts to clicks once binding has made it visible in selection
            // mode.
            mCheckBox.setOnClickListener(this);
            mImageView.setOnClickListener(this);
            mView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Any other view, including the row itself, goes to onItemClick.
            if(v instanceof ImageView) {
                mListener.onImageClick((ImageView) v);
            }else if(v instanceof CheckBox){
                mListener.onCheckBoxClick((CheckBox) v);
            }else {
                mListener.onItemClick(v);
            }
        }

        public interface ItemClickListener {
            void onItemClick(View v);
            void onImageClick(ImageView imageView);
            void onCheckBoxClick(CheckBox checkBox);
        }
    }//end ItemViewHolder

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a confirmed result from the detail screen (request code 101) is handled. Its
        // msg_path is passed to the host activity's result as "link", and the host activity then
        // finishes.
        if(resultCode == Activity.RESULT_OK && requestCode == 101){
            String msgPath = data.getStringExtra("msg_path");

            Intent i = new Intent();
            i.putExtra("link", msgPath);

            ((Activity)context).setResult(Activity.RESULT_OK, i);
            ((Activity)context).finish();
        }
    }
}
