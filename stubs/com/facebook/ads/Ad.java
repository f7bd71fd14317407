// Stand-in for the Audience Network's Ad: the type listeners receive.
package com.facebook.ads;

public interface Ad
{
}
