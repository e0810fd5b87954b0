/*
 * Stand-in for the Audience Network SDK's ad (an ad service, not rebuilt).
 */
package com.facebook.ads;

public interface Ad {

    void destroy();
}
