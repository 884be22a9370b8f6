/*
 * Shows a task's files and folders as an expandable tree in a RecyclerView, picking a row layout
 * from the depth of each record's path. Two lists are kept: itemInfos holds the rows on screen,
 * and tmpItemInfos holds the unfiltered rows that search filters from. A row click does one of
 * three things: it opens NewTaskPickActivity for archive or leaf entries, it collapses the
 * children already shown under the row, or it fetches the children from the server, saves them
 * through DBManager and inserts them after the row. Deleting removes the record and all its stored
 * descendants in an AsyncTask, then removes the matching rows. Each list change ends with
 * notifyDataSetChanged and a RefreshMeau call.
 */
package com.renrevik.doc.classification.docclassification.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.db.DBManager;
import com.renrevik.doc.classification.docclassification.ui.activity.NewTaskPickActivity;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callers should set the company id and task status before any row is clicked, because both are
 * copied into the bundle that starts NewTaskPickActivity.
 */
public class TaskDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = TaskDetailAdapter.class.getSimpleName();
    /**
     * Each view type equals the number of path segments that getItemViewType counts, so a depth
     * from one to four selects its own row layout.
     */
    private static final int TYPE_ONE = 1;
    private static final int TYPE_SECOND = 2;
    private static final int TYPE_THIRD = 3;
    private static final int TYPE_FOUR = 4;

    /**
     * Rows currently on screen. Search, expand, collapse and delete all replace or change this
     * list, and adapter positions index into it.
     */
    private List<FileInfo> itemInfos;
    /**
     * Unfiltered rows that search filters from. Collapse and delete rebuild it as a copy of
     * itemInfos, and expand inserts into it.
     */
    private List<FileInfo> tmpItemInfos;
    /**
     * Called with 0 after every change to the shown list.
     */
    private RefreshMeau refreshMeau;
    private Context mContext;
    private Activity activity;
    private String companyId;
    /**
     * One loading dialog is shared by delete and expand, so its text is set again before each
     * show.
     */
    private LoadingDialog dialog = null;
    /**
     * Passed on as the "status" extra when a row opens NewTaskPickActivity.
     */
    private int taskStatus;

    /**
     * Filled in the network callback and then saved by GreenDaoTaskUpdateDataBase on a background
     * thread, which is why the list is synchronized. Each successful response clears it before
     * adding new records.
     */
    private List<FileInfo> updateFileInfoList = Collections.synchronizedList(new ArrayList<FileInfo>());

    /**
     * The activity serves as the context, starts NewTaskPickActivity, and supplies the "title" and
     * "taskId" extras read on click.
     */
    public TaskDetailAdapter(Activity activity,RefreshMeau refreshMeau) {
        itemInfos = new ArrayList<FileInfo>();
        tmpItemInfos = new ArrayList<FileInfo>();
        mContext = activity;
        this.activity = activity;
        this.refreshMeau = refreshMeau;
        dialog = new LoadingDialog(activity, R.style.loadingdialogstyle, R.layout.dialog_loading);
        // Outside touches cannot close the dialog, so it stays open until a task dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setText("正在删除...");
    }

    public void setCompanyId(String companyId){
        this.companyId = companyId;
    }

    public void setTaskStatus(int taskStatus) {
        this.taskStatus = taskStatus;
    }

    public List<FileInfo> getTmpItemInfos() {
        return tmpItemInfos;
    }

    /**
     * The old list object is cleared before it is replaced by a copy. Anyone still holding it from
     * getTmpItemInfos therefore sees it emptied, and later changes to the argument do not reach
     * the adapter.
     */
    public void setTmpItemInfos(List<FileInfo> tmpItemInfos) {
        this.tmpItemInfos.clear();
        this.tmpItemInfos = new ArrayList<FileInfo>(tmpItemInfos);
    }

    /**
     * Returns the live list the adapter draws from, so changes made through it take effect without
     * a notify call.
     */
    public List<FileInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * Both lists are emptied and then filled from the same argument, so the shown list and the
     * unfiltered list start out equal.
     */
    public void setList(List<FileInfo> list) {
        itemInfos.clear();
        tmpItemInfos.clear();
        append(list);
    }

    /**
     * The same elements go into both lists, so an expand or collapse flag set on a shown row also
     * shows on its unfiltered entry.
     */
    public void append(List<FileInfo> list) {
        itemInfos.addAll(list);
        tmpItemInfos.addAll(list);
        notifyDataSetChanged();
        refreshMeau.refreshMeau(0);
    }

    /**
     * An empty query shows a fresh copy of every unfiltered row. Any other query keeps the rows
     * whose name contains it, in their original order, using String.contains: "ab" matches "cab"
     * but not "AB".
     */
    public void search(String str) {
        itemInfos.clear();
        if (StringUtils.isEmpty(str)) {
            itemInfos = new ArrayList<FileInfo>(tmpItemInfos);
            notifyDataSetChanged();
            refreshMeau.refreshMeau(0);
        } else {
            for (int i = 0; i < tmpItemInfos.size(); i++) {
                if (tmpItemInfos.get(i).getName().contains(str)) {
                    itemInfos.add(tmpItemInfos.get(i));
                }
            }
            notifyDataSetChanged();
            refreshMeau.refreshMeau(0);
        }
    }

    /**
     * The record is taken from the shown list when the call is made. The position only travels
     * through the task unchanged, and the rows are later removed by object rather than by index.
     */
    public void delet(int curPosition) {
        dialog.setText("正在删除...");
        dialog.show();
        GreenDaoTask task = new GreenDaoTask();
        task.curFileInfo = itemInfos.get(curPosition);
        task.execute(curPosition);
    }

    // Archive entries use type one; other entries use the depth of their path
    @Override
    public int getItemViewType(int position) {
        // Archive entries (type 2) return 1, which gives them the full-width type-one layout.
        int size = 0;
        if (itemInfos.get(position).getType() == 2) {
            size = 1;
        } else {
            // A path "a/b/c" splits into 3 parts, giving TYPE_THIRD. split drops trailing empty
            // parts but keeps a leading one, so "/a" gives 2. A depth above four gets the type-one
            // layout in onCreateViewHolder and is bound like the other rows.
            String[] paths = itemInfos.get(position).getPathAddress().split("/");
            size = paths.length;
        }
        return size;
    }

    @Override
    public int getItemCount() {
        return itemInfos.size();
    }

    /**
     * Only the type-one layout spans the whole width of a grid. Every other type takes one column.
     */
    private static boolean isFullSpanType(int type) {
        return type == TYPE_ONE;
    }

    /**
     * For a GridLayoutManager, a span lookup makes type-one rows take the full span count and
     * other rows a single span. The lookup asks the RecyclerView's current adapter for each
     * position at layout time.
     */
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = ((GridLayoutManager) layoutManager);
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position)) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * This is the StaggeredGridLayoutManager counterpart of the span lookup: a type-one row is
     * marked full span when its view is attached.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        int type = getItemViewType(position);
        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp != null
                    && lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    /**
     * Every layout is bound through NormalHolder. A layout that lacks one of its view ids leaves
     * that field null, which is why binding checks image_detail_layout and file_doing_count before
     * using them.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view = null;
        RecyclerView.ViewHolder holder = null;
        switch (type) {
            case TYPE_ONE:
                view = inflate(viewGroup, R.layout.item_task_detail_one);
                holder = new NormalHolder(view);
                break;
            case TYPE_SECOND:
                view = inflate(viewGroup, R.layout.item_task_detail_second);
                holder = new NormalHolder(view);
                break;
            case TYPE_THIRD:
                view = inflate(viewGroup, R.layout.item_task_detail_third);
                holder = new NormalHolder(view);
                break;
            case TYPE_FOUR:
                view = inflate(viewGroup, R.layout.item_task_detail_four);
                holder = new NormalHolder(view);
                break;
            default:
                view = inflate(viewGroup, R.layout.item_task_detail_one);
                holder = new NormalHolder(view);
                break;
        }
        return holder;
    }

    private View inflate(ViewGroup viewGroup, int res) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(res, viewGroup, false);
    }

    /**
     * Binding is the same for every view type, and layout differences are handled by null checks
     * on the holder's fields.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int i) {
        int type = getItemViewType(i);
        switch (type) {
            case TYPE_ONE:
            case TYPE_SECOND:
            case TYPE_THIRD:
            case TYPE_FOUR:
            default:
                onBindNormalHolder((NormalHolder) viewHolder, i);
                break;
        }
    }

    /**
     * Position of the most recently clicked row. getFileFromServiceByPid reads it to capture the
     * row under which fetched children are inserted.
     */
    private int parentPositionC;

    /**
     * parentPosition is captured by both click listeners, and they read itemInfos at that index
     * when clicked. Each notifyDataSetChanged rebinds the rows, so the captured positions follow
     * the list.
     */
    private void onBindNormalHolder(final NormalHolder holder, final int parentPosition) {
        // The remark toggle appears only when the row has a remark. Its open state is kept in the
        // record's isShowDetail flag, so a rebound or recycled view shows it as the user left it.
        if(holder.image_detail_layout != null){
            if (!StringUtils.isEmpty(itemInfos.get(parentPosition).getRemark())) {
                holder.image_detail_layout.setVisibility(View.VISIBLE);
                holder.tv_detail.setText(itemInfos.get(parentPosition).getRemark());
            }else {
                holder.image_detail_layout.setVisibility(View.GONE);
            }

            if(itemInfos.get(parentPosition).getIsShowDetail()){
                holder.detail_layout.setVisibility(View.VISIBLE);
                holder.image_detail.setBackgroundResource(R.mipmap.item_detail_up);
            }else {
                holder.detail_layout.setVisibility(View.GONE);
                holder.image_detail.setBackgroundResource(R.mipmap.item_detail_down);
            }

            holder.image_detail_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(itemInfos.get(parentPosition).getIsShowDetail()){
                        itemInfos.get(parentPosition).setIsShowDetail(false);
                        holder.detail_layout.setVisibility(View.GONE);
                        holder.image_detail.setBackgroundResource(R.mipmap.item_detail_down);
                    }else {
                        itemInfos.get(parentPosition).setIsShowDetail(true);
                        holder.detail_layout.setVisibility(View.VISIBLE);
                        holder.image_detail.setBackgroundResource(R.mipmap.item_detail_up);
                    }
                }
            });
        }

        // Archive entries show a fixed label instead of their own name.
        if (itemInfos.get(parentPosition).getType() == 2) {
            holder.file_name.setText("留档文件");

            // Only rows with the type-one layout show the second count. It counts stored records
            // whose pathAddress contains this fid, using the same query with 1 and 0 as its other
            // arguments.
            if (getItemViewType(parentPosition) == 1) {
                if (holder.file_doing_count != null)
                    holder.file_doing_count.setText(String.valueOf(DocApplication.dbManager.queryUserListByPathAddressAandTypeAndSync("%" + itemInfos.get(parentPosition).getFid() + "%", 1, 0).size()));
            }
        } else {
            if (getItemViewType(parentPosition) == 1) {
                if (holder.file_doing_count != null)
                    holder.file_doing_count.setText(String.valueOf(DocApplication.dbManager.queryUserListByPathAddressAandTypeAndSync("%" + itemInfos.get(parentPosition).getFid() + "%", 1, 0).size()));
                // Top-level names are shown with each "-" replaced by "/", so "a-b" appears as
                // "a/b".
                holder.file_name.setText(itemInfos.get(parentPosition).getName().replaceAll("-","/"));
            } else {
                holder.file_name.setText(itemInfos.get(parentPosition).getName());
            }
        }
        // The "%fid%" pattern matches any pathAddress that contains the fid text anywhere. The
        // count is the number of those stored records that the query returns for 1.
        holder.file_count.setText(String.valueOf(DocApplication.dbManager.queryUserListByPathAddressAandType("%" + itemInfos.get(parentPosition).getFid() + "%", 1).size()));

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The clicked position is stored for getFileFromServiceByPid, which reads it to
                // find the parent row.
                parentPositionC = parentPosition;
                Log.d(TAG, "onClick parentPosition =" + parentPosition);
                Log.d(TAG, "curFileInfo =" + itemInfos.get(parentPosition));
                // This branch needs the hosting activity's intent to carry "title" and "taskId"
                // extras. The row itself is passed as the serializable "parent", and the screen
                // opens in show mode.
                if (itemInfos.get(parentPosition).getType() == 2) {
                    Intent intent = new Intent(activity, NewTaskPickActivity.class);
                    Bundle bundle = new Bundle();
                    String name_c = Utils.getCurrentTime();
                    bundle.putString("taskName", activity.getIntent().getExtras().get("title").toString());
                    bundle.putString("taskId",activity.getIntent().getExtras().get("taskId").toString());
                    bundle.putString("type", NewTaskPickActivity.TYPE_SHOW);
                    bundle.putString("title", itemInfos.get(parentPosition).getName());
                    bundle.putString("name_e", Utils.getPictureName());
                    bundle.putString("name_c", name_c);
                    bundle.putInt("status",taskStatus);
                    bundle.putString("companyId",companyId);
                    bundle.putSerializable("parent", itemInfos.get(parentPosition));
                    intent.putExtras(bundle);
                    activity.startActivity(intent);
                } else {
                    Log.d(TAG,"isFoot =" + itemInfos.get(parentPosition).getIsFoot());
                    // A row whose isFoot is "1" opens the same screen with the same extras as an
                    // archive entry, instead of expanding.
                    if(!StringUtils.isEmpty(itemInfos.get(parentPosition).getIsFoot())
                            && (itemInfos.get(parentPosition).getIsFoot()).equals("1")){
                        Intent intent = new Intent(activity, NewTaskPickActivity.class);
                        Bundle bundle = new Bundle();
                        String name_c = Utils.getCurrentTime();
                        bundle.putString("taskName", activity.getIntent().getExtras().get("title").toString());
                        bundle.putString("taskId",activity.getIntent().getExtras().get("taskId").toString());
                        bundle.putString("type", NewTaskPickActivity.TYPE_SHOW);
                        bundle.putString("title", itemInfos.get(parentPosition).getName());
                        bundle.putString("name_e", Utils.getPictureName());
                        bundle.putString("name_c", name_c);
                        bundle.putInt("status",taskStatus);
                        bundle.putString("companyId",companyId);
                        bundle.putSerializable("parent", itemInfos.get(parentPosition));
                        intent.putExtras(bundle);
                        activity.startActivity(intent);
                    }else {
                        // isOpenMySelf is set when children were inserted under this row, so a
                        // second click collapses it and a first click fetches its children.
                        if (itemInfos.get(parentPosition).getIsOpenMySelf()) {
                            // Collapse: remove the opened children from the list
                            List<FileInfo> parentFileInfos = DocApplication.dbManager.queryUserListByPathAddressAandTypeAndIsCheck("%" + itemInfos.get(parentPosition).getFid() + "%", 0, true);
                            Log.d(TAG, "queryUserListByPathAddressAandTypeAndIsCheck   size =" + parentFileInfos.size());
                            if (parentFileInfos != null && parentFileInfos.size() > 0) {
                                for (int a = 0; a < parentFileInfos.size(); a++) {
                                    // For each stored child, only the first shown row with an
                                    // equal pathAddress is removed. The break also ends the
                                    // iteration right after the removal.
                                    for (Iterator<FileInfo> iterator = itemInfos.iterator(); iterator.hasNext(); ) {
                                        FileInfo fileInfo = iterator.next();
                                        if (fileInfo.getPathAddress().equals(parentFileInfos.get(a).getPathAddress())) {
                                            iterator.remove();
                                            break;
                                        }
                                    }
                                    // Open flags are reset on the stored records and saved
                                    // together by updateUserList once the loop ends.
                                    parentFileInfos.get(a).setIsOpenMySelf(false);
                                    parentFileInfos.get(a).setIsOpenItSelf(false);
                                }

                                // When the query returns no records, nothing is removed and the
                                // parent keeps its open flag.
                                notifyDataSetChanged();
                                refreshMeau.refreshMeau(0);
                                itemInfos.get(parentPosition).setIsOpenMySelf(false);
                                DocApplication.dbManager.updateUser(itemInfos.get(parentPosition));
                                DocApplication.dbManager.updateUserList(parentFileInfos);
                                // Rebuilding the unfiltered list from the shown rows lets a later
                                // search see the collapsed tree.
                                tmpItemInfos.clear();
                                tmpItemInfos = new ArrayList<FileInfo>(itemInfos);
                            }
                        } else {
                            getFileFromServiceByPid(itemInfos.get(parentPosition).getFid());
                        }
                    }
                }
            }
        });
    }

    /**
     * The parent record is read at request time from the clicked position, so later changes to the
     * list cannot change which row the children follow. The response's "resultObj" array is parsed
     * into FileInfo objects, one per element, with Gson. An unsuccessful response or a JSON error
     * leaves the list and the database unchanged.
     */
    private void getFileFromServiceByPid(String pid) {
        Log.d(TAG, "getFileFromServiceByPid parentPositionC =" + parentPositionC);
        final FileInfo parentInfo = itemInfos.get(parentPositionC);
        VolleyUtil volleyUtil = new VolleyUtil(activity, new VolleyUtil.NetWorkCallback() {
            @Override
            public void onResponse(JSONObject je, boolean isSuccess, String result) {
                if (isSuccess){
                    updateFileInfoList.clear();
                    try {
                        JSONArray jsonArray = je.getJSONArray("resultObj");
                        Log.d(TAG, "jsonArray.length() =" + jsonArray.length());
                        for(int i=0;i < jsonArray.length();i ++){
                            FileInfo fileInfo = GSonUtil.createGSon().fromJson(jsonArray.getString(i),FileInfo.class);
                            Log.d(TAG, "fileInfo =" + fileInfo);
                            updateFileInfoList.add(fileInfo);
                        }

                        Log.d(TAG, "updateFileInfoList =" + updateFileInfoList);

                        // An empty array starts no task and shows no dialog.
                        if(updateFileInfoList.size() > 0){
                            dialog.setText("正在加载...");
                            dialog.show();
                            GreenDaoTaskUpdateDataBase task = new GreenDaoTaskUpdateDataBase();
                            task.parentInfo = parentInfo;
                            task.execute(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("pid",pid);
        // The user id comes from the application's account info and is sent as text with the
        // parent id.
        params.put("userId",String.valueOf(DocApplication.accountInfo.getId()));

        volleyUtil.getFromServiceByString(params, "http://docs-service.example/archive/archive/getAllFileByPid.do", "正在加载...", activity, true, true);
    }

    /**
     * Deletes in two phases: the database work runs in doInBackground, and the shown rows change
     * in onPostExecute on the UI thread. curFileInfo must be set before execute.
     */
    class GreenDaoTask extends AsyncTask<Integer, Integer, Integer> {

        private FileInfo curFileInfo;
        /**
         * Descendants found on the background thread, which onPostExecute reads to remove their
         * rows.
         */
        private List<FileInfo> parentFileInfos;

        public GreenDaoTask() {
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            Log.d(TAG, "doInBackground");

            // Descendants are found before the row itself is deleted. The "%/fid/%" pattern matches
            // every stored record whose pathAddress holds this fid as one of its folders.
            parentFileInfos = DocApplication.dbManager.queryUserListByPathAddress("%/" + curFileInfo.getFid() + "/%");
            DBManager.getInstance(mContext).deleteUser(curFileInfo);

            Log.d(TAG, "queryUserListByPathAddressA   size =" + parentFileInfos.size());
            if (parentFileInfos != null && parentFileInfos.size() > 0) {
                // Every descendant is deleted from the database, whether or not it has a visible
                // row, so collapsed children go too.
                for (int a = 0; a < parentFileInfos.size(); a++) {
                    DBManager.getInstance(mContext).deleteUser(parentFileInfos.get(a));
                }
            }
            // The position is returned unchanged.
            return integers[0];
        }

        @Override
        protected void onPostExecute(Integer integer) {
            Log.d(TAG, "onPostExecute");
            super.onPostExecute(integer);
            // Visible rows are removed here on the UI thread.
            itemInfos.remove(curFileInfo);
            if (parentFileInfos != null && parentFileInfos.size() > 0) {
                for (int a = 0; a < parentFileInfos.size(); a++) {
                    // Removing inside the for-each loop works only because the break leaves the
                    // loop before the iterator advances again. Without it, the next step would
                    // throw ConcurrentModificationException.
                    for (FileInfo fileInfo : itemInfos) {
                        if (fileInfo.getPathAddress().equals(parentFileInfos.get(a).getPathAddress())) {
                            itemInfos.remove(fileInfo);
                            break;
                        }
                    }
                }

                // The unfiltered list is rebuilt only when descendants were found.
                tmpItemInfos.clear();
                tmpItemInfos = new ArrayList<FileInfo>(itemInfos);
            }
            // The dialog is closed before the list refresh is announced.
            dialog.dismiss();
            notifyDataSetChanged();
            refreshMeau.refreshMeau(0);
        }
    }

    /**
     * Saves the fetched children on a background thread and then inserts them under the parent row
     * on the UI thread. parentInfo must be set before execute.
     */
    class GreenDaoTaskUpdateDataBase extends AsyncTask<Integer, Integer, Integer> {

        private FileInfo parentInfo;

        public GreenDaoTaskUpdateDataBase() {
        }

        @Override
        protected Integer doInBackground(Integer... integers) {
            Log.d(TAG, "doInBackground");
            Log.d(TAG, "doInBackground parentPositionC =" + parentPositionC);
            // Saves the records collected by the last successful response in one call.
            DBManager.getInstance(activity).updateUserList(updateFileInfoList);
            // The list changes and notifyDataSetChanged must run on the UI thread, so they are
            // posted from the background thread instead of running inline.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The parent row was captured when the request was sent, and its current
                    // position in each list is looked up now.
                    int parentIndex = itemInfos.indexOf(parentInfo);
                    int tmpParentIndex = tmpItemInfos.indexOf(parentInfo);
                    // The children are read back from the database by parent id, not taken from
                    // the response, so the rows hold the stored records.
                    List<FileInfo> parentFileInfos = DocApplication.dbManager.queryUserListByPid(parentInfo.getFid());
                    // Nothing is inserted if the parent is no longer shown. If the parent is
                    // missing only from tmpItemInfos, indexOf gives -1 there, and the children go
                    // in at index 0 of that list.
                    if(parentFileInfos != null && parentFileInfos.size() > 0 && parentIndex >= 0){
                        // With the parent at index 3, its children fill indexes 4 onward, and the
                        // rows after them shift down.
                        itemInfos.addAll(parentIndex + 1,parentFileInfos);
                        tmpItemInfos.addAll(tmpParentIndex + 1,parentFileInfos);
                        // Marking the parent open makes its next click take the collapse branch.
                        // The flag is saved by the updateUser call below.
                        parentInfo.setIsOpenMySelf(true);
                        notifyDataSetChanged();
                        refreshMeau.refreshMeau(0);

                        DocApplication.dbManager.updateUser(parentInfo);

                        // Each child is flagged isOpenItSelf and saved in one batch.
                        for(int i=0;i<parentFileInfos.size();i++){
                            parentFileInfos.get(i).setIsOpenItSelf(true);
                        }
                        DocApplication.dbManager.updateUserList(parentFileInfos);
                    }
                }
            });
            return integers[0];
        }

        @Override
        protected void onPostExecute(Integer integer) {
            Log.d(TAG, "onPostExecute");
            super.onPostExecute(integer);
            // The dialog is closed only if it is still showing.
            if (dialog != null && dialog.isShowing())
                dialog.dismiss();
        }
    }

    /**
     * Holds the row views for every layout. Any view missing from a layout stays null.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView file_name;
        TextView file_count;
        RelativeLayout detail_layout;
        RelativeLayout image_detail_layout;
        ImageView image_detail;
        TextView tv_detail;
        TextView file_doing_count;

        public NormalHolder(View itemView) {
            super(itemView);
            file_name = (TextView) itemView.findViewById(R.id.file_name);
            file_count = (TextView) itemView.findViewById(R.id.file_count);
            detail_layout = (RelativeLayout) itemView.findViewById(R.id.detail_layout);
            image_detail = (ImageView)itemView.findViewById(R.id.image_detail);
            image_detail_layout = (RelativeLayout)itemView.findViewById(R.id.image_detail_layout);
            tv_detail = (TextView)itemView.findViewById(R.id.tv_detail);
            file_doing_count = (TextView) itemView.findViewById(R.id.file_doing_count);
        }
    }

    /**
     * Receives a change notice after each list update. Every call in this adapter passes 0.
     */
    public interface RefreshMeau {
        void refreshMeau(int position);
    }
}
