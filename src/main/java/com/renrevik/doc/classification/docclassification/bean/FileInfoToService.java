/*
 * Holds a single package-visible uid field, with no accessors or methods.
 */
package com.renrevik.doc.classification.docclassification.bean;

public class FileInfoToService {
    int uid;
}
