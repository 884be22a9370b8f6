package com.renrevik.doc.classification.docclassification.util;

import com.renrevik.doc.classification.docclassification.bean.FileInfo;

import java.util.Comparator;

/**
 * Orders files by name: first letter A-Z with "#" (names not starting with a letter) last, then by
 * the full pinyin of the name.
 */
public class PinyinComparator implements Comparator<FileInfo> {

    @Override
    public int compare(FileInfo o1, FileInfo o2) {
        String letter1 = o1.getNameFirstLetter();
        String letter2 = o2.getNameFirstLetter();
        boolean other1 = "#".equals(letter1);
        boolean other2 = "#".equals(letter2);
        if (other1 != other2) {
            return other1 ? 1 : -1;
        }
        return o1.getNamePingyin().compareToIgnoreCase(o2.getNamePingyin());
    }
}
