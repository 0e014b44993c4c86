package com.beltanor.mediacast.adapter;

import android.widget.BaseAdapter;

/**
 * The base of the gallery grids' adapters.
 */
public abstract class BaseFragmentAdapter extends BaseAdapter {
}
