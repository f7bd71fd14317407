// Stand-in for the Facebook SDK's AppInviteDialog: no network. show keeps the invites in memory.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.AppInviteContent;

import java.util.ArrayList;
import java.util.List;

public class AppInviteDialog
{
    private static final List<AppInviteContent> sShown = new ArrayList<>();

    public static boolean canShow()
    {
        return true;
    }

    /**
     * This records the invite without opening a dialog, unlike the SDK, which shows the invite
     * dialog.
     */
    public static void show(Activity activity, AppInviteContent content)
    {
        sShown.add(content);
    }

    /** Test hook: the invites shown so far. */
    public static List<AppInviteContent> getShown()
    {
        return sShown;
    }
}
