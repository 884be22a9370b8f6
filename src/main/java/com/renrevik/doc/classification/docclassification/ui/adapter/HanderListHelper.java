/*
 * Keeps a MyDocAdapter's folder view and the app database in step. Each public operation edits the
 * adapter's shared combined, folder, file and selection lists and writes the matching rows through
 * DocApplication.dbManager. It then rebuilds the combined list as sorted folders followed by
 * sorted files and refreshes the adapter. Navigation state lives in the adapter's pid and
 * display-name stacks, which supply each new record's path strings and grandparent id. Refreshes
 * that may run off the UI thread are posted through the Activity, which also dismisses any
 * LoadingDialog that is showing, and new captures are handed to VolleyUtil for upload with this
 * object as its callback.
 */
package com.renrevik.doc.classification.docclassification.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.ui.widgets.dialog.LoadingDialog;
import com.renrevik.doc.classification.docclassification.util.SharedPreferenceUtil;
import com.renrevik.doc.classification.docclassification.util.Utils;
import com.renrevik.doc.classification.docclassification.util.VolleyUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;

public class HanderListHelper implements VolleyUtil.NetWorkCallback {
    /**
     * Holds every list this helper reads or edits, so all list state goes through the adapter.
     */
    private MyDocAdapter myDocAdapter;
    private Context mContext;
    private VolleyUtil volleyUtil;
    private Activity activity;
    private final static String TAG = HanderListHelper.class.getSimpleName();

    public HanderListHelper(MyDocAdapter myDocAdapter, Context context, Activity activity) {
        this.myDocAdapter = myDocAdapter;
        this.mContext = context;
        this.activity = activity;
        // Registers this helper as the network callback, so replies to the uploads started in
        // saveFile arrive in onResponse and onErrorResponse.
        volleyUtil = new VolleyUtil(context, this);
    }

