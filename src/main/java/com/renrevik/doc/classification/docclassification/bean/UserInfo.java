package com.renrevik.doc.classification.docclassification.bean;

/**
 * Only the type of DocApplication.curUser, which nothing reads or writes.
 */
public class UserInfo {
}
