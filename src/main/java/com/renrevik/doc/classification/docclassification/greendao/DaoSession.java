/*
 * Builds a greenDAO session over one database for the FileInfo and TaskInfo tables. For each DAO,
 * the constructor copies its config from the supplied map, gives the copy an identity scope of the
 * requested type, creates the DAO on that copy and registers it under its entity class. The
 * session's generic entity operations can then find it, and clear empties both identity caches.
 */
package com.renrevik.doc.classification.docclassification.greendao;

import com.renrevik.doc.classification.docclassification.bean.FileInfo;
import com.renrevik.doc.classification.docclassification.bean.TaskInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig fileInfoDaoConfig;
    private final DaoConfig taskInfoDaoConfig;

    private final FileInfoDao fileInfoDao;
    private final TaskInfoDao taskInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The map must hold an entry for each DAO class, otherwise get returns null and clone
        // throws. Cloning keeps the identity scope set up next on this session's own copy.
        fileInfoDaoConfig = daoConfigMap.get(FileInfoDao.class).clone();
        fileInfoDaoConfig.initIdentityScope(type);

        taskInfoDaoConfig = daoConfigMap.get(TaskInfoDao.class).clone();
        taskInfoDaoConfig.initIdentityScope(type);

        fileInfoDao = new FileInfoDao(fileInfoDaoConfig, this);
        taskInfoDao = new TaskInfoDao(taskInfoDaoConfig, this);

        registerDao(FileInfo.class, fileInfoDao);
        registerDao(TaskInfo.class, taskInfoDao);
    }
    
    public void clear() {
        fileInfoDaoConfig.getIdentityScope().clear();
        taskInfoDaoConfig.getIdentityScope().clear();
    }

    public FileInfoDao getFileInfoDao() {
        return fileInfoDao;
    }

    public TaskInfoDao getTaskInfoDao() {
        return taskInfoDao;
    }

}