    /**
     * Replaces the shown folder contents with list. The notify is posted to the UI thread, so this
     * may be called from a worker thread.
     */
    public void setList(List<FileInfo> list, LoadingDialog loadingDialog) {
        Log.d(TAG, "getCurrentFid() =" + myDocAdapter.getCurrentFid());
        myDocAdapter.getList().clear();
        myDocAdapter.getListDir().clear();
        myDocAdapter.getListFile().clear();
        // Type 0 marks a folder; every other type goes to the file list.
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).getType() == 0)
                myDocAdapter.getListDir().add(list.get(i));
            else
                myDocAdapter.getListFile().add(list.get(i));
        // Sorting uses FileInfo's natural order, and folders always come before files in the
        // combined list.
        Collections.sort(myDocAdapter.getListDir());
        Collections.sort(myDocAdapter.getListFile());
        myDocAdapter.getList().addAll(myDocAdapter.getListDir());
        myDocAdapter.getList().addAll(myDocAdapter.getListFile());
        // Outside the date-filtered view, the shared addInfo placeholder is appended once, or
        // twice when mType is 0. It is then pointed at the current folder so an add action knows
        // where to create.
        if (!myDocAdapter.isTimeList()) {
            myDocAdapter.getList().add(myDocAdapter.addInfo);
            if (myDocAdapter.mType == 0)
                myDocAdapter.getList().add(myDocAdapter.addInfo);
            setPathAddress(myDocAdapter.addInfo);
            setChinessPathAddress(myDocAdapter.addInfo);
            // Away from root this needs the pid stack to hold at least two entries; size minus 2
            // is then the parent of the current folder.
            if (!myDocAdapter.getCurrentFid().equals("root"))
                myDocAdapter.addInfo.setlPid(myDocAdapter.getPidList().get(myDocAdapter.getPidList().size() - 2));
            myDocAdapter.addInfo.setPid(myDocAdapter.getCurrentFid());
        }

        runOnUINotifyDataSetChanged(loadingDialog);
    }

    /**
     * Joins every pid on the stack, each followed by a slash. For example, [root, a1] gives
     * "root/a1/", and an empty stack gives an empty string.
     */
    private void setPathAddress(FileInfo fileInfo) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < myDocAdapter.getPidList().size(); i++) {
            stringBuffer.append(myDocAdapter.getPidList().get(i) + "/");
        }
        fileInfo.setPathAddress(stringBuffer.toString());
    }

    /**
     * Same join over the display-name stack, stored as the readable path.
     */
    private void setChinessPathAddress(FileInfo fileInfo) {
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < myDocAdapter.getPidChinessList().size(); i++) {
            stringBuffer.append(myDocAdapter.getPidChinessList().get(i) + "/");
        }
        fileInfo.setPathChinessAdress(stringBuffer.toString());
    }


    /**
     * Select-all marks only type 1 entries, and clearing unchecks everything and empties the
     * selection. The notify runs directly, so call this on the UI thread.
     */
    public void chooseAllFile(boolean isChoose) {
        if (isChoose) {
            toSetAllCheck();
        } else {
            toClearCheck();
            myDocAdapter.getSelectList().clear();
        }
        myDocAdapter.notifyDataSetChanged();
    }

    /**
     * Unlike setList, the folder and file lists are not cleared, so the new entries are merged
     * with what is already there. The placeholder is re-added even in the time view, and its path
     * fields stay as setList last set them.
     */
    public void append(List<FileInfo> list, LoadingDialog loadingDialog) {
        myDocAdapter.getList().clear();
        for (int i = 0; i < list.size(); i++)
            if (list.get(i).getType() == 0)
                myDocAdapter.getListDir().add(list.get(i));
            else
                myDocAdapter.getListFile().add(list.get(i));
        Collections.sort(myDocAdapter.getListDir());
        Collections.sort(myDocAdapter.getListFile());
        myDocAdapter.getList().addAll(myDocAdapter.getListDir());
        myDocAdapter.getList().addAll(myDocAdapter.getListFile());
        myDocAdapter.getList().add(myDocAdapter.addInfo);
        if (myDocAdapter.mType == 0)
            myDocAdapter.getList().add(myDocAdapter.addInfo);
        runOnUINotifyDataSetChanged(loadingDialog);
    }

    /**
     * Renames the first selected entry, finding it in the combined list and in its folder or file
     * list with indexOf, which depends on FileInfo equality. The combined-list entry is the one
     * written to the database. When isUpDateDb is false it only leaves edit mode and rebuilds.
     */
    public void modifyName(String newName, boolean isUpDateDb) {
        myDocAdapter.setDirSelect(false);
        myDocAdapter.setCheckMode(false);
        myDocAdapter.setTimeListCheckMode(false);
        toClearCheck();
        if (isUpDateDb) {
            myDocAdapter.getList().get(myDocAdapter.getList().indexOf(myDocAdapter.
            getSelectList().get(0))).setName(newName);
            if (myDocAdapter.getSelectList().get(0).getType() == 0) {
                myDocAdapter.getListDir().get(myDocAdapter.getListDir().indexOf(myDocAdapter.
                        getSelectList().get(0))).setName(newName);
            } else {
                myDocAdapter.getListFile().get(myDocAdapter.getListFile().indexOf(myDocAdapter.
                        getSelectList().get(0))).setName(newName);
            }
            DocApplication.dbManager.updateUser(myDocAdapter.getList()
                    .get(myDocAdapter.getList().indexOf(myDocAdapter.getSelectList().get(0))));
        }
        // The rebuild keeps the existing sublists, so the renamed entry moves to its new sorted
        // position.
        myDocAdapter.getList().clear();
        Collections.sort(myDocAdapter.getListDir());
        Collections.sort(myDocAdapter.getListFile());
        myDocAdapter.getList().addAll(myDocAdapter.getListDir());
        myDocAdapter.getList().addAll(myDocAdapter.getListFile());
        if (!myDocAdapter.isTimeList()) {
            myDocAdapter.getList().add(myDocAdapter.addInfo);
            if (myDocAdapter.mType == 0)
                myDocAdapter.getList().add(myDocAdapter.addInfo);
            setPathAddress(myDocAdapter.addInfo);
            setChinessPathAddress(myDocAdapter.addInfo);
            if (!myDocAdapter.getCurrentFid().equals("root"))
                myDocAdapter.addInfo.setlPid(myDocAdapter.getPidList().get(myDocAdapter.getPidList().size() - 2));
            myDocAdapter.addInfo.setPid(myDocAdapter.getCurrentFid());
        }
        // Notify runs on the caller's thread, before the selection is cleared.
        myDocAdapter.notifyDataSetChanged();
        myDocAdapter.getSelectList().clear();
    }


    /**
     * With isDeleteFile false, this only leaves both check modes and refreshes. Otherwise it
     * deletes either one selected folder with its descendants, or every selected file.
     */
    public void deletFile(boolean isDeleteFile, LoadingDialog loadingDialog) {
        myDocAdapter.setCheckMode(false);
        myDocAdapter.setTimeListCheckMode(false);
        toClearCheck();
        if (isDeleteFile) {
            // In folder mode only the first selection is handled. Descendants are matched with a
            // LIKE pattern that finds any row whose pathAddress contains the folder's fid.
            if (myDocAdapter.isDirSelect()) {
                List<FileInfo> list = new ArrayList<>();
                list = DocApplication.dbManager.queryUserListByPathAddress("%" + myDocAdapter.
                        getSelectList().get(0).getFid() + "%");
                Log.d(TAG, "child fileInfos size =" + list.size());
                if (list != null && list.size() > 0)
                    DocApplication.dbManager.deleteUserList(list);
                DocApplication.dbManager.deleteUser(myDocAdapter.getSelectList().get(0));
                // remove(int) is given indexOf's result, so the entry must be in both lists; an
                // index of -1 throws IndexOutOfBoundsException.
                myDocAdapter.getList().remove(myDocAdapter.getList().indexOf(myDocAdapter.getSelectList().get(0)));
                myDocAdapter.getListDir().remove(myDocAdapter.getListDir().indexOf(myDocAdapter.getSelectList().get(0)));
                myDocAdapter.setDirSelect(false);
            } else {
                // Each selected file is looked up in the combined list, and that entry is the one
                // passed to deleteUser.
                for (int i = 0; i < myDocAdapter.getSelectList().size(); i++) {
                    DocApplication.dbManager.deleteUser(myDocAdapter.getList().get(myDocAdapter.
                            getList().indexOf(myDocAdapter.getSelectList().get(i))));
                    myDocAdapter.getList().remove(myDocAdapter.getList().indexOf(myDocAdapter.getSelectList().get(i)));
                    myDocAdapter.getListFile().remove(myDocAdapter.getListFile().indexOf(myDocAdapter.getSelectList().get(i)));
                }
            }
        }
        // The refresh is posted before the selection is cleared; the posted task only dismisses
        // the dialog and notifies.
        runOnUINotifyDataSetChanged(loadingDialog);
        myDocAdapter.getSelectList().clear();
        myDocAdapter.setDirSelect(false);
    }

    /**
     * Copies are new type 1 records that keep the source's fid, mobile path, time and size, so a
     * copy and its source share one fid. Only the name and placement fields differ. When
     * isDoAndComeBack is false it just leaves check mode.
     */
    public void copyFile(boolean isDoAndComeBack, LoadingDialog loadingDialog) {
        if (isDoAndComeBack) {
            List<FileInfo> fileInfos = new ArrayList<>();
            for (int i = 0; i < myDocAdapter.getSelectList().size(); i++) {

                FileInfo fileInfo = new FileInfo();
                FileInfo oldFileInfo = myDocAdapter.getSelectList().get(i);
                fileInfo.setType(1);
                fileInfo.setIsCheck(false);
                // A name already used by a file in the target folder gets a suffix in parentheses
                // from Utils.getPictureName().
                if (HanderListHelper.judgeNameExist(oldFileInfo.getName(), 1,
                        myDocAdapter.getCurrentFid()))
                    fileInfo.setName(oldFileInfo.getName() + "(" +
                            Utils.getPictureName() + ")");
                else
                    fileInfo.setName(oldFileInfo.getName());
                fileInfo.setTime(oldFileInfo.getTime());
                fileInfo.setFid(oldFileInfo.getFid());
                fileInfo.setMobilePath(oldFileInfo.getMobilePath());
                fileInfo.setFileSize(oldFileInfo.getFileSize());
                fileInfo.setPid(myDocAdapter.getCurrentFid());
                fileInfo.setPname(myDocAdapter.getCurrentChinessName());
                setChinessPathAddress(fileInfo);
                setPathAddress(fileInfo);
                // The grandparent id is set only when the stack holds more than one entry.
                if (myDocAdapter.getPidList().size() > 1)
                    fileInfo.setlPid(myDocAdapter.getPidList().get(myDocAdapter.getPidList().size() - 2));
                fileInfos.add(fileInfo);
            }
            // Rows are inserted before append merges them into the view, and the selection is
            // cleared after append has posted its refresh.
            DocApplication.dbManager.insertUserList(fileInfos);
            append(fileInfos, loadingDialog);
            myDocAdapter.getSelectList().clear();
        } else {
            myDocAdapter.setCheckMode(false);
            toClearCheck();
            runOnUINotifyDataSetChanged(loadingDialog);
        }
    }

    /**
     * Moves the selected objects themselves: their parent, path and, on a clash, name fields are
     * rewritten in place and their rows updated.
     */
    public void moveFile(boolean isDoAndComeBack, LoadingDialog loadingDialog) {
        if (isDoAndComeBack) {
            List<FileInfo> fileInfos = new ArrayList<>();
            // Only the first selection's parent is compared. If it is already the current folder,
            // a short toast is shown, the dialog is dismissed through makeToast, and nothing
            // moves.
            if (myDocAdapter.getCurrentFid().equals(myDocAdapter.getSelectList().get(0).getPid())) {
                makeToast("这是原本的文件夹", loadingDialog);
                myDocAdapter.getSelectList().clear();
            } else {
                for (int i = 0; i < myDocAdapter.getSelectList().size(); i++) {
                    FileInfo fileInfo = myDocAdapter.getSelectList().get(i);
                    if (HanderListHelper.judgeNameExist(fileInfo.getName(), 1,
                            myDocAdapter.getCurrentFid()))
                        fileInfo.setName(fileInfo.getName() + "(" +
                                Utils.getPictureName() + ")");
                    fileInfo.setPid(myDocAdapter.getCurrentFid());
                    fileInfo.setPname(myDocAdapter.getCurrentChinessName());
                    fileInfo.setIsCheck(false);
                    setChinessPathAddress(fileInfo);
                    setPathAddress(fileInfo);
                    if (myDocAdapter.getPidList().size() > 1)
                        fileInfo.setlPid(myDocAdapter.getPidList().get(myDocAdapter.getPidList().size() - 2));
                    fileInfos.add(fileInfo);
                }
                // updateUserList saves the rewritten fields, then append shows the entries in the
                // current folder.
                DocApplication.dbManager.updateUserList(fileInfos);
                append(fileInfos, loadingDialog);
                myDocAdapter.getSelectList().clear();
            }
        } else {
            myDocAdapter.setCheckMode(false);
            toClearCheck();
            runOnUINotifyDataSetChanged(loadingDialog);
        }
    }

    /**
     * Clears the selection and checks and refreshes directly, so call this on the UI thread.
     */
    public void exitSelectMode() {
        myDocAdapter.getSelectList().clear();
        myDocAdapter.setCheckMode(false);
        toClearCheck();
        myDocAdapter.notifyDataSetChanged();
    }

    /**
     * Only leaves both check modes; no refresh is triggered here.
     */
    public void saveToDcim() {
        myDocAdapter.setCheckMode(false);
        myDocAdapter.setTimeListCheckMode(false);
    }


    /**
     * Posting through the Activity lets worker-thread callers refresh the adapter. The dialog is
     * dismissed only if it is non-null and still showing.
     */
    private void runOnUINotifyDataSetChanged(final LoadingDialog loadingDialog) {

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
                myDocAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Turns each pending capture into a file record in the current folder. DocApplication.names
     * and singleNames are read at the same index as images, so both must be at least as long.
     * singleNames supplies the fid and the suffix used on a name clash.
     */
    public void saveFile(LoadingDialog loadingDialog) {
        List<FileInfo> fileInfos = new ArrayList<>();
        for (int i = 0; i < DocApplication.images.size(); i++) {
            FileInfo fileInfo = new FileInfo();
            if (judgeNameExist(DocApplication.names.get(i), 1, myDocAdapter.getCurrentFid()))
                fileInfo.setName(DocApplication.names.get(i) + "(" + DocApplication.singleNames.get(i) + ")");
            else
                fileInfo.setName(DocApplication.names.get(i));
            Log.d(TAG,"firstLetter = " + fileInfo.getNameFirstLetter());
            Log.d(TAG,"pingyin = " + fileInfo.getNamePingyin());
            fileInfo.setType(1);
            fileInfo.setTime(Utils.getCurrentTime());
            fileInfo.setFid(DocApplication.singleNames.get(i));
            // CameraActivity keeps the photo as pathDcim + singleName + ".png"; the PC upload sends it
            fileInfo.setMobilePath(DocApplication.pathDcim + fileInfo.getFid() + ".png");
            // File.length() returns 0 when the image is absent, so a missing capture is saved with
            // size 0.
            fileInfo.setFileSize(new File(fileInfo.getMobilePath()).length());
            fileInfo.setPid(myDocAdapter.getCurrentFid());
            fileInfo.setPname(myDocAdapter.getCurrentChinessName());
            setPathAddress(fileInfo);
            setChinessPathAddress(fileInfo);
            if (myDocAdapter.getPidList().size() > 1)
                fileInfo.setlPid(myDocAdapter.getPidList().get(myDocAdapter.getPidList().size() - 2));
            fileInfos.add(fileInfo);
        }
        // The upload is started before the database insert and the view merge.
        volleyUtil.setUpList(fileInfos, null, activity);
        DocApplication.dbManager.insertUserList(fileInfos);
        append(fileInfos, loadingDialog);
        // Remembers where the last save went. last_final_path is the current folder.
        // last_root_path is pidList[0] at root, pidList[1] when the stack is deeper, and otherwise
        // the current fid; for example, the stack [root, a, b] stores a.
        SharedPreferenceUtil.setSharedPreference(mContext, "last_final_path", myDocAdapter.getCurrentFid());
        if (myDocAdapter.getCurrentFid().equals("root"))
            SharedPreferenceUtil.setSharedPreference(mContext, "last_root_path",
                    myDocAdapter.getPidList().get(0));
        else if (myDocAdapter.getPidList().size() > 1) {
            SharedPreferenceUtil.setSharedPreference(mContext, "last_root_path",
                    myDocAdapter.getPidList().get(1));
        } else {
            SharedPreferenceUtil.setSharedPreference(mContext, "last_root_path",
                    myDocAdapter.getCurrentFid());
        }
    }

    /**
     * The new folder's fid comes from Utils.getPictureName(). It is shown through append, with no
     * dialog to dismiss, before its row is inserted.
     */
    public void createNewDir(String newDirName) {
        List<FileInfo> fileInfos = new ArrayList<>();
        FileInfo fileInfo = new FileInfo();
        fileInfo.setName(newDirName);
        fileInfo.setType(0);
        fileInfo.setTime(Utils.getCurrentTime());
        fileInfo.setFid(Utils.getPictureName());
        fileInfo.setPid(myDocAdapter.getCurrentFid());
        fileInfo.setPname(myDocAdapter.getCurrentChinessName());
        setPathAddress(fileInfo);
        setChinessPathAddress(fileInfo);
        if (myDocAdapter.getPidList().size() > 1)
            fileInfo.setlPid(myDocAdapter.getPidList().get(myDocAdapter.getPidList().size() - 2));
        fileInfos.add(fileInfo);
        append(fileInfos, null);
        DocApplication.dbManager.insertUser(fileInfo);
    }

    /**
     * Writes rows only and leaves the adapter lists and display untouched. The folders appear only
     * once the list is reloaded from the database.
     */
    public void createNewDirs(String[] newDIrsNames) {
        for (String newName : newDIrsNames) {
            FileInfo fileInfo = new FileInfo();
            fileInfo.setName(newName);
            fileInfo.setType(0);
            fileInfo.setTime(Utils.getCurrentTime());
            fileInfo.setFid(Utils.getPictureName());
            fileInfo.setPid(myDocAdapter.getCurrentFid());
            fileInfo.setPname(myDocAdapter.getCurrentChinessName());
            setPathAddress(fileInfo);
            setChinessPathAddress(fileInfo);
            if (myDocAdapter.getPidList().size() > 1)
                fileInfo.setlPid(myDocAdapter.getPidList().get(myDocAdapter.getPidList().size() - 2));
            DocApplication.dbManager.insertUser(fileInfo);
        }
    }

    /**
     * Unchecks every entry in the combined list but leaves the selection list as it is.
     */
    private void toClearCheck() {
        for (int i = 0; i < myDocAdapter.getList().size(); i++)
            myDocAdapter.getList().get(i).setIsCheck(false);
    }

    /**
     * Rebuilds the selection from scratch with only the type 1 entries, checking each one.
     */
    private void toSetAllCheck() {
        myDocAdapter.getSelectList().clear();
        for (int i = 0; i < myDocAdapter.getList().size(); i++)
            if (myDocAdapter.getList().get(i).getType() == 1) {
                myDocAdapter.getList().get(i).setIsCheck(true);
                myDocAdapter.getSelectList().add(myDocAdapter.getList().get(i));
            }
    }

    /**
     * Each press does one thing: it leaves check mode, or leaves time-list check mode, or else
     * goes up one level.
     */
    public void backPress() {
        Log.d(TAG, "backPress");
        if (myDocAdapter.isCheckMode()) {
            Log.d(TAG, "isCheckMode true");
            myDocAdapter.setCheckMode(false);
            toClearCheck();
            myDocAdapter.notifyDataSetChanged();
            myDocAdapter.getSelectList().clear();
        } else if (myDocAdapter.isTimeListCheckMode()) {
            myDocAdapter.setTimeListCheckMode(false);
            toClearCheck();
            myDocAdapter.notifyDataSetChanged();
            myDocAdapter.getSelectList().clear();
        } else {
            // From the time view, the last pid is reloaded, since that view was entered without
            // pushing one. Otherwise the parent at size minus 2 is loaded and both stacks are
            // popped, which needs at least two stack entries.
            List<FileInfo> list = new ArrayList<>();
            String pid;
            if (myDocAdapter.isTimeList())
                pid = myDocAdapter.getPidList().get(myDocAdapter.getPidList().size() - 1);
            else
                pid = myDocAdapter.getPidList().get(myDocAdapter.getPidList().size() - 2);
            list = DocApplication.dbManager.queryUserListByPid(pid);
            Log.d(TAG, "plist size = " + list.size());
            if (!myDocAdapter.isTimeList()) {
                myDocAdapter.getPidList().remove(myDocAdapter.getPidList().size() - 1);
                myDocAdapter.getPidChinessList().remove(myDocAdapter.getPidChinessList().size() - 1);
            }
            // Time mode is cleared before setList so the placeholder is appended for the folder.
            myDocAdapter.setTimeList(false);
            // The new current folder is the pid that was reloaded; its name comes from the first
            // child, or from the name stack when the folder is empty.
            myDocAdapter.setCurrentFid(pid);
            // For example, an empty parent folder takes its name from the top of the
            // already-popped name stack.
            myDocAdapter.setCurrentChinessName(list.size() > 0 ? list.get(0).getPname()
                    : myDocAdapter.getPidChinessList().get(myDocAdapter.getPidChinessList().size() - 1));
            setList(list, null);
            // Reaching root switches the adapter to root state and asks the listener to show the
            // root action bar.
            if (pid.equals("root")) {
                Log.d(TAG, " pid  is equals firtdir");
                myDocAdapter.setRoot(true);
                myDocAdapter.onItemSelectListener.setActionBar(true);
            }
        }
    }

    /**
     * Shows the message and dismisses the dialog on the UI thread, so worker-thread callers can
     * use it.
     */
    private void makeToast(final String str, final LoadingDialog loadingDialog) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
                if (loadingDialog != null && loadingDialog.isShowing())
                    loadingDialog.dismiss();
            }
        });

    }

    /**
     * Time mode is set first so setList leaves out the placeholder. Only type 1 rows from the
     * whole table whose time passes Utils.isEffectiveDate for start and end are kept.
     */
    public boolean getListFromTime(String start, String end, LoadingDialog loadingDialog) {
        boolean isOk = false;
        myDocAdapter.setTimeList(true);
        Log.d(TAG, "getListFromTime");
        List<FileInfo> fileInfos = new ArrayList<>();
        List<FileInfo> list = DocApplication.dbManager.queryUserList();
        if (list != null && list.size() > 0)
            for (int i = 0; i < list.size(); i++)
                if (list.get(i).getType() == 1 &&
                        Utils.isEffectiveDate(list.get(i).getTime(), start, end, true)) {
                    Log.d(TAG, "isEffectiveDate ");
                    fileInfos.add(list.get(i));
                }
        Log.d(TAG, "tempList size = " + fileInfos.size());
        // With no match, time mode is turned off again, a toast is shown, and false is returned;
        // the pid stacks are not changed either way.
        if (fileInfos.size() > 0) {
            setList(fileInfos, loadingDialog);
            isOk = true;
        } else {
            myDocAdapter.setTimeList(false);
            makeToast("这个时间段内没有创建过文件", loadingDialog);
        }
        return isOk;
    }

    /**
     * Static lookup for a row with this exact name, type and parent. A null or empty result counts
     * as no clash.
     */
    public static boolean judgeNameExist(String name, int fileType, String pid) {
        Log.d(TAG, "judgeNameExist");
        List<FileInfo> fileInfos = DocApplication.dbManager.
                queryUserListByNameTypePid(name, fileType, pid);
        Log.d(TAG, "list =" + fileInfos);
        if (fileInfos != null && fileInfos.size() > 0)
            return true;
        return false;
    }

    /**
     * True only when more than one row shares the fid, as happens after copyFile reuses a source's
     * fid.
     */
    public boolean judgeFileExitBeyondOne(String id) {
        Log.d(TAG, "judgeFileExitBeyondOne fid =" + id);
        List<FileInfo> fileInfos = DocApplication.dbManager.queryUserListByFid(id);
        Log.d(TAG, "list =" + fileInfos);
        if (fileInfos != null && fileInfos.size() > 1)
            return true;
        return false;
    }

    /**
     * Upload replies from VolleyUtil arrive here; no action is taken on success.
     */
    @Override
    public void onResponse(JSONObject jsonObject, boolean success, String json) {

    }

    /**
     * Upload errors arrive here and are not acted on, so saveFile's database insert stands
     * whatever the upload result.
     */
    @Override
    public void onErrorResponse(VolleyError error) {

    }
}
