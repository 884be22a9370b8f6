/*
 * Shows a tree of FileInfo records as a flat RecyclerView list, where a row's depth picks its view
 * type and layout: the depth is the number of '/'-separated parts of its path. itemInfos holds the
 * rows on screen and tmpItemInfos the full list that search filters from; setList, append,
 * expansion and collapse change both. Clicking a closed row of depth 1 to 3 fetches its children
 * from the server and saves them on a background task, then inserts that row's children, read back
 * from the database, right after it. Clicking an open row removes the descendants the database
 * reports for it. Deleting works on a background task over a snapshot of the shown rows, and the
 * removals reach the lists only back on the UI thread.
 */
package com.renrevik.doc.classification.docclassification.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.callback.OnItemClickListener;
import com.renrevik.doc.classification.docclassification.db.DBManager;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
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

public class CopyMoveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = CopyMoveAdapter.class.getSimpleName();

    /**
     * View types equal the number of '/'-separated parts of a row's path; only depths 1 to 4 have
     * their own layout.
     */
    private static final int TYPE_ONE = 1;
    private static final int TYPE_SECOND = 2;
    private static final int TYPE_THIRD = 3;
    private static final int TYPE_FOUR = 4;
    /**
     * One dialog is shared by deletion and by loading after a server fetch, which changes its text
     * before showing it.
     */
    private LoadingDialog dialog = null;
    private OnItemClickListener onItemClickListener;
    /**
     * Rows currently shown, in display order; positions given to holders, clicks and delet all
     * index into this list.
     */
    private List<FileInfo> itemInfos;
    /**
     * Full list that search filters from; search never writes to it, so clearing a keyword
     * restores every row kept here.
     */
    private List<FileInfo> tmpItemInfos;
    /**
     * Position of the last clicked row, stored before a fetch because the network callback and
     * GreenDaoTaskUpdateDataBase read it later on the UI thread.
     */
    private int parentPositionC;
    private Context mContext;
    private Activity activity;
    /**
     * Filled by the network callback and written to the database by GreenDaoTaskUpdateDataBase;
     * cleared at the start of each successful response.
     */
    private List<FileInfo> updateFileInfoList = Collections.synchronizedList(new ArrayList<FileInfo>());
    private int type;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The activity serves as context for the dialog and database, and as the target for posting
     * list changes back to the UI thread.
     */
    public CopyMoveAdapter(Activity activity) {
        this.itemInfos = new ArrayList<>();
        this.tmpItemInfos = new ArrayList<>();
        mContext = activity;
        this.activity = activity;
        dialog = new LoadingDialog(activity, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setText("正在删除...");
    }

    public List<FileInfo> getItemInfos() {
        return itemInfos;
    }


    /**
     * Replaces both lists with the given items; append then refreshes the view.
     */
    public void setList(List<FileInfo> list) {
        this.itemInfos.clear();
        tmpItemInfos.clear();
        append(list);
    }

    /**
     * Adds to both the shown and the source list, so appended items survive a later search.
     */
    public void append(List<FileInfo> list) {
        this.itemInfos.addAll(list);
        this.tmpItemInfos.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Matching is a case-sensitive substring test on the name against the source list; an empty
     * keyword shows the whole source again.
     */
    public void search(String keyword) {
        itemInfos.clear();
        if (StringUtils.isEmpty(keyword)) {
            // This assigns a new list object, so a list obtained earlier from getItemInfos no
            // longer reflects what is shown.
            this.itemInfos = new ArrayList<FileInfo>(this.tmpItemInfos);
            notifyDataSetChanged();
        } else {
            for (int i = 0; i < tmpItemInfos.size(); i++) {
                if (tmpItemInfos.get(i).getName().contains(keyword)) {
                    itemInfos.add(tmpItemInfos.get(i));
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * i indexes itemInfos; the task snapshots that list before working, and the dialog stays up
     * until onPostExecute dismisses it.
     */
    public void delet(int i) {
        dialog.show();
        new GreenDaoTask().execute(i);
    }

    @Override
    public int getItemViewType(int position) {
        // String.split drops trailing empty parts but keeps a leading one: 'a/b' and 'a/b/' both
        // give 2, while '/a/b' gives 3.
        String[] split = itemInfos.get(position).getPathAddress().split("/");
        return split.length;
    }

    @Override
    public int getItemCount() {
        return itemInfos.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            // In a grid, depth-1 rows take the full width and all others one span.
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Reads through whichever adapter is set on the RecyclerView at lookup time.
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    return isFullSpanType(adapter.getItemViewType(position))
                            ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // A staggered grid has no span lookup, so the same full-width rule is applied per holder
        // through its layout params.
        int position = holder.getLayoutPosition();
        int viewType = getItemViewType(position);
        if (isFullSpanType(viewType)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    /**
     * 设置占据宽度
     */
    private boolean isFullSpanType(int viewType) {
        // Only depth-1 rows span the full width.
        if (viewType == TYPE_ONE) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder type =" + viewType);
        View view;
        NormalHolder normalHolder;
        // Depths 1 to 4 each have their own layout; any other depth, including 5 or more, falls
        // back to the depth-1 layout.
        switch (viewType) {
            case TYPE_ONE:
                view = inflate(parent, R.layout.item_task_detail_one);
                normalHolder = new NormalHolder(view);
                return normalHolder;
            case TYPE_SECOND:
                view = inflate(parent, R.layout.item_task_detail_second);
                normalHolder = new NormalHolder(view);
                return normalHolder;

            case TYPE_THIRD:
                view = inflate(parent, R.layout.item_task_detail_third);
                normalHolder = new NormalHolder(view);
                return normalHolder;
            case TYPE_FOUR:
                view = inflate(parent, R.layout.item_task_detail_four);
                normalHolder = new NormalHolder(view);
                return normalHolder;
            default:
                view = inflate(parent, R.layout.item_task_detail_one);
                normalHolder = new NormalHolder(view);
                return normalHolder;
        }

    }

    private View inflate(ViewGroup parent, int id) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflating with attachToRoot false lets the RecyclerView attach the view itself while
        // still applying the parent's layout params.
        View view = inflater.inflate(id, parent, false);
        return view;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder i =" + position);
        int viewType = getItemViewType(position);
        // Only view types 1 to 4 are bound; a row of any other depth gets a holder, but no text or
        // click handler is set for it here.
        switch (viewType) {
            case TYPE_SECOND:
            case TYPE_THIRD:
            case TYPE_FOUR:
            case TYPE_ONE:
                onBindNormalHolder(((NormalHolder) holder), position);
                break;
        }
    }

    /**
     * The parameter shadows the field of the same name; the click handler copies it into the field
     * explicitly.
     */
    private void onBindNormalHolder(NormalHolder holder, final int parentPositionC) {
        // Rows of type 2 always show a fixed label instead of their name.
        if (itemInfos.get(parentPositionC).getType() == 2) {
            holder.file_name.setText("留档文件");
            if (getItemViewType(parentPositionC) == 1) {
                // file_doing_count is null in layouts that lack that view, because findViewById
                // returns null there.
                if (holder.file_doing_count != null) {
                    // Counts records of type 1 with sync 0 whose path contains this row's fid,
                    // using a LIKE pattern with wildcards on both sides.
                    List<FileInfo> fileInfoList = DocApplication.dbManager.queryUserListByPathAddressAandTypeAndSync("%" + itemInfos.get(parentPositionC).getFid() + "%", 1, 0);
                    holder.file_doing_count.setText(String.valueOf(fileInfoList.size()));
                }
            }
        } else {
            if (getItemViewType(parentPositionC) == 1) {
                if (holder.file_doing_count != null) {
                    List<FileInfo> fileInfoList = DocApplication.dbManager.queryUserListByPathAddressAandTypeAndSync("%" + itemInfos.get(parentPositionC).getFid() + "%", 1, 0);
                    holder.file_doing_count.setText(String.valueOf(fileInfoList.size()));
                }
                // Top-level names show every '-' as '/', e.g. 'a-b' is shown as 'a/b'.
                holder.file_name.setText(itemInfos.get(parentPositionC).getName().replaceAll("-", "/"));
            } else {
                holder.file_name.setText(itemInfos.get(parentPositionC).getName());
            }
        }


        // The total count uses the same pattern and type 1 but ignores the sync value.
        List<FileInfo> fileInfoList = DocApplication.dbManager.queryUserListByPathAddressAandType("%" + itemInfos.get(parentPositionC).getFid() + "%", 1);
        holder.file_count.setText(String.valueOf(fileInfoList.size()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stored for the fetch path, which needs the clicked row after this handler has
                // returned.
                CopyMoveAdapter.this.parentPositionC = parentPositionC;
                if (itemInfos.get(parentPositionC).getType() == 2) {
                    onItemClickListener.onItemClick(parentPositionC, null);
                } else {
                    // Depth-4 rows and type-2 rows are reported to the listener; shallower rows
                    // toggle between open and closed.
                    if (getItemViewType(parentPositionC) < 4) {
                        if (itemInfos.get(parentPositionC).getIsOpenMySelf()) {
                            // Collects the type-0 records whose path contains this row's fid,
                            // filtered by the check flag; these are the rows to hide.
                            List<FileInfo> clickList = DocApplication.dbManager.queryUserListByPathAddressAandTypeAndIsCheck("%" + itemInfos.get(parentPositionC).getFid() + "%", 0, true);
                            Log.d(TAG, "queryUserListByPathAddressAandTypeAndIsCheck   size =" + clickList.size());
                            if (clickList != null && clickList.size() > 0) {
                                for (int i = 0; i < clickList.size(); i++) {
                                    // For each descendant, only the first shown row with the same
                                    // path is removed, and the search stops there.
                                    for (Iterator<FileInfo> it = itemInfos.iterator(); it.hasNext(); ) {
                                        FileInfo itemInfo = it.next();
                                        if (itemInfo.getPathAddress().equals(clickList.get(i).getPathAddress())) {
                                            it.remove();
                                            break;
                                        }
                                    }
                                    clickList.get(i).setIsOpenMySelf(false);
                                    clickList.get(i).setIsOpenItSelf(false);
                                }
                                notifyDataSetChanged();
                                // The parent's index is still valid here because expansion inserts
                                // its children after it, so removing them never shifts it.
                                itemInfos.get(parentPositionC).setIsOpenMySelf(false);
                                // Persists the closed state of the parent and the cleared flags of
                                // its children.
                                DocApplication.dbManager.updateUser(itemInfos.get(parentPositionC));
                                DocApplication.dbManager.updateUserList(clickList);
                                // Collapsed rows are also removed from the source so a later
                                // search does not bring them back.
                                for (int i = 0; i < clickList.size(); i++) {
                                    for (Iterator<FileInfo> it = tmpItemInfos.iterator(); it.hasNext(); ) {
                                        if (it.next().getPathAddress().equals(clickList.get(i).getPathAddress())) {
                                            it.remove();
                                            break;
                                        }
                                    }
                                }
                            }
                        } else {
                            // A closed row is opened by first fetching its children from the
                            // server.
                            getFileFromServiceByPid(itemInfos.get(parentPositionC).getFid());
                        }
                    } else {
                        onItemClickListener.onItemClick(parentPositionC, null);
                    }
                }
            }
        });
    }

    /**
     * Requests every file under pid for the current account; on a successful, non-empty reply
     * GreenDaoTaskUpdateDataBase saves the children and inserts them.
     */
    private void getFileFromServiceByPid(String pid) {
        Log.d(TAG, "getFileFromServiceByPid parentPositionC =" + parentPositionC);
        VolleyUtil volleyUtil = new VolleyUtil(activity, new VolleyUtil.NetWorkCallback() {

            @Override
            public void onResponse(JSONObject object, boolean state, String message) {
                if (state) {
                    // Cleared first so a new reply never mixes with the previous fetch.
                    updateFileInfoList.clear();
                    try {
                        JSONArray json = object.getJSONArray("resultObj");
                        Log.d(TAG, "jsonArray.length() =" + json.length());
                        for (int i = 0; i < json.length(); i++) {
                            // Each array element is taken as text and parsed into a FileInfo with
                            // Gson.
                            FileInfo fileInfo = GSonUtil.createGSon().fromJson(json.getString(i), FileInfo.class);
                            Log.d(TAG, "fileInfo =" + fileInfo);
                            updateFileInfoList.add(fileInfo);
                        }
                        Log.d(TAG, "updateFileInfoList =" + updateFileInfoList);
                        // An empty reply leaves the row closed and shows no dialog.
                        if (!(updateFileInfoList.size() > 0)) {
                            return;
                        }
                        dialog.setText("正在加载...");
                        dialog.show();
                        new GreenDaoTaskUpdateDataBase().execute(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        Map<String, String> params = new HashMap<String, String>();
        params.put("pid", pid);
        params.put("userId", String.valueOf(DocApplication.accountInfo.getId()));
        volleyUtil.getFromServiceByString(params, "http://docs.example/archive/archive/getAllFileByPid.do", "正在加载...", activity, true, true);
    }


    /**
     * Holds the text views of any depth layout; a field is null when the inflated layout lacks
     * that id.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView file_name, file_count, file_doing_count;

        public NormalHolder(View view) {
            super(view);
            file_name = (TextView) view.findViewById(R.id.file_name);
            file_count = (TextView) view.findViewById(R.id.file_count);
            file_doing_count = (TextView) view.findViewById(R.id.file_doing_count);
        }
    }

    /**
     * Deletes a row and its shown descendants on a background thread, then applies the removals to
     * the lists on the UI thread.
     */
    class GreenDaoTask extends AsyncTask<Integer, Integer, Integer> {
        private List<FileInfo> snapshot;
        private final List<FileInfo> removed = new ArrayList<FileInfo>();
        private boolean rebuildSource;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copied on the UI thread so the background work never touches itemInfos directly.
            snapshot = new ArrayList<FileInfo>(itemInfos);
        }

        @Override
        protected Integer doInBackground(Integer... params) {
            Log.d(TAG, "doInBackground");

            // The pattern '%/fid/%' matches fid only as a whole path segment; e.g. fid 12 matches
            // 'a/12/b' but not 'a/123/b'.
            List<FileInfo> clickList = DocApplication.dbManager.queryUserListByPathAddressAandTypeAndIsCheck("%/" + snapshot.get(params[0]).getFid() + "/%", 0, true);

            // The clicked row is deleted from the database and recorded before its descendants are
            // handled.
            DBManager.getInstance(mContext).deleteUser(snapshot.get(params[0]));
            removed.add(snapshot.get(params[0]));
            snapshot.remove(snapshot.get(params[0]));
            Log.d(TAG, "queryUserListByPathAddressAandTypeAndIsCheck   size =" + clickList.size());
            if (clickList != null && clickList.size() > 0) {
                for (int i = 0; i < clickList.size(); i++) {
                    // A descendant is deleted from the database only when a row with its path is
                    // in the snapshot; the break right after remove stops the for-each before it
                    // continues over a changed list.
                    for (FileInfo itemInfo : snapshot) {
                        if (itemInfo.getPathAddress().equals(clickList.get(i).getPathAddress())) {
                            snapshot.remove(itemInfo);
                            removed.add(itemInfo);
                            DBManager.getInstance(mContext).deleteUser(clickList.get(i));
                            break;
                        }
                    }
                }
                // Marks that the search source must be rebuilt because rows under the deleted one
                // were removed too.
                rebuildSource = true;
            }
            return params[0];
        }


        @Override
        protected void onPostExecute(Integer integer) {
            Log.d(TAG, "onPostExecute");
            super.onPostExecute(integer);
            dialog.dismiss();
            // Removal from itemInfos goes by equals, not by position.
            for (FileInfo item : removed) {
                itemInfos.remove(item);
            }
            if (rebuildSource) {
                tmpItemInfos.clear();
                // The source becomes a copy of the rows now shown.
                tmpItemInfos = new ArrayList<FileInfo>(itemInfos);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Saves fetched children to the database in the background, then on the UI thread reloads the
     * clicked row's children from the database and inserts them after it.
     */
    class GreenDaoTaskUpdateDataBase extends AsyncTask<Integer, Integer, Integer> {

        @Override
        protected Integer doInBackground(Integer... params) {


            Log.d(TAG, "doInBackground");
            Log.d(TAG, "doInBackground parentPositionC =" + parentPositionC);
            // The database write runs off the UI thread; the list changes below are posted back
            // because data backing a RecyclerView must be changed on the UI thread.
            DBManager.getInstance(activity).updateUserList(updateFileInfoList);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Children are read back by pid from the database rather than taken from the
                    // reply, so the shown rows are the stored records.
                    List<FileInfo> clickList1 = DocApplication.dbManager.queryUserListByPid(itemInfos.get(parentPositionC).getFid());
                    if (clickList1 != null && clickList1.size() > 0) {
                        // In tmpItemInfos the children go right after the parent's own position
                        // there.
                        itemInfos.addAll(parentPositionC + 1, clickList1);
                        tmpItemInfos.addAll(tmpItemInfos.indexOf(itemInfos.get(parentPositionC)) + 1, clickList1);
                        // The parent's open flag and the children's flags are both persisted, so
                        // the state outlasts this adapter.
                        itemInfos.get(parentPositionC).setIsOpenMySelf(true);
                        notifyDataSetChanged();
                        DocApplication.dbManager.updateUser(itemInfos.get(parentPositionC));
                        for (int i = 0; i < clickList1.size(); i++) {
                            clickList1.get(i).setIsOpenItSelf(true);
                        }
                        DocApplication.dbManager.updateUserList(clickList1);
                    }
                }
            });
            return params[0];
        }


        @Override
        protected void onPostExecute(Integer integer) {
            Log.d(TAG, "onPostExecute");
            super.onPostExecute(integer);
            // Dismisses only if the dialog is still showing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
