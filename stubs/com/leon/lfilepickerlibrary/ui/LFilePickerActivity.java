// Stand-in for com.leon.lfilepickerlibrary.ui.LFilePickerActivity (LFilePicker, not served by any registry),
// built in code: lists a folder of the external storage (folders first), a folder entry opens it, a file
// entry ticks or unticks it (ticks are kept across folders), back goes up a folder, and the confirm button
// returns the ticked paths as the ArrayList<String> extra "paths" with RESULT_OK.
package com.leon.lfilepickerlibrary.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class LFilePickerActivity extends Activity {

    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_TITLE_STYLE = "titleStyle";
    public static final String EXTRA_THEME = "theme";
    public static final String RESULT_PATHS = "paths";

    private final List<File> entries = new ArrayList<>();
    private final Set<String> selectedPaths = new LinkedHashSet<>();
    private File rootDir;
    private File currentDir;
    private TextView pathView;
    private ArrayAdapter<File> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        int theme = getIntent().getIntExtra(EXTRA_THEME, 0);
        if (theme != 0) {
            setTheme(theme);
        }
        super.onCreate(savedInstanceState);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView titleView = new TextView(this);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        titleView.setText(title != null ? title : "选择文件");
        int titleStyle = getIntent().getIntExtra(EXTRA_TITLE_STYLE, 0);
        if (titleStyle != 0) {
            titleView.setTextAppearance(this, titleStyle);
        }
        titleView.setPadding(padding, padding, padding, padding);
        root.addView(titleView);
        pathView = new TextView(this);
        pathView.setPadding(padding, 0, padding, padding);
        root.addView(pathView);

        adapter = new ArrayAdapter<File>(this, android.R.layout.simple_list_item_multiple_choice, entries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                CheckedTextView view = (CheckedTextView) super.getView(position, convertView, parent);
                File file = getItem(position);
                if (file.isDirectory()) {
                    view.setText(file.equals(currentDir.getParentFile()) ? ".." : file.getName() + "/");
                    view.setCheckMarkDrawable(null);
                } else {
                    view.setText(file.getName());
                    view.setCheckMarkDrawable(selectedPaths.contains(file.getAbsolutePath())
                            ? android.R.drawable.checkbox_on_background : android.R.drawable.checkbox_off_background);
                }
                return view;
            }
        };
        ListView listView = new ListView(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = entries.get(position);
                if (file.isDirectory()) {
                    showDir(file);
                } else {
                    String path = file.getAbsolutePath();
                    if (!selectedPaths.remove(path)) {
                        selectedPaths.add(path);
                    }
                    adapter.notifyDataSetChanged();
                }
            }
        });
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        Button confirm = new Button(this);
        confirm.setText("确定");
        confirm.setGravity(Gravity.CENTER);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedPaths.isEmpty()) {
                    Toast.makeText(LFilePickerActivity.this, "请选择文件", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                data.putStringArrayListExtra(RESULT_PATHS, new ArrayList<>(selectedPaths));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        root.addView(confirm, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(root);

        rootDir = Environment.getExternalStorageDirectory();
        showDir(rootDir);
    }

    /** Lists the folder: ".." (above the storage root only), then folders, then files, each by name. */
    private void showDir(File dir) {
        currentDir = dir;
        pathView.setText(dir.getAbsolutePath());
        entries.clear();
        File[] files = dir.listFiles();
        List<File> children = files != null ? new ArrayList<>(Arrays.asList(files)) : new ArrayList<File>();
        Collections.sort(children, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        if (!dir.equals(rootDir) && dir.getParentFile() != null) {
            entries.add(dir.getParentFile());
        }
        for (File child : children) {
            if (!child.isHidden()) {
                entries.add(child);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        if (currentDir != null && !currentDir.equals(rootDir) && currentDir.getParentFile() != null) {
            showDir(currentDir.getParentFile());
        } else {
            super.onBackPressed();
        }
    }
}
