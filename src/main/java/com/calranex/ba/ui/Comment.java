/*
 * Plain mutable holder for one comment's author, text, parent link and line count.
 */
package com.calranex.ba.ui;

public class Comment {
    public int id;
    public int parentId;
    public String username;
    public String text;
    public String profileUrl;
    public int linesCount;
}
