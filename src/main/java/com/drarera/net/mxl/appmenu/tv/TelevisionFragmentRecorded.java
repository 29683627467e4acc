/*
 * Empty Fragment subclass with no layout, state or behaviour of its own.
 */
package com.drarera.net.mxl.appmenu.tv;

import android.support.v4.app.Fragment;

public class TelevisionFragmentRecorded extends Fragment {

}
