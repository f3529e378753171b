// Stand-in for a Mobile Ads SDK type the app only holds a reference of; it does nothing.
package com.google.android.gms.ads.t;

public class c_2 {
}
