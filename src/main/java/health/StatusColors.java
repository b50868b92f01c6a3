/*
 * Gives each health status the colour resource its icon is tinted with, through a switch; the
 * class has no state and cannot be instantiated.
 */
package health;

import androidx.annotation.ColorRes;

import ch.evvarix.nfcapp.R;

/**
 * The colour a {@link HealthStatus} icon is tinted with.
 */
public final class StatusColors {
    private StatusColors() {
    }

    @ColorRes
    public static int colorFor(HealthStatus status) {
        switch (status) {
            case OK:
                return R.color.vavap_ok;
            case WARNING:
                return R.color.orange;
            // ERROR, the only other status, gets the error colour; a null status throws
            // NullPointerException at the switch.
            default:
                return R.color.error;
        }
    }
}
