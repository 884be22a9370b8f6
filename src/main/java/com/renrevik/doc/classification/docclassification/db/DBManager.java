/*
 * Wraps the greenDAO database dir_file_db, which holds FileInfo and TaskInfo rows. Each public
 * method gets a database from the shared DevOpenHelper, wraps it in a new DaoMaster and
 * DaoSession, takes one entity's DAO and runs a single insert, delete, update or query. No session
 * is kept between calls, so each call starts with an empty identity scope, and two calls that read
 * the same row return separate objects.
 */
package com.renrevik.doc.classification.docclassification.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.bean.TaskInfo;
import com.renrevik.doc.classification.docclassification.greendao.DaoMaster;
import com.renrevik.doc.classification.docclassification.greendao.DaoSession;
import com.renrevik.doc.classification.docclassification.greendao.FileInfoDao;
import com.renrevik.doc.classification.docclassification.greendao.TaskInfoDao;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DBManager {
    /**
     * Every helper created here opens this file name, so changing it points the app at a different
     * database file with freshly created tables.
     */
    private final static String dbName = "dir_file_db";
    /**
     * Set once and then held statically, together with the Context from the first getInstance
     * call; contexts passed to later calls are ignored.
     */
    private static DBManager mInstance;
    private Context context;
    /**
     * greenDAO's DevOpenHelper drops and recreates all tables when the schema version goes up, so
     * stored rows do not survive an upgrade.
     */
    private DaoMaster.DevOpenHelper openHelper;

    /**
     * Only the helper is built here. The database file itself is opened the first time a method
     * asks for a readable or writable database.
     */
    public DBManager(Context context) {
        this.context = context;
        openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
    }

    /**
     * 获取单例
     */
    public static DBManager getInstance(Context context) {
        // The first check skips locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each creating an instance.
        if (mInstance == null) {
            synchronized (DBManager.class) {
                if (mInstance == null) {
                    mInstance = new DBManager(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * 获取可读数据库
     */
    private SQLiteDatabase getReadableDatabase() {
        // If the helper is null, it is rebuilt with the same name and context, so every read goes
        // through a usable helper.
        if (openHelper == null) {
            openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
        }
        // On Android this normally returns the same writable connection. It falls back to
        // read-only only when the database cannot be opened for writing, for example when the disk
        // is full.
        SQLiteDatabase db = openHelper.getReadableDatabase();
        return db;
    }

    /**
     * 获取可写数据库
     */
    private SQLiteDatabase getWritableDatabase() {
        if (openHelper == null) {
            openHelper = new DaoMaster.DevOpenHelper(context, dbName, null);
        }
        SQLiteDatabase db = openHelper.getWritableDatabase();
        return db;
    }

    /**
     * 插入一条记录
     *
     * @param fileInfo
     */
    public void insertUser(FileInfo fileInfo) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        FileInfoDao fileInfoDao = daoSession.getFileInfoDao();
        // Adds a new row. If the entity carries a key that is already stored, SQLite rejects the
        // insert with a constraint error instead of overwriting the row.
        fileInfoDao.insert(fileInfo);
    }

    /**
     * 插入一条记录
     *
     * @param taskInfo
     */
    public void insertTask(TaskInfo taskInfo) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        TaskInfoDao taskInfoDao = daoSession.getTaskInfoDao();
        // With a null id, SQLite assigns the next rowid and greenDAO writes it back into taskInfo,
        // so the caller can read the new id afterwards.
        taskInfoDao.insert(taskInfo);
    }

    /**
     * 插入用户集合
     *
     * @param friendInfos
     */
    public void insertUserList(List<FileInfo> friendInfos) {
        // A null or empty list returns before the database is opened, so nothing is written and no
        // error is raised.
        if (friendInfos == null || friendInfos.isEmpty()) {
            return;
        }
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        FileInfoDao fileInfoDao = daoSession.getFileInfoDao();
        // insertInTx writes the whole list in one transaction. If any row fails, for example on a
        // duplicate key, none of the list is kept.
        fileInfoDao.insertInTx(friendInfos);
    }

    /**
     * 插入任务集合
     *
     * @param taskInfos
     */
    public void insertTaskList(List<TaskInfo> taskInfos) {
        if (taskInfos == null || taskInfos.isEmpty()) {
            return;
        }
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        TaskInfoDao taskInfoDao = daoSession.getTaskInfoDao();
        taskInfoDao.insertInTx(taskInfos);
    }

    /**
     * 删除单条记录
     *
     * @param fileInfo
     */
    public void deleteUser(FileInfo fileInfo) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        FileInfoDao fileInfoDao = daoSession.getFileInfoDao();
        // greenDAO deletes by the entity's key alone and compares no other fields. An entity
        // without a key cannot be deleted this way.
        fileInfoDao.delete(fileInfo);
    }

    /**
     * 删除单条记录
     *
     * @param taskInfo
     */
    public void deleteTask(TaskInfo taskInfo) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        TaskInfoDao taskInfoDao = daoSession.getTaskInfoDao();
        taskInfoDao.delete(taskInfo);
    }

    /**
     * 删除指定用户集合
     *
     * @param fileInfos
     */
    public void deleteUserList(List<FileInfo> fileInfos) {
        // Unlike the insert list methods, this has no early return for a null or empty list. All
        // the deletes run in one transaction.
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        FileInfoDao fileInfoDao = daoSession.getFileInfoDao();
        fileInfoDao.deleteInTx(fileInfos);
    }

    /**
     * 删除所有数据
     */
    public void deleteAllUserList() {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        FileInfoDao fileInfoDao = daoSession.getFileInfoDao();
        // Clears every FileInfo row and leaves TaskInfo rows untouched.
        fileInfoDao.deleteAll();
    }

    /**
     * 更新单条记录
     *
     * @param fileInfo
     */
    public void updateUser(FileInfo fileInfo) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        FileInfoDao fileInfoDao = daoSession.getFileInfoDao();
        // Writes all of the entity's column values to the row with the same key, so fields left
        // null or at a default overwrite what was stored.
        fileInfoDao.update(fileInfo);
    }

    /**
     * 更新单条记录
     *
     * @param taskInfo
     */
    public void updateTask(TaskInfo taskInfo) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        TaskInfoDao taskInfoDao = daoSession.getTaskInfoDao();
        // A TaskInfo built with the no-argument constructor carries status 0 and empty strings,
        // and this update writes those values over the stored ones.
        taskInfoDao.update(taskInfo);
    }

    /**
     * 更新用户列表
     *
     * @param fileInfos
     */
    public void updateUserList(List<FileInfo> fileInfos) {
        DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        FileInfoDao fileInfoDao = daoSession.getFileInfoDao();
        // This is insert-or-replace in one transaction, not a plain update. For example, with keys
        // 1 and 2 stored, passing keys 2 and 3 replaces row 2 and adds row 3, leaving three rows.
        fileInfoDao.insertOrReplaceInTx(fileInfos);
    }

    /**
     * 查询用户列表
     */
    public List<FileInfo> queryUserList() {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        FileInfoDao fileInfoDao = daoSession.getFileInfoDao();
        QueryBuilder<FileInfo> qb = fileInfoDao.queryBuilder();
        // No ordering clause is set, so rows come back in SQLite's scan order. An empty table
        // gives an empty list.
        List<FileInfo> list = qb.list();
        return list;
    }

    /**
     * 查询任务列表
     */
    public List<TaskInfo> queryTaskList() {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        TaskInfoDao taskInfoDao = daoSession.getTaskInfoDao();
        QueryBuilder<TaskInfo> qb = taskInfoDao.queryBuilder();
        List<TaskInfo> list = qb.list();
        return list;
    }

    /**
     * 查询任务列表--根据成员名
     */
    public List<TaskInfo> queryTaskListByMemberName(String name) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        TaskInfoDao taskInfoDao = daoSession.getTaskInfoDao();
        QueryBuilder<TaskInfo> qb = taskInfoDao.queryBuilder();
        // name is used as a LIKE pattern with no added wildcards, so it must match the whole
        // members value. For example, Li finds LI or li but not Li,Wang, and %Li% is needed to
        // match part of the value. Any % or _ in name also acts as a wildcard.
        qb.where(TaskInfoDao.Properties.Members.like(name));
        List<TaskInfo> list = qb.list();
        return list;
    }

    /**
     * 根据文件类型查询用户列表
     */
    public List<FileInfo> queryUserListByType(String type) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        FileInfoDao fileInfoDao = daoSession.getFileInfoDao();
        QueryBuilder<FileInfo> qb = fileInfoDao.queryBuilder();
        qb.where(FileInfoDao.Properties.Type.eq(type));
        List<FileInfo> list = qb.list();
        return list;
    }

    /**
     * 根据pid查询用户列表
     */
    public List<FileInfo> queryUserListByPid(String name) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        FileInfoDao fileInfoDao = daoSession.getFileInfoDao();
        QueryBuilder<FileInfo> qb = fileInfoDao.queryBuilder();
        // The argument, though named name, is compared with the Pid column by exact equality, so a
        // partial value returns an empty list.
        qb.where(FileInfoDao.Properties.Pid.eq(name));
        List<FileInfo> list = qb.list();
        return list;
    }

    /**
     * 根据companyId、类型和深度查询用户列表
     */
    public List<FileInfo> queryUserListByCompanyIdAndTypeAndDepth(String pid, int type, int depth) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        FileInfoDao fileInfoDao = daoSession.getFileInfoDao();
        QueryBuilder<FileInfo> qb = fileInfoDao.queryBuilder();
        // The three conditions are joined with AND, and the pid argument is matched against
        // TaskCompanyId, not Pid.
        qb.where(qb.and(FileInfoDao.Properties.TaskCompanyId.eq(pid),FileInfoDao.Properties.Type.eq(type),FileInfoDao.Properties.Depth.eq(depth)));
        List<FileInfo> list = qb.list();
        return list;
    }

    /**
     * 根据路径查询用户列表
     */
    public List<FileInfo> queryUserListByPathAddress(String path) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        FileInfoDao fileInfoDao = daoSession.getFileInfoDao();
        QueryBuilder<FileInfo> qb = fileInfoDao.queryBuilder();
        // path is a LIKE pattern, so the caller supplies % for a prefix match. For example,
        // /docs/% returns every row under /docs/, and an underscore in the path matches any single
        // character.
        qb.where(FileInfoDao.Properties.PathAddress.like(path));
        List<FileInfo> list = qb.list();
        return list;
    }

    /**
     * 根据路径和文件类型查询用户列表
     */
    public List<FileInfo> queryUserListByPathAddressAandType(String path, int fileType) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        FileInfoDao fileInfoDao = daoSession.getFileInfoDao();
        QueryBuilder<FileInfo> qb = fileInfoDao.queryBuilder();
        qb.where(qb.and(FileInfoDao.Properties.PathAddress.like(path),
         FileInfoDao.Properties.Type.eq(fileType)));
        List<FileInfo> list = qb.list();
        return list;
    }

    /**
     * 根据路径、文件类型和同步状态查询用户列表
     */
    public List<FileInfo> queryUserListByPathAddressAandTypeAndSync(String path, int fileType,int sync) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        FileInfoDao fileInfoDao = daoSession.getFileInfoDao();
        QueryBuilder<FileInfo> qb = fileInfoDao.queryBuilder();
        // Adds an exact match of the IsSync column against the int sync value.
        qb.where(qb.and(FileInfoDao.Properties.PathAddress.like(path),
                FileInfoDao.Properties.Type.eq(fileType),
                FileInfoDao.Properties.IsSync.eq(sync)));
        List<FileInfo> list = qb.list();
        return list;
    }


    /**
     * 根据name type pid查询用户列表
     */
    public List<FileInfo> queryUserListByNameTypePid(String name, int fileType, String pid) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        FileInfoDao fileInfoDao = daoSession.getFileInfoDao();
        QueryBuilder<FileInfo> qb = fileInfoDao.queryBuilder();
        qb.where(qb.and(FileInfoDao.Properties.Name.eq(name),
                FileInfoDao.Properties.Pid.eq(pid),
                FileInfoDao.Properties.Type.eq(fileType)));
        List<FileInfo> list = qb.list();
        return list;
    }

    /**
     * 根据fid获取行
     */
    public List<FileInfo> queryUserListByFid(String fid) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        FileInfoDao fileInfoDao = daoSession.getFileInfoDao();
        QueryBuilder<FileInfo> qb = fileInfoDao.queryBuilder();
        // Returns a list rather than one row, so it is empty when no row has this fid and holds
        // several rows if the value repeats.
        qb.where(FileInfoDao.Properties.Fid.eq(fid));
        List<FileInfo> list = qb.list();
        return list;
    }

    /**
     * 根据name和pid获取行
     */
    public List<FileInfo> queryUserListByNameAndPid(String name, String pid) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        FileInfoDao fileInfoDao = daoSession.getFileInfoDao();
        QueryBuilder<FileInfo> qb = fileInfoDao.queryBuilder();
        // The name is matched with LIKE, ignoring ASCII case and honouring % and _, while pid must
        // match exactly.
        qb.where(qb.and(FileInfoDao.Properties.Name.like(name),FileInfoDao.Properties.Pid.eq(pid)));
        List<FileInfo> list = qb.list();
        return list;
    }

    /**
     * 根据路径、文件类型和isOpenItSelf获取行
     */
    public List<FileInfo> queryUserListByPathAddressAandTypeAndIsCheck(String path, int fileType,boolean isOpenItSelf) {
        DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
        DaoSession daoSession = daoMaster.newSession();
        FileInfoDao fileInfoDao = daoSession.getFileInfoDao();
        QueryBuilder<FileInfo> qb = fileInfoDao.queryBuilder();
        qb.where(qb.and(FileInfoDao.Properties.PathAddress.like(path),
                FileInfoDao.Properties.Type.eq(fileType),
                FileInfoDao.Properties.IsOpenItSelf.eq(isOpenItSelf)));
        List<FileInfo> list = qb.list();
        return list;
    }
}
