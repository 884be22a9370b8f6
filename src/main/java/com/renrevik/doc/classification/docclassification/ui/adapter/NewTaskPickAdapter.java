/*
 * Shows a tree of FileInfo items, flattened into a RecyclerView list. Each item's depth picks its
 * layout, and depth-0 rows span the whole grid row. Two lists share the same FileInfo objects: the
 * displayed list, and an unfiltered source that search filters by name. Tapping a row flips its
 * check flag, and changeItemSelect then spreads the new value. Checking marks earlier items whose
 * fid appears in the row's pathAddress and later items whose pathAddress contains its fid.
 * Unchecking clears those later items, resets the all-select flag and writes to the title bar, so
 * setTitleBar must be called before any row is unchecked.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.ui.widgets.TitleBar;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class NewTaskPickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = NewTaskPickAdapter.class.getSimpleName();
    private Context mContext;
    private Activity activity;
    /**
     * Created in the constructor with a fixed message, shown by delet and dismissed in
     * GreenDaoTask.onPostExecute.
     */
    private LoadingDialog dialog = null;
    /**
     * Null until setTitleBar is called; the uncheck branch of changeItemSelect calls setRightTitle
     * on it without a null check.
     */
    private TitleBar titleBar;
    /**
     * Starts true and is changed only by setAllSelect and the uncheck path; checking a row never
     * sets it back to true.
     */
    private boolean isAllSelect = true;


    /**
     * Each type equals an item's depth plus one, as returned by getItemViewType; only TYPE_ONE
     * spans a full grid row.
     */
    private static final int TYPE_ONE = 1;
    private static final int TYPE_SECOND = 2;
    private static final int TYPE_THIRD = 3;
    private static final int TYPE_FOUR = 4;


    /**
     * The displayed list, which search rebuilds from tmpItemInfos; getItemInfos returns this same
     * list object, so callers see both filtering and check changes.
     */
    private List<FileInfo> itemInfos = new ArrayList<FileInfo>();
    /**
     * The unfiltered source for search. append adds items here, and setList clears it first.
     */
    private List<FileInfo> tmpItemInfos = new ArrayList<FileInfo>();

    /**
     * The activity serves both as the context and as the dialog owner; the dialog cannot be
     * dismissed by touching outside it.
     */
    public NewTaskPickAdapter(Activity activity) {
        mContext = activity;
        this.activity = activity;
        dialog = new LoadingDialog(activity, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setText("正在删除...");
    }

    public void setTitleBar(TitleBar titleBar) {
        this.titleBar = titleBar;
    }

    public boolean isAllSelect() {
        return isAllSelect;
    }

    /**
     * Sets the flag only on items in the displayed list, so while a filter is active the hidden
     * items in the unfiltered source keep their old flags.
     */
    public void setAllSelect(boolean allSelect) {
        isAllSelect = allSelect;
        for (FileInfo info : itemInfos) {
            info.setIsCheck(isAllSelect);
        }
        notifyDataSetChanged();
    }

    public List<FileInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * Both lists are cleared before append so the unfiltered source matches the new data; addAll
     * copies the references, so later changes to the caller's list do not reach the adapter.
     */
    public void setList(List<FileInfo> list) {
        itemInfos.clear();
        tmpItemInfos.clear();
        append(list);
    }

    /**
     * 添加更新内容
     */
    public void append(List<FileInfo> list) {
        // New items go into both lists, so appending while a filter is active shows them
        // unfiltered until search runs again.
        itemInfos.addAll(list);
        tmpItemInfos.addAll(list);
        notifyDataSetChanged();
    }


    //检索
    public void search(String name) {
        itemInfos.clear();
        if (StringUtils.isEmpty(name)) {
            // An empty query restores the unfiltered list into the live list. Check flags live on the
            // shared FileInfo objects, so selections made while filtered are kept.
            itemInfos.addAll(tmpItemInfos);
            notifyDataSetChanged();
        } else {
            // Matching is a case-sensitive substring test on the name, and matches keep their
            // source order; the query "A-21" keeps "A-21-7" and "A-21在建工程" but drops "A-29-6".
            for (int i = 0; i < tmpItemInfos.size(); i++) {
                if (tmpItemInfos.get(i).getName().contains(name)) {
                    itemInfos.add(tmpItemInfos.get(i));
                }
            }
            notifyDataSetChanged();
        }

    }

    /**
     * The position refers to the displayed list; GreenDaoTask passes it back unchanged, and
     * onPostExecute runs changeItemSelect on it before dismissing the dialog.
     */
    public void delet(int position) {
        dialog.show();
        new GreenDaoTask().execute(position);
    }

    /**
     * The background step only returns its argument; the list work runs in onPostExecute on the UI
     * thread, so the worker thread never touches the adapter's lists.
     */
    class GreenDaoTask extends AsyncTask<Integer, Integer, Integer> {


        @Override
        protected Integer doInBackground(Integer... arg0) {
            Log.d(TAG, "doInBackground");
            return arg0[0];
        }

        @Override
        protected void onPostExecute(Integer result) {
            Log.d(TAG, "onPostExecute");
            super.onPostExecute(result);
            // The position is read against the displayed list at completion time, so a search or
            // setList in between shifts which item it applies to.
            changeItemSelect(result);
            dialog.dismiss();
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Depth 0 maps to TYPE_ONE, 1 to TYPE_SECOND, 2 to TYPE_THIRD and 3 to TYPE_FOUR. Any
        // other depth inflates the default layout in onCreateViewHolder and is bound like the
        // others.
        return itemInfos.get(position).getDepth() + 1;
    }


    @Override
    public int getItemCount() {
        return itemInfos.size();
    }

    // 一级条目在网格布局中占满整行
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only a GridLayoutManager gets a span lookup; a staggered grid gets its full span per
        // view in onViewAttachedToWindow, and any other manager is left unchanged.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    // With a span count of 3, a depth-0 item fills the whole row and up to three
                    // deeper items share one row.
                    return isFullSpanType(adapter.getItemViewType(position)) ?
                            gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // The type comes from the layout position at attach time; full span is set only when the
        // view's params come from a StaggeredGridLayoutManager.
        int position = holder.getLayoutPosition();
        int type = getItemViewType(position);
        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                ((StaggeredGridLayoutManager.LayoutParams) lp).setFullSpan(true);
            }
        }
    }

    private boolean isFullSpanType(int type) {
        return type == TYPE_ONE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        View view;
        RecyclerView.ViewHolder holder = null;
        switch (type) {
            case TYPE_ONE:
                view = inflate(viewGroup, R.layout.item_task_detail_one);
                holder = new NormalHolder(view);
                break;
            case TYPE_SECOND:
                view = inflate(viewGroup, R.layout.item_new_task_pick_second);
                holder = new NormalHolder(view);
                break;
            case TYPE_THIRD:
                view = inflate(viewGroup, R.layout.item_new_task_pick_third);
                holder = new NormalHolder(view);
                break;
            case TYPE_FOUR:
                view = inflate(viewGroup, R.layout.item_new_task_pick_four);
                holder = new NormalHolder(view);
                break;
            // Depths beyond 3 also use the top-level layout, so every type yields a NormalHolder,
            // which the casts in onBindViewHolder rely on.
            default:
                view = inflate(viewGroup, R.layout.item_task_detail_one);
                holder = new NormalHolder(view);
                break;
        }
        return holder;

    }

    private View inflate(ViewGroup parent, int layoutId) {
        // Passing the parent with attachToRoot false resolves the layout's root params against the
        // RecyclerView without adding the view; the RecyclerView attaches it later.
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Every type binds the same way; the switch only relies on every holder being a
        // NormalHolder.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_ONE:
                onBindNormalHolder((NormalHolder) viewHolder, position);
                break;
            case TYPE_SECOND:
                onBindNormalHolder((NormalHolder) viewHolder, position);
                break;
            case TYPE_THIRD:
                onBindNormalHolder((NormalHolder) viewHolder, position);
                break;
            case TYPE_FOUR:
            default:
                onBindNormalHolder((NormalHolder) viewHolder, position);
                break;
        }

    }

    private void onBindNormalHolder(final NormalHolder holder, final int parentPosition) {
        // Only layouts containing image_detail_layout get the detail section, and its other detail
        // views are then used without null checks.
        if (holder.image_detail_layout != null) {
            /** 详情功能处理 */
            if (!StringUtils.isEmpty(itemInfos.get(parentPosition).getRemark())) {
                holder.image_detail_layout.setVisibility(View.VISIBLE);
                holder.tv_detail.setText(itemInfos.get(parentPosition).getRemark());
            } else {
                holder.image_detail_layout.setVisibility(View.GONE);
            }
            if (itemInfos.get(parentPosition).getIsShowDetail()) {
                holder.detail_layout.setVisibility(View.VISIBLE);
                holder.image_detail.setBackgroundResource(R.mipmap.item_detail_up);
            } else {
                holder.detail_layout.setVisibility(View.GONE);
                holder.image_detail.setBackgroundResource(R.mipmap.item_detail_down);
            }
            // The listener keeps the position from this bind, flips the stored flag and updates
            // the views directly instead of notifying the adapter.
            holder.image_detail_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemInfos.get(parentPosition).getIsShowDetail()) {
                        itemInfos.get(parentPosition).setIsShowDetail(false);
                        holder.detail_layout.setVisibility(View.GONE);
                        holder.image_detail.setBackgroundResource(R.mipmap.item_detail_down);
                    } else {
                        itemInfos.get(parentPosition).setIsShowDetail(true);
                        holder.detail_layout.setVisibility(View.VISIBLE);
                        holder.image_detail.setBackgroundResource(R.mipmap.item_detail_up);
                    }
                }
            });
        }
        holder.file_name.setText(itemInfos.get(parentPosition).getName());

        /** 更新新建任务选择状态 */
        if (holder.toggleButton == null) {
            Log.d(TAG, "holder.toggleButton==null");
        }

        if (itemInfos.get(parentPosition) == null) {
            Log.d(TAG, "itemInfos ==null");
        }
        if (holder.toggleButton != null) {
            // The toggle is reset from isCheck on every bind because holders are recycled across
            // items.
            holder.toggleButton.setChecked(itemInfos.get(parentPosition).getIsCheck());
        }

        /** item点击更新 */
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.toggleButton != null) {
                    // The toggle is set to the negated flag before the flag itself flips, so both
                    // end with the same new value; changeItemSelect then spreads that value and
                    // rebinds all rows.
                    holder.toggleButton.setChecked(!itemInfos.get(parentPosition).getIsCheck());
                }
                itemInfos.get(parentPosition).setIsCheck(itemInfos.get(parentPosition).getIsCheck() ? false : true);
                changeItemSelect(parentPosition);
            }
        });

        if (itemInfos.get(parentPosition).getName().equals("A-29-6")) {

        } else if (itemInfos.get(parentPosition).getName().equals("A资产类表")) {

        } else if (itemInfos.get(parentPosition).getName().equals("A-21-7")) {

        } else if (itemInfos.get(parentPosition).getName().equals("A-21在建工程")) {

        }
    }

    /**
     * 选择更新
     */
    private void changeItemSelect(int parentPosition) {
        // Ancestors are found only among items before this position, by testing whether their fid
        // is one of the slash-separated segments of this item's pathAddress; "1/5/9" checks
        // earlier items whose fid is 1, 5 or 9.
        if (itemInfos.get(parentPosition).getIsCheck()) {
            /** 祖父级更新 */
            Log.d(TAG, "changeItemSelect true");
            String[] idStr = itemInfos.get(parentPosition).getPathAddress().split("/");
            for (int i = 0; i < parentPosition; i++) {
                boolean isExit = false;
                for (String s : idStr) {
                    if (s.equals(itemInfos.get(i).getFid())) {
                        isExit = true;
                        break;
                    }
                }
                if (isExit) {
                    itemInfos.get(i).setIsCheck(true);
                }
            }
            /** 孙子级更新 */
            if (!StringUtils.isEmpty(itemInfos.get(parentPosition).getIsFoot())
                    && !itemInfos.get(parentPosition).getIsFoot().equals("1")) {
                /** 不是最后一级 */
                Log.d(TAG, "不是最后一级");
                // Descendants are searched only when isFoot is non-empty and not "1". Every later
                // item is tested, not just a contiguous block, and an item counts when its path
                // contains this fid.
                String pid = itemInfos.get(parentPosition).getFid();
                // 选中路径中包含该项的所有后代
                for (int i = parentPosition + 1; i < itemInfos.size(); i++) {
                    String[] strings = itemInfos.get(i).getPathAddress().split("/");
                    boolean isExit = false;
                    for (String s : strings) {
                        if (s.equals(pid)) {
                            isExit = true;
                            break;
                        }
                    }
                    if (isExit) {
                        itemInfos.get(i).setIsCheck(true);
                    }
                }
            } else {
                Log.d(TAG, "是最后一级");
            }
            notifyDataSetChanged();
        } else {
            Log.d(TAG, "changeItemSelect false");
            /** 更新选项不是全选 */
            isAllSelect = false;
            /** 孙子级更新 */
            /** 循环剔除  剔除标志，属于该项的后代 */
            for (int i = parentPosition + 1; i < itemInfos.size(); i++) {
                // Only later items whose path contains this item's fid are cleared; ancestors stay
                // checked even when none of their other children remain checked.
                String[] idStr = itemInfos.get(i).getPathAddress().split("/");
                boolean isExit = false;
                for (String s : idStr) {
                    if (s.equals(itemInfos.get(parentPosition).getFid())) {
                        isExit = true;
                        break;
                    }
                }
                if (isExit) {
                    itemInfos.get(i).setIsCheck(false);
                }
            }
            notifyDataSetChanged();
            // The right title is reset because the list is no longer fully selected; this is the
            // step that needs titleBar set beforehand.
            titleBar.setRightTitle("全选");
        }

    }

    /**
     * Each view is looked up by id in the inflated layout and is null when that layout lacks it;
     * binding checks image_detail_layout and toggleButton for null but uses file_name directly.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView file_name;
        ToggleButton toggleButton;
        RelativeLayout detail_layout;
        ImageView image_detail;
        RelativeLayout image_detail_layout;
        TextView tv_detail;

        public NormalHolder(View itemView) {
            super(itemView);
            file_name = (TextView) itemView.findViewById(R.id.file_name);
            toggleButton = (ToggleButton) itemView.findViewById(R.id.switch_t);
            detail_layout = (RelativeLayout) itemView.findViewById(R.id.detail_layout);
            image_detail = (ImageView) itemView.findViewById(R.id.image_detail);
            image_detail_layout = (RelativeLayout) itemView.findViewById(R.id.image_detail_layout);
            tv_detail = (TextView) itemView.findViewById(R.id.tv_detail);
        }
    }


}
