// Stand-in for the Facebook SDK's FacebookException (unchecked). Nothing in the stand-ins throws it.
package com.facebook;

public class FacebookException extends RuntimeException
{
}
