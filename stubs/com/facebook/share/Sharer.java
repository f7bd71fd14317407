// Stand-in for the Facebook SDK's Sharer: only the result type of a share.
package com.facebook.share;

public interface Sharer
{
    /**
     * The result is empty, unlike the SDK's, which has getPostId.
     */
    class Result
    {
    }
}
