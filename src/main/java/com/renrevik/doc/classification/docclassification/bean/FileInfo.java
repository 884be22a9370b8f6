/*
 * Holds one file or folder record that greenDAO persists and Java serialization can carry, with
 * string ids tying it to a parent, a task and a sub-task. Fields are filled either by the
 * all-arguments constructor, which copies values as given, or by setters. setName is the one
 * setter that derives other state: it runs iniSort, which refills namePingyin and nameFirstLetter
 * from the new name. compareTo orders records by depth alone, ascending, and toString prints every
 * field.
 */
package com.renrevik.doc.classification.docclassification.bean;

import android.support.annotation.NonNull;

import com.renrevik.doc.classification.docclassification.util.CnToSpell;
import com.renrevik.doc.classification.docclassification.util.StringUtils;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;

import java.io.Serializable;

@Entity
public class FileInfo implements Comparable<FileInfo> ,Serializable{

    @Id
    Long id;
    int type;    //0表示文件夹，1表示文件
    String taskId="";   //所属任务ID，整数
    int uid;
    int pcNum=0;  //pcnum,不明意义
    long fileSize;  //文件的size
    int isSync;     //此文件夹的同步状态，0代表不同步1代表同步，全0表示未知
    String fid="";      //fid，字符串数字
    String pid="";      //父ID
    String lPid="";      //上一层级的父ID
    String name="";     //名称
    String pname="";
    String path="";     //路径，备用
    String time="";     //时间，创建或修改等
    String pathAddress="";      //相对路径，文档的相对路径
    String pathChinessAdress="";      //该路径的中文路径，地址
    String namePingyin="";      //该名称的拼音，综合筛选用
    String nameFirstLetter="";  //该名称的首字母，综合筛选用
    String remark="";
    int depth;  //版本号,前端标记版本用
    int receiveUserId; //给那个客户批阅
    /**
     * Kept as a String whose default is "0", so test it with "0".equals(isFoot) rather than ==.
     */
    String isFoot="0";
    /**
     * Unlike the other String fields it has no initializer, so it starts as null and toString
     * prints null for it until setTaskCompanyId runs.
     */
    String taskCompanyId;
    String accountCompanyId="";
    String taskName="";
    int isTask;

    String subTaskId="";//子任务ID，组团任务时使用
    String mobilePath="";//移动端移动后的路径，备用
    String isAdd="";//传回来的isAdd
    int isCollect=0; //是否被收藏，状态为0或1
    int isDownload=0;
    String oldName="";
    /**
     * The only private field, so code elsewhere in this package must use
     * getTemplateId/setTemplateId for it, while the other fields can be read directly.
     */
    private String templateId="0";//文件对应模板ID，0表示没有模板

    /**
     * These four flags start false, and each has two accessor pairs that share the one field, e.g.
     * isCheck()/setCheck and getIsCheck()/setIsCheck.
     */
    boolean isCheck=false;
    boolean isShowDetail=false;
    boolean isOpenMySelf=false;
    boolean isOpenItSelf=false;

    /**
     * Leaves every field at its initializer, so namePingyin and nameFirstLetter stay "" until
     * setName is called.
     */
    public FileInfo() {
    }

    /**
     * Copies each argument into its field with no checks and no derived values: iniSort is not
     * called here, so namePingyin and nameFirstLetter keep whatever is passed, even if they don't
     * match name.
     */
    public FileInfo(Long id, int type, String taskId, int uid, int pcNum, long fileSize, int isSync, String fid, String pid, String lPid, String name, String pname, String path, String time, String pathAddress, String pathChinessAdress, String namePingyin, String nameFirstLetter, String remark, int depth, int receiveUserId, String isFoot, String taskCompanyId, String accountCompanyId, String taskName, int isTask, String subTaskId, String mobilePath, String isAdd, int isCollect, int isDownload, String oldName, String templateId, boolean isCheck, boolean isShowDetail, boolean isOpenMySelf, boolean isOpenItSelf) {
        this.id = id;
        this.type = type;
        this.taskId = taskId;
        this.uid = uid;
        this.pcNum = pcNum;
        this.fileSize = fileSize;
        this.isSync = isSync;
        this.fid = fid;
        this.pid = pid;
        this.lPid = lPid;
        this.name = name;
        this.pname = pname;
        this.path = path;
        this.time = time;
        this.pathAddress = pathAddress;
        this.pathChinessAdress = pathChinessAdress;
        this.namePingyin = namePingyin;
        this.nameFirstLetter = nameFirstLetter;
        this.remark = remark;
        this.depth = depth;
        this.receiveUserId = receiveUserId;
        this.isFoot = isFoot;
        this.taskCompanyId = taskCompanyId;
        this.accountCompanyId = accountCompanyId;
        this.taskName = taskName;
        this.isTask = isTask;
        this.subTaskId = subTaskId;
        this.mobilePath = mobilePath;
        this.isAdd = isAdd;
        this.isCollect = isCollect;
        this.isDownload = isDownload;
        this.oldName = oldName;
        this.templateId = templateId;
        this.isCheck = isCheck;
        this.isShowDetail = isShowDetail;
        this.isOpenMySelf = isOpenMySelf;
        this.isOpenItSelf = isOpenItSelf;
    }

