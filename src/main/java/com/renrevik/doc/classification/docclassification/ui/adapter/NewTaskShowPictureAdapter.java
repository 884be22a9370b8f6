/*
 * Shows a sorted, searchable grid of files in a RecyclerView, with a view mode that opens an image
 * viewer and an edit mode that toggles per-item selection. setList and append fill both the full
 * list (tmpItemInfos) and the shown list (itemInfos), and search rebuilds the shown list from the
 * full one. Selection state lives both in each FileInfo's check flag and in selectItemInfos, and
 * the two are updated together. Binding picks a thumbnail from the file on disk: Glide for images
 * and videos, and fixed icons for audio, PDF and other suffixes. setType switches mode and resets
 * the selection.
 */
package com.renrevik.doc.classification.docclassification.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.ui.activity.ShowImageListActivity;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.ui.widgets.myview.CircleImageView;
import com.renrevik.doc.classification.docclassification.util.GSonUtil;
import com.renrevik.doc.classification.docclassification.util.PinyinComparator;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.StringUtils;
import com.google.gson.Gson;
import com.luck.picture.lib.config.PictureMimeType;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NewTaskShowPictureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = NewTaskShowPictureAdapter.class.getSimpleName();
    /**
     * The same activity as the activity field, used for drawable lookup and for Glide.
     */
    private Context mContext;
    /**
     * Defaults to 0, so a new adapter starts in view mode until setType is called.
     */
    private int type;//0查看图片，1编辑图片
    /**
     * The list the grid shows; search replaces its contents with a subset of tmpItemInfos, so
     * positions always index this list.
     */
    private List<FileInfo> itemInfos;
    private List<FileInfo> tmpItemInfos;//搜索过滤拷贝列表
    /**
     * Items checked in edit mode, in the order they were checked, kept alongside each item's own
     * check flag.
     */
    private List<FileInfo> selectItemInfos;
    private Activity activity;
    private LoadingDialog dialog = null;
    private PinyinComparator comparator;
    private OnItemLongClick onItemLongClick;
    private TextView full_take;
    /**
     * Flipped by fullSelect and by edit-mode taps that complete or break a full selection; those
     * taps also switch the full_take label text.
     */
    private boolean isFullSelect;
    /**
     * Of these four, only TYPE_ONE is referenced, in isFullSpanType.
     */
    private static final int TYPE_ONE = 1;
    private static final int TYPE_SECOND = 2;
    private static final int TYPE_THIRD = 3;
    private static final int TYPE_FOUR = 4;

    /**
     * Builds empty lists and a loading dialog that a touch outside can't dismiss; the activity
     * serves both as context and as launcher for the image viewer.
     */
    public NewTaskShowPictureAdapter(Activity activity, OnItemLongClick onItemLongClick) {
        this.onItemLongClick = onItemLongClick;
        this.itemInfos = new ArrayList<>();
        this.tmpItemInfos = new ArrayList<>();
        this.selectItemInfos = new ArrayList<>();
        this.mContext = activity;
        this.activity = activity;
        dialog = new LoadingDialog(activity, R.style.loadingdialogstyle, R.layout.dialog_loading);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setText("正在删除...");
        comparator = new PinyinComparator();
    }

    /**
     * Empties both lists first, so append leaves them equal to the sorted input.
     */
    public void setList(List<FileInfo> itemInfos) {
        this.itemInfos.clear();
        this.tmpItemInfos.clear();
        append(itemInfos);
    }

    /**
     * Adds the items to both the shown and the full list, sorts each, then redraws.
     */
    public void append(List<FileInfo> itemInfos) {
        this.itemInfos.addAll(itemInfos);
        this.tmpItemInfos.addAll(itemInfos);
        // 根据a-z进行排序源数据
        Collections.sort(this.itemInfos, comparator);
        // Sorting tmpItemInfos too keeps later search results in the same order, since search
        // walks it front to back.
        Collections.sort(this.tmpItemInfos, comparator);
        notifyDataSetChanged();
    }


    /**
     * Rebuilds the shown list from the full list: an empty keyword restores a copy of every item,
     * otherwise only items whose name contains the keyword are kept, case-sensitively; e.g. "scan"
     * keeps "scan_01.jpg" but not "Scan_01.jpg".
     */
    public void search(String keyWord) {
        itemInfos.clear();
        if (StringUtils.isEmpty(keyWord)) {
            // A fresh copy, so later clears of itemInfos never empty tmpItemInfos.
            itemInfos = new ArrayList<>(tmpItemInfos);
            notifyDataSetChanged();
        } else {
            for (int i = 0; i < tmpItemInfos.size(); i++) {
                if (tmpItemInfos.get(i).getName().contains(keyWord)) {
                    itemInfos.add(tmpItemInfos.get(i));
                }
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Toggles select-all over the shown items: turning it on checks each one and adds any not yet
     * in selectItemInfos, turning it off clears the selection and unchecks each; it doesn't change
     * the full_take label.
     */
    public void fullSelect() {
        isFullSelect = !isFullSelect;
        if (!isFullSelect) {
            selectItemInfos.clear();
        }
        for (int i = 0; i < itemInfos.size(); i++) {
            itemInfos.get(i).setIsCheck(isFullSelect);
            // The contains check stops duplicates when some items were already selected by tap.
            if (isFullSelect && !selectItemInfos.contains(itemInfos.get(i)))
                selectItemInfos.add(itemInfos.get(i));
        }
        notifyDataSetChanged();
    }

    /**
     * Removes the selected items from the shown list and redraws; tmpItemInfos and selectItemInfos
     * still hold them.
     */
    public void delet() {
        itemInfos.removeAll(selectItemInfos);
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type is the number of "/"-separated parts of the item's path address, e.g.
        // "a/b/c" gives 3; onCreateViewHolder ignores it, so it only separates recycling pools.
        String[] strings = itemInfos.get(position).getPathAddress().split("/");
        return strings.length;
    }

    @Override
    public int getItemCount() {
        return itemInfos.size();
    }

    //保证每一个item占宽度为1
    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Only a GridLayoutManager gets the lookup; other managers are left as they are.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = ((GridLayoutManager) manager);
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });

        }
    }


    private boolean isFullSpanType(int itemViewType) {
        switch (itemViewType) {
            case TYPE_ONE:
                return true;
        }
        return false;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        // Every view type gets the same grid cell layout and holder.
        return new NormalHolder(inflate(viewGroup, R.layout.item_show_picture_grid));
    }

    private View inflate(ViewGroup parent, int layoutId) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder normalHolder, final int parentPosition) {
        // The cast holds because onCreateViewHolder only ever creates NormalHolder.
        onBindNormalHolder((NormalHolder) normalHolder, parentPosition);
    }


    private void onBindNormalHolder(final NormalHolder holder, final int parentPosition) {
        // Prefers the on-device path and falls back to getPath when it is empty.
        String path = itemInfos.get(parentPosition).getMobilePath();
        if (StringUtils.isEmpty(path))
            path = itemInfos.get(parentPosition).getPath();
        Log.d(TAG, "path =" + path);
        // A name with exactly two underscores shows only its middle part, e.g. "x_Invoice_2" shows
        // "Invoice"; any other name is shown whole.
        String[] array = itemInfos.get(parentPosition).getName().split("_");
        if (array.length == 3)
            holder.file_name.setText(array[1]);
        else
            holder.file_name.setText(itemInfos.get(parentPosition).getName());

        // The sync icon shows for any non-zero sync value, but edit mode hides it again below.
        if (this.itemInfos.get(parentPosition).getIsSync() == 0) {
            holder.iv_sync.setVisibility(View.GONE);
        } else {
            holder.iv_sync.setVisibility(View.VISIBLE);
        }

        // View mode hides the toggle and clears the item's check flag on each bind, so no item
        // stays checked after leaving edit mode.
        if (type == 0) {
            holder.switch_t.setVisibility(View.GONE);
            holder.switch_t.setChecked(false);
            itemInfos.get(parentPosition).setIsCheck(false);
            setViewDatas(parentPosition, holder, path);
        } else {
            // In edit mode the toggle mirrors the stored check flag, so recycled cells show the
            // right state.
            setViewDatas(parentPosition, holder, path);
            holder.switch_t.setVisibility(View.VISIBLE);
            holder.switch_t.setChecked(itemInfos.get(parentPosition).getIsCheck());
            holder.iv_sync.setVisibility(View.GONE);
        }
        // The position and holder are captured at bind time and used when the cell is tapped.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (type == 0) {//查看
                    String path = itemInfos.get(parentPosition).getMobilePath();
                    if (StringUtils.isEmpty(path))
                        path = itemInfos.get(parentPosition).getPath();
                    File mimg = new File(path);
                    if (mimg.exists()) {
                        Intent i = new Intent(activity, ShowImageListActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("position", parentPosition);
                        // The whole shown list goes into shared preferences as JSON under
                        // "images", and only the position travels in the Intent, so that position
                        // indexes this same list.
                        SharedPreferenceUtil.setSharedPreference(activity, "images", GSonUtil.createGSon().toJson(itemInfos));
                        i.putExtras(bundle);
                        activity.startActivity(i);
                    } else {
                        Toast.makeText(activity, "文件不存在，无法查看！", Toast.LENGTH_SHORT).show();
                    }
                } else {//编辑
                    // Edit mode: flip the item's flag, mirror it on the toggle, then keep
                    // selectItemInfos and the select-all label in step.
                    itemInfos.get(parentPosition).setIsCheck(!itemInfos.get(parentPosition).getIsCheck());
                    holder.switch_t.setChecked(itemInfos.get(parentPosition).getIsCheck());

                    if (itemInfos.get(parentPosition).isCheck()) {
                        selectItemInfos.add(itemInfos.get(parentPosition));
                        // Once as many items are selected as are shown, the selection counts as
                        // full; full_take must already be set through setFull_take, which the
                        // unselect branch below also needs.
                        if (selectItemInfos.size() == itemInfos.size()) {
                            isFullSelect = true;
                            full_take.setText("取消全选");
                        }
                    } else {
                        selectItemInfos.remove(itemInfos.get(parentPosition));
                        if (isFullSelect) {
                            isFullSelect = false;
                            full_take.setText("全选");
                        }
                    }
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                onItemLongClick.onItemLongClick();
                // Returning false leaves the long press unconsumed, so the normal click also runs
                // when the finger lifts.
                return false;
            }
        });
    }

    /**
     * Sets the badges and the thumbnail for one cell from the file at path; a missing file only
     * gets the app icon.
     */
    private void setViewDatas(int parentPosition, NormalHolder holder, String path) {
        if (new File(path).exists()) {
            Log.d(TAG, "is not Empty");
            Log.d(TAG, "size1 =" + new File(path).length());
            Log.d(TAG, "size2 =" + itemInfos.get(parentPosition).getFileSize());
            Log.d(TAG, "jsonString =" + new Gson().toJson(itemInfos.get(parentPosition)));
            Log.d(TAG, "fileinfo =" + itemInfos.get(parentPosition));
            //文件存在
            int mimeType = PictureMimeType.isPictureType(PictureMimeType.fileToType(new File(path)));
            boolean eqImg = PictureMimeType.isImageGif(path);
            holder.tv_isGif.setVisibility(eqImg ? View.VISIBLE : View.GONE);
            if (mimeType == PictureMimeType.ofAudio()) {
                holder.tv_duration.setVisibility(View.VISIBLE);
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.picture_audio);
                com.luck.picture.lib.tools.StringUtils.modifyTextViewDrawable(holder.tv_duration, drawable, 0);
            } else if (mimeType == PictureMimeType.ofImage() || mimeType == PictureMimeType.ofVideo()) {
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.video_icon);
                com.luck.picture.lib.tools.StringUtils.modifyTextViewDrawable(holder.tv_duration, drawable, 0);
                // Among images and videos, the duration label appears only when the kind equals 2.
                holder.tv_duration.setVisibility(mimeType == 2 ? View.VISIBLE : View.GONE);
            } else {
                holder.tv_duration.setVisibility(View.GONE);
            }

            // Always false here, so the long-image badge is always hidden.
            boolean eqLongImg = false;
            holder.tv_long_chart.setVisibility(eqLongImg ? View.VISIBLE : View.GONE);

            if (mimeType == PictureMimeType.ofAudio()) {
                holder.ivAvatar.setImageResource(R.drawable.audio_placeholder);
            } else {
                if (mimeType == PictureMimeType.ofImage() || mimeType == PictureMimeType.ofVideo()) {
                    RequestOptions options = new RequestOptions();
                    // Glide caches both the source and the resized data, crops to fill the view
                    // and shows the app icon while loading.
                    options.diskCacheStrategy(DiskCacheStrategy.ALL);
                    options.centerCrop();
                    options.placeholder(R.mipmap.app_icon);
                    Glide
                            .with(mContext)
                            .asBitmap()
                            .load(path)
                            .apply(options)
                            .into(holder.ivAvatar);
                } else {
                    /**
                     * 后缀
                     */
                    String suffix = "";
                    // The suffix is the text after the last dot, e.g. "a/report.pdf" gives "pdf";
                    // a path with no dot yields the whole path as suffix.
                    String[] files = path.split("\\.");
                    if (files.length > 0) {
                        suffix = files[files.length - 1];
                    }
                    //判断文件类型
                    if (!StringUtils.isEmpty(suffix) && (suffix.equals("pdf") || suffix.equals("PDF"))) {
                        holder.ivAvatar.setImageResource(R.drawable.audio_placeholder_pdf);
                    } else if (!StringUtils.isEmpty(suffix) && suffix.equals("me")) {
                        holder.ivAvatar.setImageResource(R.drawable.audio_placeholder_encode);
                    } else {
                        holder.ivAvatar.setImageResource(R.drawable.audio_placeholder_other);
                    }

                }
            }
        } else {
            Log.d(TAG, "isEmpty");
            holder.ivAvatar.setImageResource(R.mipmap.app_icon);
        }
    }


    /**
     * Returns the adapter's own full list, not a copy, so changes made by the caller show up in
     * later searches.
     */
    public List<FileInfo> getTmpItemInfos() {
        return tmpItemInfos;
    }

    /**
     * Returns the live shown list; search with an empty keyword replaces this object, so a
     * reference held from before then points to the old list.
     */
    public List<FileInfo> getItemInfos() {
        return itemInfos;
    }

    /**
     * Returns the live selection list.
     */
    public List<FileInfo> getSelectItemInfos() {
        return selectItemInfos;
    }

    /**
     * Must be called before any edit-mode tap completes or breaks a full selection, since those
     * taps update this label.
     */
    public void setFull_take(TextView full_take) {
        this.full_take = full_take;
    }

    public boolean isFullSelect() {
        return isFullSelect;
    }

    /**
     * Sets only the flag; the check flags, the selection list and the label stay unchanged.
     */
    public void setFullSelect(boolean fullSelect) {
        isFullSelect = fullSelect;
    }

    public int getType() {
        return type;
    }

    /**
     * Switching mode empties the selection, unchecks every shown item, re-sorts both lists and
     * redraws; items hidden by a search keep their flags.
     */
    public void setType(int type) {
        this.type = type;
        selectItemInfos.clear();
        for (int i = 0; i < itemInfos.size(); i++) {
            itemInfos.get(i).setIsCheck(false);
        }
        // 根据a-z进行排序源数据
        Collections.sort(itemInfos, comparator);
        Collections.sort(tmpItemInfos, comparator);
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one grid cell, looked up once from item_show_picture_grid.
     */
    static class NormalHolder extends RecyclerView.ViewHolder {
        TextView file_name;
        ToggleButton switch_t;
        CircleImageView ivAvatar;
        ImageView iv_sync;
        TextView tv_duration;
        TextView tv_isGif;
        TextView tv_long_chart;


        public NormalHolder(View itemView) {
            super(itemView);
            file_name = (TextView) itemView.findViewById(R.id.file_name);
            switch_t = (ToggleButton) itemView.findViewById(R.id.switch_t);
            ivAvatar = (CircleImageView) itemView.findViewById(R.id.ivAvatar);
            iv_sync = (ImageView) itemView.findViewById(R.id.iv_sync);
            tv_duration = (TextView) itemView.findViewById(R.id.tv_duration);
            tv_isGif = (TextView) itemView.findViewById(R.id.tv_isGif);
            tv_long_chart = (TextView) itemView.findViewById(R.id.tv_long_chart);
        }
    }

    /**
     * Callback fired on any item's long press; it receives no position or item.
     */
    public interface OnItemLongClick {
        void onItemLongClick();
    }

    /**
     * Background task whose doInBackground returns its first argument and whose steps only log;
     * execute needs at least one argument, or doInBackground throws.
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
            super.onPostExecute(integer);
        }
    }
}
