/*
 * Shows a flat list of FileInfo entries whose path depth, the number of "/"-separated parts in
 * pathAddress, picks one of four layouts, with depth-one rows spanning the full grid width.
 * setList and append feed both the visible list and an unfiltered copy, and search rebuilds the
 * visible list from that copy by name. Rows with a remark expand and collapse a detail panel,
 * keeping the state on the item, and tapping a row whose isFoot is "1" opens its picture through
 * the fragment callback. delet shows a loading dialog that a background task closes.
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
import com.renrevik.doc.classification.docclassification.ui.fragment.NewTaskFinishPickFragment;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

//多种类型的recyclerview的Grid布局的实现
public class NewTaskFinishPickAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = NewTaskFinishPickAdapter.class.getSimpleName();
    /**
     * View types equal path depth: 1 to 4 map to their own layouts, and other counts fall back to
     * the type-one layout.
     */
    private static final int TYPE_ONE = 1;
    private static final int TYPE_SECOND = 2;
    private static final int TYPE_THIRD = 3;
    private static final int TYPE_FOUR = 4;

    private Context mContext;
    private Activity activity;


    /**
     * Must be set before a foot row is tapped, since the row click calls it directly.
     */
    private NewTaskFinishPickFragment.NewTaskFinishPickFragmentCallBack newTaskFinishPickFragmentCallBack;
    /**
     * Created once in the constructor and reused by every delet call.
     */
    private LoadingDialog dialog = null;


    public void setNewTaskFinishPickFragmentCallBack(NewTaskFinishPickFragment.NewTaskFinishPickFragmentCallBack newTaskFinishPickFragmentCallBack) {
        this.newTaskFinishPickFragmentCallBack = newTaskFinishPickFragmentCallBack;
    }


    public List<FileInfo> getTmpItemInfos() {
        return tmpItemInfos;
    }

    public List<FileInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * itemInfos is what the view shows and may be a filtered subset; tmpItemInfos keeps every item
     * added and is the source for search.
     */
    private List<FileInfo> itemInfos = new ArrayList<>();
    private List<FileInfo> tmpItemInfos = new ArrayList<>();


    public NewTaskFinishPickAdapter(Activity activity) {
        this.mContext = activity;
        this.activity = activity;
        // The dialog can't be dismissed by touching outside, so it stays until the task's
        // onPostExecute closes it.
        dialog = new LoadingDialog(activity, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setText("正在删除...");

    }

    /**
     * Clears both lists before appending, so the unfiltered copy is replaced as well.
     */
    public void setList(List<FileInfo> mitemInfos) {
        itemInfos.clear();
        tmpItemInfos.clear();
        append(mitemInfos);
    }

    /**
     * Adds to both lists; after a search the new items show even if they don't match the key.
     */
    public void append(List<FileInfo> mitemInfos) {
        this.itemInfos.addAll(mitemInfos);
        this.tmpItemInfos.addAll(mitemInfos);
        this.notifyDataSetChanged();
    }


    /**
     * An empty key restores everything by copying tmpItemInfos into a new list; otherwise items
     * whose name contains the key are kept in their original order, case-sensitive. E.g. names
     * "Tax 2" and "tax 1" with key "Tax" keep only the first.
     */
    public void search(String key) {
        itemInfos.clear();
        if (StringUtils.isEmpty(key)) {
            itemInfos = new ArrayList<>(tmpItemInfos);
            this.notifyDataSetChanged();
        } else {
            for (int i = 0; i < tmpItemInfos.size(); i++) {
                if (tmpItemInfos.get(i).getName().contains(key)) {
                    itemInfos.add(tmpItemInfos.get(i));
                }
            }
            this.notifyDataSetChanged();
        }
    }


    /**
     * Shows the dialog on the calling thread, then runs the task, whose onPostExecute dismisses
     * it.
     */
    public void delet(int position) {
        dialog.show();
        GreenDaoTask greenDaoTask = new GreenDaoTask();
        greenDaoTask.execute(position);

    }


    /**
     * The background step returns the position it was given; onPostExecute then runs on the main
     * thread and closes the dialog.
     */
    class GreenDaoTask extends AsyncTask<Integer, Integer, Integer> {
        @Override
        protected Integer doInBackground(Integer... integers) {
            Log.d(TAG, "doInBackground");
            return integers[0];
        }

        @Override
        protected void onPostExecute(Integer integer) {
            Log.d(TAG, "onPostExecute");
            dialog.dismiss();

            super.onPostExecute(integer);
        }
    }

    @Override
    public int getItemViewType(int position) {


        // Depth comes from String.split, which drops trailing empty parts but keeps a leading one:
        // "a/b" gives 2, "/a/b" gives 3, "a/b/" gives 2, "" gives 1 and "/" gives 0.
        String[] temp = itemInfos.get(position).getPathAddress().split("/");

        int count = temp.length;


        return count;
    }


    @Override
    public int getItemCount() {
        return itemInfos.size();
    }

    @Override
    public void onAttachedToRecyclerView(final RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Span comes from the adapter's view type, so depth-one rows take the whole
                    // row and all others take one column.
                    int type = recyclerView.getAdapter().getItemViewType(position);
                    return isFullSpanType(type) ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);

        // StaggeredGridLayout模式
        int position = holder.getLayoutPosition();

        // Staggered grids don't use SpanSizeLookup, so full span is set on each attached view's
        // layout params instead.
        int type = getItemViewType(position);

        if (isFullSpanType(type)) {
            ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
            if (lp instanceof StaggeredGridLayoutManager.LayoutParams) {
                StaggeredGridLayoutManager.LayoutParams p = (StaggeredGridLayoutManager.LayoutParams) lp;
                p.setFullSpan(true);
            }
        }
    }

    /**
     * 判断类型是不是需要占据一行的位置
     */
    private boolean isFullSpanType(int type) {
        // Only depth one is full width; depths outside 1 to 4 use the type-one layout but still
        // take one column.
        if (type == TYPE_ONE) {
            return true;
        }
        return false;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        switch (viewType) {
            case TYPE_ONE:
                itemView = inflate(viewGroup, R.layout.item_task_detail_one);
                return new NormalHolder(itemView);
            case TYPE_SECOND:
                itemView = inflate(viewGroup, R.layout.item_new_task_pick_second);
                return new NormalHolder(itemView);
            case TYPE_THIRD:
                itemView = inflate(viewGroup, R.layout.item_new_task_pick_third);
                return new NormalHolder(itemView);
            case TYPE_FOUR:
                itemView = inflate(viewGroup, R.layout.item_new_task_pick_four);
                return new NormalHolder(itemView);
            default:
                // Any other depth, e.g. 0 for a path of only "/" or 5 for "a/b/c/d/e", reuses the
                // type-one layout.
                itemView = inflate(viewGroup, R.layout.item_task_detail_one);
                return new NormalHolder(itemView);
        }
    }

    private View inflate(ViewGroup viewGroup, int layoutRes) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(layoutRes, viewGroup, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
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
                onBindNormalHolder((NormalHolder) viewHolder, position);
                break;
            // Those same counts use the type-one layout and are bound the same way.
            default:
                onBindNormalHolder((NormalHolder) viewHolder, position);
                break;
        }
    }


    private void onBindNormalHolder(final NormalHolder holder, final int parentPosition) {
        // Only some layouts contain the detail controls, so the expand and collapse setup is
        // skipped when findViewById found none.
        if (holder.image_detail_layout != null) {
            if (!StringUtils.isEmpty(itemInfos.get(parentPosition).getRemark())) {
                holder.image_detail_layout.setVisibility(View.VISIBLE);
                holder.tv_detail.setText(itemInfos.get(parentPosition).getRemark());
            } else {
                holder.image_detail_layout.setVisibility(View.GONE);
            }

            // The expanded state lives on the item, not the holder, so a recycled view restores
            // each item's own state.
            if (itemInfos.get(parentPosition).getIsShowDetail()) {
                holder.detail_layout.setVisibility(View.VISIBLE);
                holder.image_detail.setBackgroundResource(R.mipmap.item_detail_up);
            } else {
                holder.detail_layout.setVisibility(View.GONE);
                holder.image_detail.setBackgroundResource(R.mipmap.item_detail_down);

            }
            holder.image_detail_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

        // The toggle in these layouts is always hidden here.
        holder.toggleButton.setVisibility(View.GONE);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Only rows whose isFoot is exactly "1" open a picture; other values and empty
                // ones do nothing.
                if (!StringUtils.isEmpty(itemInfos.get(parentPosition).getIsFoot()))
                    if (itemInfos.get(parentPosition).getIsFoot().equals("1")) {
                        newTaskFinishPickFragmentCallBack.showPicture(itemInfos.get(parentPosition));
                    }

            }
        });
    }



    /**
     * A field stays null when the inflated layout lacks that id; onBindNormalHolder checks
     * image_detail_layout for this before using the detail controls.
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