    /**
     * Recomputes the two sort keys from name and is called only from setName: namePingyin becomes
     * CnToSpell.getPinYin(name), and nameFirstLetter becomes its first character upper-cased if
     * that is a letter A–Z, else "#". Example: a pinyin of "wendang" gives "W", while one starting
     * "3d" gives "3", which fails [A-Z] and becomes "#".
     */
    private void iniSort() {
        //汉字转换成拼音
        namePingyin = CnToSpell.getPinYin(name);
        // This check must come before the substring, because substring(0, 1) throws on a string of
        // length 0.
        if (!StringUtils.isEmpty(namePingyin)) {
            // Upper-casing before the regex lets a lowercase first letter such as "b" pass as "B";
            // substring takes a single UTF-16 char.
            nameFirstLetter = namePingyin.substring(0, 1).toUpperCase();
            //如果首字母不是英文或为空,首字母字符=#,否则为namePinyin的首字母.如果为null,也为#
            if (!nameFirstLetter.matches("[A-Z]")) {
                nameFirstLetter = "#";
            }
        } else {
            // Empty pinyin also ends here, so after setName nameFirstLetter always holds either
            // one letter A–Z or "#".
            nameFirstLetter = "#";
        }
    }

    @Override
    public int compareTo(@NonNull FileInfo fileInfo) {
        // The three explicit branches avoid returning depth minus the other depth, which overflows
        // when the values lie far apart, e.g. Integer.MIN_VALUE minus 1 wraps to a positive
        // number.
        if (depth==fileInfo.getDepth()){
            return 0;
        }else if (depth<fileInfo.getDepth()){
            return -1;
        }else {
            return 1;
        }
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getPcNum() {
        return pcNum;
    }

    public void setPcNum(int pcNum) {
        this.pcNum = pcNum;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    /**
     * getlPid/setlPid and getLPid/setLPid read and write the same lPid field, so both pairs always
     * give the same value.
     */
    public String getlPid() {
        return lPid;
    }

    public void setlPid(String lPid) {
        this.lPid = lPid;
    }

    public String getName() {
        return name;
    }

    /**
     * Besides storing name, this reruns iniSort, so any namePingyin or nameFirstLetter set earlier
     * is overwritten; call setNamePingyin or setNameFirstLetter after setName if custom keys must
     * stick.
     */
    public void setName(String name) {
        this.name = name;
        iniSort();
    }

    public String getPname() {
        return pname;
    }

    public void setPname(String pname) {
        this.pname = pname;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getPathAddress() {
        return pathAddress;
    }

    public void setPathAddress(String pathAddress) {
        this.pathAddress = pathAddress;
    }

    public String getPathChinessAdress() {
        return pathChinessAdress;
    }

    public void setPathChinessAdress(String pathChinessAdress) {
        this.pathChinessAdress = pathChinessAdress;
    }

    public String getNamePingyin() {
        return namePingyin;
    }

    /**
     * Stores the value as is; nameFirstLetter is not recomputed from it.
     */
    public void setNamePingyin(String namePingyin) {
        this.namePingyin = namePingyin;
    }

    public String getNameFirstLetter() {
        return nameFirstLetter;
    }

    public void setNameFirstLetter(String nameFirstLetter) {
        this.nameFirstLetter = nameFirstLetter;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public boolean isShowDetail() {
        return isShowDetail;
    }

    public void setShowDetail(boolean showDetail) {
        isShowDetail = showDetail;
    }

    public boolean isOpenMySelf() {
        return isOpenMySelf;
    }

    public void setOpenMySelf(boolean openMySelf) {
        isOpenMySelf = openMySelf;
    }

    public boolean isOpenItSelf() {
        return isOpenItSelf;
    }

    public void setOpenItSelf(boolean openItSelf) {
        isOpenItSelf = openItSelf;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * depth is the only key compareTo uses, so changing it on a record inside a sorted list leaves
     * that list out of order until it is sorted again.
     */
    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public int getReceiveUserId() {
        return receiveUserId;
    }

    public void setReceiveUserId(int receiveUserId) {
        this.receiveUserId = receiveUserId;
    }

    public String getIsFoot() {
        return isFoot;
    }

    public void setIsFoot(String isFoot) {
        this.isFoot = isFoot;
    }

    public String getTaskCompanyId() {
        return taskCompanyId;
    }

    public void setTaskCompanyId(String taskCompanyId) {
        this.taskCompanyId = taskCompanyId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public int getIsTask() {
        return isTask;
    }

    public void setIsTask(int isTask) {
        this.isTask = isTask;
    }

    public int getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(int isCollect) {
        this.isCollect = isCollect;
    }

    public int getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(int isDownload) {
        this.isDownload = isDownload;
    }

    public String getSubTaskId() {
        return subTaskId;
    }

    public void setSubTaskId(String subTaskId) {
        this.subTaskId = subTaskId;
    }

    public String getMobilePath() {
        return mobilePath;
    }

    public void setMobilePath(String mobilePath) {
        this.mobilePath = mobilePath;
    }

    public String getIsAdd() {
        return isAdd;
    }

    public void setIsAdd(String isAdd) {
        this.isAdd = isAdd;
    }

    public String getOldName() {
        return oldName;
    }

    public void setOldName(String oldName) {
        this.oldName = oldName;
    }

    public boolean getIsOpenItSelf() {
        return isOpenItSelf;
    }

    public void setIsOpenItSelf(boolean isOpenItSelf) {
        this.isOpenItSelf = isOpenItSelf;
    }

    public boolean getIsOpenMySelf() {
        return isOpenMySelf;
    }

    public void setIsOpenMySelf(boolean isOpenMySelf) {
        this.isOpenMySelf = isOpenMySelf;
    }

    public boolean getIsShowDetail() {
        return isShowDetail;
    }

    public void setIsShowDetail(boolean isShowDetail) {
        this.isShowDetail = isShowDetail;
    }

    public boolean getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public String getLPid() {
        return lPid;
    }

    public void setLPid(String lPid) {
        this.lPid = lPid;
    }

    public String getAccountCompanyId() {
        return accountCompanyId;
    }

    public void setAccountCompanyId(String accountCompanyId) {
        this.accountCompanyId = accountCompanyId;
    }

    /**
     * Prints all fields in declaration order, including templateId and the four flags; String
     * values are quoted, so an empty one prints as '' and an unset taskCompanyId as 'null'.
     */
    @Override
    public String toString() {
        return "FileInfo{" +
                "id=" + id +
                ", type=" + type +
                ", taskId='" + taskId + '\'' +
                ", uid=" + uid +
                ", pcNum=" + pcNum +
                ", fileSize=" + fileSize +
                ", isSync=" + isSync +
                ", fid='" + fid + '\'' +
                ", pid='" + pid + '\'' +
                ", lPid='" + lPid + '\'' +
                ", name='" + name + '\'' +
                ", pname='" + pname + '\'' +
                ", path='" + path + '\'' +
                ", time='" + time + '\'' +
                ", pathAddress='" + pathAddress + '\'' +
                ", pathChinessAdress='" + pathChinessAdress + '\'' +
                ", namePingyin='" + namePingyin + '\'' +
                ", nameFirstLetter='" + nameFirstLetter + '\'' +
                ", remark='" + remark + '\'' +
                ", depth=" + depth +
                ", receiveUserId=" + receiveUserId +
                ", isFoot='" + isFoot + '\'' +
                ", taskCompanyId='" + taskCompanyId + '\'' +
                ", accountCompanyId='" + accountCompanyId + '\'' +
                ", taskName='" + taskName + '\'' +
                ", isTask=" + isTask +
                ", subTaskId='" + subTaskId + '\'' +
                ", mobilePath='" + mobilePath + '\'' +
                ", isAdd='" + isAdd + '\'' +
                ", isCollect=" + isCollect +
                ", isDownload=" + isDownload +
                ", oldName='" + oldName + '\'' +
                ", templateId='" + templateId + '\'' +
                ", isCheck=" + isCheck +
                ", isShowDetail=" + isShowDetail +
                ", isOpenMySelf=" + isOpenMySelf +
                ", isOpenItSelf=" + isOpenItSelf +
                '}';
    }
}
