/*
 * Plain holder of ten string slots, whose meaning each fragment assigns by index, plus a flag.
 */
package com.lorledor.bizpopcorn.notice;

public class PushItem {
    String[] fields = new String[10];
    boolean flag;
}
