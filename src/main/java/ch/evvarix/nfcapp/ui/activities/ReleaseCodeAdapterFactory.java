package ch.evvarix.nfcapp.ui.activities;

import android.view.LayoutInflater;

/**
 * Creates a new adapter from the given inflater on each call.
 */
public final class ReleaseCodeAdapterFactory implements y3.c_2<ReleaseCodeAdapter> {
  public static ReleaseCodeAdapter newInstance(LayoutInflater inflater) {
    return new ReleaseCodeAdapter(inflater);
  }
}
