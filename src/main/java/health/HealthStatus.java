package health;

import androidx.annotation.DrawableRes;

import ch.evvarix.nfcapp.R;

/**
 * The health of a parameter or section as its profile's healthStatus script reports it, with the
 * icon that shows it.
 */
public enum HealthStatus {
    OK(R.drawable.ic_checkmark),
    WARNING(R.drawable.ic_health_status_large_warn),
    ERROR(R.drawable.ic_attention);

    @DrawableRes
    private final int drawableId;

    HealthStatus(@DrawableRes int drawableId) {
        this.drawableId = drawableId;
    }

    @DrawableRes
    public int getDrawableId() {
        return drawableId;
    }
}
