/*
 * Plain holder for a drawer row's icon resource id and title, read by NavigationDrawerAdapter when
 * it binds rows.
 */
package com.lanrevio.pic.the.words.model;

/**
 * Row of the navigation drawer. The header row has a title only, and its icon id is -1 like a
 * missing icon.
 */
public class NavDrawerItem
{
    private int iconId;
    private String title;

    public NavDrawerItem(String title)
    {
        this(-1, title);
    }

    public NavDrawerItem(int iconId, String title)
    {
        this.iconId = iconId;
        this.title = title;
    }

    public int getIconId()
    {
        return iconId;
    }

    /**
     * Replacing the id after the adapter has bound the row takes effect only when that row is
     * bound again.
     */
    public void setIconId(int iconId)
    {
        this.iconId = iconId;
    }

    public String getTitle()
    {
        return title;
    }
}
