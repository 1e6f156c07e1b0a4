/*
 * Plain holder pairing a tab's display title with its category id.
 */
package com.snail.jj.block.snailbar;

//子栏目标题
public class PagerTitle {
    public String title;
    public String id;
}
