/*
 * Shows a list of directory label strings, one TextView row each, and lets the owner replace,
 * extend, test and delete labels. Clicks and long clicks go to the OnItemClickListener from
 * setListener, which must be set before any row is tapped. A long click stores the row's position
 * in selectPosition, and delet later removes the label at that position and redraws the list.
 */
package com.renrevik.doc.classification.docclassification.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.renrevik.doc.classification.docclassification.R;
import com.renrevik.doc.classification.docclassification.callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class MakeDirAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = MakeDirAdapter.class.getSimpleName();
    private Handler handler = new Handler();
    private Context mContext;
    private Activity activity;
    /**
     * The reference never changes; setList and append edit this list in place.
     */
    private final List<String> labs;
    protected OnItemClickListener onItemClickListener;
    /**
     * Position of the last long-clicked row; it is 0 before any long click.
     */
    private int selectPosition;

    public MakeDirAdapter(Context mContext, Activity activity) {
        this.mContext = mContext;
        this.activity = activity;
        labs = new ArrayList<>();
    }

    public void setListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Copies the given strings into labs after clearing it, so the caller's list is not kept.
     */
    public void setList(List<String> lists) {
        labs.clear();
        labs.addAll(lists);
        notifyDataSetChanged();
    }

    public List<String> getList() {
        return labs;
    }

    /**
     * Uses String equality, so the match is exact and case-sensitive.
     */
    public boolean isExist(String name) {
        return labs.contains(name);
    }

    /**
     * Removes by index. With three labels and a long click on the third, selectPosition is 2 and
     * the last label goes. An index out of range throws IndexOutOfBoundsException.
     */
    public void delet() {
        labs.remove(selectPosition);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return labs.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // In a GridLayoutManager every item takes one column, so a 4-column grid shows four labels
        // per line.
        if (layoutManager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return 1;
                }
            });
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = inflate(viewGroup, R.layout.item_dir_lab);
        return new DirHolder(view);
    }

    private View inflate(ViewGroup parent, int layoutRes) {
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        onBindDirHolder((DirHolder) viewHolder, position);
    }

    private void onBindDirHolder(DirHolder holder, final int position) {
        // Both listeners below capture the position of this bind.
        holder.tvName.setText(labs.get(position));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClickListener.onItemClick(position, view);
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The position is stored before the listener runs, so the listener can call delet
                // directly. Returning true consumes the event, so the click listener does not
                // also fire on release.
                selectPosition = position;
                onItemClickListener.onItemLongClick(position, view);
                return true;
            }
        });
    }

    static class DirHolder extends RecyclerView.ViewHolder {
        TextView tvName;

        public DirHolder(View itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
        }
    }

    /**
     * Adds the labels after the existing ones, duplicates included, then redraws all rows.
     */
    public void append(List<String> list) {
        labs.addAll(list);
        notifyDataSetChanged();
    }

    private void makeToast(final String content) {
        // Posts the toast to the UI thread, so this can be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, content, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
