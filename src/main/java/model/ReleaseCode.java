package model;

import android.util.Base64;

import androidx.annotation.StringRes;

import ch.evvarix.nfcapp.R;

import com.google.common.base.Function;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A release code the user entered. It unlocks the display parameters marked WITH_RELEASE_CODE of
 * every UI profile that lists its module (see releasecode.ReleaseCodeRegistry).
 * <p>
 * The text is {@code <payload>.<check>}: the payload is the URL-safe Base64 form (no padding) of
 * the UTF-8 lines "module", "name", "description" and "expiry date" (yyyy-MM-dd, empty for no
 * expiry); the check is 8 hexadecimal digits that only the maker's key can confirm. These files
 * hold no such key, so no code is confirmed: a well-formed code is refused as INVALID_CHECKSUM, or
 * as EXPIRED once its expiry day is over. The status is evaluated once, when the code is created.
 */
public final class ReleaseCode {

    /** What the check of a code found; each has the message shown for it. */
    public enum ReleaseCodeStatus {
        OK(R.string.release_code_status_ok),
        INVALID_FORMAT(R.string.release_code_status_invalid_format),
        INVALID_CHECKSUM(R.string.release_code_status_invalid_checksum),
        EXPIRED(R.string.release_code_status_expired);

        @StringRes
        private final int messageResId;

        ReleaseCodeStatus(@StringRes int messageResId) {
            this.messageResId = messageResId;
        }

        @StringRes
        public int getMessageResId() {
            return messageResId;
        }
    }

    /** Reads a stored text back into a code. */
    public static final Function<String, ReleaseCode> FROM_TEXT = ReleaseCode::new;

    /** The text a code is stored as: the code as entered, trimmed. */
    public static final Function<ReleaseCode, String> TEXT = ReleaseCode::getCode;

    private static final String DATE_PATTERN = "yyyy-MM-dd";

    private final String code;
    private final ReleaseCodeStatus status;
    private final String module;
    private final String name;
    private final String description;
    private final Date expiryDate;

    public ReleaseCode(String text) {
        this.code = text == null ? "" : text.trim();
        String module = "";
        String name = "";
        String description = "";
        Date expiryDate = null;
        ReleaseCodeStatus status = ReleaseCodeStatus.INVALID_FORMAT;
        int dot = code.lastIndexOf('.');
        if (dot > 0 && dot < code.length() - 1) {
            String payload = code.substring(0, dot);
            String check = code.substring(dot + 1);
            String[] fields = decode(payload);
            Date expiry = fields == null ? null : parseExpiry(fields[3]);
            boolean wellFormed = fields != null && !fields[0].isEmpty()
                    && (fields[3].isEmpty() || expiry != null) && check.matches("[0-9A-Fa-f]{8}");
            if (wellFormed) {
                module = fields[0];
                name = fields[1];
                description = fields[2];
                expiryDate = expiry;
                status = expiry != null && isPastDay(expiry)
                        ? ReleaseCodeStatus.EXPIRED : ReleaseCodeStatus.INVALID_CHECKSUM;
            }
        }
        this.module = module;
        this.name = name;
        this.description = description;
        this.expiryDate = expiryDate;
        this.status = status;
    }

    /** The four payload lines, or null when the payload is not Base64 of four lines. */
    private static String[] decode(String payload) {
        if (!payload.matches("[A-Za-z0-9_-]+")) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Base64.decode(payload, Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
        String[] fields = new String(bytes, StandardCharsets.UTF_8).split("\n", -1);
        return fields.length == 4 ? fields : null;
    }

    private static Date parseExpiry(String text) {
        if (text.isEmpty()) {
            return null;
        }
        SimpleDateFormat format = new SimpleDateFormat(DATE_PATTERN, Locale.ROOT);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** True when the expiry day is over: the code is valid through its expiry date. */
    private static boolean isPastDay(Date expiry) {
        Calendar endOfDay = Calendar.getInstance();
        endOfDay.setTime(expiry);
        endOfDay.add(Calendar.DAY_OF_MONTH, 1);
        return !new Date().before(endOfDay.getTime());
    }

    public String getCode() {
        return code;
    }

    public ReleaseCodeStatus getStatus() {
        return status;
    }

    /** The module this code releases; empty for a code that is not well formed. */
    public String getModule() {
        return module;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean hasExpiryDate() {
        return expiryDate != null;
    }

    /** The last day the code is valid, or null for a code without expiry. */
    public Date getExpiryDate() {
        return expiryDate == null ? null : new Date(expiryDate.getTime());
    }

    /** Lists sort by module, then name, then expiry (codes without expiry last). */
    public String getPrimarySortKey() {
        return module;
    }

    public String getSecondarySortKey() {
        return name;
    }

    public long getTertiarySortKey() {
        return expiryDate == null ? Long.MAX_VALUE : expiryDate.getTime();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ReleaseCode && code.equals(((ReleaseCode) o).code);
    }

    @Override
    public int hashCode() {
        return code.hashCode();
    }

    @Override
    public String toString() {
        return code;
    }
}
