/*
 * Displays a folder's entries as list rows or grid cells, where each entry is a folder, a file or
 * an add placeholder, and tracks which entries are selected. Each item's own type picks which of
 * three sections of the shared holder is visible, while mType picks the list or grid layout for
 * all holders. Clicks and long presses drive the modes: a long press on a file enters check mode
 * (or time-list check mode), and a long press on a folder enters folder-select mode. While check
 * mode is active, taps toggle entries in selectList and report its size. Listeners must be set
 * with setListener before the user interacts.
 */
package com.renrevik.doc.classification.docclassification.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.callback.OnItemClickListener;
import com.renrevik.doc.classification.docclassification.callback.OnItemLongClickListener;
import com.renrevik.doc.classification.docclassification.callback.OnItemSelectListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyDocAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final int TYPE_DIR = 0;
    public static final int TYPE_FILE = 1;
    public static final int TYPE_ADD = 2;
    public static final String ROOTFID = "root";
    private static final String TAG = MyDocAdapter.class.getSimpleName();
    private Handler handler = new Handler();

    /**
     * Picks the add row's label in list mode: company folder at root, plain folder otherwise;
     * starts true.
     */
    public boolean isRoot = true;
    /**
     * 是否处于多选模式
     */
    private boolean isCheckMode;
    /**
     * 选中的项
     */
    private List<FileInfo> selectList = new ArrayList<>();


    List<FileInfo> listDir = new ArrayList<>();

    List<FileInfo> listFile = new ArrayList<>();

    /**
     * Backing list for every row; getList hands out this same instance, so callers that change it
     * must notify the adapter themselves.
     */
    private final List<FileInfo> mFiles;
    protected OnItemClickListener onItemClickListener;
    protected OnItemLongClickListener onItemLongClickListener;

    protected OnItemSelectListener onItemSelectListener;


    /**
     * Display mode, not an item type: TYPE_DIR means the row layout item_dir, any other value
     * means item_dir_grid.
     */
    public int mType;
    private Context mContext;

    /**
     * Single add placeholder of TYPE_ADD that changeType appends and removes; the same instance is
     * reused each time.
     */
    public FileInfo addInfo = new FileInfo();
    private Activity activity;
    /**
     * 是否处于文件夹选中状态
     */
    private boolean isDirSelect;


    private String currentFid = ROOTFID;
    private String currentPid;
    private String currentChinessName = ROOTFID;

    private boolean isTimeList;
    /**
     * 是否处于时间列表多选模式
     */
    private boolean isTimeListCheckMode;

    /**
     * Starts holding ROOTFID, and pidChinessList below starts with the matching name, so the two
     * lists begin the same length.
     */
    List<String> pidList = new ArrayList<>();

    List<String> pidChinessList = new ArrayList<>();

    private HanderListHelper handerListHelper;

    /**
     * 是否处于编辑状态
     */
    private boolean isEditingFile;
    /**
     * Starts at the root folder: the add placeholder gets the root id and name, and the helper is
     * built last, once this adapter's fields are set.
     */
    public MyDocAdapter(int type, Context context, Activity activity) {
        mContext = context;
        this.activity = activity;
        mType = type;
        mFiles = new ArrayList<>();
        addInfo.setFid(getCurrentFid());
        addInfo.setType(TYPE_ADD);
        addInfo.setPname(getCurrentChinessName());
        pidList.add(getCurrentFid());
        pidChinessList.add(getCurrentChinessName());
        handerListHelper = new HanderListHelper(this,context,activity);
    }

    public void setListener(OnItemClickListener onItemClickListener, OnItemLongClickListener onItemLongClickListener, OnItemSelectListener onItemSelectListener) {
        this.onItemClickListener = onItemClickListener;
        this.onItemLongClickListener = onItemLongClickListener;
        this.onItemSelectListener = onItemSelectListener;
    }

    /**
     * Keeps list mode one entry longer than grid mode: leaving list mode (mType == TYPE_DIR) drops
     * the last entry of mFiles, and any other current mode appends addInfo. The branch follows the
     * current mode, not the argument. Time lists are left untouched. Precondition: in list mode
     * mFiles must be non-empty, since remove(size() - 1) throws on an empty list.
     */
    public void changeType(int type) {
        if (!isTimeList()) {
            if (mType == TYPE_DIR) {
                getList().remove(getList().size() - 1);

            } else {
                getList().add(addInfo);
            }
        }
        mType = type;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's own type (dir, file or add), not the display mode, is the view type.
        return mFiles.get(position).getType();
    }

    @Override
    public int getItemCount() {
        return mFiles.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        final RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;

            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Every item takes one column, so an add row never stretches across the grid.
                    return 1;
                }
            });
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView;
        // Layout follows the display mode; both inflate into DirHolder, and binding shows only the
        // section for each item's type.
        if (mType == TYPE_DIR) {

            itemView = inflate(viewGroup, R.layout.item_dir);
        } else {

            itemView = inflate(viewGroup, R.layout.item_dir_grid);
        }
        return new DirHolder(itemView);

    }

    private View inflate(ViewGroup viewGroup, int layoutRes) {
        return LayoutInflater.from(viewGroup.getContext()).inflate(layoutRes, viewGroup, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // All three types share one bind path; the type only steers which section is shown.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_DIR:
                onBindDirHolder((DirHolder) viewHolder, position, type);
                break;
            case TYPE_FILE:
                onBindDirHolder((DirHolder) viewHolder, position, type);
                break;
            default:
                onBindDirHolder((DirHolder) viewHolder, position, type);
                break;
        }
    }

    private void onBindDirHolder(final DirHolder holder, final int position, int type) {


        itemTypeChooseToShow(holder, position, type);

        handleClick(holder, position);


    }

    private void itemTypeChooseToShow(DirHolder holder, int position, int type) {
        Log.d(TAG, "itemTypeChooseToShow");
        // Reset first because holders are recycled and the add branch may have hidden the divider.
        holder.line.setVisibility(View.VISIBLE);
        if (type == TYPE_DIR) {
            Log.d(TAG, "TYPE_DIR");
            holder.dir_layout.setVisibility(View.VISIBLE);
            holder.file_layout.setVisibility(View.GONE);
            holder.new_dir.setVisibility(View.GONE);

            holder.tvName.setText(mFiles.get(position).getName());
            holder.ivAvatar.setImageResource(R.mipmap.ic_folder);

        } else if (type == TYPE_FILE) {
            Log.d(TAG, "TYPE_FILE");
            holder.dir_layout.setVisibility(View.GONE);
            holder.file_layout.setVisibility(View.VISIBLE);
            holder.new_dir.setVisibility(View.GONE);

            holder.tvNamef.setText(mFiles.get(position).getName());
            holder.tvTime.setText(mFiles.get(position).getTime());

            // Location text appears only in the time list; otherwise it is cleared so a recycled
            // view shows no stale path.
            if (isTimeList) {
                holder.tvPath.setText(mFiles.get(position).getPathChinessAdress());
            } else {
                holder.tvPath.setText("");

            }


            // Either check mode shows the checkbox with the item's isCheck flag; outside them it
            // is unchecked and hidden so a recycled view can't show an old tick.
            if (isCheckMode || isTimeListCheckMode) {
                holder.checkBox.setVisibility(View.VISIBLE);
                if (mFiles.get(position).getIsCheck()) {
                    holder.checkBox.setChecked(true);
                } else {
                    holder.checkBox.setChecked(false);
                }


            } else {
                holder.checkBox.setChecked(false);
                holder.checkBox.setVisibility(View.GONE);

            }

            // The thumbnail is read from pathDcimCache + fid + ".png"; e.g. fid "a1" looks for
            // a1.png in that cache. Without that file the launcher icon is shown.
            File file = new File(DocApplication.pathDcimCache + mFiles.get(position).getFid() + ".png");
            if (file.exists()) {
                Log.d(TAG, "is not Empty");
                holder.ivAvatarf.setImageURI(Uri.fromFile(new File(DocApplication.pathDcimCache + mFiles.get(position).getFid() + ".png")));
            } else {
                Log.d(TAG, "isEmpty");
                holder.ivAvatarf.setImageResource(R.mipmap.ic_launcher);
            }


        } else {
            holder.dir_layout.setVisibility(View.GONE);
            holder.file_layout.setVisibility(View.GONE);
            holder.new_dir.setVisibility(View.VISIBLE);
            // Only list mode labels add rows: the entry at the final position renders blank with
            // no divider, and any earlier add entry shows a new-folder prompt worded by isRoot. In
            // grid mode the text is not set here.
            if (mType == TYPE_DIR) {
                if (position == getList().size() - 1) {
                    holder.new_dir.setText("");
                    holder.line.setVisibility(View.GONE);
                } else {
                    holder.line.setVisibility(View.VISIBLE);
                    if (isRoot()) {
                        holder.new_dir.setText("新建公司文件夹+");
                    } else {
                        holder.new_dir.setText("新建文件夹+");
                    }
                }
            }

        }
    }

    /**
     * Both listeners are recreated on every bind and capture that bind's position, which indexes
     * mFiles when the event fires.
     */
    private void handleClick(final DirHolder holder, final int position) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In normal check mode only files toggle; in time-list check mode any tapped item
                // toggles. Each toggle updates the item flag, its checkbox and selectList
                // together, then reports the new count: tapping two files reports 1 then 2, and
                // tapping one again reports 1.
                if ((isCheckMode && mFiles.get(position).getType() == TYPE_FILE) || isTimeListCheckMode) {
                    if (mFiles.get(position).getIsCheck()) {
                        mFiles.get(position).setIsCheck(false);
                        holder.checkBox.setChecked(false);
                        selectList.remove(mFiles.get(position));
                    } else {
                        mFiles.get(position).setIsCheck(true);
                        holder.checkBox.setChecked(true);
                        selectList.add(mFiles.get(position));
                    }
                    onItemSelectListener.onItemSelectClick(selectList.size());
                } else if (!isCheckMode && !isDirSelect && !isTimeListCheckMode) {
                    onItemClickListener.onItemClick(position, view);
                }

            }
        });


        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // A long press starts a mode only when none is active and no file is being edited;
                // add rows are ignored. The setters are the only shown way to leave a mode.
                if (mFiles.get(position).getType() == TYPE_FILE) {
                    if (!isCheckMode && !isDirSelect && !isTimeListCheckMode && !isEditingFile) {
                        if (isTimeList()) {
                            isTimeListCheckMode = true;

                        } else {
                            isCheckMode = true;

                        }
                        // The pressed file is preselected before the listener runs, so the
                        // listener already sees a selection of one.
                        mFiles.get(position).setIsCheck(true);
                        holder.checkBox.setChecked(true);
                        selectList.add(mFiles.get(position));
                        onItemLongClickListener.onClickItemLongClick(position, view);

                        // Full rebind so every file row picks up the now-visible checkbox.
                        notifyDataSetChanged();
                    }


                } else if (mFiles.get(position).getType() == TYPE_DIR) {

                    if (!isCheckMode && !isDirSelect && !isTimeListCheckMode && !isEditingFile) {
                        // Folder selection puts the one pressed folder in selectList and does not
                        // rebind, since folder rows show no checkbox.
                        isDirSelect = true;
                        selectList.add(mFiles.get(position));
                        onItemLongClickListener.onClickItemLongClick(position, view);
                    }

                }


                // Returning true consumes the press, so the platform does not deliver a click on
                // release.
                return true;
            }
        });
    }

    public List<String> getPidList() {
        return pidList;
    }

    public void setPidList(List<String> pidList) {
        this.pidList = pidList;
    }

    public String getCurrentFid() {
        return currentFid;
    }

    public void setCurrentFid(String currentFid) {
        this.currentFid = currentFid;
    }

    public boolean isCheckMode() {
        return isCheckMode;
    }

    public void setCheckMode(boolean checkMode) {
        isCheckMode = checkMode;
    }

    public boolean isRoot() {
        return isRoot;
    }

    public void setRoot(boolean root) {
        isRoot = root;
    }

    public List<FileInfo> getList() {
        return mFiles;
    }

    public List<FileInfo> getSelectList() {
        return selectList;
    }

    /**
     * Replaces the list that taps and long presses add to; the adapter keeps using the given
     * instance.
     */
    public void setSelectList(List<FileInfo> selectList) {
        this.selectList = selectList;
    }

    public List<FileInfo> getListFile() {
        return listFile;
    }

    public void setListFile(List<FileInfo> listFile) {
        this.listFile = listFile;
    }

    public boolean isDirSelect() {
        return isDirSelect;
    }

    public void setDirSelect(boolean dirSelect) {
        isDirSelect = dirSelect;
    }


    public boolean isTimeList() {
        return isTimeList;
    }

    public void setTimeList(boolean timeList) {
        isTimeList = timeList;
    }

    public boolean isTimeListCheckMode() {
        return isTimeListCheckMode;
    }

    public void setTimeListCheckMode(boolean timeListCheckMode) {
        isTimeListCheckMode = timeListCheckMode;
    }

    public boolean isEditingFile() {
        return isEditingFile;
    }

    public void setEditingFile(boolean editingFile) {
        isEditingFile = editingFile;
    }

    public List<String> getPidChinessList() {
        return pidChinessList;
    }

    public void setPidChinessList(List<String> pidChinessList) {
        this.pidChinessList = pidChinessList;
    }

    public String getCurrentChinessName() {
        return currentChinessName;
    }

    public void setCurrentChinessName(String currentChinessName) {
        this.currentChinessName = currentChinessName;
    }

    public List<FileInfo> getListDir() {
        return listDir;
    }

    public void setListDir(List<FileInfo> listDir) {
        this.listDir = listDir;
    }

    public HanderListHelper getHanderListHelper() {
        return handerListHelper;
    }

    public void setHanderListHelper(HanderListHelper handerListHelper) {
        this.handerListHelper = handerListHelper;
    }

    /**
     * Holds all three sections of one item view (folder, file, add prompt) plus the divider;
     * binding toggles their visibility per item type.
     */
    static class DirHolder extends RecyclerView.ViewHolder {
        LinearLayout dir_layout;
        TextView tvName, tvPath;
        ImageView ivAvatar;

        RelativeLayout file_layout;
        TextView tvNamef, tvTime;
        ImageView ivAvatarf;
        CheckBox checkBox;

        TextView new_dir;
        View line;


        public DirHolder(View itemView) {
            super(itemView);

            dir_layout = (LinearLayout) itemView.findViewById(R.id.dir_layout);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvPath = (TextView) itemView.findViewById(R.id.tvPath);
            ivAvatar = (ImageView) itemView.findViewById(R.id.ivAvatar);

            file_layout = (RelativeLayout) itemView.findViewById(R.id.file_layout);
            tvNamef = (TextView) itemView.findViewById(R.id.tvNamef);
            ivAvatarf = (ImageView) itemView.findViewById(R.id.ivAvatarf);
            tvTime = (TextView) itemView.findViewById(R.id.tvTime);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            new_dir = (TextView) itemView.findViewById(R.id.new_dir);
            line = itemView.findViewById(R.id.line);
        }
    }
}
