// Stand-in for Facebook Audience Network (an ad service; the served SDK loads its code from a DEX at run time).
package com.facebook.ads;

public interface Ad {
}
