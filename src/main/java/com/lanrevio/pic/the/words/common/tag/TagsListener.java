/*
 * Callbacks that TagsManager invokes after a tags download succeeds or fails.
 */
package com.lanrevio.pic.the.words.common.tag;

public interface TagsListener {
    void onSuccessTagsDownload ();
    void onErrorTagsDownload ();
}
