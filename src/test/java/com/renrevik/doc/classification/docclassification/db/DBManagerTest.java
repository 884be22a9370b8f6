/*
 * Checks DBManager's record queries against five fixed rows. Each test starts from a table cleared
 * and refilled in @Before, then runs pattern, parent, type and sync queries and asserts counts or
 * single fields; the last test also updates and deletes rows. The rows form a small tree by pid
 * and pathAddress, and p3 sits under a parent t2 that has no row of its own.
 */
package com.renrevik.doc.classification.docclassification.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrevik.doc.classification.docclassification.application.DocApplication;
import com.renrevik.doc.classification.docclassification.bean.FileInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The FILE_INFO queries that the screens run through DBManager, on the app's own database. */
@RunWith(RobolectricTestRunner.class)
public class DBManagerTest {

    private DBManager db;

    /**
     * Sets only the six fields that the queries below filter on or read back.
     */
    static FileInfo row(String fid, String pid, String name, int type, int sync, String pathAddress) {
        FileInfo f = new FileInfo();
        f.setFid(fid);
        f.setPid(pid);
        f.setName(name);
        f.setType(type);
        f.setIsSync(sync);
        f.setPathAddress(pathAddress);
        return f;
    }

    @Before
    public void fill() {
        // The shared manager from DocApplication; the table is cleared before inserting so the
        // counts below see only these five rows.
        db = DocApplication.dbManager;
        db.deleteAllUserList();
        db.insertUserList(new ArrayList<>(Arrays.asList(
                row("t1", "0", "客户甲", 0, 1, "/t1/"),
                row("d1", "t1", "合同", 0, 1, "/t1/d1/"),
                row("p1", "d1", "扫描1", 1, 0, "/t1/d1/p1/"),
                row("p2", "d1", "扫描2", 1, 1, "/t1/d1/p2/"),
                row("p3", "t2", "扫描3", 1, 0, "/t2/p3/"))));
    }

    @Test
    public void findsTheUnsyncedFilesUnderAFolder() {
        // '%d1%' matches d1, p1 and p2; type 1 keeps p1 and p2; sync 0 leaves only p1.
        List<FileInfo> unsynced = db.queryUserListByPathAddressAandTypeAndSync("%d1%", 1, 0);
        assertEquals(1, unsynced.size());
        assertEquals("p1", unsynced.get(0).getFid());
        assertEquals(2, db.queryUserListByPathAddressAandType("/t1/%", 1).size());
        // The expected 4 is t1, d1, p1 and p2, so '/t1/' itself matches '/t1/%'; p3 under '/t2/'
        // does not.
        assertEquals(4, db.queryUserListByPathAddress("/t1/%").size());
    }

    @Test
    public void findsChildrenByPidAndNamesByPattern() {
        assertEquals(2, db.queryUserListByPid("d1").size());
        // p3's name also contains 扫描, but its pid is t2, so only p1 and p2 count.
        assertEquals(2, db.queryUserListByNameAndPid("%扫描%", "d1").size());
        assertEquals("合同", db.queryUserListByFid("d1").get(0).getName());
    }

    @Test
    public void updatesAndDeletesRows() {
        FileInfo p1 = db.queryUserListByFid("p1").get(0);
        p1.setIsSync(1);
        db.updateUser(p1);
        assertTrue(db.queryUserListByPathAddressAandTypeAndSync("%d1%", 1, 0).isEmpty());

        // Deletes d1, p1 and p2, the rows under '/t1/d1/', which leaves t1 and p3.
        db.deleteUserList(db.queryUserListByPathAddress("/t1/d1/%"));
        assertEquals(2, db.queryUserList().size());
        db.deleteAllUserList();
        assertTrue(db.queryUserList().isEmpty());
    }
}
