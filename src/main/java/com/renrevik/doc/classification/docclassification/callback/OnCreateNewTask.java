/*
 * Callback with two entry points, taking either a task name string or a MemberInfo object.
 */
package com.renrevik.doc.classification.docclassification.callback;

import com.renrevik.doc.classification.docclassification.bean.MemberInfo;

public interface OnCreateNewTask {
    void createNewTask(String taskName);
    void createFormCallBack(MemberInfo memberInfo);
}
