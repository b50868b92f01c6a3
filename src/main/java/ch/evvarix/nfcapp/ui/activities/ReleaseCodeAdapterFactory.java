/*
 * Static factory that builds a ReleaseCodeAdapter around the given LayoutInflater, with no codes
 * set yet.
 */
package ch.evvarix.nfcapp.ui.activities;

import android.view.LayoutInflater;

public abstract class ReleaseCodeAdapterFactory implements dagger.internal.Factory<ReleaseCodeAdapter> {
  public static ReleaseCodeAdapter newInstance(LayoutInflater inflater) {
    return new ReleaseCodeAdapter(inflater);
  }
}
